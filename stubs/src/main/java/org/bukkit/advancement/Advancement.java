// Stand-in of the Paper 1.21 API (not the real one): only what DragonBuff calls.
package org.bukkit.advancement;

import java.util.Collection;

import org.bukkit.NamespacedKey;

public interface Advancement {
    NamespacedKey getKey();
    Collection<String> getCriteria();
}
