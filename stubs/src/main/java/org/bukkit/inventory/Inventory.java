// Stand-in of the Paper 1.21 API (not the real one): only what DragonBuff calls.
package org.bukkit.inventory;

import java.util.HashMap;

public interface Inventory extends Iterable<ItemStack> {
    int getSize();
    ItemStack getItem(int index);
    void setItem(int index, ItemStack item);
    HashMap<Integer, ItemStack> addItem(ItemStack... items);
    ItemStack[] getContents();
    void setContents(ItemStack[] items);
    boolean contains(ItemStack item);
    int firstEmpty();
    void clear();
    InventoryHolder getHolder();
}
