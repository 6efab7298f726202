/*
 * Each run goes through the inventory of every online player and rewrites the lore of recognised
 * Dragon items. refreshItem snapshots an item's meta, applies the matching DragonItems refresh and
 * compares the result with the snapshot. Each slot helper writes the stack back only when that
 * comparison shows a change. A run counter shared by all players controls when the larger storage
 * area is scanned.
 */
package me.yourname.dragonbuff.tasks;

import java.util.Objects;

import me.yourname.dragonbuff.DragonBuffPlugin;
import me.yourname.dragonbuff.items.DragonItems;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Periodic task that refreshes lore of Dragon custom items in every online player's inventory.
 *
 * Hotbar, armor and off-hand are refreshed on every run; the remaining storage slots only
 * when enabled in config, and then only every N runs.
 */
public class ItemLoreUpdateTask extends BukkitRunnable {

    private final DragonBuffPlugin plugin;
    /**
     * Counts runs since the task was created and is never reset; only its remainder against the
     * scan interval matters.
     */
    private int runCounter = 0;

    public ItemLoreUpdateTask(DragonBuffPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void run() {
        // The counter goes up once per run, not once per player, so every player's storage is
        // scanned on the same runs.
        runCounter++;
        for (Player player : plugin.getServer().getOnlinePlayers()) {
            PlayerInventory inv = player.getInventory();

            // Hotbar — scanned every run.
            refreshHotbar(inv);

            // Both settings are read again for each player. With interval 4, storage is scanned on
            // runs 4, 8, 12 and so on; Math.max turns an interval of 0 or less into 1, which scans
            // every run.
            boolean scanStorageThisRun = plugin.getConfig().getBoolean("performance.item-lore-update-storage-enabled", false)
                    && runCounter % Math.max(1, plugin.getConfig().getInt("performance.item-lore-storage-scan-interval-runs", 4)) == 0;
            if (scanStorageThisRun) {
                refreshStorage(inv);
            }

            refreshArmor(inv);
            refreshOffHand(inv);
        }
    }

    /** Hotbar slots 0–8. */
    private void refreshHotbar(PlayerInventory inv) {
        int hotbarSize = 9;
        for (int slot = 0; slot < hotbarSize; slot++) {
            ItemStack item = inv.getItem(slot);
            // Writing the stack back only on a change avoids needless inventory updates for items
            // whose lore is already current.
            if (refreshItem(item)) {
                inv.setItem(slot, item);
            }
        }
    }

    /** Main storage: slots 9–35 (27). */
    private void refreshStorage(PlayerInventory inv) {
        for (int slot = 9; slot < 36; slot++) {
            ItemStack item = inv.getItem(slot);
            if (refreshItem(item)) {
                inv.setItem(slot, item);
            }
        }
    }

    /** Armor slots. */
    private void refreshArmor(PlayerInventory inv) {
        ItemStack helmet = inv.getHelmet();
        if (refreshItem(helmet)) inv.setHelmet(helmet);

        ItemStack chest = inv.getChestplate();
        if (refreshItem(chest)) inv.setChestplate(chest);

        ItemStack legs = inv.getLeggings();
        if (refreshItem(legs)) inv.setLeggings(legs);

        ItemStack boots = inv.getBoots();
        if (refreshItem(boots)) inv.setBoots(boots);
    }

    /** Off-hand slot. */
    private void refreshOffHand(PlayerInventory inv) {
        ItemStack offHand = inv.getItemInOffHand();
        if (refreshItem(offHand)) {
            inv.setItemInOffHand(offHand);
        }
    }

    /**
     * Refreshes lore of one item if it is a Dragon item. Returns true if the meta was changed
     * (the caller should re-set the item in inventory).
     */
    private boolean refreshItem(ItemStack item) {
        if (item == null || item.getType().isAir()) return false;
        // The snapshot is cloned so that a later refresh cannot alter the baseline; it is null
        // when the item has no meta yet.
        ItemMeta before = item.hasItemMeta() ? item.getItemMeta().clone() : null;
        // The checks run in a fixed order and the first match returns, so an item that matched two
        // checks would only get the first refresh.
        if (DragonItems.isDragonSword(item)) {
            DragonItems.refreshSwordLore(item);
            return metaChanged(before, item);
        }
        if (DragonItems.isDragonPickaxe(item)) {
            DragonItems.refreshPickaxeLore(item);
            return metaChanged(before, item);
        }
        if (DragonItems.isDragonMace(item)) {
            DragonItems.refreshMaceLore(item);
            return metaChanged(before, item);
        }
        if (DragonItems.isDragonSpear(item)) {
            DragonItems.refreshSpearLore(item);
            return metaChanged(before, item);
        }
        if (DragonItems.isDragonTrident(item)) {
            DragonItems.refreshTridentLore(item);
            return metaChanged(before, item);
        }
        if (DragonItems.isDragonHelmet(item)) {
            DragonItems.refreshHelmetLore(item);
            return metaChanged(before, item);
        }
        // The chestplate is recognised by NETHERITE_CHESTPLATE together with the general
        // isDragonArmor check, not by its own predicate.
        if (item.getType() == Material.NETHERITE_CHESTPLATE && DragonItems.isDragonArmor(item)) {
            DragonItems.refreshChestplateLore(item);
            return metaChanged(before, item);
        }
        if (DragonItems.isDragonLeggings(item)) {
            DragonItems.refreshLeggingsLore(item);
            return metaChanged(before, item);
        }
        if (DragonItems.isDragonBoots(item)) {
            DragonItems.refreshBootsLore(item);
            return metaChanged(before, item);
        }
        return false;
    }

    /** Returns true if ItemMeta of the item changed compared to snapshot before update. */
    private boolean metaChanged(ItemMeta before, ItemStack item) {
        ItemMeta after = item.hasItemMeta() ? item.getItemMeta() : null;
        // Objects.equals treats two nulls as equal, and a null snapshot against a new meta counts
        // as a change.
        return !Objects.equals(before, after);
    }
}
