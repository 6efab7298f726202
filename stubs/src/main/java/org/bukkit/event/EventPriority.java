// Stand-in of the Paper 1.21 API (not the real one): only what DragonBuff calls.
package org.bukkit.event;

public enum EventPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
