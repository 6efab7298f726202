// Stand-in of the Paper 1.21 API (not the real one): only what DragonBuff calls.
package org.bukkit.attribute;

import org.bukkit.NamespacedKey;
import standin.server.Constant;

public interface Attribute {
    Attribute MAX_HEALTH = new Constant("MAX_HEALTH");
    Attribute KNOCKBACK_RESISTANCE = new Constant("KNOCKBACK_RESISTANCE");
    Attribute ATTACK_DAMAGE = new Constant("ATTACK_DAMAGE");
    Attribute ARMOR = new Constant("ARMOR");
    Attribute ARMOR_TOUGHNESS = new Constant("ARMOR_TOUGHNESS");
    Attribute MOVEMENT_SPEED = new Constant("MOVEMENT_SPEED");

    NamespacedKey getKey();
}
