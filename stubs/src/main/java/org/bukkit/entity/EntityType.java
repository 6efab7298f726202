// Stand-in of the Paper 1.21 API (not the real one): only what DragonBuff calls.
package org.bukkit.entity;

public enum EntityType {
    PLAYER, ENDER_DRAGON, WITHER, WITHER_SKELETON, ENDERMAN, END_CRYSTAL, DRAGON_FIREBALL, FIREBALL, WITHER_SKULL, TRIDENT, TNT, AREA_EFFECT_CLOUD, ITEM, LIGHTNING_BOLT, ZOMBIE
}
