// Stand-in of the Paper 1.21 API (not the real one): only what DragonBuff calls.
package org.bukkit.attribute;

import java.util.Objects;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.EquipmentSlotGroup;

public class AttributeModifier {
    private final NamespacedKey key;
    private final double amount;
    private final Operation operation;
    private final EquipmentSlotGroup slot;

    /**
     * Nulls are stored without a check, unlike Bukkit, which rejects a null key or operation with
     * IllegalArgumentException.
     */
    public AttributeModifier(NamespacedKey key, double amount, Operation operation, EquipmentSlotGroup slot) {
        this.key = key;
        this.amount = amount;
        this.operation = operation;
        this.slot = slot;
    }

    public NamespacedKey getKey() { return key; }
    public double getAmount() { return amount; }
    public Operation getOperation() { return operation; }
    public EquipmentSlotGroup getSlotGroup() { return slot; }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof AttributeModifier o && o.key.equals(key) && o.amount == amount && o.operation == operation && o.slot == slot;
    }

    @Override
    public int hashCode() { return Objects.hash(key, amount, operation, slot); }

    public enum Operation {
        ADD_NUMBER, ADD_SCALAR, MULTIPLY_SCALAR_1
    }
}
