// Stand-in of the Paper 1.21 API (not the real one): only what DragonBuff calls.
package org.bukkit;

import org.bukkit.advancement.Advancement;

public interface UnsafeValues {
    Advancement loadAdvancement(NamespacedKey key, String advancement);
    boolean removeAdvancement(NamespacedKey key);
}
