/*
 * Picks and runs Wither boss attacks. executeAttack draws an attack name by a weighted random roll
 * over weights set for the current phase, then hands off to that attack. Each attack reads its
 * settings under "wither.attacks.<name>." from the plugin config at call time, with fallback
 * values in code, so config edits take effect on the next attack. Meteor strike, decay rain and
 * soul drain run as scheduler timers that stop once the Wither is dead or invalid. All targeting
 * goes through one helper that skips creative, spectator and dead players, and one static Random
 * is shared by every roll.
 */
package me.yourname.dragonbuff.bosses;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import me.yourname.dragonbuff.DragonBuffPlugin;
import me.yourname.dragonbuff.utils.ParticleHelper;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.AreaEffectCloud;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.entity.Wither;
import org.bukkit.entity.WitherSkull;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

/**
 * Advanced configurable Wither attack system.
 *
 * The manager chooses attacks by phase using weights from the plugin config.
 */
public final class WitherAttackManager {

    /**
     * Shared by attack selection, skull targeting, charge rolls and every random offset.
     */
    private static final Random RANDOM = new Random();

    /**
     * Only static methods are used, so instances are never created.
     */
    private WitherAttackManager() {
    }

    /**
     * The phase only affects the weights. Any name outside the listed cases falls back to a skull
     * barrage.
     */
    public static void executeAttack(Wither wither, int phase) {
        String attack = chooseAttack(phase);
        switch (attack) {
            case "dark-pulse" -> darkPulse(wither);
            case "summon-minions" -> summonMinions(wither);
            case "skull-barrage" -> skullBarrage(wither);
            case "meteor-strike" -> meteorStrike(wither);
            case "shadow-pull" -> shadowPull(wither);
            case "void-burst" -> voidBurst(wither);
            case "wither-nova" -> witherNova(wither);
            case "soul-drain" -> soulDrain(wither);
            case "decay-rain" -> decayRain(wither);
            default -> skullBarrage(wither);
        }
    }

    /**
     * LinkedHashMap keeps insertion order, so the cumulative roll below walks the attacks in this
     * fixed sequence. With phase 1 and no config overrides the weights are dark-pulse 4,
     * summon-minions 3, skull-barrage 4 and meteor-strike 2, a total of 13. Every other attack
     * gets 0 and is left out of the map.
     */
    private static String chooseAttack(int phase) {
        Map<String, Integer> weights = new LinkedHashMap<>();
        addAttackWeight(weights, "dark-pulse", phase, phase == 1 ? 4 : 2);
        addAttackWeight(weights, "summon-minions", phase, phase == 1 ? 3 : 1);
        addAttackWeight(weights, "skull-barrage", phase, 4);
        addAttackWeight(weights, "meteor-strike", phase, phase == 1 ? 2 : 3);
        addAttackWeight(weights, "shadow-pull", phase, phase >= 2 ? 3 : 0);
        addAttackWeight(weights, "void-burst", phase, phase == 3 ? 4 : 0);
        addAttackWeight(weights, "wither-nova", phase, phase == 3 ? 3 : 0);
        addAttackWeight(weights, "soul-drain", phase, phase >= 2 ? 3 : 0);
        addAttackWeight(weights, "decay-rain", phase, phase >= 2 ? 2 : 0);

        // If every attack is disabled or weighted 0, skull barrage is used.
        int totalWeight = weights.values().stream().mapToInt(Integer::intValue).sum();
        if (totalWeight <= 0) {
            return "skull-barrage";
        }

        // The roll is in [0, total). Weights are subtracted in map order until the roll goes
        // negative. With the phase 1 weights and roll 9: 9-4=5, 5-3=2, 2-4=-2, so skull-barrage is
        // chosen.
        int roll = RANDOM.nextInt(totalWeight);
        for (Map.Entry<String, Integer> entry : weights.entrySet()) {
            roll -= entry.getValue();
            if (roll < 0) {
                return entry.getKey();
            }
        }
        return "skull-barrage";
    }

