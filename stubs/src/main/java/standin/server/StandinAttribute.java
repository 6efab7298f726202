// Stand-in host (not the real Paper server): an attribute with its base value and modifiers.
package standin.server;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.bukkit.NamespacedKey;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.attribute.AttributeModifier;

public final class StandinAttribute implements AttributeInstance {
    private final Attribute attribute;
    private final double defaultValue;
    private final List<AttributeModifier> modifiers = new ArrayList<>();
    private double baseValue;

    StandinAttribute(Attribute attribute, double defaultValue) {
        this.attribute = attribute;
        this.defaultValue = defaultValue;
        this.baseValue = defaultValue;
    }

    @Override public Attribute getAttribute() { return attribute; }
    @Override public double getBaseValue() { return baseValue; }
    @Override public void setBaseValue(double value) { baseValue = value; }
    @Override public Collection<AttributeModifier> getModifiers() { return List.copyOf(modifiers); }
    @Override public double getDefaultValue() { return defaultValue; }

    @Override
    public AttributeModifier getModifier(NamespacedKey key) {
        return modifiers.stream().filter(modifier -> modifier.getKey().equals(key)).findFirst().orElse(null);
    }

    @Override
    public void addModifier(AttributeModifier modifier) {
        if (getModifier(modifier.getKey()) != null) {
            throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        }
        modifiers.add(modifier);
    }

    @Override public void removeModifier(AttributeModifier modifier) { modifiers.remove(modifier); }
    @Override public void removeModifier(NamespacedKey key) { modifiers.removeIf(modifier -> modifier.getKey().equals(key)); }

    @Override
    public double getValue() {
        double value = baseValue;
        for (AttributeModifier modifier : modifiers) {
            if (modifier.getOperation() == AttributeModifier.Operation.ADD_NUMBER) {
                value += modifier.getAmount();
            }
        }
        double scaled = value;
        for (AttributeModifier modifier : modifiers) {
            if (modifier.getOperation() == AttributeModifier.Operation.ADD_SCALAR) {
                scaled += value * modifier.getAmount();
            }
        }
        for (AttributeModifier modifier : modifiers) {
            if (modifier.getOperation() == AttributeModifier.Operation.MULTIPLY_SCALAR_1) {
                scaled *= 1.0 + modifier.getAmount();
            }
        }
        // The result is not clamped to the attribute's allowed range, while the server clamps it.
        // For example, a base of 20 with a MULTIPLY_SCALAR_1 modifier of -2 gives -20 here.
        return scaled;
    }
}
