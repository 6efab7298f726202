// Stand-in of the Paper 1.21 API (not the real one): only what DragonBuff calls.
package org.bukkit.inventory;

public enum EquipmentSlot {
    HAND, OFF_HAND, FEET, LEGS, CHEST, HEAD, BODY
}
