// Stand-in of the Paper 1.21 API (not the real one): only what DragonBuff calls.
package org.bukkit;

public enum Particle {
    CAMPFIRE_COSY_SMOKE, CLOUD, CRIT, DRAGON_BREATH(Float.class), ELECTRIC_SPARK, END_ROD, EXPLOSION, EXPLOSION_EMITTER,
    FLAME, GUST, GUST_EMITTER_SMALL, LARGE_SMOKE, PORTAL, SMOKE, SOUL, SOUL_FIRE_FLAME, TOTEM_OF_UNDYING, WITCH,
    SCULK_CHARGE(Float.class);

    private final Class<?> dataType;

    Particle() {
        this(Void.class);
    }

    Particle(Class<?> dataType) {
        this.dataType = dataType;
    }

    public Class<?> getDataType() { return dataType; }
}
