// Stand-in of the Paper 1.21 API (not the real one): only what DragonBuff calls.
package org.bukkit.event.inventory;

import org.bukkit.event.inventory.InventoryType.SlotType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends InventoryInteractEvent {
    private final ClickType click;
    private final InventoryAction action;
    private final Inventory clickedInventory;
    private final SlotType slotType;
    private final int whichSlot;
    private final int rawSlot;
    private ItemStack current;
    private int hotbarKey = -1;

    public InventoryClickEvent(InventoryView view, SlotType type, int slot, ClickType click, InventoryAction action) {
        super(view);
        this.slotType = type;
        this.rawSlot = slot;
        this.clickedInventory = slot < 0 ? null : view.getInventory(slot);
        this.whichSlot = slot < 0 ? slot : view.convertSlot(slot);
        this.click = click;
        this.action = action;
    }

    public InventoryClickEvent(InventoryView view, SlotType type, int slot, ClickType click, InventoryAction action, int key) {
        this(view, type, slot, click, action);
        this.hotbarKey = key;
    }

    public SlotType getSlotType() { return slotType; }
    public ItemStack getCursor() { return getView().getCursor(); }
    public ItemStack getCurrentItem() { return slotType == SlotType.OUTSIDE ? current : getView().getItem(rawSlot); }

    public void setCurrentItem(ItemStack stack) {
        if (slotType == SlotType.OUTSIDE) {
            current = stack;
        } else {
            getView().setItem(rawSlot, stack);
        }
    }

    public Inventory getClickedInventory() { return clickedInventory; }
    public int getSlot() { return whichSlot; }
    public int getRawSlot() { return rawSlot; }
    public int getHotbarButton() { return hotbarKey; }
    public InventoryAction getAction() { return action; }
    public ClickType getClick() { return click; }
    public boolean isRightClick() { return click.isRightClick(); }
    public boolean isLeftClick() { return click.isLeftClick(); }
    public boolean isShiftClick() { return click.isShiftClick(); }
}
