// Stand-in of the Paper 1.21 API (not the real one): only what DragonBuff calls.
package org.bukkit.potion;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.bukkit.NamespacedKey;

public abstract class PotionEffectType {
    private static final Map<NamespacedKey, PotionEffectType> BY_KEY = new LinkedHashMap<>();
    public static final PotionEffectType ABSORPTION = register("ABSORPTION");
    public static final PotionEffectType BLINDNESS = register("BLINDNESS");
    public static final PotionEffectType FIRE_RESISTANCE = register("FIRE_RESISTANCE");
    public static final PotionEffectType INSTANT_DAMAGE = register("INSTANT_DAMAGE");
    public static final PotionEffectType NIGHT_VISION = register("NIGHT_VISION");
    public static final PotionEffectType REGENERATION = register("REGENERATION");
    public static final PotionEffectType RESISTANCE = register("RESISTANCE");
    public static final PotionEffectType SLOWNESS = register("SLOWNESS");
    public static final PotionEffectType SLOW_FALLING = register("SLOW_FALLING");
    public static final PotionEffectType SPEED = register("SPEED");
    public static final PotionEffectType STRENGTH = register("STRENGTH");
    public static final PotionEffectType WEAKNESS = register("WEAKNESS");
    public static final PotionEffectType WITHER = register("WITHER");

    private final NamespacedKey key;

    protected PotionEffectType(NamespacedKey key) {
        this.key = key;
    }

    private static PotionEffectType register(String name) {
        PotionEffectType value = new PotionEffectType(NamespacedKey.minecraft(name.toLowerCase(Locale.ROOT))) { };
        BY_KEY.put(value.key, value);
        return value;
    }

    /**
     * Knows only the thirteen types registered above, so any other key gives null here, while
     * Bukkit's registry holds every vanilla effect.
     */
    public static PotionEffectType getByKey(NamespacedKey key) {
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
