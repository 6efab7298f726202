// Stand-in of the Paper 1.21 API (not the real one): only what DragonBuff calls.
package org.bukkit.potion;

import java.util.Objects;

public class PotionEffect {
    private final PotionEffectType type;
    private final int duration;
    private final int amplifier;
    private final boolean ambient;
    private final boolean particles;
    private final boolean icon;

    public PotionEffect(PotionEffectType type, int duration, int amplifier, boolean ambient, boolean particles, boolean icon) {
        this.type = type;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.particles = particles;
        this.icon = icon;
    }

    public PotionEffect(PotionEffectType type, int duration, int amplifier, boolean ambient, boolean particles) {
        this(type, duration, amplifier, ambient, particles, particles);
    }

    public PotionEffect(PotionEffectType type, int duration, int amplifier, boolean ambient) {
        this(type, duration, amplifier, ambient, true);
    }

    /**
     * Defaults ambient to true here, while Bukkit's three-argument constructor passes false, so
     * equals also differs for effects built this way.
     */
    public PotionEffect(PotionEffectType type, int duration, int amplifier) {
        this(type, duration, amplifier, true);
    }

    public PotionEffectType getType() { return type; }
    public int getDuration() { return duration; }
    public int getAmplifier() { return amplifier; }
    public boolean isAmbient() { return ambient; }
    public boolean hasParticles() { return particles; }
    public boolean hasIcon() { return icon; }
    public boolean isInfinite() { return duration == -1; }

    public PotionEffect withDuration(int duration) { return new PotionEffect(type, duration, amplifier, ambient, particles, icon); }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof PotionEffect o && o.type == type && o.duration == duration && o.amplifier == amplifier
            && o.ambient == ambient && o.particles == particles && o.icon == icon;
    }

    @Override
    public int hashCode() { return Objects.hash(type, duration, amplifier, ambient, particles, icon); }
}
