/*
 * Fires dragon fireballs at every combat-eligible player (not creative, not spectator, not dead)
 * in the dragon's world, on a repeating timer that cancels itself once the dragon dies or loses
 * its "phase3" metadata. Each timer run reads the speed and charged-shot chance from config and
 * collects targets. It then schedules one launch per target after its own random short delay. Each
 * launch checks the dragon and target again, aims ahead of the target using the target's current
 * velocity, and may tag the fireball with "charged" metadata.
 */
package me.yourname.dragonbuff.phase3;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import me.yourname.dragonbuff.DragonBuffPlugin;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.entity.DragonFireball;
import org.bukkit.entity.EnderDragon;
import org.bukkit.entity.Player;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

/**
 * Phase 3 dragon fireball barrage.
 */
public class DragonPhase3FireballManager {

    private final EnderDragon dragon;
    private final DragonBuffPlugin plugin;

    public DragonPhase3FireballManager(EnderDragon dragon, DragonBuffPlugin plugin) {
        this.dragon = dragon;
        this.plugin = plugin;
    }

    /**
     * The first volley runs immediately (delay 0), then one every interval ticks; the runnable is
     * not stored, so only its own cancel check stops it.
     */
    public void startFireballBarrage() {
        // The interval has a floor of 5 ticks: a configured 2 becomes 5, and a missing key gives
        // 20.
        long interval = Math.max(5L, plugin.getConfig().getLong("dragon.phase3-fireball-interval", 20L)); // 1 sec
        new BukkitRunnable() {
            @Override
            public void run() {
                if (dragon.isDead() || !dragon.hasMetadata("phase3")) {
                    this.cancel();
                    return;
                }

                // Both values are read on every timer run, so config changes take effect from the
                // next volley.
                double fireballSpeed = plugin.getConfig().getDouble("dragon.fireball.speed", 1.4);
                // A percentage compared against nextInt(100), which yields 0 to 99: 33 gives 33 in
                // 100, 0 never charges, and 100 or more always does.
                int chargedChance = plugin.getConfig().getInt("dragon.phase3-charged-shot-chance", 33);
                List<Player> targets = new ArrayList<>();
                for (Player player : dragon.getWorld().getPlayers()) {
                    if (player.getGameMode() != GameMode.CREATIVE && player.getGameMode() != GameMode.SPECTATOR && !player.isDead()) {
                        targets.add(player);
                    }
                }
                // With no targets this run does nothing, but the timer keeps running.
                if (targets.isEmpty()) return;

                for (Player target : targets) {
                    // Each target gets its own delay of 0 to 9 ticks, which staggers the volley;
                    // the lambda keeps the target and speed from this run.
                    Bukkit.getScheduler().runTaskLater(plugin, () -> {
                        // The dragon may die, or phase 3 may end, during the delay, so the checks
                        // from the timer are repeated before launching.
                        if (dragon.isDead() || !dragon.hasMetadata("phase3") || target.isDead()) {
                            return;
                        }

                        // The fireball is launched before aiming because its spawn location is the
                        // origin used by the prediction.
                        DragonFireball fireball = dragon.launchProjectile(DragonFireball.class);
                        Vector direction = getPredictedDirection(fireball, target, fireballSpeed);
                        boolean isCharged = ThreadLocalRandom.current().nextInt(100) < chargedChance;
                        if (isCharged) {
                            fireball.setMetadata("charged", new FixedMetadataValue(plugin, true));
                        }
                        // The normalized direction times speed gives a velocity whose length
                        // equals the configured speed.
                        fireball.setVelocity(direction.multiply(fireballSpeed));
                    }, ThreadLocalRandom.current().nextInt(0, 10)); // slight random delay (0-9 ticks)
                }
            }
        }.runTaskTimer(plugin, 0L, interval);
    }

    /**
     * Predict player movement and return a vector aimed at their future position.
     */
    private Vector getPredictedDirection(DragonFireball fireball, Player target, double speed) {
        // Current direction toward the player
        Vector toTarget = target.getEyeLocation().toVector().subtract(fireball.getLocation().toVector());
        double distance = toTarget.length();
        // Closer than one block, the shot aims straight at the eyes with no lead.
        if (distance < 1) {
            return toTarget.normalize();
        }
        // Estimate time to impact
        double flightTimeSeconds = distance / (speed * 1.8);
        // Predict future player position using their current velocity
        Vector predictedDelta = target.getVelocity().multiply(flightTimeSeconds);
        // Lead example: distance 25 and speed 1.4 give 25 / 2.52 ≈ 9.92; a target velocity of
        // (0.2, 0, 0) shifts the aim point about 1.98 blocks along x.
        Vector predicted = toTarget.add(predictedDelta);
        // Only the direction is returned; the caller sets the magnitude.
        return predicted.normalize();
    }
}
