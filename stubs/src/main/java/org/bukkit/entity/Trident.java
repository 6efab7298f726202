// Stand-in of the Paper 1.21 API (not the real one): only what DragonBuff calls.
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

public interface Trident extends Projectile {
    ItemStack getItemStack();
    void setItemStack(ItemStack item);
    boolean hasGlint();
    void setGlint(boolean glint);
    int getLoyaltyLevel();
    void setLoyaltyLevel(int loyaltyLevel);
}
