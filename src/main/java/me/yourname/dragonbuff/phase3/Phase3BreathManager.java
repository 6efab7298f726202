/*
 * Makes the dragon breathe at the nearest combat-eligible player on a repeating timer, which stops
 * once the dragon dies or loses its "phase3" metadata. Each breath picks the target, then draws a
 * straight line from the dragon's eyes toward the target's eyes. Points along that line are
 * sampled; at each point it shows particles and damages and ignites nearby players. Afterwards it
 * leaves a shrinking damaging cloud where the target stood.
 */
package me.yourname.dragonbuff.phase3;

import me.yourname.dragonbuff.DragonBuffPlugin;
import me.yourname.dragonbuff.utils.ParticleHelper;

import org.bukkit.Color;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.entity.AreaEffectCloud;
import org.bukkit.entity.EnderDragon;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

/**
 * Phase 3 dragon breath attack: targeted breath stream plus lingering toxic cloud.
 */
public class Phase3BreathManager {

    private final EnderDragon dragon;
    private final DragonBuffPlugin plugin;

    public Phase3BreathManager(EnderDragon dragon, DragonBuffPlugin plugin) {
        this.dragon = dragon;
        this.plugin = plugin;
    }

    /**
     * The first breath comes after 80 ticks, then one every interval ticks. The interval has a
     * floor of 20, and the default is 40.
     */
    public void startBreathAttack() {
        long interval = Math.max(20L, plugin.getConfig().getLong("dragon.phase3.breath.interval-ticks", 40L));
        new BukkitRunnable() {
            @Override
            public void run() {
                if (dragon.isDead() || !dragon.hasMetadata("phase3")) {
                    this.cancel();
                    return;
                }
                breathAttack();
            }
        }.runTaskTimer(plugin, 80L, interval);
    }

    private void breathAttack() {
        Player target = getNearestPlayer();
        // No combat-eligible player in the world means no breath and no cloud this run.
        if (target == null) {
            return;
        }

        Location eye = dragon.getEyeLocation();
        // The direction is fixed when the breath starts; the stream does not follow a moving
        // target.
        Vector direction = target.getEyeLocation().toVector().subtract(eye.toVector()).normalize();
        World world = dragon.getWorld();

        double range = plugin.getConfig().getDouble("dragon.phase3.breath.range", 25.0);
        double step = plugin.getConfig().getDouble("dragon.phase3.breath.step", 0.5);
        double hitRadius = plugin.getConfig().getDouble("dragon.phase3.breath.hit-radius", 2.0);
        double damage = plugin.getConfig().getDouble("dragon.phase3.breath.damage", 12.0);
        int fireTicks = plugin.getConfig().getInt("dragon.phase3.breath.fire-ticks", 100);

        // The step has a floor of 0.2. Range 25 with step 0.5 samples 50 points, at distances 0,
        // 0.5 … 24.5.
        for (double travelled = 0.0; travelled < range; travelled += Math.max(0.2, step)) {
            Location point = eye.clone().add(direction.clone().multiply(travelled));
            ParticleHelper.spawn(world, Particle.DRAGON_BREATH, point, 15, 0.5, 0.5, 0.5, 0.02, 1.0f);
            ParticleHelper.spawn(world, Particle.FLAME, point, 8, 0.3, 0.3, 0.3, 0.01);

            // Hits use an axis-aligned box of half-size hitRadius around each point. The box is
            // checked at every sample point, so a player inside the boxes of several neighbouring
            // points takes damage for each of them in one breath.
            world.getNearbyEntities(point, hitRadius, hitRadius, hitRadius).stream()
                .filter(Player.class::isInstance)
                .map(Player.class::cast)
                .filter(this::isCombatPlayer)
                .forEach(player -> {
                    player.damage(damage, dragon);
                    // Fire time is only extended, never cut short.
                    player.setFireTicks(Math.max(player.getFireTicks(), fireTicks));
                });
        }

        // The cloud goes at the target's feet whether or not the stream hit them.
        spawnBreathCloud(target.getLocation());
    }

    private void spawnBreathCloud(Location location) {
        AreaEffectCloud cloud = (AreaEffectCloud) location.getWorld().spawn(location, AreaEffectCloud.class);
        cloud.setRadius((float) plugin.getConfig().getDouble("dragon.phase3.breath.cloud-radius", 6.0));
        cloud.setDuration(plugin.getConfig().getInt("dragon.phase3.breath.cloud-duration-ticks", 200));
        // A negative growth shrinks the cloud each tick. With the defaults, 200 ticks × −0.01
        // takes the radius from 6 to 4.
        cloud.setRadiusPerTick((float) plugin.getConfig().getDouble("dragon.phase3.breath.cloud-radius-per-tick", -0.01));
        ParticleHelper.applyCloudParticle(cloud, Particle.DRAGON_BREATH);
        cloud.setColor(Color.PURPLE);
        // Instant damage with a one-tick duration; the amplifier is floored at 0, and true lets
        // this effect replace an existing one of the same type.
        cloud.addCustomEffect(new PotionEffect(
            PotionEffectType.INSTANT_DAMAGE,
            1,
            Math.max(0, plugin.getConfig().getInt("dragon.phase3.breath.cloud-amplifier", 2))
        ), true);
        // Sets the dragon as the cloud's source.
        cloud.setSource(dragon);
    }

    private boolean isCombatPlayer(Player player) {
        return player.getGameMode() != GameMode.CREATIVE && player.getGameMode() != GameMode.SPECTATOR && !player.isDead();
    }

    /**
     * Nearest by 3D distance to the dragon. It returns null when no player qualifies, and on a tie
     * it keeps the first player found.
     */
    private Player getNearestPlayer() {
        Player nearest = null;
        double bestDistance = Double.MAX_VALUE;
        for (Player player : dragon.getWorld().getPlayers()) {
            if (!isCombatPlayer(player)) {
                continue;
            }
            double distance = player.getLocation().distance(dragon.getLocation());
            if (distance < bestDistance) {
                bestDistance = distance;
                nearest = player;
            }
        }
        return nearest;
    }
}
