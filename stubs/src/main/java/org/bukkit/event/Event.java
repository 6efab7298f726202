// Stand-in of the Paper 1.21 API (not the real one): only what DragonBuff calls.
package org.bukkit.event;

public abstract class Event {
    public enum Result { DENY, DEFAULT, ALLOW }

    public String getEventName() {
        return getClass().getSimpleName();
    }
}
