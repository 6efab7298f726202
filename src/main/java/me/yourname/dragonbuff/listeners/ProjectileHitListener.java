/*
 * Replaces the impact of ender dragon fireballs with a configured explosion plus area damage and
 * burning. Impacts that hit the dragon, land within 10 blocks of it, or hit an end crystal within
 * 20 blocks of it are cancelled, and the fireball is removed with no effect. Other impacts cancel
 * the vanilla result, explode at the fireball's location with the dragon as source, then damage
 * and ignite nearby players who are not in creative or spectator mode. The charged flag selects
 * stronger values for the explosion power, damage and burn.
 */
package me.yourname.dragonbuff.listeners;

import me.yourname.dragonbuff.DragonBuffPlugin;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.DragonFireball;
import org.bukkit.entity.EnderDragon;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.ProjectileHitEvent;

public class ProjectileHitListener implements Listener {

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onProjectileHit(ProjectileHitEvent event) {
        if (!(event.getEntity() instanceof DragonFireball fireball)) {
            return;
        }
        if (!(fireball.getShooter() instanceof EnderDragon dragon)) {
            return;
        }

        Location fLoc  = fireball.getLocation();
        Location dLoc  = dragon.getLocation();

        // A fireball that strikes the dragon itself is discarded without effect.
        if (event.getHitEntity() instanceof EnderDragon) {
            fireball.remove();
            event.setCancelled(true);
            return;
        }

        // distance is less than 10 blocks
        if (fLoc.distanceSquared(dLoc) < 100) {
            fireball.remove();
            event.setCancelled(true);
            return;
        }

        // Near end crystal, ignore
        if (event.getHitEntity() != null
                && event.getHitEntity().getType() == EntityType.END_CRYSTAL
                && event.getHitEntity().getLocation().distance(dLoc) < 20) {
            fireball.remove();
            event.setCancelled(true);
            return;
        }

        FileConfiguration cfg = DragonBuffPlugin.getInstance().getConfig();

        // Charged fireballs are tagged with "charged" metadata
        boolean charged = fireball.hasMetadata("charged");

        // The charged power key sits directly under "dragon." rather than "dragon.fireball."; the
        // defaults are 7.0 charged and 4.5 normal, while the fire and block-breaking settings are
        // shared by both.
        float power = charged
                ? (float) cfg.getDouble("dragon.charged-explosion-power", 7.0)
                : (float) cfg.getDouble("dragon.fireball.explosion-power",  4.5);
        boolean setFire    = cfg.getBoolean("dragon.fireball.explosion-set-fire",    true);
        boolean breakBlock = cfg.getBoolean("dragon.fireball.explosion-break-blocks", true);

        // Replace the vanilla impact with an explosion sourced from the dragon
        event.setCancelled(true);
        fireball.getWorld().createExplosion(fLoc, power, setFire, breakBlock, dragon);

        // Smoke damage to nearby players
        double smokeDmg  = charged
                ? cfg.getDouble("dragon.charged-smoke-damage",       18.0)
                : cfg.getDouble("dragon.smoke-damage",               10.0);
        // Seconds are converted to ticks at 20 per second: 8 gives 160 ticks and 12 gives 240.
        int    burnTicks = charged
                ? cfg.getInt("dragon.charged-smoke-burn-seconds", 12) * 20
                : cfg.getInt("dragon.smoke-burn-seconds",         8)  * 20;

        // A half-size of 7 searches a 14-block cube around the impact point.
        for (org.bukkit.entity.Entity entity : fireball.getWorld().getNearbyEntities(fLoc, 7, 7, 7)) {
            if (!(entity instanceof Player player)) continue;
            if (player.getGameMode() == GameMode.CREATIVE || player.getGameMode() == GameMode.SPECTATOR) continue;
            player.damage(smokeDmg, dragon);
            // Overwrites any existing burn time rather than keeping the longer one.
            player.setFireTicks(burnTicks);
        }

        // The fireball is removed after the replacement effects so no further vanilla impact
        // follows.
        fireball.remove();
    }
}
