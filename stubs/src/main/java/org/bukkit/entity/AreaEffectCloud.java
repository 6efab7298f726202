// Stand-in of the Paper 1.21 API (not the real one): only what DragonBuff calls.
package org.bukkit.entity;

import org.bukkit.Color;
import org.bukkit.Particle;
import org.bukkit.potion.PotionEffect;
import org.bukkit.projectiles.ProjectileSource;

public interface AreaEffectCloud extends Entity {
    int getDuration();
    void setDuration(int duration);
    float getRadius();
    void setRadius(float radius);
    float getRadiusPerTick();
    void setRadiusPerTick(float radius);
    Particle getParticle();
    void setParticle(Particle particle);
    <T> void setParticle(Particle particle, T data);
    boolean addCustomEffect(PotionEffect effect, boolean overwrite);
    void setColor(Color color);
    Color getColor();
    ProjectileSource getSource();
    void setSource(ProjectileSource source);
}
