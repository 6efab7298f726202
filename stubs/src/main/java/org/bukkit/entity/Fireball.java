// Stand-in of the Paper 1.21 API (not the real one): only what DragonBuff calls.
package org.bukkit.entity;

public interface Fireball extends Projectile {
    void setYield(float yield);
    float getYield();
    void setIsIncendiary(boolean isIncendiary);
    boolean isIncendiary();
}
