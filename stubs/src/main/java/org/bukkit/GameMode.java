// Stand-in of the Paper 1.21 API (not the real one): only what DragonBuff calls.
package org.bukkit;

public enum GameMode {
    CREATIVE, SURVIVAL, ADVENTURE, SPECTATOR
}
