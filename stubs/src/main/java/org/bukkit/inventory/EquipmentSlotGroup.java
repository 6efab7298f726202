// Stand-in of the Paper 1.21 API (not the real one): only what DragonBuff calls.
package org.bukkit.inventory;

import java.util.function.Predicate;

public final class EquipmentSlotGroup implements Predicate<EquipmentSlot> {
    public static final EquipmentSlotGroup ANY = new EquipmentSlotGroup("any", slot -> true);
    public static final EquipmentSlotGroup MAINHAND = new EquipmentSlotGroup("mainhand", slot -> slot == EquipmentSlot.HAND);
    public static final EquipmentSlotGroup OFFHAND = new EquipmentSlotGroup("offhand", slot -> slot == EquipmentSlot.OFF_HAND);
    public static final EquipmentSlotGroup HAND = new EquipmentSlotGroup("hand", slot -> slot == EquipmentSlot.HAND || slot == EquipmentSlot.OFF_HAND);
    public static final EquipmentSlotGroup FEET = new EquipmentSlotGroup("feet", slot -> slot == EquipmentSlot.FEET);
    public static final EquipmentSlotGroup LEGS = new EquipmentSlotGroup("legs", slot -> slot == EquipmentSlot.LEGS);
    public static final EquipmentSlotGroup CHEST = new EquipmentSlotGroup("chest", slot -> slot == EquipmentSlot.CHEST);
    public static final EquipmentSlotGroup HEAD = new EquipmentSlotGroup("head", slot -> slot == EquipmentSlot.HEAD);
    public static final EquipmentSlotGroup ARMOR = new EquipmentSlotGroup("armor", slot -> slot == EquipmentSlot.FEET
        || slot == EquipmentSlot.LEGS || slot == EquipmentSlot.CHEST || slot == EquipmentSlot.HEAD);

    private final String name;
    private final Predicate<EquipmentSlot> predicate;

    private EquipmentSlotGroup(String name, Predicate<EquipmentSlot> predicate) {
        this.name = name;
        this.predicate = predicate;
    }

    @Override
    public boolean test(EquipmentSlot slot) { return predicate.test(slot); }

    @Override
    public String toString() { return name; }
}
