// Stand-in of the Paper 1.21 API (not the real one): only what DragonBuff calls.
package org.bukkit.persistence;

public interface PersistentDataHolder {
    PersistentDataContainer getPersistentDataContainer();
}
