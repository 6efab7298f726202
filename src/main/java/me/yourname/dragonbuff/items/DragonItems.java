/*
 * Builds and inspects the plugin's custom "dragon" items: weapons, armor, ingots, a totem and two
 * stages of dynamite. Each item is recognized only by persistent-data keys set when it is created,
 * never by its name or lore. Weapons and armor also store an active flag and a last-use time in
 * milliseconds. Each setter writes those values and rebuilds the lore from them, and the refresh
 * methods recompute the cooldown and rewrite the lore only when it changed. Config values are read
 * on every call, so builders, lore and dynamite getters follow the current config.
 */
package me.yourname.dragonbuff.items;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.yourname.dragonbuff.DragonBuffPlugin;
import me.yourname.dragonbuff.utils.AbilityTrigger;
import me.yourname.dragonbuff.utils.TextSanitizer;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ArmorMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.trim.ArmorTrim;
import org.bukkit.inventory.meta.trim.TrimMaterial;
import org.bukkit.inventory.meta.trim.TrimPattern;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;

public final class DragonItems {

    /**
     * Every lore and name string goes through text() and is parsed with this ampersand-based
     * legacy serializer, so colour codes in config and in the literals below must use '&' or the
     * section sign that text() converts.
     */
    private static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.legacyAmpersand();
    /**
     * Used only by getItemDisplayName, to flatten a component display name to its plain characters
     * with formatting dropped.
     */
    private static final PlainTextComponentSerializer PLAIN = PlainTextComponentSerializer.plainText();

    /**
     * All keys are built during class initialization through key(), so the plugin must be
     * resolvable by plugin() the first time this class is touched. Per weapon there is an identity
     * key (presence marks the item), an active flag and a last-use timestamp in epoch
     * milliseconds. The sword, pickaxe and mace last-use keys are public so other code can read
     * them directly.
     */
    private static final NamespacedKey SWORD_KEY = key("dragon_sword");
    private static final NamespacedKey SWORD_ACTIVE_KEY = key("dragon_sword_active");
    public static final NamespacedKey SWORD_LAST_USE_KEY = key("dragon_sword_last_use");
    private static final NamespacedKey PICKAXE_KEY = key("dragon_pickaxe");
    private static final NamespacedKey PICKAXE_ACTIVE_KEY = key("dragon_pickaxe_active");
    public static final NamespacedKey PICKAXE_LAST_USE_KEY = key("dragon_pickaxe_last_use");
    private static final NamespacedKey MACE_KEY = key("dragon_mace");
    private static final NamespacedKey MACE_ACTIVE_KEY = key("dragon_mace_active");
    public static final NamespacedKey MACE_LAST_USE_KEY = key("dragon_mace_last_use");
    private static final NamespacedKey SPEAR_KEY = key("dragon_spear");
    private static final NamespacedKey SPEAR_ACTIVE_KEY = key("dragon_spear_active");
    private static final NamespacedKey SPEAR_LAST_USE_KEY = key("dragon_spear_last_use");

    private static final NamespacedKey TRIDENT_KEY = key("dragon_trident");
    private static final NamespacedKey TRIDENT_ACTIVE_KEY = key("dragon_trident_active");
    private static final NamespacedKey TRIDENT_LAST_USE_KEY = key("dragon_trident_last_use");

    /**
     * Presence of either key alone marks the TNT as dragon dynamite of that stage; the stored
     * boolean value is never read.
     */
    private static final NamespacedKey DYNAMITE_STAGE_ONE_KEY = key("dragon_dynamite_stage_one");
    private static final NamespacedKey DYNAMITE_STAGE_TWO_KEY = key("dragon_dynamite_stage_two");

    private static final NamespacedKey INGOT_KEY = key("dragon_ingot");
    private static final NamespacedKey VOID_INGOT_KEY = key("void_ingot");
    /**
     * Serves as both the totem marker and its remaining-use counter, stored as INTEGER;
     * isDragonTotem checks the INTEGER type, so a value stored under another type would not count.
     */
    private static final NamespacedKey TOTEM_KEY = key("dragon_totem_uses");

    private static final NamespacedKey BOOTS_KEY = key("dragon_boots");
    private static final NamespacedKey BOOTS_ACTIVE_KEY = key("dragon_boots_active");
    private static final NamespacedKey BOOTS_LAST_USE_KEY = key("dragon_boots_last_use");
    /**
     * Holds the signature string that applyLoreIfChanged compares to decide whether a refresh must
     * rewrite the item meta.
     */
    private static final NamespacedKey LORE_STATE_KEY = key("dragon_lore_state");

    /**
     * Its presence identifies any dragon armor piece made by createDragonArmor, and its value is
     * the shared active flag for the helmet, chestplate and leggings; boots carry it too, next to
     * their own flags.
     */
    public static final NamespacedKey ARMOR_ACTIVE_KEY = key("dragon_armor_active");

    /**
     * Helmet, leggings and chestplate have no identity key of their own; these timestamps sit
     * beside ARMOR_ACTIVE_KEY and are read only through the type-checked getters below.
     */
    private static final NamespacedKey HELMET_LAST_USE_KEY = key("dragon_helmet_last_use");
    private static final NamespacedKey HELMET_EFFECT_ACTIVE_KEY = key("dragon_helmet_effect_active");
    private static final NamespacedKey LEGS_LAST_USE_KEY = key("dragon_leggings_last_use");
    private static final NamespacedKey CHEST_LAST_USE_KEY = key("dragon_chestplate_last_use");

    /**
     * Only static members; the private constructor keeps the class from being instantiated.
     */
    private DragonItems() {
    }

    /**
     * Prefers the plugin's own static instance and falls back to the Bukkit plugin lookup when
     * that instance is still null, for example while static keys are built before the instance is
     * set.
     */
    private static DragonBuffPlugin plugin() {
        DragonBuffPlugin instance = DragonBuffPlugin.getInstance();
        return instance != null ? instance : JavaPlugin.getPlugin(DragonBuffPlugin.class);
    }

    /**
     * Namespaces every key under this plugin, so keys from other plugins with the same name do not
     * collide.
     */
    private static NamespacedKey key(String value) {
        return new NamespacedKey(plugin(), value);
    }

    /**
     * Normalizes the text, then turns section-sign colour codes into '&' codes, so "§5Name" and
     * "&5Name" both deserialize to the same purple component.
     */
    private static Component text(String legacyText) {
        String normalized = TextSanitizer.normalizeText(legacyText).replace('\u00A7', '&');
        return LEGACY.deserialize(normalized);
    }

    /**
     * These helpers query the live plugin config on each call, so a config reload changes names,
     * levels and cooldowns the next time an item is built or refreshed.
     */
    private static String cfgString(String path, String fallback) {
        return plugin().getConfig().getString(path, fallback);
    }

    private static int cfgInt(String path, int fallback) {
        return plugin().getConfig().getInt(path, fallback);
    }

    private static long cfgLong(String path, long fallback) {
        return plugin().getConfig().getLong(path, fallback);
    }

    private static double cfgDouble(String path, double fallback) {
        return plugin().getConfig().getDouble(path, fallback);
    }

    private static boolean cfgBoolean(String path, boolean fallback) {
        return plugin().getConfig().getBoolean(path, fallback);
    }

    /**
     * Accepts any name Bukkit's matchMaterial understands; for example "stone" gives STONE, while
     * an unknown name or any air type falls back to the given default.
     */
    private static Material cfgMaterial(String path, Material fallback) {
        String raw = cfgString(path, fallback.name());
        Material material = Material.matchMaterial(raw);
        return material == null || material.isAir() ? fallback : material;
    }

    /**
     * Delegates to AbilityTrigger to turn the configured trigger at this path into display text,
     * limited to the listed supported triggers with the fallback as default.
     */
    private static String triggerText(String path, AbilityTrigger fallback, AbilityTrigger... supported) {
        return AbilityTrigger.display(path, fallback, supported);
    }

    /**
     * The spear's base item type comes from config with a netherite hoe default; createDragonSpear
     * uses this value as the item type.
     */
    public static Material getConfiguredSpearMaterial() {
        return cfgMaterial("items.spear.base-material", Material.NETHERITE_HOE);
    }

    /**
     * Only the four netherite armor types have a config path for their display name; any other
     * material keeps the given fallback without touching config.
     */
    private static String armorName(Material material, String fallback) {
        String path = switch (material) {
            case NETHERITE_HELMET -> "items.armor.display-names.helmet";
            case NETHERITE_CHESTPLATE -> "items.armor.display-names.chestplate";
            case NETHERITE_LEGGINGS -> "items.armor.display-names.leggings";
            case NETHERITE_BOOTS -> "items.armor.display-names.boots";
            default -> null;
        };
        return path == null ? fallback : cfgString(path, fallback);
    }

    /**
     * Builds the sword in a fixed order: name, lore, enchant, unbreakable flag, then the three
     * data keys. If the item has no meta the bare stack is returned with no marker, so
     * isDragonSword would reject it.
     */
    public static ItemStack createDragonSword() {
        ItemStack sword = new ItemStack(Material.NETHERITE_SWORD);
        ItemMeta meta = sword.getItemMeta();
        if (meta == null) {
            return sword;
        }

        // Read once so the lore line and the actual enchant show the same level; passing true to
        // addEnchant lets it exceed the vanilla maximum, for example 10.
        int sharpness = cfgInt("items.sword.sharpness-level", 10);

        meta.displayName(text(cfgString("items.sword.display-name", "&5&lДраконий меч")));
        meta.lore(buildSwordLoreBound(false, sharpness, 0L));
        meta.addEnchant(Enchantment.SHARPNESS, sharpness, true);
        meta.setUnbreakable(cfgBoolean("items.sword.unbreakable", true));

        // A last use of 0 makes computeCooldown return 0, so a fresh sword shows as ready and can
        // be used at once.
        meta.getPersistentDataContainer().set(SWORD_KEY, PersistentDataType.BOOLEAN, true);
        meta.getPersistentDataContainer().set(SWORD_ACTIVE_KEY, PersistentDataType.BOOLEAN, false);
        meta.getPersistentDataContainer().set(SWORD_LAST_USE_KEY, PersistentDataType.LONG, 0L);

        sword.setItemMeta(meta);
        return sword;
    }

