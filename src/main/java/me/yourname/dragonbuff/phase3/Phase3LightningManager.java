/*
 * Runs a lightning storm whose strength depends on a storm level; each level reads its own config
 * section. On a timer, each wave thunders at the dragon and splits a strike budget across
 * combat-eligible players. For each player it chooses points in rings around where that player
 * stood. Each point gets a warning, then a delayed visual-only bolt that may chain. Damage, fire
 * and knockback are applied in code, based on how close the player is when the bolt lands. The
 * timer and each pending bolt stop once the dragon dies or loses its "phase3" metadata.
 */
package me.yourname.dragonbuff.phase3;

import java.util.concurrent.ThreadLocalRandom;

import me.yourname.dragonbuff.DragonBuffPlugin;
import me.yourname.dragonbuff.utils.ParticleHelper;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.EnderDragon;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.Vector;

/**
 * Phase 3 thunderstorm behavior.
 */
public class Phase3LightningManager {

    private final EnderDragon dragon;
    private final DragonBuffPlugin plugin;

    public Phase3LightningManager(EnderDragon dragon, DragonBuffPlugin plugin) {
        this.dragon = dragon;
        this.plugin = plugin;
    }

    public BukkitTask startLightningStorm(int stormLevel) {
        // For example, stormLevel 2 reads keys under "lightning-storm.storm-levels.level2.".
        String base = "lightning-storm.storm-levels.level" + stormLevel + ".";
        long interval = Math.max(20L, plugin.getConfig().getLong(base + "interval", 200L));
        int configuredStrikes = Math.max(1, plugin.getConfig().getInt(base + "strikes", 60));
        int strikesPerWave = Math.max(1, plugin.getConfig().getInt("lightning-storm.strikes-per-wave", configuredStrikes));
        // The global strikes-per-wave defaults to the level's own value, so without it the budget
        // equals the level's strikes. With level 60 and global 20, the budget is 20.
        int totalStrikes = Math.min(configuredStrikes, strikesPerWave);
        int directHitChance = clampPercent(plugin.getConfig().getInt(base + "direct-hit-chance", 10));
        int chainLightningChance = clampPercent(plugin.getConfig().getInt(base + "chain-lightning-chance", 15));
        double damage = plugin.getConfig().getDouble(base + "damage", 4.0);
        // Rings have a floor of 1 and the storm radius a floor of 10 blocks.
        int rings = Math.max(1, plugin.getConfig().getInt(base + "rings", 2));
        double stormRadius = Math.max(10.0, plugin.getConfig().getDouble("lightning-storm.radius", 100.0));
        int warningMin = Math.max(5, plugin.getConfig().getInt("lightning-storm.warning-delay-min-ticks", 5));
        // The warning delay is at least 5 ticks and max is at least min; the bound passed to
        // nextInt below is max + 1, so both ends can occur.
        int warningMax = Math.max(warningMin, plugin.getConfig().getInt("lightning-storm.warning-delay-max-ticks", 15));

        return new BukkitRunnable() {
            @Override
            public void run() {
                if (dragon.isDead() || !dragon.hasMetadata("phase3")) {
                    this.cancel();
                    return;
                }

                // Place a strike wave around every combat-eligible player.
                World world = dragon.getWorld();
                world.playSound(dragon.getLocation(), Sound.ENTITY_LIGHTNING_BOLT_THUNDER, 2.0f, 0.5f);

                // The floor of 1 avoids dividing by zero when no one qualifies.
                int playerCount = Math.max(1, combatPlayerCount());
                // Twenty strikes across 3 players gives 6 each. With more players than strikes,
                // each player still gets 1, so the wave can exceed the budget.
                int strikesPerPlayer = Math.max(1, totalStrikes / playerCount);

                for (Player player : world.getPlayers()) {
                    if (!isCombatPlayer(player)) {
                        continue;
                    }

                    // Ring strikes centre on where the player stood when the wave began, even if
                    // they move during the delay.
                    Location center = player.getLocation().clone();
                    for (int i = 0; i < strikesPerPlayer; i++) {
                        Location strikeLocation = chooseStrikeLocation(center, stormRadius, rings, directHitChance, player);
                        // The warning appears immediately and the bolt lands 5 to 15 ticks later
                        // with the defaults.
                        spawnLightningWarning(strikeLocation, stormLevel);

                        Bukkit.getScheduler().runTaskLater(plugin, () -> {
                            if (dragon.isDead() || !dragon.hasMetadata("phase3")) {
                                return;
                            }

                            // The bolt is visual only, so all harm comes from the code below.
                            world.strikeLightningEffect(strikeLocation);

                            if (ThreadLocalRandom.current().nextInt(100) < chainLightningChance) {
                                createChainLightning(strikeLocation, player, stormLevel);
                            }

                            // Proximity is checked against the player's position when the bolt
                            // lands.
                            if (strikeLocation.distance(player.getLocation()) < 4.0) {
                                player.damage(damage, dragon);
                                // Burn time is 40 ticks per storm level and only ever extended.
                                player.setFireTicks(Math.max(player.getFireTicks(), 40 * stormLevel));
                                // At level 2, the horizontal push is 1.6 and the upward push is
                                // 0.7.
                                Vector away = player.getLocation().toVector().subtract(strikeLocation.toVector());
                                // A player still standing on the strike has no direction away from it.
                                Vector knockback = (away.lengthSquared() < 0.0001D ? away : away.normalize())
                                    .multiply(1.0 + stormLevel * 0.3)
                                    .setY(0.3 + stormLevel * 0.1);
                                player.setVelocity(knockback);
                            }
                        }, ThreadLocalRandom.current().nextInt(warningMin, warningMax + 1));
                    }
                }
            }
        }.runTaskTimer(plugin, 0L, interval);
    }

