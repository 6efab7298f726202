/*
 * Scales damage taken by players wearing dragon armor, at HIGHEST priority and skipping cancelled
 * events. Each worn piece gives a passive reduction for one kind of damage, read from the plugin
 * config with a built-in default. An active helmet further cuts falling-block, wall-collision and
 * mace damage, and a separate handler lowers ender dragon damage for a full active set. Every
 * adjustment multiplies the current damage, so the effects stack and their order does not change
 * the result.
 */
package me.yourname.dragonbuff.listeners;

import me.yourname.dragonbuff.DragonBuffPlugin;
import me.yourname.dragonbuff.items.DragonItems;

import org.bukkit.Material;
import org.bukkit.entity.EnderDragon;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.ItemStack;

public class ArmorBonusListener implements Listener {

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onDamage(EntityDamageEvent event) {
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }

        EntityDamageEvent.DamageCause cause = event.getCause();
        ItemStack helmet = player.getInventory().getHelmet();
        ItemStack chestplate = player.getInventory().getChestplate();
        ItemStack leggings = player.getInventory().getLeggings();
        ItemStack boots = player.getInventory().getBoots();

        if (DragonItems.isDragonHelmet(helmet) && isProjectileDamage(event)) {
            double reduction = DragonBuffPlugin.getInstance().getConfig().getDouble("items.helmet.passive-projectile-reduction", 0.12);
            // Math.max keeps the factor at zero or above, so a configured reduction above 1 zeroes
            // the damage instead of making it negative. Example: 10 projectile damage with the
            // default 0.12 becomes 8.8.
            event.setDamage(event.getDamage() * Math.max(0.0, 1.0 - reduction));
        }

        // Besides passing the dragon check, the chestplate must be netherite to get the explosion
        // reduction.
        if (DragonItems.isDragonArmor(chestplate) && chestplate.getType() == Material.NETHERITE_CHESTPLATE && isExplosionDamage(cause)) {
            double reduction = DragonBuffPlugin.getInstance().getConfig().getDouble("items.chestplate.passive-explosion-reduction", 0.10);
            event.setDamage(event.getDamage() * Math.max(0.0, 1.0 - reduction));
        }

        if (DragonItems.isDragonLeggings(leggings) && cause == EntityDamageEvent.DamageCause.FALL) {
            double reduction = DragonBuffPlugin.getInstance().getConfig().getDouble("items.leggings.passive-fall-reduction", 0.25);
            event.setDamage(event.getDamage() * Math.max(0.0, 1.0 - reduction));
        }

        if (DragonItems.isDragonBoots(boots) && isHeatDamage(cause)) {
            double reduction = DragonBuffPlugin.getInstance().getConfig().getDouble("items.boots.passive-heat-reduction", 0.20);
            event.setDamage(event.getDamage() * Math.max(0.0, 1.0 - reduction));
        }

        // Everything below needs an active dragon helmet; without one, only the passive reductions
        // above apply.
        if (!DragonItems.isDragonArmor(helmet) || !DragonItems.isArmorActive(helmet)) {
            return;
        }

        boolean reduce = cause == EntityDamageEvent.DamageCause.FALLING_BLOCK || cause == EntityDamageEvent.DamageCause.FLY_INTO_WALL;
        boolean maceHit = isMaceHit(event);
        if (maceHit) {
            reduce = true;
        }
        if (reduce) {
            // A mace hit always uses the mace key, whatever the cause is. Example: 10 damage from
            // an attacker holding a mace, with the default 0.70, becomes 7.
            double multiplier = maceHit
                    ? DragonBuffPlugin.getInstance().getConfig().getDouble("items.helmet.active-mace-damage-multiplier", 0.70)
                    : DragonBuffPlugin.getInstance().getConfig().getDouble("items.helmet.active-contact-damage-multiplier", 0.70);
            event.setDamage(event.getDamage() * Math.max(0.0, multiplier));
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onDragonHit(EntityDamageByEntityEvent event) {
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }
        if (!(event.getDamager() instanceof EnderDragon)) {
            return;
        }
        if (!DragonItems.hasFullActiveSet(player)) {
            return;
        }
        double multiplier = DragonBuffPlugin.getInstance().getConfig().getDouble("set-bonus.dragon-damage-multiplier", 0.65);
        // Math.min caps the factor at 1.0, so a configured value above 1 cannot raise dragon
        // damage. This event is also an EntityDamageEvent, so onDamage adjusts it as well.
        event.setDamage(event.getDamage() * Math.min(1.0, multiplier));
    }

    /**
     * Checks only the main-hand material of the attacker, so any mace counts, not just a dragon
     * mace. Projectiles and other non-living damagers give false.
     */
    private boolean isMaceHit(EntityDamageEvent event) {
        if (!(event instanceof EntityDamageByEntityEvent byEntity)) {
            return false;
        }
        Entity damager = byEntity.getDamager();
        if (damager instanceof Player player) {
            return player.getInventory().getItemInMainHand().getType() == Material.MACE;
        }
        if (damager instanceof LivingEntity livingEntity) {
            EntityEquipment equipment = livingEntity.getEquipment();
            if (equipment == null) {
                return false;
            }
            ItemStack weapon = equipment.getItemInMainHand();
            return weapon != null && weapon.getType() == Material.MACE;
        }
        return false;
    }

    /**
     * For entity-caused damage, the test is whether the damager is a projectile; all other damage
     * falls back to the PROJECTILE cause.
     */
    private boolean isProjectileDamage(EntityDamageEvent event) {
        if (event instanceof EntityDamageByEntityEvent byEntity) {
            return byEntity.getDamager() instanceof Projectile;
        }
        return event.getCause() == EntityDamageEvent.DamageCause.PROJECTILE;
    }

    private boolean isExplosionDamage(EntityDamageEvent.DamageCause cause) {
        return cause == EntityDamageEvent.DamageCause.BLOCK_EXPLOSION
                || cause == EntityDamageEvent.DamageCause.ENTITY_EXPLOSION;
    }

    private boolean isHeatDamage(EntityDamageEvent.DamageCause cause) {
        return cause == EntityDamageEvent.DamageCause.FIRE
                || cause == EntityDamageEvent.DamageCause.FIRE_TICK
                || cause == EntityDamageEvent.DamageCause.HOT_FLOOR
                || cause == EntityDamageEvent.DamageCause.LAVA;
    }
}