    /**
     * Same shape as the sword: efficiency level from config, applied beyond the vanilla cap, and
     * the marker, inactive flag and zero last use.
     */
    public static ItemStack createDragonPickaxe() {
        ItemStack pickaxe = new ItemStack(Material.NETHERITE_PICKAXE);
        ItemMeta meta = pickaxe.getItemMeta();
        if (meta == null) {
            return pickaxe;
        }

        int efficiency = cfgInt("items.pickaxe.efficiency-level", 10);

        meta.displayName(text(cfgString("items.pickaxe.display-name", "&5&lДраконья кирка")));
        meta.lore(buildPickaxeLoreBound(false, 0L));
        meta.addEnchant(Enchantment.EFFICIENCY, efficiency, true);
        meta.setUnbreakable(cfgBoolean("items.pickaxe.unbreakable", true));

        meta.getPersistentDataContainer().set(PICKAXE_KEY, PersistentDataType.BOOLEAN, true);
        meta.getPersistentDataContainer().set(PICKAXE_ACTIVE_KEY, PersistentDataType.BOOLEAN, false);
        meta.getPersistentDataContainer().set(PICKAXE_LAST_USE_KEY, PersistentDataType.LONG, 0L);

        pickaxe.setItemMeta(meta);
        return pickaxe;
    }

    /**
     * The mace gets Density level 1 with enchant names hidden, so it carries the glint without
     * showing the enchant in the tooltip.
     */
    public static ItemStack createDragonMace() {
        ItemStack mace = new ItemStack(Material.MACE);
        ItemMeta meta = mace.getItemMeta();
        if (meta == null) {
            return mace;
        }

        meta.displayName(text(cfgString("items.mace.display-name", "&5&lДраконья булава")));
        meta.lore(buildMaceLoreBound(false, 0L));
        meta.setUnbreakable(cfgBoolean("items.mace.unbreakable", true));
        meta.addEnchant(Enchantment.DENSITY, 1, true);
        meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);

        meta.getPersistentDataContainer().set(MACE_KEY, PersistentDataType.BOOLEAN, true);
        meta.getPersistentDataContainer().set(MACE_ACTIVE_KEY, PersistentDataType.BOOLEAN, false);
        meta.getPersistentDataContainer().set(MACE_LAST_USE_KEY, PersistentDataType.LONG, 0L);