    /**
     * A missing "enabled" key counts as true. The weight key looks like
     * "wither.attacks.void-burst.phase-3-weight". Negative values clamp to 0, and zero weights are
     * not put in the map, so those attacks cannot be rolled.
     */
    private static void addAttackWeight(Map<String, Integer> weights, String key, int phase, int fallback) {
        FileConfiguration cfg = DragonBuffPlugin.getInstance().getConfig();
        String base = "wither.attacks." + key + ".";
        if (!cfg.getBoolean(base + "enabled", true)) {
            return;
        }
        int weight = Math.max(0, cfg.getInt(base + "phase-" + phase + "-weight", fallback));
        if (weight > 0) {
            weights.put(key, weight);
        }
    }

    /**
     * Every eligible player within the radius takes damage credited to the Wither, plus Wither II
     * (amplifier 1) and Blindness I. Durations are in ticks, so the default of 140 is seven
     * seconds at 20 ticks per second.
     */
    private static void darkPulse(Wither wither) {
        FileConfiguration cfg = DragonBuffPlugin.getInstance().getConfig();
        double radius = cfg.getDouble("wither.attacks.dark-pulse.radius", 15.0);
        double damage = cfg.getDouble("wither.attacks.dark-pulse.damage", 8.0);
        int witherTicks = cfg.getInt("wither.attacks.dark-pulse.wither-duration-ticks", 140);
        int blindnessTicks = cfg.getInt("wither.attacks.dark-pulse.blindness-duration-ticks", 60);

        for (Player player : getNearbyPlayers(wither, radius)) {
            player.damage(damage, wither);
            player.addPotionEffect(new PotionEffect(PotionEffectType.WITHER, witherTicks, 1, true, true, true));
            player.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, blindnessTicks, 0, true, true, true));
            ParticleHelper.spawn(player.getWorld(), Particle.LARGE_SMOKE, player.getLocation().add(0, 1, 0), 24, 0.4, 0.5, 0.4, 0.02);
        }

        ParticleHelper.spawn(wither.getWorld(), Particle.SMOKE, wither.getLocation().add(0, 1.2, 0), 48, 1.4, 0.8, 1.4, 0.03);
        wither.getWorld().playSound(wither.getLocation(), Sound.ENTITY_WITHER_HURT, 1.4f, 0.65f);
    }

    private static void summonMinions(Wither wither) {
        FileConfiguration cfg = DragonBuffPlugin.getInstance().getConfig();
        // At least one minion is spawned, and the spawn radius is at least 2 blocks.
        int count = Math.max(1, cfg.getInt("wither.attacks.summon-minions.count", 3));
        double radius = Math.max(2.0, cfg.getDouble("wither.attacks.summon-minions.spawn-radius", 5.0));

        for (int i = 0; i < count; i++) {
            // The offset is on x and z only, so minions appear at the Wither's own height,
            // anywhere in a square of side 2×radius around it.
            Location spawn = wither.getLocation().clone().add(randomOffset(radius), 0, randomOffset(radius));
            spawn.getWorld().spawnEntity(spawn, EntityType.WITHER_SKELETON);
            ParticleHelper.spawn(spawn.getWorld(), Particle.SMOKE, spawn.clone().add(0, 1, 0), 18, 0.3, 0.5, 0.3, 0.02);
        }
    }

    /**
     * Nothing is fired if no eligible player is within the target radius.
     */
    private static void skullBarrage(Wither wither) {
        FileConfiguration cfg = DragonBuffPlugin.getInstance().getConfig();
        List<Player> players = getNearbyPlayers(wither, cfg.getDouble("wither.attacks.skull-barrage.target-radius", 35.0));
        if (players.isEmpty()) {
            return;
        }

        int shots = Math.max(1, cfg.getInt("wither.attacks.skull-barrage.shots", 5));
        double speed = cfg.getDouble("wither.attacks.skull-barrage.speed", 1.25);
        double spread = cfg.getDouble("wither.attacks.skull-barrage.spread", 0.08);
        double chargedChance = cfg.getDouble("wither.attacks.skull-barrage.charged-chance", 0.25);

        for (int i = 0; i < shots; i++) {
            // Each shot picks its target on its own, so one player can receive several skulls.
            Player target = players.get(RANDOM.nextInt(players.size()));
            // The eye-to-eye direction is scaled to the configured speed, then jittered by up to
            // ±spread on each axis. For a target straight along x at speed 1.25, the velocity is
            // about (1.25, 0, 0), give or take 0.08 per axis.
            Vector direction = target.getEyeLocation().toVector()
                    .subtract(wither.getEyeLocation().toVector())
                    .normalize()
                    .multiply(speed)
                    .add(new Vector(randomOffset(spread), randomOffset(spread), randomOffset(spread)));

            WitherSkull skull = wither.launchProjectile(WitherSkull.class);
            skull.setVelocity(direction);
            // nextDouble is in [0, 1), so a chance of 0 never charges a skull and a chance of 1
            // always does.
            if (RANDOM.nextDouble() < chargedChance) {
                skull.setCharged(true);
            }
        }
    }

    private static void meteorStrike(Wither wither) {
        Player target = getTargetPlayer(wither);
        if (target == null) {
            return;
        }

        FileConfiguration cfg = DragonBuffPlugin.getInstance().getConfig();
        int strikes = Math.max(1, cfg.getInt("wither.attacks.meteor-strike.strikes", 3));
        // The warning is at least 10 ticks, and each later strike waits 8 ticks more. With
        // defaults the delays are 30, 38 and 46 ticks.
        int warningTicks = Math.max(10, cfg.getInt("wither.attacks.meteor-strike.warning-ticks", 30));
        float power = (float) cfg.getDouble("wither.attacks.meteor-strike.explosion-power", 3.0);
        boolean breakBlocks = cfg.getBoolean("wither.attacks.meteor-strike.break-blocks", false);
        double radius = cfg.getDouble("wither.attacks.meteor-strike.damage-radius", 3.5);
        double damage = cfg.getDouble("wither.attacks.meteor-strike.damage", 10.0);
        double spread = cfg.getDouble("wither.attacks.meteor-strike.random-spread", 3.0);

        for (int i = 0; i < strikes; i++) {
            // Strike points are fixed around the target's position at cast time and do not follow
            // the player afterward.
            Location strike = target.getLocation().clone().add(randomOffset(spread), 0, randomOffset(spread));
            scheduleWarningExplosion(strike, warningTicks + (i * 8), Particle.FLAME, power, breakBlocks, damage, radius, wither, false);
        }
    }

    private static void shadowPull(Wither wither) {
        FileConfiguration cfg = DragonBuffPlugin.getInstance().getConfig();
        Location center = wither.getLocation();
        double radius = cfg.getDouble("wither.attacks.shadow-pull.radius", 18.0);
        double damage = cfg.getDouble("wither.attacks.shadow-pull.damage", 6.0);
        double strength = cfg.getDouble("wither.attacks.shadow-pull.strength", 0.85);
        int witherTicks = cfg.getInt("wither.attacks.shadow-pull.wither-duration-ticks", 120);

        ParticleHelper.spawn(wither.getWorld(), Particle.LARGE_SMOKE, center, 70, 2.0, 1.0, 2.0, 0.03);
        wither.getWorld().playSound(center, Sound.ENTITY_WITHER_SHOOT, 1.4f, 0.45f);

        // Velocity is replaced, not added to. The pull points toward the Wither's position at cast
        // time and is scaled to the configured strength.
        for (Player player : getNearbyPlayers(wither, radius)) {
            Vector pull = center.toVector().subtract(player.getLocation().toVector()).normalize().multiply(strength);
            // A fixed lift overrides the vertical part of the pull, so players are tugged in and
            // slightly up rather than along the true 3D line.
            pull.setY(0.35);
            player.setVelocity(pull);
            player.damage(damage, wither);
            player.addPotionEffect(new PotionEffect(PotionEffectType.WITHER, witherTicks, 1, true, true, true));
        }
    }

    private static void voidBurst(Wither wither) {
        FileConfiguration cfg = DragonBuffPlugin.getInstance().getConfig();
        Location center = wither.getLocation();
        double radius = cfg.getDouble("wither.attacks.void-burst.radius", 18.0);
        double damage = cfg.getDouble("wither.attacks.void-burst.damage", 10.0);
        double horizontal = cfg.getDouble("wither.attacks.void-burst.horizontal-knockback", 1.2);
        double vertical = cfg.getDouble("wither.attacks.void-burst.vertical-knockback", 0.8);

        ParticleHelper.spawn(wither.getWorld(), Particle.DRAGON_BREATH, center, 120, 2.0, 1.0, 2.0, 0.05, 1.0f);
        wither.getWorld().playSound(center, Sound.ENTITY_ENDER_DRAGON_GROWL, 1.0f, 1.6f);

        // Damage comes first and the outward push is set after it, so the configured push is the
        // last velocity this call writes.
        for (Player player : getNearbyPlayers(wither, radius)) {
            player.damage(damage, wither);
            Vector push = player.getLocation().toVector().subtract(center.toVector()).normalize().multiply(horizontal);
            push.setY(vertical);
            player.setVelocity(push);
        }
    }

    private static void witherNova(Wither wither) {
        FileConfiguration cfg = DragonBuffPlugin.getInstance().getConfig();
        Location center = wither.getLocation();
        double radius = cfg.getDouble("wither.attacks.wither-nova.radius", 14.0);
        double damage = cfg.getDouble("wither.attacks.wither-nova.damage", 9.0);
        float power = (float) cfg.getDouble("wither.attacks.wither-nova.explosion-power", 2.8);
        boolean breakBlocks = cfg.getBoolean("wither.attacks.wither-nova.break-blocks", false);

        ParticleHelper.spawn(wither.getWorld(), Particle.SOUL_FIRE_FLAME, center, 120, 2.0, 1.0, 2.0, 0.04);
        // The explosion happens at the Wither's own location without fire, credited to the Wither.
        // The flat damage loop below is applied on top of whatever the explosion deals.
        wither.getWorld().createExplosion(center, power, false, breakBlocks, wither);
        wither.getWorld().playSound(center, Sound.ENTITY_GENERIC_EXPLODE, 1.0f, 0.7f);

        for (Player player : getNearbyPlayers(wither, radius)) {
            player.damage(damage, wither);
        }
    }

    private static void soulDrain(Wither wither) {
        FileConfiguration cfg = DragonBuffPlugin.getInstance().getConfig();
        double radius = cfg.getDouble("wither.attacks.soul-drain.radius", 20.0);
        // Pulses are at least 1 and the interval is at least 4 ticks. With defaults there are 4
        // pulses, at ticks 0, 12, 24 and 36. Each hits up to 3 players for 4 damage and heals the
        // Wither by 10, so at most 40 in total, capped at max health.
        int pulses = Math.max(1, cfg.getInt("wither.attacks.soul-drain.pulses", 4));
        int interval = Math.max(4, cfg.getInt("wither.attacks.soul-drain.interval-ticks", 12));
        double damage = cfg.getDouble("wither.attacks.soul-drain.damage-per-pulse", 4.0);
        double heal = cfg.getDouble("wither.attacks.soul-drain.heal-per-pulse", 10.0);
        int maxTargets = Math.max(1, cfg.getInt("wither.attacks.soul-drain.max-targets", 3));

        new BukkitRunnable() {
            // Counts finished pulses for this task only. Each cast gets its own timer.
            int pulse = 0;

            @Override
            public void run() {
                if (wither.isDead() || !wither.isValid()) {
                    cancel();
                    return;
                }

                List<Player> players = getNearbyPlayers(wither, radius);
                // The drain ends early once nobody is in range, and that final run gives no heal.
                if (players.isEmpty()) {
                    cancel();
                    return;
                }

                int affected = 0;
                for (Player player : players) {
                    player.damage(damage, wither);
                    // Slowness lasts 8 ticks longer than the interval, so it stays on between
                    // pulses.
                    player.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, interval + 8, 0, true, true, true));
                    drawSoulLine(wither.getEyeLocation(), player.getLocation().add(0, 1, 0));
                    affected++;
                    // Targets are taken in the world's player-list order, not by distance. Players
                    // past the limit are untouched.
                    if (affected >= maxTargets) {
                        break;
                    }
                }

                // The heal is applied once per pulse, no matter how many players were hit.
                healWither(wither, heal);
                pulse++;
                if (pulse >= pulses) {
                    cancel();
                }
            }
        }.runTaskTimer(DragonBuffPlugin.getInstance(), 0L, interval);
    }

    private static void decayRain(Wither wither) {
        FileConfiguration cfg = DragonBuffPlugin.getInstance().getConfig();
        Player target = getTargetPlayer(wither);
        // With no target, the zones centre on the Wither itself.
        Location anchor = target != null ? target.getLocation() : wither.getLocation();

        int zones = Math.max(1, cfg.getInt("wither.attacks.decay-rain.zones", 5));
        int warningTicks = Math.max(10, cfg.getInt("wither.attacks.decay-rain.warning-ticks", 28));
        double spread = cfg.getDouble("wither.attacks.decay-rain.random-spread", 7.0);
        float power = (float) cfg.getDouble("wither.attacks.decay-rain.explosion-power", 2.5);
        boolean breakBlocks = cfg.getBoolean("wither.attacks.decay-rain.break-blocks", false);
        double damage = cfg.getDouble("wither.attacks.decay-rain.damage", 7.0);
        double radius = cfg.getDouble("wither.attacks.decay-rain.damage-radius", 3.0);

        for (int i = 0; i < zones; i++) {
            Location zone = anchor.clone().add(randomOffset(spread), 0, randomOffset(spread));
            // Zones go off 4 ticks apart, and each one leaves a lingering cloud.
            scheduleWarningExplosion(zone, warningTicks + (i * 4), Particle.SOUL_FIRE_FLAME, power, breakBlocks, damage, radius, wither, true);
        }
    }

    /**
     * Runs a 5-tick timer that starts at once. Each run draws the marker, and the run where the
     * counter reaches warningTicks explodes and then cancels. If the source dies or becomes
     * invalid first, no explosion happens.
     */
    private static void scheduleWarningExplosion(Location center, int warningTicks, Particle warningParticle, float explosionPower, boolean breakBlocks, double damage, double radius, Wither source, boolean spawnCloud) {
        final Location strikeLocation = center.clone();
        final World world = strikeLocation.getWorld();
        if (world == null) {
            return;
        }

        new BukkitRunnable() {
            int lived = 0;

            @Override
            public void run() {
                if (!source.isValid() || source.isDead()) {
                    cancel();
                    return;
                }

                Location marker = strikeLocation.clone().add(0, 0.15, 0);
                ParticleHelper.spawn(world, warningParticle, marker, 22, 0.65, 0.15, 0.65, 0.02);
                ParticleHelper.spawn(world, Particle.SMOKE, marker, 10, 0.45, 0.05, 0.45, 0.01);

                // lived is 5 after the first run at tick 0 and 5(k+1) after the run at tick 5k.
                // For warningTicks 30 it fires at tick 25, and for 38 it fires at tick 35.
                lived += 5;
                if (lived < warningTicks) {
                    return;
                }

                world.createExplosion(strikeLocation, explosionPower, false, breakBlocks, source);
                world.playSound(strikeLocation, Sound.ENTITY_GENERIC_EXPLODE, 1.0f, 1.1f);
                // Flat damage within the radius is added to the explosion's own damage, credited
                // to the Wither.
                for (Player player : getPlayersNearLocation(strikeLocation, radius)) {
                    player.damage(damage, source);
                }

                if (spawnCloud) {
                    AreaEffectCloud cloud = world.spawn(strikeLocation, AreaEffectCloud.class);
                    // The radius is at least 1.5 and shrinks by 0.02 per tick over 100 ticks, so a
                    // 3.0 cloud ends at 1.0. The true flag replaces any existing custom Wither
                    // effect on the cloud.
                    cloud.setRadius((float) Math.max(1.5, radius));
                    cloud.setDuration(100);
                    cloud.setRadiusPerTick(-0.02f);
                    ParticleHelper.applyCloudParticle(cloud, Particle.SMOKE);
                    cloud.addCustomEffect(new PotionEffect(PotionEffectType.WITHER, 80, 1, true, true, true), true);
                }

                cancel();
            }
        }.runTaskTimer(DragonBuffPlugin.getInstance(), 0L, 5L);
    }

    private static void drawSoulLine(Location from, Location to) {
        World world = from.getWorld();
        if (world == null) {
            return;
        }

        // The length is at least 0.5, so at least one particle is drawn at the start point.
        Vector delta = to.toVector().subtract(from.toVector());
        double length = Math.max(0.5, delta.length());
        Vector step = delta.normalize().multiply(0.6);
        Location point = from.clone();
        // Points are 0.6 apart. For a distance of 2, particles appear at 0, 0.6, 1.2 and 1.8 along
        // the line.
        for (double travelled = 0; travelled < length; travelled += 0.6) {
            ParticleHelper.spawn(world, Particle.SOUL, point, 2, 0.05, 0.05, 0.05, 0.0);
            point.add(step);
        }
    }

    private static void healWither(Wither wither, double amount) {
        AttributeInstance maxHealth = wither.getAttribute(Attribute.MAX_HEALTH);
        // Without a max-health attribute the cap is the current health, so no healing happens.
        double max = maxHealth != null ? maxHealth.getValue() : wither.getHealth();
        // For example, health 295 with max 300 and a heal of 10 gives 300.
        wither.setHealth(Math.min(max, wither.getHealth() + amount));
    }

    private static Player getTargetPlayer(Wither wither) {
        // The Wither's current target is kept if it is a living player outside creative and
        // spectator, even if it is outside wither.target-radius.
        if (wither.getTarget() instanceof Player player && player.getGameMode() != GameMode.CREATIVE
                && player.getGameMode() != GameMode.SPECTATOR && !player.isDead()) {
            return player;
        }

        List<Player> players = getNearbyPlayers(wither, DragonBuffPlugin.getInstance().getConfig().getDouble("wither.target-radius", 36.0));
        if (players.isEmpty()) {
            return null;
        }

        // Otherwise the nearest eligible player within the radius is chosen. Squared distance
        // gives the same order without a square root. The method returns null when nobody
        // qualifies.
        Player nearest = null;
        double best = Double.MAX_VALUE;
        for (Player player : players) {
            double distance = player.getLocation().distanceSquared(wither.getLocation());
            if (distance < best) {
                best = distance;
                nearest = player;
            }
        }
        return nearest;
    }

    private static List<Player> getNearbyPlayers(Wither wither, double radius) {
        return getPlayersNearLocation(wither.getLocation(), radius);
    }

    private static List<Player> getPlayersNearLocation(Location center, double radius) {
        World world = center.getWorld();
        if (world == null) {
            // A location without a world yields an empty, immutable list.
            return List.of();
        }
        List<Player> players = new ArrayList<>();
        for (Player player : world.getPlayers()) {
            if (player.getGameMode() == GameMode.CREATIVE || player.getGameMode() == GameMode.SPECTATOR || player.isDead()) {
                continue;
            }
            // The check is inclusive. Radius 3 compares against 9, so a player exactly 3 blocks
            // away counts.
            if (player.getLocation().distanceSquared(center) <= radius * radius) {
                players.add(player);
            }
        }
        return players;
    }

    private static double randomOffset(double spread) {
        // The result is uniform in [-spread, spread). With spread 3 and nextDouble 0.25, it gives
        // (0.5-1)×3 = -1.5.
        return (RANDOM.nextDouble() * 2.0 - 1.0) * spread;
    }
}
