// Stand-in of the Paper 1.21 API (not the real one): only what DragonBuff calls.
package org.bukkit.entity;

public interface TNTPrimed extends Entity {
    void setFuseTicks(int fuseTicks);
    int getFuseTicks();
    Entity getSource();
    void setSource(Entity source);
    void setYield(float yield);
    float getYield();
    void setIsIncendiary(boolean isIncendiary);
    boolean isIncendiary();
}