        mace.setItemMeta(meta);
        return mace;
    }

    /**
     * The item type follows getConfiguredSpearMaterial, so the spear is recognized by SPEAR_KEY
     * alone, never by its material.
     */
    public static ItemStack createDragonSpear() {
        ItemStack spear = new ItemStack(getConfiguredSpearMaterial());
        ItemMeta meta = spear.getItemMeta();
        if (meta == null) {
            return spear;
        }

        // Seven is the default sharpness; like the other weapons it is applied with the level
        // limit ignored and then hidden by HIDE_ENCHANTS.
        int sharpness = cfgInt("items.spear.sharpness-level", 7);

        meta.displayName(text(cfgString("items.spear.display-name", "&5&lДраконье копьё")));
        meta.lore(buildSpearLoreBound(false, 0L));
        meta.setUnbreakable(cfgBoolean("items.spear.unbreakable", true));
        meta.addEnchant(Enchantment.SHARPNESS, sharpness, true);
        meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);

        meta.getPersistentDataContainer().set(SPEAR_KEY, PersistentDataType.BOOLEAN, true);
        meta.getPersistentDataContainer().set(SPEAR_ACTIVE_KEY, PersistentDataType.BOOLEAN, false);
        meta.getPersistentDataContainer().set(SPEAR_LAST_USE_KEY, PersistentDataType.LONG, 0L);

        spear.setItemMeta(meta);
        return spear;
    }

    /**
     * Impaling comes from config with default 7 and is hidden like the spear's enchant; the data
     * keys follow the same inactive, ready-to-use start.
     */
    public static ItemStack createDragonTrident() {
        ItemStack trident = new ItemStack(Material.TRIDENT);
        ItemMeta meta = trident.getItemMeta();
        if (meta == null) {
            return trident;
        }

        int impaling = cfgInt("items.trident.impaling-level", 7);

        meta.displayName(text(cfgString("items.trident.display-name", "&5&lДраконий трезубец")));
        meta.lore(buildTridentLoreBound(false, 0L));
        meta.setUnbreakable(cfgBoolean("items.trident.unbreakable", true));
        meta.addEnchant(Enchantment.IMPALING, impaling, true);
        meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);

        meta.getPersistentDataContainer().set(TRIDENT_KEY, PersistentDataType.BOOLEAN, true);
        meta.getPersistentDataContainer().set(TRIDENT_ACTIVE_KEY, PersistentDataType.BOOLEAN, false);
        meta.getPersistentDataContainer().set(TRIDENT_LAST_USE_KEY, PersistentDataType.LONG, 0L);

        trident.setItemMeta(meta);
        return trident;
    }

    /**
     * The multiplier and fuse read here feed only the lore text; the explosion itself is
     * configured through the getDynamite* methods, which read the same paths again at detonation
     * time.
     */
    public static ItemStack createDragonDynamiteStageOne() {
        return createDragonDynamite(
                DYNAMITE_STAGE_ONE_KEY,
                "items.dynamite.stage-1.display-name",
                "&c&lДраконий динамит I",
                "I",
                cfgDouble("items.dynamite.stage-1.explosion-multiplier", 50.0),
                cfgInt("items.dynamite.stage-1.fuse-ticks", 120)
        );
    }

    public static ItemStack createDragonDynamiteStageTwo() {
        return createDragonDynamite(
                DYNAMITE_STAGE_TWO_KEY,
                "items.dynamite.stage-2.display-name",
                "&4&lДраконий динамит II",
                "II",
                cfgDouble("items.dynamite.stage-2.explosion-multiplier", 400.0),
                cfgInt("items.dynamite.stage-2.fuse-ticks", 160)
        );
    }

    /**
     * Any stage of 2 or more yields stage two; 1, 0 and negative values all yield stage one.
     */
    public static ItemStack createDragonDynamite(int stage) {
        return stage >= 2 ? createDragonDynamiteStageTwo() : createDragonDynamiteStageOne();
    }

    /**
     * A hidden Luck of the Sea enchant gives the ingot a glint; it is marked with INGOT_KEY and
     * recognized only while its type is still NETHERITE_INGOT.
     */
    public static ItemStack createDragonIngot() {
        ItemStack ingot = new ItemStack(Material.NETHERITE_INGOT);
        ItemMeta meta = ingot.getItemMeta();
        if (meta == null) {
            return ingot;
        }

        meta.displayName(text(cfgString("items.dragon-ingot.display-name", "&5&lДраконий слиток")));
        meta.lore(List.of(
                text("&8[Материал] &7Используется для крафта драконьих предметов"),
                text("&8[Источник] &dДобывается с усиленного дракона")
        ));
        meta.addEnchant(Enchantment.LUCK_OF_THE_SEA, 1, true);
        meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        meta.getPersistentDataContainer().set(INGOT_KEY, PersistentDataType.BOOLEAN, true);

        ingot.setItemMeta(meta);
        return ingot;
    }

    /**
     * Shared builder for both stages: TNT with configured name, stage lore, hidden glint enchant
     * and the stage's marker key set to true.
     */
    private static ItemStack createDragonDynamite(NamespacedKey stageKey, String namePath, String nameFallback,
                                                  String stageLabel, double multiplier, int fuseTicks) {
        ItemStack dynamite = new ItemStack(Material.TNT);
        ItemMeta meta = dynamite.getItemMeta();
        if (meta == null) {
            return dynamite;
        }

        meta.displayName(text(cfgString(namePath, nameFallback)));
        meta.lore(buildDynamiteLore(stageLabel, multiplier, fuseTicks));
        meta.addEnchant(Enchantment.LUCK_OF_THE_SEA, 1, true);
        meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        meta.getPersistentDataContainer().set(stageKey, PersistentDataType.BOOLEAN, true);

        dynamite.setItemMeta(meta);
        return dynamite;
    }

    /**
     * The void ingot is an echo shard marked with VOID_INGOT_KEY; isVoidIngot checks only that
     * key, never the material.
     */
    public static ItemStack createVoidIngot() {
        ItemStack ingot = new ItemStack(Material.ECHO_SHARD);
        ItemMeta meta = ingot.getItemMeta();
        if (meta == null) {
            return ingot;
        }

        meta.displayName(text(cfgString("items.void-ingot.display-name", "&5&lПустотный слиток")));
        meta.lore(List.of(
                text("&8[Использование] &7Активирует особые режимы оружия и брони"),
                text("&8[Как использовать] &7Держите слиток в одной руке и предмет в другой"),
                text("&8[Действие] &eПКМ пустотным слитком")
        ));
        meta.addEnchant(Enchantment.LUCK_OF_THE_SEA, 1, true);
        meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        meta.getPersistentDataContainer().set(VOID_INGOT_KEY, PersistentDataType.BOOLEAN, true);

        ingot.setItemMeta(meta);
        return ingot;
    }

    /**
     * The configured maximum is both shown in the lore and stored as the starting use count, so a
     * new totem begins with every use available.
     */
    public static ItemStack createDragonTotem() {
        ItemStack totem = new ItemStack(Material.TOTEM_OF_UNDYING);
        ItemMeta meta = totem.getItemMeta();
        if (meta == null) {
            return totem;
        }

        int maxUses = cfgInt("items.totem.max-uses", 2);
        meta.displayName(text(cfgString("items.totem.display-name", "&5&lДраконий тотем")));
        meta.lore(buildTotemLore(maxUses));
        meta.addEnchant(Enchantment.LUCK_OF_THE_SEA, 1, true);
        meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        meta.getPersistentDataContainer().set(TOTEM_KEY, PersistentDataType.INTEGER, maxUses);

        totem.setItemMeta(meta);
        return totem;
    }

    /**
     * createDragonArmor already writes the generic set lore; the meta is read again to add the
     * helmet's timestamp and effect flag and to replace that lore with the helmet layout.
     */
    public static ItemStack createDragonHelmet() {
        ItemStack helmet = createDragonArmor(
                Material.NETHERITE_HELMET,
                armorName(Material.NETHERITE_HELMET, "&5&lДраконий шлем")
        );
        ItemMeta meta = helmet.getItemMeta();
        if (meta == null) {
            return helmet;
        }

        meta.getPersistentDataContainer().set(HELMET_LAST_USE_KEY, PersistentDataType.LONG, 0L);
        meta.getPersistentDataContainer().set(HELMET_EFFECT_ACTIVE_KEY, PersistentDataType.BOOLEAN, false);
        meta.lore(buildHelmetLoreBound(false, 0L, false));
        helmet.setItemMeta(meta);
        return helmet;
    }

    /**
     * Adds the chestplate's last-use time on top of the generic armor and replaces the generic
     * lore with the chestplate layout.
     */
    public static ItemStack createDragonChestplate() {
        ItemStack chestplate = createDragonArmor(
                Material.NETHERITE_CHESTPLATE,
                armorName(Material.NETHERITE_CHESTPLATE, "&5&lДраконий нагрудник")
        );
        ItemMeta meta = chestplate.getItemMeta();
        if (meta == null) {
            return chestplate;
        }

        meta.getPersistentDataContainer().set(CHEST_LAST_USE_KEY, PersistentDataType.LONG, 0L);
        meta.lore(buildChestplateLoreBound(false, 0L));
        chestplate.setItemMeta(meta);
        return chestplate;
    }

    /**
     * Adds the leggings' last-use time and swaps in the leggings lore; the shared ARMOR_ACTIVE_KEY
     * from createDragonArmor is what identifies them later.
     */
    public static ItemStack createDragonLeggings() {
        ItemStack leggings = createDragonArmor(
                Material.NETHERITE_LEGGINGS,
                armorName(Material.NETHERITE_LEGGINGS, "&5&lДраконьи поножи")
        );
        ItemMeta meta = leggings.getItemMeta();
        if (meta == null) {
            return leggings;
        }

        meta.getPersistentDataContainer().set(LEGS_LAST_USE_KEY, PersistentDataType.LONG, 0L);
        meta.lore(buildLeggingsLoreBound(false, 0L));
        leggings.setItemMeta(meta);
        return leggings;
    }

    /**
     * Boots carry BOOTS_KEY and their own active flag and last-use time in addition to
     * ARMOR_ACTIVE_KEY, so both isDragonBoots and isDragonArmor accept them.
     */
    public static ItemStack createDragonBoots() {
        ItemStack boots = createDragonArmor(
                Material.NETHERITE_BOOTS,
                armorName(Material.NETHERITE_BOOTS, "&5&lДраконьи ботинки")
        );
        ItemMeta meta = boots.getItemMeta();
        if (meta == null) {
            return boots;
        }

        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        pdc.set(BOOTS_KEY, PersistentDataType.BOOLEAN, true);
        pdc.set(BOOTS_ACTIVE_KEY, PersistentDataType.BOOLEAN, false);
        pdc.set(BOOTS_LAST_USE_KEY, PersistentDataType.LONG, 0L);

        // Boots use buildBootsLore directly; they have no trigger-bound variant, so their usage
        // line keeps its fixed text.
        meta.lore(buildBootsLore(false, 0L));
        boots.setItemMeta(meta);
        return boots;
    }

    /**
     * Common base for all four armor pieces: name, generic lore, Protection at the configured
     * level above the vanilla cap, unbreakable flag and ARMOR_ACTIVE_KEY set to false.
     */
    private static ItemStack createDragonArmor(Material type, String displayName) {
        ItemStack armor = new ItemStack(type);
        ItemMeta rawMeta = armor.getItemMeta();
        if (rawMeta == null) {
            return armor;
        }

        rawMeta.displayName(text(displayName));
        rawMeta.lore(buildArmorLore(false));
        rawMeta.addEnchant(Enchantment.PROTECTION, cfgInt("items.armor.protection-level", 5), true);
        rawMeta.setUnbreakable(cfgBoolean("items.armor.unbreakable", true));
        rawMeta.getPersistentDataContainer().set(ARMOR_ACTIVE_KEY, PersistentDataType.BOOLEAN, false);

        // The trim is applied only when the meta supports armor trims, which netherite armor does;
        // other metas are written back without one.
        if (rawMeta instanceof ArmorMeta armorMeta) {
            armorMeta.setTrim(new ArmorTrim(resolveTrimMaterial(), resolveTrimPattern()));
            rawMeta = armorMeta;
        }

        armor.setItemMeta(rawMeta);
        return armor;
    }

    /**
     * Upper-cases the config value first, so "gold" selects GOLD; any name not listed, such as a
     * misspelling, falls back to AMETHYST.
     */
    private static TrimMaterial resolveTrimMaterial() {
        String value = cfgString("items.armor.trim-material", "AMETHYST").toUpperCase(Locale.ROOT);
        return switch (value) {
            case "QUARTZ" -> TrimMaterial.QUARTZ;
            case "IRON" -> TrimMaterial.IRON;
            case "NETHERITE" -> TrimMaterial.NETHERITE;
            case "REDSTONE" -> TrimMaterial.REDSTONE;
            case "COPPER" -> TrimMaterial.COPPER;
            case "GOLD" -> TrimMaterial.GOLD;
            case "EMERALD" -> TrimMaterial.EMERALD;
            case "DIAMOND" -> TrimMaterial.DIAMOND;
            case "LAPIS" -> TrimMaterial.LAPIS;
            default -> TrimMaterial.AMETHYST;
        };
    }

    /**
     * Same case-insensitive lookup for the pattern; an unlisted name falls back to SILENCE.
     */
    private static TrimPattern resolveTrimPattern() {
        String value = cfgString("items.armor.trim-pattern", "SILENCE").toUpperCase(Locale.ROOT);
        return switch (value) {
            case "SENTRY" -> TrimPattern.SENTRY;
            case "DUNE" -> TrimPattern.DUNE;
            case "COAST" -> TrimPattern.COAST;
            case "WILD" -> TrimPattern.WILD;
            case "WARD" -> TrimPattern.WARD;
            case "EYE" -> TrimPattern.EYE;
            case "VEX" -> TrimPattern.VEX;
            case "TIDE" -> TrimPattern.TIDE;
            case "SNOUT" -> TrimPattern.SNOUT;
            case "RIB" -> TrimPattern.RIB;
            case "SPIRE" -> TrimPattern.SPIRE;
            case "WAYFINDER" -> TrimPattern.WAYFINDER;
            case "SHAPER" -> TrimPattern.SHAPER;
            case "RAISER" -> TrimPattern.RAISER;
            case "HOST" -> TrimPattern.HOST;
            case "FLOW" -> TrimPattern.FLOW;
            case "BOLT" -> TrimPattern.BOLT;
            default -> TrimPattern.SILENCE;
        };
    }

    /**
     * Six lines in fixed order: damage, ability, mode, activation, usage, cooldown.
     * buildSwordLoreBound replaces index 4 (usage), so inserting or removing a line here shifts
     * what gets overwritten.
     */
    private static List<Component> buildSwordLore(boolean active, int sharpness, long remainingSeconds) {
        return List.of(
                text("&8[Урон] &6Острота " + sharpness),
                text("&8[Способность] &cВзрывной огненный шар"),
                text(active
                        ? "&8[Режим] &aАктивирован"
                        : "&8[Режим] &cНе активирован"),
                text("&8[Активация] &7Пустотный слиток + ПКМ"),
                text("&8[Использование] &eShift + Q"),
                text(remainingSeconds > 0L
                        ? "&8[КД] &e" + formatDuration(remainingSeconds)
                        : "&8[КД] &aГотово")
        );
    }

    /**
     * Same six-line order as the sword with a passive line first; index 4 is the usage line
     * replaced in buildPickaxeLoreBound.
     */
    private static List<Component> buildPickaxeLore(boolean active, long remainingSeconds) {
        return List.of(
                text("&8[Пассивно] &73x3 при добыче блоков"),
                text("&8[Способность] &dМгновенная расчистка"),
                text(active
                        ? "&8[Режим] &aАктивирован"
                        : "&8[Режим] &cНе активирован"),
                text("&8[Активация] &7Пустотный слиток + ПКМ"),
                text("&8[Использование] &eShift + F"),
                text(remainingSeconds > 0L
                        ? "&8[КД] &e" + formatDuration(remainingSeconds)
                        : "&8[КД] &aГотово")
        );
    }

    /**
     * Five lines with no mode line: ability, range, usage, cooldown, passive. buildMaceLoreBound
     * inserts the mode at index 2 and then overwrites the shifted usage line at index 3.
     */
    private static List<Component> buildMaceLore(long remainingSeconds) {
        List<Component> lore = new ArrayList<>();
        lore.add(text("&8[Способность] &7Заряд ветра сквозь блоки"));
        // Range and charge time are read from config at build time, so the tooltip follows a
        // reload only after the next lore rebuild.
        lore.add(text("&8[Дальность] &bДо " + cfgInt("items.mace.gust-range-blocks", 50) + " блоков"));
        lore.add(text("&8[Использование] &eShift + F &7(зарядка " + cfgInt("items.mace.charge-seconds", 2) + " сек.)"));

        lore.add(text(remainingSeconds > 0L
                ? "&8[КД] &e" + formatDuration(remainingSeconds)
                : "&8[КД] &aГотово"));

        lore.add(text("&8[Пассивно] &7Усиленное отталкивание при ударе"));
        return lore;
    }

    /**
     * Index 4 is the usage line that buildSpearLoreBound overwrites; the mode line at index 2
     * carries the active state.
     */
    private static List<Component> buildSpearLore(boolean active, long remainingSeconds) {
        List<Component> lore = new ArrayList<>();
        lore.add(text("&8[Способность] &bДраконий луч"));
        lore.add(text("&8[Эффект] &7Луч прожигает цель и проходит по прямой"));
        lore.add(text(active
                ? "&8[Режим] &aАктивирован"
                : "&8[Режим] &cНе активирован"));
        lore.add(text("&8[Активация] &7Пустотный слиток + ПКМ"));
        lore.add(text("&8[Использование] &eShift + ЛКМ"));
        lore.add(text(remainingSeconds > 0L
                ? "&8[КД] &e" + formatDuration(remainingSeconds)
                : "&8[КД] &aГотово"));
        return lore;
    }

    /**
     * Two passive lines come first, which pushes usage to index 5; buildTridentLoreBound
     * overwrites that index.
     */
    private static List<Component> buildTridentLore(boolean active, long remainingSeconds) {
        List<Component> lore = new ArrayList<>();
        lore.add(text("&8[Пассивно] &7Всегда бьёт молнией при попадании"));
        lore.add(text("&8[Пассивно] &7Возвращается даже без зачарования"));
        lore.add(text("&8[Способность] &cВзрывной бросок"));
        lore.add(text(active
                ? "&8[Режим] &aАктивирован"
                : "&8[Режим] &cНе активирован"));
        lore.add(text("&8[Активация] &7Пустотный слиток + ПКМ"));
        lore.add(text("&8[Использование] &eБросок в приседе"));
        lore.add(text(remainingSeconds > 0L
                ? "&8[КД] &e" + formatDuration(remainingSeconds)
                : "&8[КД] &aГотово"));
        return lore;
    }

    /**
     * Usage sits at index 4 for buildHelmetLoreBound; the last line depends on whether the
     * night-vision effect is running.
     */
    private static List<Component> buildHelmetLore(boolean active, long remainingCooldown, boolean effectActive) {
        List<Component> lore = new ArrayList<>();
        lore.add(text("&8[Способность] &7Ночное зрение"));
        lore.add(text("&8[Пассивно] &7Снижает урон от снарядов"));
        lore.add(text(active
                ? "&8[Режим] &aАктивирован"
                : "&8[Режим] &cНе активирован"));
        lore.add(text("&8[Активация] &7Пустотный слиток + ПКМ"));
        lore.add(text("&8[Использование] &eДвойной Shift"));
        // While the effect runs the cooldown line is replaced by the effect line;
        // computeHelmetRemaining would report the full cooldown during that time anyway.
        if (effectActive) {
            lore.add(text("&8[Эффект] &bНочное зрение активно"));
        } else {
            lore.add(text(remainingCooldown > 0L
                    ? "&8[КД] &e" + formatDuration(remainingCooldown)
                    : "&8[КД] &aГотово"));
        }
        return lore;
    }

    /**
     * Usage at index 4 is overwritten by buildChestplateLoreBound with the configured guardian
     * trigger.
     */
    private static List<Component> buildChestplateLore(boolean active, long remainingSeconds) {
        List<Component> lore = new ArrayList<>();
        lore.add(text("&8[Способность] &dСтраж дракона"));
        lore.add(text("&8[Пассивно] &7Снижает взрывной урон"));
        lore.add(text(active
                ? "&8[Режим] &aАктивирован"
                : "&8[Режим] &cНе активирован"));
        lore.add(text("&8[Активация] &7Пустотный слиток + ПКМ"));
        lore.add(text("&8[Использование] &eShift + F"));
        lore.add(text(remainingSeconds > 0L
                ? "&8[КД] &e" + formatDuration(remainingSeconds)
                : "&8[КД] &aГотово"));
        return lore;
    }

    /**
     * The extra effect line pushes usage to index 5, which buildLeggingsLoreBound overwrites.
     */
    private static List<Component> buildLeggingsLore(boolean active, long remainingSeconds) {
        List<Component> lore = new ArrayList<>();
        lore.add(text("&8[Способность] &bРывок вперёд"));
        lore.add(text("&8[Пассивно] &7Смягчают падение даже без активации"));
        lore.add(text("&8[Эффект] &7Во время рывка нет урона от падения"));
        lore.add(text(active
                ? "&8[Режим] &aАктивированы"
                : "&8[Режим] &cНе активированы"));
        lore.add(text("&8[Активация] &7Пустотный слиток + ПКМ"));
        lore.add(text("&8[Использование] &eShift + ЛКМ"));
        lore.add(text(remainingSeconds > 0L
                ? "&8[КД] &e" + formatDuration(remainingSeconds)
                : "&8[КД] &aГотово"));
        return lore;
    }

    /**
     * The ability text is configurable at items.boots.ability-description, and the rest of the
     * layout stays fixed since no bound variant exists for boots.
     */
    private static List<Component> buildBootsLore(boolean active, long remainingSeconds) {
        List<Component> lore = new ArrayList<>();
        lore.add(text("&8[Способность] &7" + cfgString("items.boots.ability-description", "Спасают от падения в пустоту")));
        lore.add(text("&8[Пассивно] &7Ослабляют урон от огня и горячих блоков"));
        lore.add(text(active
                ? "&8[Режим] &aАктивированы"
                : "&8[Режим] &cНе активированы"));
        lore.add(text("&8[Активация] &7Пустотный слиток + ПКМ"));
        lore.add(text("&8[Использование] &eПассивно"));
        lore.add(text(remainingSeconds > 0L
                ? "&8[КД] &e" + formatDuration(remainingSeconds)
                : "&8[КД] &aГотово"));
        return lore;
    }

    /**
     * Converts fuse ticks at 20 per second; for example multiplier 50.0 and 150 ticks give "x50"
     * and "7.5" seconds, while 120 ticks give "6".
     */
    private static List<Component> buildDynamiteLore(String stageLabel, double multiplier, int fuseTicks) {
        return List.of(
                text("&8[Стадия] &c" + stageLabel),
                text("&8[Мощность] &6x" + trimDecimal(multiplier) + " от обычного TNT"),
                text("&8[Фитиль] &e" + trimDecimal(fuseTicks / 20.0) + " сек.")
        );
    }

    /**
     * Generic two-line set lore; activateArmor falls back to it only for an armor item that is not
     * one of the four netherite types.
     */
    public static List<Component> buildArmorLore(boolean active) {
        return List.of(
                text("&8[Сет] &7Полный комплект усиливает владельца"),
                text(active
                        ? "&8[Режим] &aАктивирован"
                        : "&8[Режим] &cНе активирован")
        );
    }

    /**
     * The maximum shown is read from config now, not from the value stored at creation, so
     * changing max-uses alters existing totems' text on their next update.
     */
    public static List<Component> buildTotemLore(int uses) {
        int maxUses = cfgInt("items.totem.max-uses", 2);
        double bonusDamage = cfgDouble("items.totem.bonus-damage", 3.0);
        double bonusDefense = cfgDouble("items.totem.bonus-defense", 2.0);
        return List.of(
                text("&8[Эффект] &7Спасает от смерти до &f" + maxUses + "&7 раз"),
                text("&8[Бонусы] &6+" + trimDecimal(bonusDamage) + " урона &7и &b+" + trimDecimal(bonusDefense) + " защиты"),
                text("&8[Осталось использований] &a" + uses)
        );
    }

    /**
     * Writes the count as given with no clamping, so 0 or a negative number is stored and shown as
     * is; only items already carrying TOTEM_KEY are touched.
     */
    public static void updateTotemUses(ItemStack totem, int uses) {
        if (!isDragonTotem(totem)) {
            return;
        }
        ItemMeta meta = totem.getItemMeta();
        if (meta == null) {
            return;
        }
        meta.getPersistentDataContainer().set(TOTEM_KEY, PersistentDataType.INTEGER, uses);
        meta.lore(buildTotemLore(uses));
        totem.setItemMeta(meta);
    }

    /**
     * Returns 0 for a non-totem and also when the key holds no value; the isDragonTotem check
     * guarantees getItemMeta is not read on a null item.
     */
    public static int getTotemUses(ItemStack totem) {
        if (!isDragonTotem(totem)) {
            return 0;
        }
        return totem.getItemMeta().getPersistentDataContainer().getOrDefault(TOTEM_KEY, PersistentDataType.INTEGER, 0);
    }

    /**
     * Identity depends only on SWORD_KEY holding a boolean; type, name and lore are ignored.
     */
    public static boolean isDragonSword(ItemStack item) {
        return hasKey(item, SWORD_KEY, PersistentDataType.BOOLEAN);
    }

    /**
     * The identity check runs first, so getItemMeta is only reached on an item known to have meta;
     * a missing flag reads as inactive.
     */
    public static boolean isSwordActive(ItemStack item) {
        return isDragonSword(item) && item.getItemMeta().getPersistentDataContainer().getOrDefault(SWORD_ACTIVE_KEY, PersistentDataType.BOOLEAN, false);
    }

    /**
     * Stores the flag and rebuilds the full lore, keeping the existing cooldown display by reading
     * the last-use time still present on the item.
     */
    public static void setSwordActive(ItemStack item, boolean active) {
        if (!isDragonSword(item)) {
            return;
        }
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return;
        }
        meta.getPersistentDataContainer().set(SWORD_ACTIVE_KEY, PersistentDataType.BOOLEAN, active);
        // getSwordLastUse reads the item, whose stored meta is not yet replaced; that is fine
        // because only the active flag changes here.
        meta.lore(buildSwordLoreBound(active, cfgInt("items.sword.sharpness-level", 10), computeSwordRemaining(getSwordLastUse(item))));
        item.setItemMeta(meta);
    }

    public static long getSwordLastUse(ItemStack item) {
        if (!isDragonSword(item)) {
            return 0L;
        }
        return item.getItemMeta().getPersistentDataContainer().getOrDefault(SWORD_LAST_USE_KEY, PersistentDataType.LONG, 0L);
    }

    /**
     * Stores the last-use time and rebuilds the lore so the cooldown line is right at once,
     * without waiting for a refresh.
     */
    public static void setSwordLastUse(ItemStack item, long millis) {
        if (!isDragonSword(item)) {
            return;
        }
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return;
        }
        meta.getPersistentDataContainer().set(SWORD_LAST_USE_KEY, PersistentDataType.LONG, millis);
        // isSwordActive reads the item's current meta, which still holds the unchanged active flag
        // since this method only alters the timestamp.
        meta.lore(buildSwordLoreBound(isSwordActive(item), cfgInt("items.sword.sharpness-level", 10), computeSwordRemaining(millis)));
        item.setItemMeta(meta);
    }

    /**
     * For example, with the default 6 s cooldown and a last use 2.5 s ago, elapsed truncates to 2
     * and 4 seconds remain.
     */
    public static long computeSwordRemaining(long lastUseMillis) {
        return computeCooldown(lastUseMillis, cfgLong("items.sword.projectile-cooldown-seconds", 6L));
    }

    /**
     * Meant for periodic calls: recomputes state from the item and delegates to applyLoreIfChanged
     * so unchanged items are not rewritten.
     */
    public static void refreshSwordLore(ItemStack item) {
        if (!isDragonSword(item)) {
            return;
        }
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return;
        }
        boolean active = isSwordActive(item);
        long remaining = computeSwordRemaining(getSwordLastUse(item));
        // The signature joins item kind, active flag and remaining seconds, for example
        // "sword:true:4"; it changes at most once per second while a cooldown runs.
        applyLoreIfChanged(item, meta, buildSwordLoreBound(active, cfgInt("items.sword.sharpness-level", 10), remaining), "sword:" + active + ":" + remaining);
    }

    /**
     * The pickaxe methods mirror the sword's: identity from PICKAXE_KEY, the active flag
     * defaulting to false and a last use of 0 meaning ready.
     */
    public static boolean isDragonPickaxe(ItemStack item) {
        return hasKey(item, PICKAXE_KEY, PersistentDataType.BOOLEAN);
    }

    public static boolean isPickaxeActive(ItemStack item) {
        return isDragonPickaxe(item) && item.getItemMeta().getPersistentDataContainer().getOrDefault(PICKAXE_ACTIVE_KEY, PersistentDataType.BOOLEAN, false);
    }

    public static void setPickaxeActive(ItemStack item, boolean active) {
        if (!isDragonPickaxe(item)) {
            return;
        }
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return;
        }
        meta.getPersistentDataContainer().set(PICKAXE_ACTIVE_KEY, PersistentDataType.BOOLEAN, active);
        meta.lore(buildPickaxeLoreBound(active, computePickaxeRemaining(getPickaxeLastUse(item))));
        item.setItemMeta(meta);
    }

    public static long getPickaxeLastUse(ItemStack item) {
        if (!isDragonPickaxe(item)) {
            return 0L;
        }
        return item.getItemMeta().getPersistentDataContainer().getOrDefault(PICKAXE_LAST_USE_KEY, PersistentDataType.LONG, 0L);
    }

    public static void setPickaxeLastUse(ItemStack item, long millis) {
        if (!isDragonPickaxe(item)) {
            return;
        }
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return;
        }
        meta.getPersistentDataContainer().set(PICKAXE_LAST_USE_KEY, PersistentDataType.LONG, millis);
        meta.lore(buildPickaxeLoreBound(isPickaxeActive(item), computePickaxeRemaining(millis)));
        item.setItemMeta(meta);
    }

    public static long computePickaxeRemaining(long lastUseMillis) {
        // The default pickaxe cooldown is 600 s, so a use 90 s ago leaves 510 seconds.
        return computeCooldown(lastUseMillis, cfgLong("items.pickaxe.mega-ability-cooldown-seconds", 600L));
    }

    public static void refreshPickaxeLore(ItemStack item) {
        if (!isDragonPickaxe(item)) {
            return;
        }
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return;
        }
        boolean active = isPickaxeActive(item);
        long remaining = computePickaxeRemaining(getPickaxeLastUse(item));
        applyLoreIfChanged(item, meta, buildPickaxeLoreBound(active, remaining), "pickaxe:" + active + ":" + remaining);
    }

    /**
     * Mace accessors follow the same pattern; the mace lore has no mode line of its own, so the
     * bound builder inserts one.
     */
    public static boolean isDragonMace(ItemStack item) {
        return hasKey(item, MACE_KEY, PersistentDataType.BOOLEAN);
    }

    public static boolean isMaceActive(ItemStack item) {
        return isDragonMace(item) && item.getItemMeta().getPersistentDataContainer().getOrDefault(MACE_ACTIVE_KEY, PersistentDataType.BOOLEAN, false);
    }

    public static void setMaceActive(ItemStack item, boolean active) {
        if (!isDragonMace(item)) {
            return;
        }
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return;
        }
        meta.getPersistentDataContainer().set(MACE_ACTIVE_KEY, PersistentDataType.BOOLEAN, active);
        meta.lore(buildMaceLoreBound(active, computeMaceRemaining(getMaceLastUse(item))));
        item.setItemMeta(meta);
    }

    public static long getMaceLastUse(ItemStack item) {
        if (!isDragonMace(item)) {
            return 0L;
        }
        return item.getItemMeta().getPersistentDataContainer().getOrDefault(MACE_LAST_USE_KEY, PersistentDataType.LONG, 0L);
    }

    public static void setMaceLastUse(ItemStack item, long millis) {
        if (!isDragonMace(item)) {
            return;
        }
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return;
        }
        meta.getPersistentDataContainer().set(MACE_LAST_USE_KEY, PersistentDataType.LONG, millis);
        meta.lore(buildMaceLoreBound(isMaceActive(item), computeMaceRemaining(millis)));
        item.setItemMeta(meta);
    }

    public static long computeMaceRemaining(long lastUseMillis) {
        // The default mace cooldown is 120 seconds.
        return computeCooldown(lastUseMillis, cfgLong("items.mace.cooldown-seconds", 120L));
    }

    public static void refreshMaceLore(ItemStack item) {
        if (!isDragonMace(item)) {
            return;
        }
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return;
        }
        boolean active = isMaceActive(item);
        long remaining = computeMaceRemaining(getMaceLastUse(item));
        applyLoreIfChanged(item, meta, buildMaceLoreBound(active, remaining), "mace:" + active + ":" + remaining);
    }

    /**
     * Spear identity comes from SPEAR_KEY alone, so it holds whatever base material the config
     * gave at creation time.
     */
    public static boolean isDragonSpear(ItemStack item) {
        return hasKey(item, SPEAR_KEY, PersistentDataType.BOOLEAN);
    }

    public static boolean isSpearActive(ItemStack item) {
        return isDragonSpear(item) && item.getItemMeta().getPersistentDataContainer().getOrDefault(SPEAR_ACTIVE_KEY, PersistentDataType.BOOLEAN, false);
    }

    public static void setSpearActive(ItemStack item, boolean active) {
        if (!isDragonSpear(item)) {
            return;
        }
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return;
        }
        meta.getPersistentDataContainer().set(SPEAR_ACTIVE_KEY, PersistentDataType.BOOLEAN, active);
        meta.lore(buildSpearLoreBound(active, computeSpearRemaining(getSpearLastUse(item))));
        item.setItemMeta(meta);
    }

    public static long getSpearLastUse(ItemStack item) {
        if (!isDragonSpear(item)) {
            return 0L;
        }
        return item.getItemMeta().getPersistentDataContainer().getOrDefault(SPEAR_LAST_USE_KEY, PersistentDataType.LONG, 0L);
    }

    public static void setSpearLastUse(ItemStack item, long millis) {
        if (!isDragonSpear(item)) {
            return;
        }
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return;
        }
        meta.getPersistentDataContainer().set(SPEAR_LAST_USE_KEY, PersistentDataType.LONG, millis);
        meta.lore(buildSpearLoreBound(isSpearActive(item), computeSpearRemaining(millis)));
        item.setItemMeta(meta);
    }

    public static long computeSpearRemaining(long lastUseMillis) {
        // The default spear cooldown is 24 seconds.
        return computeCooldown(lastUseMillis, cfgLong("items.spear.cooldown-seconds", 24L));
    }

    public static void refreshSpearLore(ItemStack item) {
        if (!isDragonSpear(item)) {
            return;
        }
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return;
        }
        boolean active = isSpearActive(item);
        long remaining = computeSpearRemaining(getSpearLastUse(item));
        applyLoreIfChanged(item, meta, buildSpearLoreBound(active, remaining), "spear:" + active + ":" + remaining);
    }

    /**
     * Trident accessors mirror the other weapons, with TRIDENT_KEY as the marker.
     */
    public static boolean isDragonTrident(ItemStack item) {
        return hasKey(item, TRIDENT_KEY, PersistentDataType.BOOLEAN);
    }

    public static boolean isTridentActive(ItemStack item) {
        return isDragonTrident(item) && item.getItemMeta().getPersistentDataContainer().getOrDefault(TRIDENT_ACTIVE_KEY, PersistentDataType.BOOLEAN, false);
    }

    public static void setTridentActive(ItemStack item, boolean active) {
        if (!isDragonTrident(item)) {
            return;
        }
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return;
        }
        meta.getPersistentDataContainer().set(TRIDENT_ACTIVE_KEY, PersistentDataType.BOOLEAN, active);
        meta.lore(buildTridentLoreBound(active, computeTridentRemaining(getTridentLastUse(item))));
        item.setItemMeta(meta);
    }

    public static long getTridentLastUse(ItemStack item) {
        if (!isDragonTrident(item)) {
            return 0L;
        }
        return item.getItemMeta().getPersistentDataContainer().getOrDefault(TRIDENT_LAST_USE_KEY, PersistentDataType.LONG, 0L);
    }

    public static void setTridentLastUse(ItemStack item, long millis) {
        if (!isDragonTrident(item)) {
            return;
        }
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return;
        }
        meta.getPersistentDataContainer().set(TRIDENT_LAST_USE_KEY, PersistentDataType.LONG, millis);
        meta.lore(buildTridentLoreBound(isTridentActive(item), computeTridentRemaining(millis)));
        item.setItemMeta(meta);
    }

    public static long computeTridentRemaining(long lastUseMillis) {
        // The default trident explosion cooldown is 18 seconds.
        return computeCooldown(lastUseMillis, cfgLong("items.trident.active-explosion-cooldown-seconds", 18L));
    }

    public static void refreshTridentLore(ItemStack item) {
        if (!isDragonTrident(item)) {
            return;
        }
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return;
        }
        boolean active = isTridentActive(item);
        long remaining = computeTridentRemaining(getTridentLastUse(item));
        applyLoreIfChanged(item, meta, buildTridentLoreBound(active, remaining), "trident:" + active + ":" + remaining);
    }

    /**
     * Accepts any item with meta rather than checking for dragon armor; an item without the key
     * reads as 0, meaning ready.
     */
    public static long getChestLastUse(ItemStack chest) {
        if (chest == null || !chest.hasItemMeta()) {
            return 0L;
        }
        return chest.getItemMeta().getPersistentDataContainer().getOrDefault(CHEST_LAST_USE_KEY, PersistentDataType.LONG, 0L);
    }

    /**
     * Writes the timestamp to any item that has meta, while the lore is rebuilt only on a
     * netherite chestplate.
     */
    public static void setChestLastUse(ItemStack chest, long millis) {
        if (chest == null || !chest.hasItemMeta()) {
            return;
        }
        ItemMeta meta = chest.getItemMeta();
        meta.getPersistentDataContainer().set(CHEST_LAST_USE_KEY, PersistentDataType.LONG, millis);
        if (chest.getType() == Material.NETHERITE_CHESTPLATE) {
            // isArmorActive still sees the old meta here, which holds the same active flag since
            // only the timestamp changes.
            meta.lore(buildChestplateLoreBound(isArmorActive(chest), computeChestRemaining(millis)));
        }
        chest.setItemMeta(meta);
    }

    public static long computeChestRemaining(long lastUseMillis) {
        // The default guardian cooldown is 1200 seconds, shown by formatDuration as "20м 00с".
        return computeCooldown(lastUseMillis, cfgLong("items.chestplate.guardian-cooldown-seconds", 1200L));
    }

    /**
     * Requires a netherite chestplate with meta; the active flag and last use are then read
     * through the shared armor helpers.
     */
    public static void refreshChestplateLore(ItemStack chest) {
        if (chest == null || chest.getType() != Material.NETHERITE_CHESTPLATE || !chest.hasItemMeta()) {
            return;
        }
        ItemMeta meta = chest.getItemMeta();
        boolean active = isArmorActive(chest);
        long remaining = computeChestRemaining(getChestLastUse(chest));
        applyLoreIfChanged(chest, meta, buildChestplateLoreBound(active, remaining), "chest:" + active + ":" + remaining);
    }

    /**
     * A netherite ingot that carries both markers is treated as a void ingot, never a dragon
     * ingot, so the void check comes before the ingot check.
     */
    public static boolean isDragonIngot(ItemStack item) {
        if (item == null || item.getType() != Material.NETHERITE_INGOT || !item.hasItemMeta()) {
            return false;
        }
        ItemMeta meta = item.getItemMeta();
        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        if (pdc.has(VOID_INGOT_KEY, PersistentDataType.BOOLEAN)) {
            return false;
        }
        return pdc.has(INGOT_KEY, PersistentDataType.BOOLEAN);
    }

    /**
     * Checks only VOID_INGOT_KEY, without a type check.
     */
    public static boolean isVoidIngot(ItemStack item) {
        return hasKey(item, VOID_INGOT_KEY, PersistentDataType.BOOLEAN);
    }

    /**
     * Lists every item that can take a void-ingot activation: the five weapons and any dragon
     * armor, boots included through isDragonArmor.
     */
    public static boolean isVoidIngotActivatable(ItemStack item) {
        return isDragonSword(item)
                || isDragonPickaxe(item)
                || isDragonMace(item)
                || isDragonSpear(item)
                || isDragonTrident(item)
                || isDragonArmor(item);
    }

    /**
     * The INTEGER type in the check matches how TOTEM_KEY is written by the totem builder and
     * updateTotemUses.
     */
    public static boolean isDragonTotem(ItemStack item) {
        return hasKey(item, TOTEM_KEY, PersistentDataType.INTEGER);
    }

    public static boolean isDragonBoots(ItemStack item) {
        return hasKey(item, BOOTS_KEY, PersistentDataType.BOOLEAN);
    }

    public static boolean isDragonDynamiteStageOne(ItemStack item) {
        return hasKey(item, DYNAMITE_STAGE_ONE_KEY, PersistentDataType.BOOLEAN);
    }

    public static boolean isDragonDynamiteStageTwo(ItemStack item) {
        return hasKey(item, DYNAMITE_STAGE_TWO_KEY, PersistentDataType.BOOLEAN);
    }

    /**
     * True when either stage marker is present.
     */
    public static boolean isDragonDynamite(ItemStack item) {
        return isDragonDynamiteStageOne(item) || isDragonDynamiteStageTwo(item);
    }

    /**
     * Returns 2 only for stage-two dynamite; stage one and any non-dynamite item both give 1, so
     * callers should check isDragonDynamite first.
     */
    public static int getDynamiteStage(ItemStack item) {
        return isDragonDynamiteStageTwo(item) ? 2 : 1;
    }

    /**
     * Returns "" for null. It prefers the component name flattened to plain text, then the legacy
     * string name, and finally the material enum name such as "NETHERITE_SWORD".
     */
    public static String getItemDisplayName(ItemStack item) {
        if (item == null) {
            return "";
        }
        if (item.hasItemMeta()) {
            ItemMeta meta = item.getItemMeta();
            // Component display names, which this class sets, take precedence over the legacy
            // getter.
            if (meta.displayName() != null) {
                return TextSanitizer.normalizeText(PLAIN.serialize(meta.displayName()));
            }
            if (meta.hasDisplayName()) {
                return TextSanitizer.normalizeText(meta.getDisplayName());
            }
        }
        return item.getType().name();
    }

    /**
     * Stage-two items use the stage-2 path; every other item, including non-dynamite, gets the
     * stage-1 value with a 120-tick default.
     */
    public static int getDynamiteFuseTicks(ItemStack item) {
        if (isDragonDynamiteStageTwo(item)) {
            return cfgInt("items.dynamite.stage-2.fuse-ticks", 160);
        }
        return cfgInt("items.dynamite.stage-1.fuse-ticks", 120);
    }

    /**
     * Each dynamite getter below reads config at call time and picks stage 2 only when the
     * stage-two marker is present; anything else takes the stage-1 value and default.
     */
    public static double getDynamiteExplosionMultiplier(ItemStack item) {
        return isDragonDynamiteStageTwo(item)
                ? cfgDouble("items.dynamite.stage-2.explosion-multiplier", 400.0)
                : cfgDouble("items.dynamite.stage-1.explosion-multiplier", 50.0);
    }

    /**
     * Blast radius defaults are 10 blocks for stage one and 16 for stage two.
     */
    public static double getDynamiteBlastRadius(ItemStack item) {
        return isDragonDynamiteStageTwo(item)
                ? cfgDouble("items.dynamite.stage-2.blast-radius-blocks", 16.0)
                : cfgDouble("items.dynamite.stage-1.blast-radius-blocks", 10.0);
    }

    public static double getDynamiteEntityDamage(ItemStack item) {
        return isDragonDynamiteStageTwo(item)
                ? cfgDouble("items.dynamite.stage-2.entity-damage", 60.0)
                : cfgDouble("items.dynamite.stage-1.entity-damage", 28.0);
    }

    public static double getDynamiteKnockback(ItemStack item) {
        return isDragonDynamiteStageTwo(item)
                ? cfgDouble("items.dynamite.stage-2.knockback", 2.3)
                : cfgDouble("items.dynamite.stage-1.knockback", 1.2);
    }

    /**
     * Caps on blocks broken per blast default to 450 and 1800.
     */
    public static int getDynamiteMaxBrokenBlocks(ItemStack item) {
        return isDragonDynamiteStageTwo(item)
                ? cfgInt("items.dynamite.stage-2.max-broken-blocks", 1800)
                : cfgInt("items.dynamite.stage-1.max-broken-blocks", 450);
    }

    /**
     * The flag getters below use the same stage choice; their defaults keep loaded-chunks-only and
     * block breaking on while loot drops and fire stay off.
     */
    public static boolean shouldDynamiteAffectLoadedChunksOnly(ItemStack item) {
        return isDragonDynamiteStageTwo(item)
                ? cfgBoolean("items.dynamite.stage-2.loaded-chunks-only", true)
                : cfgBoolean("items.dynamite.stage-1.loaded-chunks-only", true);
    }

    public static boolean shouldDynamiteDropBlockLoot(ItemStack item) {
        return isDragonDynamiteStageTwo(item)
                ? cfgBoolean("items.dynamite.stage-2.drop-block-loot", false)
                : cfgBoolean("items.dynamite.stage-1.drop-block-loot", false);
    }

    public static boolean shouldDynamiteBreakBlocks(ItemStack item) {
        return isDragonDynamiteStageTwo(item)
                ? cfgBoolean("items.dynamite.stage-2.break-blocks", true)
                : cfgBoolean("items.dynamite.stage-1.break-blocks", true);
    }

    public static boolean shouldDynamiteSetFire(ItemStack item) {
        return isDragonDynamiteStageTwo(item)
                ? cfgBoolean("items.dynamite.stage-2.set-fire", false)
                : cfgBoolean("items.dynamite.stage-1.set-fire", false);
    }

    /**
     * A helmet counts as dragon armor when it is a netherite helmet carrying ARMOR_ACTIVE_KEY; the
     * helmet accessors below rely on this check.
     */
    public static boolean isDragonHelmet(ItemStack item) {
        return item != null && item.getType() == Material.NETHERITE_HELMET && hasKey(item, ARMOR_ACTIVE_KEY, PersistentDataType.BOOLEAN);
    }

    /**
     * True for any item carrying ARMOR_ACTIVE_KEY, whatever its type, or for boots marked with
     * BOOTS_KEY.
     */
    public static boolean isDragonArmor(ItemStack item) {
        return hasKey(item, ARMOR_ACTIVE_KEY, PersistentDataType.BOOLEAN) || isDragonBoots(item);
    }

    /**
     * Same type-plus-key rule as the helmet, used by the leggings accessors.
     */
    public static boolean isDragonLeggings(ItemStack item) {
        return item != null && item.getType() == Material.NETHERITE_LEGGINGS && hasKey(item, ARMOR_ACTIVE_KEY, PersistentDataType.BOOLEAN);
    }

    /** Puts the item in the player's inventory and drops what does not fit at the player's feet. */
    public static void giveOrDrop(Player player, ItemStack item) {
        // addItem returns the stacks that did not fit, and each one is dropped at the player's
        // location.
        for (ItemStack rest : player.getInventory().addItem(item).values()) {
            player.getWorld().dropItemNaturally(player.getLocation(), rest);
        }
    }

    /**
     * Requires every slot to hold active dragon armor; an empty slot gives null, which fails the
     * hasKey check and makes the result false.
     */
    public static boolean hasFullActiveSet(Player player) {
        if (player == null) {
            return false;
        }
        return isArmorActive(player.getInventory().getHelmet())
                && isArmorActive(player.getInventory().getChestplate())
                && isArmorActive(player.getInventory().getLeggings())
                && isBootsActive(player.getInventory().getBoots());
    }

    /**
     * True if either ARMOR_ACTIVE_KEY or BOOTS_ACTIVE_KEY is true, so boots count when either of
     * their flags is set.
     */
    public static boolean isArmorActive(ItemStack item) {
        if (!isDragonArmor(item)) {
            return false;
        }
        PersistentDataContainer pdc = item.getItemMeta().getPersistentDataContainer();
        return pdc.getOrDefault(ARMOR_ACTIVE_KEY, PersistentDataType.BOOLEAN, false)
                || pdc.getOrDefault(BOOTS_ACTIVE_KEY, PersistentDataType.BOOLEAN, false);
    }

    /**
     * Sets the shared active flag and then picks the lore layout by material, so each piece keeps
     * its own cooldown line.
     */
    public static void activateArmor(ItemStack item) {
        if (!isDragonArmor(item)) {
            return;
        }

        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return;
        }

        meta.getPersistentDataContainer().set(ARMOR_ACTIVE_KEY, PersistentDataType.BOOLEAN, true);

        if (item.getType() == Material.NETHERITE_HELMET) {
            // The helmet getters here read the item, whose stored meta is not yet replaced; only
            // the active flag changes, so their values still hold.
            meta.lore(buildHelmetLoreBound(true, computeHelmetRemaining(getHelmetLastUse(item)), isHelmetEffectActive(item)));
        } else if (item.getType() == Material.NETHERITE_CHESTPLATE) {
            meta.lore(buildChestplateLoreBound(true, computeChestRemaining(getChestLastUse(item))));
        } else if (item.getType() == Material.NETHERITE_LEGGINGS) {
            meta.lore(buildLeggingsLoreBound(true, computeLegsRemaining(getLegsLastUse(item))));
        } else if (item.getType() == Material.NETHERITE_BOOTS) {
            // Boots keep a second active flag, and isBootsActive reads only that one, so it must
            // be set here as well for hasFullActiveSet to see active boots.
            meta.getPersistentDataContainer().set(BOOTS_ACTIVE_KEY, PersistentDataType.BOOLEAN, true);
            meta.lore(buildBootsLore(true, computeRemaining(getBootsLastUse(item))));
        } else {
            // Reached only for an item with ARMOR_ACTIVE_KEY whose type is none of the four
            // netherite armor pieces.
            meta.lore(buildArmorLore(true));
        }

        item.setItemMeta(meta);
    }

    /**
     * Reads BOOTS_ACTIVE_KEY only; ARMOR_ACTIVE_KEY alone does not make boots active here.
     */
    public static boolean isBootsActive(ItemStack boots) {
        return isDragonBoots(boots)
                && boots.getItemMeta().getPersistentDataContainer().getOrDefault(BOOTS_ACTIVE_KEY, PersistentDataType.BOOLEAN, false);
    }

    /**
     * Keeps both active flags in step so isArmorActive and isBootsActive agree for boots.
     */
    public static void setBootsActive(ItemStack boots, boolean active) {
        if (!isDragonBoots(boots)) {
            return;
        }
        ItemMeta meta = boots.getItemMeta();
        if (meta == null) {
            return;
        }
        meta.getPersistentDataContainer().set(BOOTS_ACTIVE_KEY, PersistentDataType.BOOLEAN, active);
        meta.getPersistentDataContainer().set(ARMOR_ACTIVE_KEY, PersistentDataType.BOOLEAN, active);
        // Inactive boots always show the ready line; the stored last-use time is kept and shown
        // again once they are reactivated.
        long remaining = active ? computeRemaining(meta.getPersistentDataContainer().getOrDefault(BOOTS_LAST_USE_KEY, PersistentDataType.LONG, 0L)) : 0L;
        meta.lore(buildBootsLore(active, remaining));
        boots.setItemMeta(meta);
    }

    public static long getBootsLastUse(ItemStack boots) {
        if (!isDragonBoots(boots)) {
            return 0L;
        }
        return boots.getItemMeta().getPersistentDataContainer().getOrDefault(BOOTS_LAST_USE_KEY, PersistentDataType.LONG, 0L);
    }

    /**
     * The rebuilt lore always shows the boots as active, whatever their stored flags.
     */
    public static void setBootsLastUse(ItemStack boots, long millis) {
        if (!isDragonBoots(boots)) {
            return;
        }
        ItemMeta meta = boots.getItemMeta();
        if (meta == null) {
            return;
        }
        meta.getPersistentDataContainer().set(BOOTS_LAST_USE_KEY, PersistentDataType.LONG, millis);
        meta.lore(buildBootsLore(true, computeRemaining(millis)));
        boots.setItemMeta(meta);
    }

    /**
     * Cooldown helper for the boots' void save, default 900 seconds.
     */
    public static long computeRemaining(long lastUseMillis) {
        return computeCooldown(lastUseMillis, cfgLong("items.boots.void-save-cooldown-seconds", 900L));
    }

    /**
     * Reads the boots' own active flag and, like setBootsActive, shows a cooldown only when
     * active, then skips the write if the signature and lore are unchanged.
     */
    public static void refreshBootsLore(ItemStack boots) {
        if (!isDragonBoots(boots)) {
            return;
        }
        ItemMeta meta = boots.getItemMeta();
        if (meta == null) {
            return;
        }
        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        boolean active = pdc.getOrDefault(BOOTS_ACTIVE_KEY, PersistentDataType.BOOLEAN, false);
        long remaining = active ? computeRemaining(pdc.getOrDefault(BOOTS_LAST_USE_KEY, PersistentDataType.LONG, 0L)) : 0L;
        applyLoreIfChanged(boots, meta, buildBootsLore(active, remaining), "boots:" + active + ":" + remaining);
    }

    /**
     * Per the effect check below, this timestamp holds when the night-vision effect ends, not when
     * it started; 0 means never used.
     */
    public static long getHelmetLastUse(ItemStack helmet) {
        if (!isDragonHelmet(helmet)) {
            return 0L;
        }
        return helmet.getItemMeta().getPersistentDataContainer().getOrDefault(HELMET_LAST_USE_KEY, PersistentDataType.LONG, 0L);
    }

    /**
     * Needs both the stored flag and a current time before the stored end, so the flag alone is
     * not enough.
     */
    public static boolean isHelmetEffectActive(ItemStack helmet) {
        // The last use holds the effect's end, so a flag left set by a helmet taken off ends with it.
        return isDragonHelmet(helmet)
                && helmet.getItemMeta().getPersistentDataContainer().getOrDefault(HELMET_EFFECT_ACTIVE_KEY, PersistentDataType.BOOLEAN, false)
                && System.currentTimeMillis() < getHelmetLastUse(helmet);
    }

    /**
     * The meta is written back before refreshHelmetLore, because the refresh reads the flag from
     * the item itself; without it the lore would reflect the old value.
     */
    public static void setHelmetEffectActive(ItemStack helmet, boolean active) {
        if (!isDragonHelmet(helmet)) {
            return;
        }
        ItemMeta meta = helmet.getItemMeta();
        if (meta == null) {
            return;
        }
        meta.getPersistentDataContainer().set(HELMET_EFFECT_ACTIVE_KEY, PersistentDataType.BOOLEAN, active);
        helmet.setItemMeta(meta);
        refreshHelmetLore(helmet);
    }

    /**
     * Same order: the timestamp is written to the item first so the refresh that follows sees it.
     */
    public static void setHelmetLastUse(ItemStack helmet, long millis) {
        if (!isDragonHelmet(helmet)) {
            return;
        }
        ItemMeta meta = helmet.getItemMeta();
        if (meta == null) {
            return;
        }
        meta.getPersistentDataContainer().set(HELMET_LAST_USE_KEY, PersistentDataType.LONG, millis);
        helmet.setItemMeta(meta);
        refreshHelmetLore(helmet);
    }

    /**
     * Unlike computeCooldown, this caps a future timestamp at the full cooldown, so the countdown
     * starts only once the effect ends.
     */
    public static long computeHelmetRemaining(long lastUseMillis) {
        long cooldownSec = cfgLong("items.helmet.night-vision-cooldown-seconds", 1800L);
        if (lastUseMillis <= 0L) {
            return 0L;
        }
        long now = System.currentTimeMillis();
        // A last-use time in the future keeps the full cooldown.
        if (now < lastUseMillis) {
            return cooldownSec;
        }
        // For example, with the default 1800 s and an end time 600 s ago, 1200 seconds remain;
        // 2000 s ago gives 0.
        return Math.max(0L, cooldownSec - ((now - lastUseMillis) / 1000L));
    }

    public static long getHelmetRemainingCooldown(ItemStack helmet) {
        return computeHelmetRemaining(getHelmetLastUse(helmet));
    }

    /**
     * The signature also includes the effect flag, so the lore is rewritten when the effect starts
     * or ends even if the cooldown value is unchanged.
     */
    public static void refreshHelmetLore(ItemStack helmet) {
        if (!isDragonHelmet(helmet)) {
            return;
        }
        ItemMeta meta = helmet.getItemMeta();
        if (meta == null) {
            return;
        }
        boolean active = isArmorActive(helmet);
        long remaining = getHelmetRemainingCooldown(helmet);
        boolean effectActive = isHelmetEffectActive(helmet);
        applyLoreIfChanged(helmet, meta, buildHelmetLoreBound(active, remaining, effectActive), "helmet:" + active + ":" + remaining + ":" + effectActive);
    }

    /**
     * Leggings accessors use the type-checked isDragonLeggings, so the timestamp is read and
     * written only on netherite leggings carrying ARMOR_ACTIVE_KEY.
     */
    public static long getLegsLastUse(ItemStack legs) {
        if (!isDragonLeggings(legs)) {
            return 0L;
        }
        return legs.getItemMeta().getPersistentDataContainer().getOrDefault(LEGS_LAST_USE_KEY, PersistentDataType.LONG, 0L);
    }

    public static void setLegsLastUse(ItemStack legs, long millis) {
        if (!isDragonLeggings(legs)) {
            return;
        }
        ItemMeta meta = legs.getItemMeta();
        if (meta == null) {
            return;
        }
        meta.getPersistentDataContainer().set(LEGS_LAST_USE_KEY, PersistentDataType.LONG, millis);
        meta.lore(buildLeggingsLoreBound(isArmorActive(legs), computeLegsRemaining(millis)));
        legs.setItemMeta(meta);
    }

    public static long computeLegsRemaining(long lastUseMillis) {
        // The default leap cooldown is 45 seconds.
        return computeCooldown(lastUseMillis, cfgLong("items.leggings.leap-cooldown-seconds", 45L));
    }

    /**
     * Rebuilds the leggings lore from the shared armor flag and the leap cooldown and hands it to
     * applyLoreIfChanged.
     */
    public static void refreshLeggingsLore(ItemStack legs) {
        if (!isDragonLeggings(legs)) {
            return;
        }
        ItemMeta meta = legs.getItemMeta();
        if (meta == null) {
            return;
        }
        boolean active = isArmorActive(legs);
        long remaining = computeLegsRemaining(getLegsLastUse(legs));
        applyLoreIfChanged(legs, meta, buildLeggingsLoreBound(active, remaining), "leggings:" + active + ":" + remaining);
    }

    // The *LoreBound variants replace the fixed usage line with the configured trigger.
    private static List<Component> buildSwordLoreBound(boolean active, int sharpness, long remainingSeconds) {
        // The base list is immutable, so it is copied before index 4, the usage line, is replaced
        // with the configured sword trigger.
        List<Component> lore = new ArrayList<>(buildSwordLore(active, sharpness, remainingSeconds));
        lore.set(4, text("&8[Use] &e" + triggerText(
                "items.sword.ability-trigger",
                AbilityTrigger.SNEAK_SWAP,
                AbilityTrigger.SNEAK_LEFT_CLICK,
                AbilityTrigger.SNEAK_RIGHT_CLICK,
                AbilityTrigger.SNEAK_DROP
        )));
        return lore;
    }

    private static List<Component> buildPickaxeLoreBound(boolean active, long remainingSeconds) {
        // Index 4 is the pickaxe usage line; the listed triggers limit what the configured mega
        // trigger may be.
        List<Component> lore = new ArrayList<>(buildPickaxeLore(active, remainingSeconds));
        lore.set(4, text("&8[Use] &e" + triggerText(
                "items.pickaxe.mega-trigger",
                AbilityTrigger.SNEAK_SWAP,
                AbilityTrigger.SNEAK_LEFT_CLICK,
                AbilityTrigger.SNEAK_RIGHT_CLICK
        )));
        return lore;
    }

    private static List<Component> buildMaceLoreBound(boolean active, long remainingSeconds) {
        // The base mace lore has no mode line; inserting at index 2 pushes usage from 2 to 3,
        // which the set then overwrites with the trigger and charge time.
        List<Component> lore = new ArrayList<>(buildMaceLore(remainingSeconds));
        lore.add(2, text(active ? "&8[Mode] &aActive" : "&8[Mode] &cInactive"));
        lore.set(3, text("&8[Use] &e" + triggerText(
                "items.mace.ability-trigger",
                AbilityTrigger.SNEAK_SWAP,
                AbilityTrigger.SNEAK_LEFT_CLICK,
                AbilityTrigger.SNEAK_RIGHT_CLICK
        ) + " &7(" + cfgInt("items.mace.charge-seconds", 2) + " sec)"));
        return lore;
    }

    private static List<Component> buildSpearLoreBound(boolean active, long remainingSeconds) {
        // Replaces the spear usage line at index 4 with the configured beam trigger.
        List<Component> lore = new ArrayList<>(buildSpearLore(active, remainingSeconds));
        lore.set(4, text("&8[Use] &e" + triggerText(
                "items.spear.beam-trigger",
                AbilityTrigger.SNEAK_SWAP,
                AbilityTrigger.SNEAK_LEFT_CLICK,
                AbilityTrigger.SNEAK_RIGHT_CLICK
        )));
        return lore;
    }

    private static List<Component> buildTridentLoreBound(boolean active, long remainingSeconds) {
        // The trident's usage line sits at index 5 because of its two leading passive lines; only
        // throw-based triggers are offered.
        List<Component> lore = new ArrayList<>(buildTridentLore(active, remainingSeconds));
        lore.set(5, text("&8[Use] &e" + triggerText(
                "items.trident.active-trigger",
                AbilityTrigger.SNEAK_THROW,
                AbilityTrigger.THROW
        )));
        return lore;
    }

    private static List<Component> buildHelmetLoreBound(boolean active, long remainingCooldown, boolean effectActive) {
        // Index 4 is the helmet usage line; the last line stays as chosen by buildHelmetLore.
        List<Component> lore = new ArrayList<>(buildHelmetLore(active, remainingCooldown, effectActive));
        lore.set(4, text("&8[Use] &e" + triggerText(
                "items.helmet.ability-trigger",
                AbilityTrigger.DOUBLE_SNEAK,
                AbilityTrigger.SNEAK_SWAP,
                AbilityTrigger.SNEAK_EMPTY_RIGHT_CLICK
        )));
        return lore;
    }

    private static List<Component> buildChestplateLoreBound(boolean active, long remainingSeconds) {
        // Replaces the chestplate usage line at index 4 with the configured guardian trigger.
        List<Component> lore = new ArrayList<>(buildChestplateLore(active, remainingSeconds));
        lore.set(4, text("&8[Use] &e" + triggerText(
                "items.chestplate.guardian-trigger",
                AbilityTrigger.SNEAK_EMPTY_RIGHT_CLICK,
                AbilityTrigger.SNEAK_SWAP,
                AbilityTrigger.DOUBLE_SNEAK
        )));
        return lore;
    }

    private static List<Component> buildLeggingsLoreBound(boolean active, long remainingSeconds) {
        // The leggings' extra effect line puts usage at index 5, which this overwrites with the
        // leap trigger.
        List<Component> lore = new ArrayList<>(buildLeggingsLore(active, remainingSeconds));
        lore.set(5, text("&8[Use] &e" + triggerText(
                "items.leggings.leap-trigger",
                AbilityTrigger.SNEAK_JUMP,
                AbilityTrigger.SNEAK_LEFT_CLICK,
                AbilityTrigger.DOUBLE_SNEAK
        )));
        return lore;
    }

    /**
     * Negative input is clamped to 0. 3725 s gives "1ч 02м" (seconds dropped once hours appear),
     * 125 s gives "2м 05с" and 45 s gives "45с".
     */
    public static String formatDuration(long seconds) {
        Duration duration = Duration.ofSeconds(Math.max(0L, seconds));
        long hours = duration.toHours();
        long minutes = duration.minusHours(hours).toMinutes();
        long secs = duration.minusHours(hours).minusMinutes(minutes).getSeconds();
        if (hours > 0L) {
            return String.format("%dч %02dм", hours, minutes);
        }
        if (minutes > 0L) {
            return String.format("%dм %02dс", minutes, secs);
        }
        return secs + "с";
    }

    /**
     * Whole numbers lose their fraction, so 50.0 gives "50"; others keep one decimal with a dot,
     * as in "7.5", because of Locale.US.
     */
    private static String trimDecimal(double value) {
        if (Math.rint(value) == value) {
            return String.valueOf((long) value);
        }
        return String.format(Locale.US, "%.1f", value);
    }

    /**
     * Returns remaining whole seconds: elapsed is truncated, so with a 6 s cooldown and 2.5 s
     * elapsed it gives 4. A last use of 0 or less always gives 0. A timestamp 3 s in the future
     * gives elapsed -3 and a result of 9.
     */
    private static long computeCooldown(long lastUseMillis, long cooldownSeconds) {
        if (lastUseMillis <= 0L) {
            return 0L;
        }
        long elapsed = (System.currentTimeMillis() - lastUseMillis) / 1000L;
        return Math.max(0L, cooldownSeconds - elapsed);
    }

    // Skips rewriting the item meta when neither the stored state nor the lore has changed.
    private static void applyLoreIfChanged(ItemStack item, ItemMeta meta, List<Component> lore, String state) {
        // The previous signature defaults to "" for items never refreshed, and a non-empty
        // signature never equals it, so the first refresh always writes.
        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        String previousState = pdc.getOrDefault(LORE_STATE_KEY, PersistentDataType.STRING, "");
        List<Component> currentLore = meta.lore();
        // Both the signature and the lore must match to skip; setters that change lore without
        // updating the signature still lead to a rewrite here because the lore comparison fails.
        if (state.equals(previousState) && currentLore != null && currentLore.equals(lore)) {
            return;
        }
        meta.lore(lore);
        // The signature is stored on the same meta before it is written back, so the next call can
        // compare against it.
        pdc.set(LORE_STATE_KEY, PersistentDataType.STRING, state);
        item.setItemMeta(meta);
    }

    /**
     * Null items and items without meta return false before getItemMeta is called, which is why
     * the callers' later getItemMeta calls need no null check.
     */
    private static <T, Z> boolean hasKey(ItemStack item, NamespacedKey key, PersistentDataType<T, Z> type) {
        return item != null && item.hasItemMeta() && item.getItemMeta().getPersistentDataContainer().has(key, type);
    }
}
