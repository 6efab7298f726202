// Stand-in of the Paper 1.21 API (not the real one): only what DragonBuff calls.
package org.bukkit.block.data;

import org.bukkit.Material;

public interface BlockData extends Cloneable {
    Material getMaterial();
}
