/*
 * Central table of the plugin's custom item ids. It maps typed names and aliases to canonical ids,
 * builds an item stack for each id, and supplies crafting recipe keys, default 3x3 ingredient
 * grids and info lines for menus. createItem covers all fourteen ids in ITEM_IDS, while recipeKey
 * and defaultRecipeMatrix cover twelve, leaving the two ingots without a recipe. recipeMatrix
 * prefers a grid from the custom recipe manager and falls back to the built-in one. The alias map
 * is built once at class load with the same normalizeKey used on input.
 */
package me.yourname.dragonbuff.items;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.yourname.dragonbuff.DragonBuffPlugin;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;

public final class DragonItemCatalog {

    /**
     * List.of makes this immutable, so itemIds and tabIds hand out the same unmodifiable list in
     * this fixed order.
     */
    private static final List<String> ITEM_IDS = List.of(
            "ingot", "void_ingot", "sword", "pickaxe", "mace", "spear", "trident",
            "dynamite1", "dynamite2", "totem", "helmet", "chestplate", "leggings", "boots"
    );

    /**
     * Keys are normalized aliases and values are canonical ids. The map is filled during class
     * initialization, before any lookup can run.
     */
    private static final Map<String, String> ALIASES = createAliases();

    private DragonItemCatalog() {
    }

    public static List<String> itemIds() {
        return ITEM_IDS;
    }

    public static List<String> tabIds() {
        return ITEM_IDS;
    }

    /**
     * Null or blank input gives null. Otherwise the lookup is exact after normalization, e.g.
     * "Dragon Ingot" becomes "dragon_ingot" and maps to "ingot". Input is not trimmed, so " sword"
     * becomes "_sword" and gives null.
     */
    public static String normalizeId(String raw) {
        if (raw == null || raw.isBlank()) {
            return null;
        }
        return ALIASES.get(normalizeKey(raw));
    }

    /**
     * Expects a canonical id and returns null for unknown ones. A null id throws
     * NullPointerException from the string switch, which is why callers normalize and null-check
     * first.
     */
    public static ItemStack createItem(String id) {
        return switch (id) {
            case "ingot" -> DragonItems.createDragonIngot();
            case "void_ingot" -> DragonItems.createVoidIngot();
            case "sword" -> DragonItems.createDragonSword();
            case "pickaxe" -> DragonItems.createDragonPickaxe();
            case "mace" -> DragonItems.createDragonMace();
            case "spear" -> DragonItems.createDragonSpear();
            case "trident" -> DragonItems.createDragonTrident();
            case "dynamite1" -> DragonItems.createDragonDynamiteStageOne();
            case "dynamite2" -> DragonItems.createDragonDynamiteStageTwo();
            case "totem" -> DragonItems.createDragonTotem();
            case "helmet" -> DragonItems.createDragonHelmet();
            case "chestplate" -> DragonItems.createDragonChestplate();
            case "leggings" -> DragonItems.createDragonLeggings();
            case "boots" -> DragonItems.createDragonBoots();
            default -> null;
        };
    }

    /**
     * The two ingots and unknown ids give null; as in createItem, a null id throws from the
     * switch.
     */
    public static String recipeKey(String id) {
        return switch (id) {
            case "sword" -> "dragon_sword";
            case "totem" -> "dragon_totem";
            case "helmet" -> "dragon_helmet";
            case "chestplate" -> "dragon_chestplate";
            case "leggings" -> "dragon_leggings";
            case "boots" -> "dragon_boots";
            case "pickaxe" -> "dragon_pickaxe";
            case "mace" -> "dragon_mace";
            case "spear" -> "dragon_spear";
            case "trident" -> "dragon_trident";
            case "dynamite1" -> "dragon_dynamite_stage_one";
            case "dynamite2" -> "dragon_dynamite_stage_two";
            default -> null;
        };
    }

    /**
     * Wraps the key in the plugin's namespace, passing through null for ids with no recipe.
     */
    public static NamespacedKey recipeKey(DragonBuffPlugin plugin, String id) {
        String key = recipeKey(id);
        return key == null ? null : new NamespacedKey(plugin, key);
    }

    /**
     * True for exactly the twelve ids that recipeKey names.
     */
    public static boolean hasCraftingRecipe(String id) {
        return recipeKey(id) != null;
    }

