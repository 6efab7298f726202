// Stand-in host (not the real Paper server): a player's (or a mob's) inventory: 36 storage slots with the
// hotbar at 0-8, armour at 36-39 (boots to helmet) and the off hand at 40.
package standin.server;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class StandinPlayerInventory extends StandinInventory implements PlayerInventory {
    private int heldSlot;

    public StandinPlayerInventory(HumanEntity holder) {
        super(holder, 41, "Inventory", InventoryType.PLAYER);
    }

    @Override
    protected int storageSize() {
        return 36;
    }

    private static int slotOf(EquipmentSlot slot, int heldSlot) {
        return switch (slot) {
            case HAND -> heldSlot;
            case OFF_HAND -> 40;
            case FEET -> 36;
            case LEGS -> 37;
            case CHEST -> 38;
            case HEAD, BODY -> 39;
        };
    }

    @Override public HumanEntity getHolder() { return (HumanEntity) super.getHolder(); }

    @Override
    public ItemStack getItem(EquipmentSlot slot) {
        ItemStack item = getItem(slotOf(slot, heldSlot));
        return item == null ? new ItemStack(org.bukkit.Material.AIR) : item;
    }

    @Override public void setItem(EquipmentSlot slot, ItemStack item) { setItem(slotOf(slot, heldSlot), item); }
    @Override public ItemStack getItemInMainHand() { return getItem(EquipmentSlot.HAND); }
    @Override public void setItemInMainHand(ItemStack item) { setItem(EquipmentSlot.HAND, item); }
    @Override public ItemStack getItemInOffHand() { return getItem(EquipmentSlot.OFF_HAND); }
    @Override public void setItemInOffHand(ItemStack item) { setItem(EquipmentSlot.OFF_HAND, item); }
    @Override public ItemStack getHelmet() { return getItem(39); }
    @Override public void setHelmet(ItemStack helmet) { setItem(39, helmet); }
    @Override public ItemStack getChestplate() { return getItem(38); }
    @Override public void setChestplate(ItemStack chestplate) { setItem(38, chestplate); }
    @Override public ItemStack getLeggings() { return getItem(37); }
    @Override public void setLeggings(ItemStack leggings) { setItem(37, leggings); }
    @Override public ItemStack getBoots() { return getItem(36); }
    @Override public void setBoots(ItemStack boots) { setItem(36, boots); }
    @Override public ItemStack[] getArmorContents() { return new ItemStack[] {getBoots(), getLeggings(), getChestplate(), getHelmet()}; }
    @Override public int getHeldItemSlot() { return heldSlot; }

    @Override
    public void setHeldItemSlot(int slot) {
        if (slot < 0 || slot > 8) {
            throw new IllegalArgumentException("Slot is not between 0 and 8 inclusive");
        }
        heldSlot = slot;
    }
}
