// Stand-in host (not the real Paper server): what a player has open, a top inventory over the player's
// own; raw slots count the top first, then the player's 27 storage slots and the hotbar.
package standin.server;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.view.AnvilView;

public class StandinView implements AnvilView {
    private final Inventory top;
    private final Inventory bottom;
    private final HumanEntity player;
    private final InventoryType type;
    private final String title;
    private ItemStack cursor;
    private int repairCost;

    public StandinView(Inventory top, Inventory bottom, HumanEntity player, InventoryType type, String title) {
        this.top = top;
        this.bottom = bottom;
        this.player = player;
        this.type = type;
        this.title = title;
    }

    @Override public Inventory getTopInventory() { return top; }
    @Override public Inventory getBottomInventory() { return bottom; }
    @Override public HumanEntity getPlayer() { return player; }
    @Override public InventoryType getType() { return type; }

    @Override
    public void setItem(int slot, ItemStack item) {
        // Setting an item at OUTSIDE does nothing here, while Bukkit's view drops that item at the
        // player's location.
        if (slot != OUTSIDE) {
            getInventory(slot).setItem(convertSlot(slot), item);
        }
    }

    @Override
    public ItemStack getItem(int slot) {
        return slot == OUTSIDE ? null : getInventory(slot).getItem(convertSlot(slot));
    }

    @Override public void setCursor(ItemStack item) { cursor = item; }
    @Override public ItemStack getCursor() { return cursor; }

    @Override
    public Inventory getInventory(int rawSlot) {
        if (rawSlot == OUTSIDE || rawSlot < 0 || rawSlot >= countSlots()) {
            return null;
        }
        return rawSlot < top.getSize() ? top : bottom;
    }

    @Override
    public int convertSlot(int rawSlot) {
        if (rawSlot < top.getSize()) {
            return rawSlot;
        }
        int slot = rawSlot - top.getSize();
        return slot < 27 ? slot + 9 : slot - 27;
    }

    @Override public int countSlots() { return top.getSize() + 36; }
    @Override public String getTitle() { return title; }
    @Override public int getRepairCost() { return repairCost; }
    @Override public void setRepairCost(int cost) { repairCost = cost; }
}
