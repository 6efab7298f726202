// Stand-in of the Paper 1.21 API (not the real one): only what DragonBuff calls.
package org.bukkit.enchantments;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.bukkit.NamespacedKey;

public abstract class Enchantment {
    private static final Map<NamespacedKey, Enchantment> BY_KEY = new LinkedHashMap<>();
    public static final Enchantment DENSITY = register("DENSITY");
    public static final Enchantment EFFICIENCY = register("EFFICIENCY");
    public static final Enchantment IMPALING = register("IMPALING");
    public static final Enchantment LUCK_OF_THE_SEA = register("LUCK_OF_THE_SEA");
    public static final Enchantment PROTECTION = register("PROTECTION");
    public static final Enchantment SHARPNESS = register("SHARPNESS");
    public static final Enchantment UNBREAKING = register("UNBREAKING");

    private final NamespacedKey key;

    protected Enchantment(NamespacedKey key) {
        this.key = key;
    }

    private static Enchantment register(String name) {
        Enchantment value = new Enchantment(NamespacedKey.minecraft(name.toLowerCase(Locale.ROOT))) { };
        BY_KEY.put(value.key, value);
        return value;
    }

    /**
     * Only the seven keys registered above resolve, while Paper looks keys up in the full
     * enchantment registry.
     */
    public static Enchantment getByKey(NamespacedKey key) {
        return BY_KEY.get(key);
    }

    public NamespacedKey getKey() {
        return key;
    }

    @Override
    public String toString() {
        return key.toString();
    }

}
