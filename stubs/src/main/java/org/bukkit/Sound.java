// Stand-in of the Paper 1.21 API (not the real one): only what DragonBuff calls.
package org.bukkit;

import org.bukkit.NamespacedKey;
import standin.server.Constant;

public interface Sound {
    Sound BLOCK_ENCHANTMENT_TABLE_USE = new Constant("BLOCK_ENCHANTMENT_TABLE_USE");
    Sound BLOCK_NOTE_BLOCK_BELL = new Constant("BLOCK_NOTE_BLOCK_BELL");
    Sound BLOCK_NOTE_BLOCK_HAT = new Constant("BLOCK_NOTE_BLOCK_HAT");
    Sound BLOCK_RESPAWN_ANCHOR_CHARGE = new Constant("BLOCK_RESPAWN_ANCHOR_CHARGE");
    Sound BLOCK_SMITHING_TABLE_USE = new Constant("BLOCK_SMITHING_TABLE_USE");
    Sound ENTITY_BREEZE_CHARGE = new Constant("ENTITY_BREEZE_CHARGE");
    Sound ENTITY_BREEZE_WIND_BURST = new Constant("ENTITY_BREEZE_WIND_BURST");
    Sound ENTITY_DRAGON_FIREBALL_EXPLODE = new Constant("ENTITY_DRAGON_FIREBALL_EXPLODE");
    Sound ENTITY_ENDER_DRAGON_DEATH = new Constant("ENTITY_ENDER_DRAGON_DEATH");
    Sound ENTITY_ENDER_DRAGON_GROWL = new Constant("ENTITY_ENDER_DRAGON_GROWL");
    Sound ENTITY_ENDER_DRAGON_SHOOT = new Constant("ENTITY_ENDER_DRAGON_SHOOT");
    Sound ENTITY_GENERIC_EXPLODE = new Constant("ENTITY_GENERIC_EXPLODE");
    Sound ENTITY_LIGHTNING_BOLT_IMPACT = new Constant("ENTITY_LIGHTNING_BOLT_IMPACT");
    Sound ENTITY_LIGHTNING_BOLT_THUNDER = new Constant("ENTITY_LIGHTNING_BOLT_THUNDER");
    Sound ENTITY_TNT_PRIMED = new Constant("ENTITY_TNT_PRIMED");
    Sound ENTITY_WITHER_AMBIENT = new Constant("ENTITY_WITHER_AMBIENT");
    Sound ENTITY_WITHER_HURT = new Constant("ENTITY_WITHER_HURT");
    Sound ENTITY_WITHER_SHOOT = new Constant("ENTITY_WITHER_SHOOT");
    Sound ENTITY_WITHER_SPAWN = new Constant("ENTITY_WITHER_SPAWN");
    Sound ITEM_CHORUS_FRUIT_TELEPORT = new Constant("ITEM_CHORUS_FRUIT_TELEPORT");
    Sound ITEM_TOTEM_USE = new Constant("ITEM_TOTEM_USE");
    Sound ITEM_TRIDENT_THROW = new Constant("ITEM_TRIDENT_THROW");
    Sound ITEM_TRIDENT_THUNDER = new Constant("ITEM_TRIDENT_THUNDER");

    NamespacedKey getKey();
}
