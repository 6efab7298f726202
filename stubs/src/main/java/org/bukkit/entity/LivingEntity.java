// Stand-in of the Paper 1.21 API (not the real one): only what DragonBuff calls.
package org.bukkit.entity;

import java.util.Collection;

import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.projectiles.ProjectileSource;

public interface LivingEntity extends Entity, ProjectileSource {
    void damage(double amount);
    void damage(double amount, Entity source);
    double getHealth();
    void setHealth(double health);
    AttributeInstance getAttribute(Attribute attribute);
    double getEyeHeight();
    Location getEyeLocation();
    boolean addPotionEffect(PotionEffect effect);
    PotionEffect getPotionEffect(PotionEffectType type);
    boolean hasPotionEffect(PotionEffectType type);
    void removePotionEffect(PotionEffectType type);
    Collection<PotionEffect> getActivePotionEffects();
    EntityEquipment getEquipment();
    Player getKiller();
    void swingMainHand();
    int getNoDamageTicks();
    void setNoDamageTicks(int ticks);
}