    public static ItemStack[] recipeMatrix(String id) {
        // Without a plugin instance or recipe manager, the built-in grid is returned directly.
        DragonBuffPlugin plugin = DragonBuffPlugin.getInstance();
        if (plugin == null || plugin.getCustomRecipeManager() == null) {
            return defaultRecipeMatrix(id);
        }
        // The default grid is built on every call and passed in as the fallback, even when an
        // override exists.
        return plugin.getCustomRecipeManager().getRecipeMatrixOrDefault(id, defaultRecipeMatrix(id));
    }

    /**
     * Returns nine slots in row-major order: index 0 is top-left, 4 is the center and 8 is
     * bottom-right. A null slot means empty, and ids without a recipe give a null array.
     */
    public static ItemStack[] defaultRecipeMatrix(String id) {
        return switch (id) {
            case "sword" -> matrix(
                    null, DragonItems.createDragonIngot(), null,
                    null, item(Material.NETHERITE_SWORD), null,
                    null, DragonItems.createDragonIngot(), null
            );
            case "totem" -> matrix(
                    null, DragonItems.createDragonIngot(), null,
                    DragonItems.createDragonIngot(), item(Material.TOTEM_OF_UNDYING), null,
                    null, DragonItems.createDragonIngot(), null
            );
            // Helmet and boots fill only the top two rows and leave the bottom row empty.
            case "helmet" -> matrix(
                    DragonItems.createDragonIngot(), DragonItems.createDragonIngot(), DragonItems.createDragonIngot(),
                    DragonItems.createDragonIngot(), null, DragonItems.createDragonIngot(),
                    null, null, null
            );
            case "chestplate" -> matrix(
                    DragonItems.createDragonIngot(), null, DragonItems.createDragonIngot(),
                    DragonItems.createDragonIngot(), DragonItems.createDragonIngot(), DragonItems.createDragonIngot(),
                    DragonItems.createDragonIngot(), DragonItems.createDragonIngot(), DragonItems.createDragonIngot()
            );
            case "leggings" -> matrix(
                    DragonItems.createDragonIngot(), DragonItems.createDragonIngot(), DragonItems.createDragonIngot(),
                    DragonItems.createDragonIngot(), null, DragonItems.createDragonIngot(),
                    DragonItems.createDragonIngot(), null, DragonItems.createDragonIngot()
            );
            case "boots" -> matrix(
                    DragonItems.createDragonIngot(), null, DragonItems.createDragonIngot(),
                    DragonItems.createDragonIngot(), null, DragonItems.createDragonIngot(),
                    null, null, null
            );
            case "pickaxe" -> matrix(
                    DragonItems.createDragonIngot(), DragonItems.createDragonIngot(), DragonItems.createDragonIngot(),
                    DragonItems.createDragonIngot(), item(Material.NETHERITE_PICKAXE), DragonItems.createDragonIngot(),
                    DragonItems.createDragonIngot(), DragonItems.createDragonIngot(), DragonItems.createDragonIngot()
            );
            case "mace" -> matrix(
                    DragonItems.createDragonIngot(), DragonItems.createDragonIngot(), DragonItems.createDragonIngot(),
                    DragonItems.createDragonIngot(), item(Material.MACE), DragonItems.createDragonIngot(),
                    DragonItems.createDragonIngot(), DragonItems.createDragonIngot(), DragonItems.createDragonIngot()
            );
            // The center material comes from configuration. If it resolves to null or air, item()
            // gives null and the center slot is left empty.
            case "spear" -> matrix(
                    DragonItems.createDragonIngot(), DragonItems.createDragonIngot(), DragonItems.createDragonIngot(),
                    DragonItems.createDragonIngot(), item(DragonItems.getConfiguredSpearMaterial()), DragonItems.createDragonIngot(),
                    DragonItems.createDragonIngot(), DragonItems.createDragonIngot(), DragonItems.createDragonIngot()
            );
            case "trident" -> matrix(
                    DragonItems.createDragonIngot(), DragonItems.createDragonIngot(), DragonItems.createDragonIngot(),
                    DragonItems.createDragonIngot(), item(Material.TRIDENT), DragonItems.createDragonIngot(),
                    DragonItems.createDragonIngot(), DragonItems.createDragonIngot(), DragonItems.createDragonIngot()
            );
            case "dynamite1" -> matrix(
                    null, null, null,
                    DragonItems.createDragonIngot(), item(Material.TNT), DragonItems.createDragonIngot(),
                    null, null, null
            );
            // Stage two surrounds a stage-one dynamite with eight ingots, so stage one is an
            // ingredient of stage two.
            case "dynamite2" -> matrix(
                    DragonItems.createDragonIngot(), DragonItems.createDragonIngot(), DragonItems.createDragonIngot(),
                    DragonItems.createDragonIngot(), DragonItems.createDragonDynamiteStageOne(), DragonItems.createDragonIngot(),
                    DragonItems.createDragonIngot(), DragonItems.createDragonIngot(), DragonItems.createDragonIngot()
            );
            default -> null;
        };
    }

