/*
 * Static wrappers around World.spawnParticle that read the plugin config to switch particles off
 * or to scale and cap each count, and that catch IllegalArgumentException by falling back to a
 * small END_ROD burst.
 */
package me.yourname.dragonbuff.utils;

import me.yourname.dragonbuff.DragonBuffPlugin;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.entity.AreaEffectCloud;

/**
 * Helper for server-friendly particle output.
 */
public final class ParticleHelper {

    private ParticleHelper() {
    }

    public static void spawn(World world, Particle particle, Location location, int count) {
        spawn(world, particle, location, count, 0, 0, 0, 0);
    }

    public static void spawn(World world, Particle particle, Location location, int count,
                             double offsetX, double offsetY, double offsetZ, double extra) {
        // Stops on null arguments, a non-positive count, no plugin instance or particles disabled
        // in the config.
        if (!canSpawn(world, particle, location, count)) {
            return;
        }

        int adjustedCount = adjustCount(count);
        // A scale of 0 or a cap of 0 brings the count to zero, and nothing is spawned.
        if (adjustedCount <= 0) {
            return;
        }

        try {
            world.spawnParticle(particle, location, adjustedCount, offsetX, offsetY, offsetZ, extra);
        } catch (IllegalArgumentException ignored) {
            // A rejected particle, such as one that needs data, is replaced by at most four
            // END_ROD particles.
            safeFallback(world, location, adjustedCount);
        }
    }

    public static <T> void spawn(World world, Particle particle, Location location, int count,
                                 double offsetX, double offsetY, double offsetZ, double extra, T data) {
        if (!canSpawn(world, particle, location, count)) {
            return;
        }

        int adjustedCount = adjustCount(count);
        if (adjustedCount <= 0) {
            return;
        }

        try {
            world.spawnParticle(particle, location, adjustedCount, offsetX, offsetY, offsetZ, extra, data);
        } catch (IllegalArgumentException ignored) {
            // The retry drops the data and passes the original count, so adjustCount scales it
            // only once.
            spawn(world, particle, location, count, offsetX, offsetY, offsetZ, extra);
        }
    }

    public static void applyCloudParticle(AreaEffectCloud cloud, Particle particle) {
        if (cloud == null || particle == null) {
            return;
        }

        try {
            // Particles whose data type is Float get 1.0f; if the cloud rejects the particle, it
            // switches to END_ROD, and errors from that are ignored.
            if (particle.getDataType() == Float.class) {
                cloud.setParticle(particle, 1.0f);
            } else {
                cloud.setParticle(particle);
            }
        } catch (IllegalArgumentException ignored) {
            try {
                cloud.setParticle(Particle.END_ROD);
            } catch (Exception ignoredToo) {
            }
        }
    }

    private static boolean canSpawn(World world, Particle particle, Location location, int count) {
        if (world == null || location == null || particle == null || count <= 0) {
            return false;
        }
        return DragonBuffPlugin.getInstance() != null
            && DragonBuffPlugin.getInstance().getConfig().getBoolean("performance.particles.enabled", true);
    }

    private static int adjustCount(int count) {
        DragonBuffPlugin plugin = DragonBuffPlugin.getInstance();
        if (plugin == null) {
            return count;
        }

        double scale = plugin.getConfig().getDouble("performance.particles.scale", 1.0);
        int max = plugin.getConfig().getInt("performance.particles.max-count-per-spawn", 120);
        // Scale is kept within 0 to 4 and the cap at 0 or above.
        scale = Math.max(0.0, Math.min(4.0, scale));
        max = Math.max(0, max);

        // Count 3 at scale 0.1 rounds to 0 and is raised to 1; count 200 at scale 1.0 is cut to
        // the default cap of 120.
        int adjusted = (int) Math.round(count * scale);
        if (count > 0 && adjusted <= 0 && scale > 0.0) {
            adjusted = 1;
        }
        return Math.min(adjusted, max);
    }

    private static void safeFallback(World world, Location location, int count) {
        try {
            // The fallback count is held between 1 and 4.
            world.spawnParticle(Particle.END_ROD, location, Math.max(1, Math.min(4, count)), 0.05, 0.05, 0.05, 0.0);
        } catch (Exception ignored) {
        }
    }
}
