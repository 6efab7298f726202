// Stand-in host (not the real Paper server): a plain inventory of slots; adding fills similar stacks first.
package standin.server;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public class StandinInventory implements Inventory {
    private final InventoryHolder holder;
    private final String title;
    private final InventoryType type;
    protected final ItemStack[] contents;

    public StandinInventory(InventoryHolder holder, int size, String title, InventoryType type) {
        this.holder = holder;
        this.title = title;
        this.type = type;
        this.contents = new ItemStack[size];
    }

    public String title() {
        return title;
    }

    public InventoryType type() {
        return type;
    }

    /** Slots addItem may fill, in the order it fills them. */
    protected int storageSize() {
        return contents.length;
    }

    @Override public int getSize() { return contents.length; }

    @Override
    public ItemStack getItem(int index) {
        ItemStack item = contents[index];
        return item == null || item.getType().isAir() || item.getAmount() <= 0 ? null : item;
    }

    @Override public void setItem(int index, ItemStack item) { contents[index] = item == null ? null : item.clone(); }

    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            // A null item fails here with a NullPointerException; the real server rejects it with
            // an IllegalArgumentException.
            int remaining = items[i].getAmount();
            for (int slot = 0; slot < storageSize() && remaining > 0; slot++) {
                ItemStack present = getItem(slot);
                if (present != null && present.isSimilar(items[i]) && present.getAmount() < present.getMaxStackSize()) {
                    int moved = Math.min(remaining, present.getMaxStackSize() - present.getAmount());
                    present.setAmount(present.getAmount() + moved);
                    remaining -= moved;
                }
            }
            for (int slot = 0; slot < storageSize() && remaining > 0; slot++) {
                if (getItem(slot) == null) {
                    ItemStack placed = items[i].clone();
                    placed.setAmount(Math.min(remaining, placed.getMaxStackSize()));
                    contents[slot] = placed;
                    remaining -= placed.getAmount();
                }
            }
            if (remaining > 0) {
                ItemStack rest = items[i].clone();
                rest.setAmount(remaining);
                leftover.put(i, rest);
            }
        }
        return leftover;
    }

    @Override
    public ItemStack[] getContents() {
        ItemStack[] copy = new ItemStack[contents.length];
        for (int i = 0; i < copy.length; i++) {
            copy[i] = getItem(i);
        }
        return copy;
    }

    @Override
    public void setContents(ItemStack[] items) {
        if (items.length > contents.length) {
            throw new IllegalArgumentException("Invalid inventory size (" + items.length + "); expected " + contents.length + " or less");
        }
        Arrays.fill(contents, null);
        for (int i = 0; i < items.length; i++) {
            setItem(i, items[i]);
        }
    }

    @Override
    public boolean contains(ItemStack item) {
        return item != null && Arrays.stream(getContents()).anyMatch(item::equals);
    }

    @Override
    public int firstEmpty() {
        for (int i = 0; i < storageSize(); i++) {
            if (getItem(i) == null) {
                return i;
            }
        }
        return -1;
    }

    @Override public void clear() { Arrays.fill(contents, null); }
    @Override public InventoryHolder getHolder() { return holder; }
    @Override public Iterator<ItemStack> iterator() { return Arrays.asList(getContents()).iterator(); }
}