    /**
     * The lines keep '&' color codes for later translation. The two ingots get their own source
     * text, and every other id, including an unknown one, gets a shared two-line text.
     */
    public static List<String> recipeSourceInfo(String id) {
        return switch (id) {
            case "ingot" -> List.of(
                    "&7Добывается из усиленного дракона.",
                    "&7Используется во всех драконьих рецептах."
            );
            case "void_ingot" -> List.of(
                    "&7Падает с драконьего визера.",
                    "&7Нужен для активации особых режимов предметов."
            );
            default -> List.of(
                    "&7Рецепт открывается через это меню.",
                    "&7Можно сразу сохранить его в книгу рецептов."
            );
        };
    }

    /**
     * Parameters run row by row, top-left to bottom-right, matching the grid's slot indexes.
     */
    private static ItemStack[] matrix(
            ItemStack slot1, ItemStack slot2, ItemStack slot3,
            ItemStack slot4, ItemStack slot5, ItemStack slot6,
            ItemStack slot7, ItemStack slot8, ItemStack slot9
    ) {
        return new ItemStack[]{slot1, slot2, slot3, slot4, slot5, slot6, slot7, slot8, slot9};
    }

    /**
     * Null or air gives null, so the slot reads as empty instead of holding an air stack.
     */
    private static ItemStack item(Material material) {
        return material == null || material.isAir() ? null : new ItemStack(material);
    }

    private static Map<String, String> createAliases() {
        Map<String, String> aliases = new LinkedHashMap<>();
        // Each call registers the canonical id together with its alternate spellings, including
        // Cyrillic names, all under the same id.
        register(aliases, "ingot", "ingot", "dragon_ingot", "слиток", "драконий_слиток");
        register(aliases, "void_ingot", "void_ingot", "voidingot", "void-ingot", "пустотный_слиток");
        register(aliases, "sword", "sword", "меч");
        register(aliases, "pickaxe", "pickaxe", "кирка");
        register(aliases, "mace", "mace", "булава");
        register(aliases, "spear", "spear", "копье", "копьё");
        register(aliases, "trident", "trident", "трезубец");
        register(aliases, "dynamite1", "dynamite1", "dragon_dynamite_1", "динамит1", "динамит_1");
        register(aliases, "dynamite2", "dynamite2", "dragon_dynamite_2", "динамит2", "динамит_2");
        register(aliases, "totem", "totem", "тотем");
        register(aliases, "helmet", "helmet", "шлем");
        register(aliases, "chestplate", "chestplate", "нагрудник");
        register(aliases, "leggings", "leggings", "поножи");
        register(aliases, "boots", "boots", "ботинки");
        return aliases;
    }

    /**
     * The id is appended to the values, so it always maps to itself even if left out of them. A
     * key registered twice keeps the id from the last call.
     */
    private static void register(Map<String, String> aliases, String id, String... values) {
        List<String> keys = new ArrayList<>(List.of(values));
        keys.add(id);
        for (String value : keys) {
            aliases.put(normalizeKey(value), id);
        }
    }

    // Lower-cases, folds 'ё' into 'е' and maps spaces and dashes to underscores.
    private static String normalizeKey(String value) {
        // Locale.ROOT keeps lower-casing independent of the server's default locale, so the keys
        // built here and the input looked up later normalize the same way.
        return value
                .toLowerCase(Locale.ROOT)
                .replace('ё', 'е')
                .replace(' ', '_')
                .replace('-', '_');
    }
}
