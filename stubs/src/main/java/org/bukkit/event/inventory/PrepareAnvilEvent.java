// Stand-in of the Paper 1.21 API (not the real one): only what DragonBuff calls.
package org.bukkit.event.inventory;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.view.AnvilView;

public class PrepareAnvilEvent extends InventoryEvent {
    private ItemStack result;

    public PrepareAnvilEvent(AnvilView inventory, ItemStack result) {
        super(inventory);
        this.result = result;
    }

    @Override
    public AnvilView getView() { return (AnvilView) super.getView(); }
    public ItemStack getResult() { return result; }
    public void setResult(ItemStack result) { this.result = result; }
}
