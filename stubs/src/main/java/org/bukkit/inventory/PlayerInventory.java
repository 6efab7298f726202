// Stand-in of the Paper 1.21 API (not the real one): only what DragonBuff calls.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public interface PlayerInventory extends Inventory, EntityEquipment {
    ItemStack[] getArmorContents();
    int getHeldItemSlot();
    void setHeldItemSlot(int slot);

    @Override
    HumanEntity getHolder();
}