    private Location chooseStrikeLocation(Location center, double stormRadius, int rings, int directHitChance, Player target) {
        // A direct hit targets the player's current location and keeps their height.
        if (ThreadLocalRandom.current().nextInt(100) < directHitChance) {
            return target.getLocation().clone();
        }

        // With radius 100 and 2 rings, each ring is 50 wide. Ring 0 spans 2 to 50, because the
        // inner edge has a floor of 2, and ring 1 spans 50 to 100.
        double ringWidth = stormRadius / rings;
        int ringIndex = ThreadLocalRandom.current().nextInt(rings);
        double minRadius = Math.max(2.0, ringIndex * ringWidth);
        double maxRadius = Math.max(minRadius + 2.0, (ringIndex + 1) * ringWidth);
        double angle = ThreadLocalRandom.current().nextDouble(0.0, Math.PI * 2.0);
        double radius = ThreadLocalRandom.current().nextDouble(minRadius, maxRadius);

        Location strikeLocation = center.clone().add(Math.cos(angle) * radius, 0, Math.sin(angle) * radius);
        // The height is set to the top block of that column, replacing the centre's height.
        strikeLocation.setY(center.getWorld().getHighestBlockYAt(strikeLocation));
        return strikeLocation;
    }

    private void spawnLightningWarning(Location location, int level) {
        // Counts scale with level. Level 3 gives 30 sparks, 15 flames and 10 end rods, and the
        // sound pitch is 1.0 + 0.2 per level.
        int particleCount = 10 * level;
        World world = location.getWorld();

        ParticleHelper.spawn(world, Particle.ELECTRIC_SPARK,
            location.clone().add(0, 1, 0), particleCount, 1.0, 2.0, 1.0, 0.0);
        ParticleHelper.spawn(world, Particle.SOUL_FIRE_FLAME,
            location.clone().add(0, 1, 0), particleCount / 2, 0.5, 1.0, 0.5, 0.0);
        ParticleHelper.spawn(world, Particle.END_ROD,
            location.clone().add(0, 2, 0), Math.max(1, particleCount / 3), 0.3, 0.5, 0.3, 0.0);

        world.playSound(location, Sound.BLOCK_RESPAWN_ANCHOR_CHARGE, 0.5f, 1.0f + level * 0.2f);
    }

    private void createChainLightning(Location start, Player target, int level) {
        World world = start.getWorld();
        // The upper bound is exclusive, so level 1 gives 3 to 5 hops.
        int chainLength = ThreadLocalRandom.current().nextInt(2 + level, 4 + level * 2);

        Location current = start.clone();
        for (int i = 0; i < chainLength; i++) {
            double angle = ThreadLocalRandom.current().nextDouble(0, Math.PI * 2);
            // Each hop goes 3 to 5 + 2×level blocks in a random direction from the previous point,
            // dropped to ground height.
            double distance = ThreadLocalRandom.current().nextDouble(3.0, 5.0 + level * 2.0);
            Location next = current.clone().add(
                Math.cos(angle) * distance, 0, Math.sin(angle) * distance);
            next.setY(world.getHighestBlockYAt(next));

            // Sparks are drawn at fractions 0, 0.1 … of the way from the current point to the
            // next.
            for (double t = 0; t <= 1; t += 0.1) {
                Location between = current.clone().add(
                    (next.getX() - current.getX()) * t,
                    (next.getY() - current.getY()) * t,
                    (next.getZ() - current.getZ()) * t
                );

                ParticleHelper.spawn(world, Particle.ELECTRIC_SPARK, between, Math.max(1, 3 * level), 0.1, 0.1, 0.1, 0.0);
            }

            world.strikeLightningEffect(next);

            // Every hop landing within 3 blocks of the target deals 2 × level damage, so one chain
            // can hit several times.
            if (next.distance(target.getLocation()) < 3.0) {
                target.damage(2.0 * level, dragon);
                target.setFireTicks(Math.max(target.getFireTicks(), 20 * level));
            }

            current = next;
        }
    }

    private int combatPlayerCount() {
        int count = 0;
        for (Player player : dragon.getWorld().getPlayers()) {
            if (isCombatPlayer(player)) {
                count++;
            }
        }
        return count;
    }

    private boolean isCombatPlayer(Player player) {
        return player.getGameMode() != GameMode.CREATIVE && player.getGameMode() != GameMode.SPECTATOR && !player.isDead();
    }

    /**
     * Keeps percentages within 0 to 100: 150 becomes 100 and −5 becomes 0.
     */
    private int clampPercent(int value) {
        return Math.max(0, Math.min(100, value));
    }
}
