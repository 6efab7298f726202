/*
 * Keeps custom 3x3 crafting layouts per item id in recipes.yml and serves them in place of
 * built-in defaults. Every slot is stored under recipes.<id>.slots.<0-8> after
 * normalizeIngredient, which drops air, sets the amount to 1 and removes meta from anything but
 * Dragon items. Callers read through getRecipeMatrixOrDefault and get a fresh array each time.
 * Changes are saved to the file at once.
 */
package me.yourname.dragonbuff.utils;

import java.io.File;
import java.io.IOException;

import me.yourname.dragonbuff.DragonBuffPlugin;
import me.yourname.dragonbuff.items.DragonItems;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;

/**
 * Stores custom recipes for config items in recipes.yml, separately from the main config.
 */
public class CustomRecipeManager {

    private final DragonBuffPlugin plugin;
    private final File file;
    private FileConfiguration config;

    public CustomRecipeManager(DragonBuffPlugin plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "recipes.yml");
        // Loading in the constructor means config is never null when the other methods run.
        reload();
    }

    public void reload() {
        // Creating the data folder here lets a later save write the file even on first start.
        plugin.getDataFolder().mkdirs();
        this.config = YamlConfiguration.loadConfiguration(file);
    }

    public boolean hasCustomRecipe(String itemId) {
        // This only tests for the key, so an entry whose slots are all gone still counts, while
        // getCustomRecipeMatrix returns null for it.
        return config.contains("recipes." + itemId);
    }

    public ItemStack[] getCustomRecipeMatrix(String itemId) {
        if (!hasCustomRecipe(itemId)) {
            return null;
        }
        // Slots 0–8 cover the grid row by row; unset slots stay null.
        ItemStack[] matrix = new ItemStack[9];
        boolean found = false;
        for (int i = 0; i < matrix.length; i++) {
            ItemStack item = normalizeIngredient(config.getItemStack("recipes." + itemId + ".slots." + i));
            if (item != null) {
                matrix[i] = item;
                found = true;
            }
        }
        // Returning null when every slot is empty makes getRecipeMatrixOrDefault use the fallback.
        return found ? matrix : null;
    }

    public ItemStack[] getRecipeMatrixOrDefault(String itemId, ItemStack[] fallback) {
        ItemStack[] custom = getCustomRecipeMatrix(itemId);
        // Both branches copy, so callers can change the returned array without touching stored
        // recipes or the fallback.
        return custom != null ? copyMatrix(custom) : copyMatrix(fallback);
    }

    public void saveCustomRecipe(String itemId, ItemStack[] matrix) {
        for (int i = 0; i < 9; i++) {
            // A null or short matrix clears the missing slots: a matrix of length 4 writes slots
            // 0–3 and removes slots 4–8.
            ItemStack item = matrix != null && i < matrix.length ? normalizeIngredient(matrix[i]) : null;
            if (item == null) {
                config.set("recipes." + itemId + ".slots." + i, null);
            } else {
                config.set("recipes." + itemId + ".slots." + i, item);
            }
        }
        save();
    }

    public void clearCustomRecipe(String itemId) {
        config.set("recipes." + itemId, null);
        save();
    }

    private void save() {
        try {
            config.save(file);
        } catch (IOException exception) {
            // A failed save is only logged; the change stays in memory until the next reload.
            plugin.getLogger().warning("Could not save recipes.yml: " + exception.getMessage());
        }
    }

    private ItemStack[] copyMatrix(ItemStack[] source) {
        if (source == null) {
            return null;
        }
        ItemStack[] copy = new ItemStack[source.length];
        for (int i = 0; i < source.length; i++) {
            ItemStack normalized = normalizeIngredient(source[i]);
            if (normalized != null) {
                copy[i] = normalized;
            }
        }
        return copy;
    }

    private ItemStack normalizeIngredient(ItemStack item) {
        if (item == null || item.getType().isAir()) {
            return null;
        }
        ItemStack clone = item.clone();
        // The amount is forced to 1 so the stored amount always reads as 1.
        clone.setAmount(1);
        if (shouldPreserveExactIngredient(clone)) {
            return clone;
        }
        // Items other than Dragon items lose their meta, so a renamed diamond is stored as a plain
        // diamond.
        return new ItemStack(clone.getType(), 1);
    }

    private boolean shouldPreserveExactIngredient(ItemStack item) {
        return DragonItems.isDragonIngot(item)
                || DragonItems.isVoidIngot(item)
                || DragonItems.isDragonSword(item)
                || DragonItems.isDragonPickaxe(item)
                || DragonItems.isDragonMace(item)
                || DragonItems.isDragonSpear(item)
                || DragonItems.isDragonTrident(item)
                || DragonItems.isDragonDynamite(item)
                || DragonItems.isDragonTotem(item)
                || DragonItems.isDragonArmor(item);
    }
}
