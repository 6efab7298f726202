// Stand-in of the Paper 1.21 API (not the real one): only what DragonBuff calls.
package org.bukkit.entity;

public interface EnderCrystal extends Entity {
    boolean isShowingBottom();
    void setShowingBottom(boolean showing);
}
