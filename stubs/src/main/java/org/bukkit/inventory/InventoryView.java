// Stand-in of the Paper 1.21 API (not the real one): only what DragonBuff calls.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;

public interface InventoryView {
    int OUTSIDE = -999;

    Inventory getTopInventory();
    Inventory getBottomInventory();
    HumanEntity getPlayer();
    InventoryType getType();
    void setItem(int slot, ItemStack item);
    ItemStack getItem(int slot);
    void setCursor(ItemStack item);
    ItemStack getCursor();
    Inventory getInventory(int rawSlot);
    int convertSlot(int rawSlot);
    int countSlots();
    String getTitle();
}
