/*
 * Launches homing dragon fireballs at the nearest players each time the task runs and cancels
 * itself once the dragon is gone. Each run reads the shot speed from config, picks one target or,
 * while the dragon carries "phase3" metadata, two, and aims each fireball at where the target's
 * eyes will be. In phase 3 a shot may also be tagged "charged" for other code to read.
 */
package me.yourname.dragonbuff.tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import me.yourname.dragonbuff.DragonBuffPlugin;

import org.bukkit.GameMode;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.DragonFireball;
import org.bukkit.entity.EnderDragon;
import org.bukkit.entity.Player;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class DragonFireballTask extends BukkitRunnable {

    private final EnderDragon dragon;

    public DragonFireballTask(EnderDragon dragon) {
        this.dragon = dragon;
    }

    @Override
    public void run() {
        // Cancelling here stops the scheduler from calling the task again after the dragon dies or
        // unloads.
        if (dragon == null || dragon.isDead() || !dragon.isValid()) {
            this.cancel();
            return;
        }

        FileConfiguration cfg = DragonBuffPlugin.getInstance().getConfig();
        double speed = cfg.getDouble("dragon.fireball.speed", 1.4D);
        List<Player> targets = getNearestPlayers(dragon.hasMetadata("phase3") ? 2 : 1);

        for (Player target : targets) {
            if (target == null) continue;

            // The fireball is launched before aiming because the direction is measured from its
            // spawn location.
            DragonFireball fireball = dragon.launchProjectile(DragonFireball.class);
            Vector direction = getPredictedDirection(fireball, target, speed);

            // nextInt(100) gives 0–99, so with the default 40 the shot is charged when the roll is
            // 0–39, a 40% chance.
            boolean isCharged = dragon.hasMetadata("phase3")
                    && ThreadLocalRandom.current().nextInt(100) < cfg.getInt("dragon.phase3-charged-shot-chance", 40);
            if (isCharged) {
                fireball.setMetadata("charged", new FixedMetadataValue(DragonBuffPlugin.getInstance(), true));
            }

            fireball.setVelocity(direction.multiply(speed));
        }
    }

    private List<Player> getNearestPlayers(int count) {
        List<Player> players = dragon.getWorld().getPlayers();
        List<Player> nearest = new ArrayList<>();
        // The two arrays hold up to count candidates sorted nearest first; a slot that is never
        // filled stays null and is dropped at the end.
        double[] distances = new double[count];
        Player[] closest = new Player[count];
        for (int i = 0; i < count; i++) {
            // A player 9999 or more blocks away never displaces a slot.
            distances[i] = 9999;
        }

        for (Player p : players) {
            if (p.getGameMode() == GameMode.CREATIVE || p.getGameMode() == GameMode.SPECTATOR || p.isDead()) continue;

            double dist = p.getLocation().distance(dragon.getLocation());
            // Insertion into the sorted list: with count 2, distances [10, 9999] and a player at
            // 5, slot 0 moves to slot 1 and the new player takes slot 0, giving [5, 10].
            for (int i = 0; i < count; i++) {
                if (dist < distances[i]) {
                    for (int j = count - 1; j > i; j--) {
                        distances[j] = distances[j - 1];
                        closest[j] = closest[j - 1];
                    }
                    distances[i] = dist;
                    closest[i] = p;
                    break;
                }
            }
        }

        for (Player p : closest) {
            if (p != null) nearest.add(p);
        }
        return nearest;
    }

    private Vector getPredictedDirection(DragonFireball fireball, Player target, double speed) {
        Vector toTarget = target.getEyeLocation().toVector().subtract(fireball.getLocation().toVector());
        double distance = toTarget.length();
        // Within one block the shot aims straight at the target with no lead.
        if (distance < 1.0D) {
            return toTarget.normalize();
        }
        // The lead scales the target's velocity by distance / (speed * 1.8); for 20 blocks at
        // speed 1.4 that is about 7.94 times the velocity.
        Vector predicted = toTarget.add(target.getVelocity().multiply(distance / (speed * 1.8D)));
        return predicted.normalize();
    }
}
