// Stand-in of the Paper 1.21 API (not the real one): only what DragonBuff calls.
package org.bukkit.attribute;

import java.util.Collection;

public interface AttributeInstance {
    Attribute getAttribute();
    double getBaseValue();
    void setBaseValue(double value);
    Collection<AttributeModifier> getModifiers();
    AttributeModifier getModifier(org.bukkit.NamespacedKey key);
    void addModifier(AttributeModifier modifier);
    void removeModifier(AttributeModifier modifier);
    void removeModifier(org.bukkit.NamespacedKey key);
    double getValue();
    double getDefaultValue();
}
