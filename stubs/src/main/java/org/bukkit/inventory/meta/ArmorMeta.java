// Stand-in of the Paper 1.21 API (not the real one): only what DragonBuff calls.
package org.bukkit.inventory.meta;

import org.bukkit.inventory.meta.trim.ArmorTrim;

public interface ArmorMeta extends ItemMeta {
    boolean hasTrim();
    void setTrim(ArmorTrim trim);
    ArmorTrim getTrim();

    @Override
    ArmorMeta clone();
}
