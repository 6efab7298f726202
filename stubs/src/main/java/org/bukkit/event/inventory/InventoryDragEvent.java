// Stand-in of the Paper 1.21 API (not the real one): only what DragonBuff calls.
package org.bukkit.event.inventory;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryDragEvent extends InventoryInteractEvent {
    private final boolean rightClick;
    private final Map<Integer, ItemStack> addedItems;
    private final Set<Integer> containerSlots = new LinkedHashSet<>();
    private final ItemStack oldCursor;
    private ItemStack newCursor;

    /**
     * Unlike Bukkit, which throws IllegalArgumentException for a null oldCursor or slots, this
     * stub checks neither: a null slots map fails at the map copy, and a null oldCursor only fails
     * in getOldCursor.
     */
    public InventoryDragEvent(InventoryView what, ItemStack newCursor, ItemStack oldCursor, boolean right, Map<Integer, ItemStack> slots) {
        super(what);
        this.newCursor = newCursor;
        this.oldCursor = oldCursor;
        this.rightClick = right;
        this.addedItems = new LinkedHashMap<>(slots);
        for (Integer slot : slots.keySet()) {
            containerSlots.add(what.convertSlot(slot));
        }
    }

    public Map<Integer, ItemStack> getNewItems() { return Collections.unmodifiableMap(addedItems); }
    public Set<Integer> getRawSlots() { return addedItems.keySet(); }
    public Set<Integer> getInventorySlots() { return containerSlots; }
    public ItemStack getCursor() { return newCursor; }
    public void setCursor(ItemStack newCursor) { this.newCursor = newCursor; }
    public ItemStack getOldCursor() { return oldCursor.clone(); }
    public boolean isRightClick() { return rightClick; }
}
