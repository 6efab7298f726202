// Stand-in of the Paper 1.21 API (not the real one): only what DragonBuff calls.
package org.bukkit;

import org.bukkit.persistence.PersistentDataHolder;

/** A chunk's own data, which stays with the world across plug-in restarts. */
public interface Chunk extends PersistentDataHolder {
}
