// Stand-in of the Paper 1.21 API (not the real one): only what DragonBuff calls.
package org.bukkit;

import java.util.EnumSet;
import java.util.Locale;
import java.util.Set;

public enum Material {
    AIR, CAVE_AIR, VOID_AIR, STONE, DIRT, GRASS_BLOCK, END_STONE, BEDROCK, OBSIDIAN, CRYING_OBSIDIAN, IRON_BARS,
    AMETHYST_SHARD, ARROW, BARRIER, BLACK_STAINED_GLASS_PANE, BLAZE_POWDER, BOOK, BOOKSHELF, BUBBLE_COLUMN,
    CARTOGRAPHY_TABLE, CHAIN_COMMAND_BLOCK, CHEST, CLOCK, COMMAND_BLOCK, COMPASS, COPPER_INGOT, CRAFTING_TABLE, DIAMOND,
    DRAGON_BREATH, DRAGON_EGG, DRAGON_HEAD, ECHO_SHARD, ELYTRA, EMERALD, ENCHANTED_GOLDEN_APPLE, END_CRYSTAL, END_PORTAL,
    END_PORTAL_FRAME, END_ROD, FIRE, FIREWORK_STAR, FIRE_CHARGE, FIRE_CORAL_BLOCK, GLOWSTONE_DUST, GOAT_HORN, GOLD_BLOCK,
    GOLD_INGOT, GRAY_STAINED_GLASS_PANE, IRON_INGOT, JIGSAW, KNOWLEDGE_BOOK, LAPIS_LAZULI, LAVA, LAVA_BUCKET, LIGHT,
    LIGHTNING_ROD, MACE, NETHERITE_BOOTS, NETHERITE_CHESTPLATE, NETHERITE_HELMET, NETHERITE_HOE, NETHERITE_INGOT,
    NETHERITE_LEGGINGS, NETHERITE_PICKAXE, NETHERITE_SCRAP, NETHERITE_SWORD, NETHER_PORTAL, NETHER_STAR, NETHER_WART,
    PURPUR_BLOCK, QUARTZ, REDSTONE, REINFORCED_DEEPSLATE, REPEATER, REPEATING_COMMAND_BLOCK, SCULK, SHIELD, SHULKER_SHELL,
    SPECTRAL_ARROW, SPYGLASS, STRUCTURE_BLOCK, TIPPED_ARROW, TNT, TNT_MINECART, TOTEM_OF_UNDYING, TRIDENT, WATER,
    WITHER_ROSE, WITHER_SKELETON_SKULL, WRITABLE_BOOK;

    private static final Set<Material> NOT_SOLID = EnumSet.of(AIR, CAVE_AIR, VOID_AIR, BUBBLE_COLUMN, END_PORTAL, FIRE,
        LAVA, LIGHT, NETHER_PORTAL, WATER, WITHER_ROSE, NETHER_WART, REPEATER, END_ROD, LIGHTNING_ROD);
    private static final Set<Material> BLOCKS = EnumSet.of(AIR, CAVE_AIR, VOID_AIR, STONE, DIRT, GRASS_BLOCK, END_STONE,
        BEDROCK, OBSIDIAN, CRYING_OBSIDIAN, IRON_BARS, BARRIER, BLACK_STAINED_GLASS_PANE, BOOKSHELF, BUBBLE_COLUMN,
        CARTOGRAPHY_TABLE, CHAIN_COMMAND_BLOCK, CHEST, COMMAND_BLOCK, CRAFTING_TABLE, DRAGON_EGG, DRAGON_HEAD, END_PORTAL,
        END_PORTAL_FRAME, END_ROD, FIRE, FIRE_CORAL_BLOCK, GOLD_BLOCK, GRAY_STAINED_GLASS_PANE, JIGSAW, LAVA, LIGHT,
        LIGHTNING_ROD, NETHER_PORTAL, NETHER_WART, PURPUR_BLOCK, REINFORCED_DEEPSLATE, REPEATER, REPEATING_COMMAND_BLOCK,
        SCULK, STRUCTURE_BLOCK, TNT, WATER, WITHER_ROSE, WITHER_SKELETON_SKULL);

    public boolean isAir() { return this == AIR || this == CAVE_AIR || this == VOID_AIR; }
    public boolean isBlock() { return BLOCKS.contains(this); }
    public boolean isSolid() { return isBlock() && !NOT_SOLID.contains(this); }
    /**
     * Only the air kinds and FIRE, WATER, LAVA, END_PORTAL and NETHER_PORTAL are excluded, so
     * BUBBLE_COLUMN counts as an item here, while Bukkit reports it as no item.
     */
    public boolean isItem() { return !isAir() && this != FIRE && this != WATER && this != LAVA && this != END_PORTAL && this != NETHER_PORTAL; }

    public int getMaxStackSize() {
        String name = name();
        if (name.endsWith("_SWORD") || name.endsWith("_PICKAXE") || name.endsWith("_HOE") || name.endsWith("_HELMET")
            || name.endsWith("_CHESTPLATE") || name.endsWith("_LEGGINGS") || name.endsWith("_BOOTS") || name.endsWith("_BUCKET")
            || this == MACE || this == TRIDENT || this == TOTEM_OF_UNDYING || this == SHIELD || this == GOAT_HORN
            || this == WRITABLE_BOOK || this == SPYGLASS || this == TNT_MINECART || this == KNOWLEDGE_BOOK) {
            return 1;
        }
        // Every other constant gives 64, ELYTRA and AIR included, while Bukkit gives 1 for ELYTRA
        // and 0 for AIR.
        return 64;
    }

    public NamespacedKey getKey() { return NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT)); }

    public static Material matchMaterial(String name) {
        // A null name gives null here, while Bukkit's matchMaterial throws
        // IllegalArgumentException. The trim call below also differs from Bukkit: there, " stone"
        // becomes "_STONE" and matches nothing.
        if (name == null) {
            return null;
        }
        String filtered = name.trim().toUpperCase(Locale.ROOT);
        if (filtered.startsWith("MINECRAFT:")) {
            filtered = filtered.substring("MINECRAFT:".length());
        }
        filtered = filtered.replaceAll("\\s+", "_").replaceAll("\\W", "");
        try {
            return valueOf(filtered);
        } catch (IllegalArgumentException exception) {
            return null;
        }
    }
}
