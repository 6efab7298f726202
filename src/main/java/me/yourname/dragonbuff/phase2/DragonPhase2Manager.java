/*
 * Runs the ender dragon's second-phase attacks as repeating Bukkit tasks: lightning strikes, a
 * beam that ends in an explosion, a roar around the dragon, and acid clouds dropped near players.
 * Each of the four public start methods schedules one repeating task, and every run first checks
 * isPhase2Active and cancels itself once the dragon dies, becomes invalid, loses the "phase2"
 * metadata or gains "phase3". Targets come from availablePlayers, so players outside the dragon's
 * world, in creative or spectator mode, or dead are never hit. Lightning and beam attacks use a
 * short particle warning task, then a delayed task that does the damage.
 */
package me.yourname.dragonbuff.phase2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import me.yourname.dragonbuff.DragonBuffPlugin;
import me.yourname.dragonbuff.utils.MessageManager;
import me.yourname.dragonbuff.utils.ParticleHelper;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.AreaEffectCloud;
import org.bukkit.entity.EnderDragon;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * 龍第二階段攻擊管理類
 */
public class DragonPhase2Manager {
    /**
     * The dragon supplies the world, the position and the phase metadata for every attack, and is
     * passed as the damage source.
     */
    private final EnderDragon dragon;
    private final DragonBuffPlugin plugin;
    private final MessageManager messages;
    
    public DragonPhase2Manager(EnderDragon dragon, DragonBuffPlugin plugin) {
        this.dragon = dragon;
        this.plugin = plugin;
        // The message manager is fetched once here, so every message this instance sends uses that
        // same object.
        this.messages = plugin.getMessageManager();
    }
    
    /**
     * 開始第二階段雷暴攻擊
     */
    public void startPhase2Lightning() {
        // Only the lightning attack has an on/off switch. It defaults to on, and when it is off no
        // task is scheduled at all.
        if (!plugin.getConfig().getBoolean("lightning-storm.phase2.enabled", true)) {
            return;
        }
        
        long initialDelay = Math.max(1L, plugin.getConfig().getLong("lightning-storm.phase2.initial-delay-ticks", 20));
        // The config value is in seconds and is converted to ticks, with a floor of 20. For
        // example, 9 becomes 180 ticks, and 0 or a negative value becomes 20.
        long interval = Math.max(20L, plugin.getConfig().getLong("lightning-storm.phase2.interval-seconds", 9) * 20);
        int warningTicks = Math.max(10, plugin.getConfig().getInt("lightning-storm.phase2.warning-time", 20));
        // The "dragon.phase2" key takes priority over the "lightning-storm" key, which in turn
        // falls back to 3. The result is raised to at least 1.
        int maxTargets = Math.max(1, plugin.getConfig().getInt("dragon.phase2.lightning-targets",
                plugin.getConfig().getInt("lightning-storm.phase2.phase2-lightning-targets", 3)));
        double damage = plugin.getConfig().getDouble("lightning-storm.phase2.damage", 8.0);
        
        new BukkitRunnable() {
            @Override
            public void run() {
                // Cancelling here only stops new waves. Strikes that are already scheduled check
                // the phase again on their own.
                if (!isPhase2Active()) {
                    cancel();
                    return;
                }
                
                // The list is copied because Stream.toList returns an unmodifiable list, and
                // Collections.shuffle needs a mutable one.
                List<Player> players = new ArrayList<>(availablePlayers());
                if (players.isEmpty()) {
                    return;
                }
                Collections.shuffle(players);
                // Takes the first maxTargets players from the shuffled list. With 5 players and 3
                // targets, three random players are picked; with 2 players, both are picked.
                List<Player> targets = players.subList(0, Math.min(maxTargets, players.size()));
                
                for (Player target : targets) {
                    target.playSound(target.getLocation(), Sound.BLOCK_NOTE_BLOCK_BELL, 1.0f, 0.5f);
                    messages.sendMessage(target, "phase2-lightning.warning");
                    
                    // The warning ring lasts exactly warningTicks, but the strike comes
                    // warningTicks plus 0 to 9 random ticks later. The bolt can therefore land up
                    // to 9 ticks after the ring disappears.
                    spawnWarningEffect(target, warningTicks);
                    // The strike falls where the target stood at the warning, so moving away dodges it.
                    Location strikeLocation = target.getLocation().clone();
                    
                    Bukkit.getScheduler().runTaskLater(plugin, () -> {
                        if (!isPhase2Active()) {
                            return;
                        }
                        // A target that logs off or dies during the warning gets no bolt at all.
                        if (!target.isOnline() || target.isDead()) {
                            return;
                        }
                        
                        // Three spark bursts are stacked 0, 2 and 4 blocks above the strike point.
                        for (int i = 0; i < 3; i++) {
                            ParticleHelper.spawn(
                                    dragon.getWorld(),
                                    Particle.ELECTRIC_SPARK,
                                    strikeLocation.clone().add(0, i * 2.0, 0),
                                    30,
                                    0.5, 0.5, 0.5,
                                    0.1
                            );
                        }
                        
                        // This spawns a real lightning bolt rather than an effect-only one. The
                        // extra hit below is applied separately.
                        dragon.getWorld().strikeLightning(strikeLocation);
                        
                        // Compares the stored strike point with where the target is now. A player
                        // who moved 4 or more blocks away gets only whatever the bolt itself does.
                        if (strikeLocation.distance(target.getLocation()) < 4.0) {
                            // Deals flat damage from the dragon, sets 3 seconds (60 ticks) of
                            // fire, and replaces the player's velocity with a straight upward
                            // launch.
                            target.damage(damage, dragon);
                            target.setFireTicks(60);
                            target.setVelocity(new org.bukkit.util.Vector(0, 1.2, 0));
                            messages.sendMessage(target, "phase2-lightning.hit");
                        }
                        
                    }, warningTicks + ThreadLocalRandom.current().nextInt(0, 10));
                }
            }
        }.runTaskTimer(plugin, initialDelay, interval);
    }
    
    /**
     * Draws the ring around the player's current position on every tick, so the ring follows the
     * player even though the strike point stays where it was.
     */
    private void spawnWarningEffect(Player target, int warningTicks) {
        new BukkitRunnable() {
            int livedTicks = 0;
            
            @Override
            public void run() {
                // livedTicks starts at 0, so a value of 20 draws 20 frames. Death or logout ends
                // the ring early.
                if (livedTicks >= warningTicks || target.isDead() || !target.isOnline()) {
                    cancel();
                    return;
                }
                
                // Each tick rotates the pattern by pi/4, so it completes a full turn every 8
                // ticks, with four points spaced 90 degrees apart.
                double angle = livedTicks * Math.PI / 4.0;
                double radius = 2.0;
                
                for (int i = 0; i < 4; i++) {
                    double x = Math.cos(angle + i * Math.PI / 2.0) * radius;
                    double z = Math.sin(angle + i * Math.PI / 2.0) * radius;
                    
                    ParticleHelper.spawn(
                            target.getWorld(),
                            Particle.ELECTRIC_SPARK,
                            target.getLocation().clone().add(x, 1.0, z),
                            5,
                            0.1, 0.1, 0.1,
                            0.01
                    );
                }
                
                // Plays a tick sound every 5 ticks, and its pitch rises 0.05 per tick: 0.5 at tick
                // 0 and 1.5 at tick 20.
                if (livedTicks % 5 == 0) {
                    target.playSound(target.getLocation(), Sound.BLOCK_NOTE_BLOCK_HAT, 0.5f, 0.5f + (livedTicks * 0.05f));
                }
                
                livedTicks++;
            }
        }.runTaskTimer(plugin, 0L, 1L);
    }

    /**
     * Unlike lightning, the beam has no enabled switch. Each run aims at the nearest combat
     * player, and the interval is at least 40 ticks.
     */
    public void startPhase2BeamAttacks() {
        long initialDelay = Math.max(1L, plugin.getConfig().getLong("dragon.phase2.beam.initial-delay-ticks", 40));
        long interval = Math.max(40L, plugin.getConfig().getLong("dragon.phase2.beam.interval-ticks", 260));
        double range = plugin.getConfig().getDouble("dragon.phase2.beam.target-range", 35.0D);

        new BukkitRunnable() {
            @Override
            public void run() {
                if (!isPhase2Active()) {
                    cancel();
                    return;
                }

                Player nearest = getNearestPlayer();
                // If there is no player, or the nearest one is out of range, only this run is
                // skipped; the timer keeps going.
                if (nearest == null || nearest.getLocation().distance(dragon.getLocation()) > range) {
                    return;
                }

                performBeamAttack(nearest);
            }
        }.runTaskTimer(plugin, initialDelay, interval);
    }

    /**
     * The aim point is taken once. Half the time it is shifted up to 5 blocks on each horizontal
     * axis and raised 0.5, so a target can dodge by moving, or may be missed entirely.
     */
    private void performBeamAttack(Player target) {
        Location targetLocation = target.getLocation().clone();
        if (ThreadLocalRandom.current().nextDouble() >= 0.5D) {
            targetLocation.add(ThreadLocalRandom.current().nextDouble(-5.0D, 5.0D), 0.5D,
                    ThreadLocalRandom.current().nextDouble(-5.0D, 5.0D));
        }

        // These values are read from config on every beam, not once when the timer starts.
        int warningTicks = Math.max(20, plugin.getConfig().getInt("dragon.phase2.beam.warning-duration-ticks", 60));
        float explosionPower = (float) plugin.getConfig().getDouble("dragon.phase2.beam.explosion-power", 6.0D);
        boolean breakBlocks = plugin.getConfig().getBoolean("dragon.phase2.beam.break-blocks", true);
        double damageRadius = plugin.getConfig().getDouble("dragon.phase2.beam.damage-radius", 6.0D);
        double damage = plugin.getConfig().getDouble("dragon.phase2.beam.damage", 20.0D);
        int fireTicks = plugin.getConfig().getInt("dragon.phase2.beam.fire-ticks", 100);

        spawnBeamWarning(target, targetLocation, warningTicks);

        // After the warning, the blast goes off whether or not the target is still online or
        // alive. Only the phase is checked.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            if (!isPhase2Active()) {
                return;
            }

            // The explosion sets fire, breaks blocks when the config allows it, and counts the
            // dragon as its source. Its own blast damage is in addition to the flat damage below.
            dragon.getWorld().createExplosion(targetLocation, explosionPower, true, breakBlocks, dragon);
            dragon.getWorld().playSound(targetLocation, Sound.ENTITY_GENERIC_EXPLODE, 2.0f, 0.8f);
            ParticleHelper.spawn(dragon.getWorld(), Particle.EXPLOSION_EMITTER, targetLocation, 1);

            // getNearbyEntities searches a box, not a sphere. With a radius of 6, a player at a
            // corner about 10.4 blocks away is still hit.
            dragon.getWorld().getNearbyEntities(targetLocation, damageRadius, damageRadius, damageRadius).stream()
                    .filter(Player.class::isInstance)
                    .map(Player.class::cast)
                    .filter(this::isCombatPlayer)
                    .forEach(player -> {
                        player.damage(damage, dragon);
                        // A player who is already burning for longer keeps the longer time.
                        player.setFireTicks(Math.max(player.getFireTicks(), fireTicks));
                        // Adds the lift to the player's current velocity, while lightning and the
                        // roar replace velocity entirely.
                        player.setVelocity(player.getVelocity().add(new org.bukkit.util.Vector(0.0D, 1.2D, 0.0D)));
                    });
        }, warningTicks);
    }

    private void spawnBeamWarning(Player target, Location beamLocation, int warningTicks) {
        new BukkitRunnable() {
            int livedTicks = 0;

            @Override
            public void run() {
                if (livedTicks >= warningTicks) {
                    cancel();
                    return;
                }

                // The ring widens by 1/30 of a block per tick: radius 2.0 at tick 0 and 4.0 at
                // tick 60.
                double radius = 2.0 + (livedTicks / 30.0);
                for (int i = 0; i < 8; i++) {
                    double angle = (livedTicks * 0.3D) + (i * Math.PI / 4.0D);
                    double x = Math.cos(angle) * radius;
                    double z = Math.sin(angle) * radius;
                    // The ring's height bobs between 0 and 1 block above the aim point.
                    Location particleLocation = beamLocation.clone().add(x, 0.5D + Math.sin(livedTicks * 0.5D) * 0.5D, z);

                    ParticleHelper.spawn(
                            dragon.getWorld(),
                            Particle.END_ROD,
                            particleLocation,
                            3,
                            0.0D, 0.0D, 0.0D, 0.0D
                    );
                    ParticleHelper.spawn(
                            dragon.getWorld(),
                            Particle.SOUL_FIRE_FLAME,
                            particleLocation,
                            2,
                            0.1D, 0.1D, 0.1D, 0.01D
                    );
                }

                Location eye = dragon.getEyeLocation();
                // The line to the aim point is recomputed every tick because the dragon keeps
                // moving.
                org.bukkit.util.Vector direction = beamLocation.toVector().subtract(eye.toVector()).normalize();
                double distance = eye.distance(beamLocation);
                // Draws one spark per block of distance, so a 30-block gap costs 30 sparks per
                // tick.
                for (double travelled = 0.0D; travelled < distance; travelled += 1.0D) {
                    ParticleHelper.spawn(
                            dragon.getWorld(),
                            Particle.ELECTRIC_SPARK,
                            eye.clone().add(direction.clone().multiply(travelled)),
                            1,
                            0.0D, 0.0D, 0.0D, 0.0D
                    );
                }

                // Every 10 ticks, everyone near the aim point hears a growl, and only the target
                // hears the bell.
                if (livedTicks % 10 == 0) {
                    dragon.getWorld().playSound(beamLocation, Sound.ENTITY_ENDER_DRAGON_GROWL, 1.5f, 0.4f);
                    target.playSound(target.getLocation(), Sound.BLOCK_NOTE_BLOCK_BELL, 1.0f, 0.8f);
                }

                livedTicks++;
            }
        }.runTaskTimer(plugin, 0L, 1L);
    }

    /**
     * Each run hits every combat player within radius of the dragon's current position.
     */
    public void startPhase2Roar() {
        long initialDelay = Math.max(1L, plugin.getConfig().getLong("dragon.phase2.roar.initial-delay-ticks", 60));
        long interval = Math.max(40L, plugin.getConfig().getLong("dragon.phase2.roar.interval-ticks", 240));
        double radius = plugin.getConfig().getDouble("dragon.phase2.roar.radius", 22.0D);
        double damage = plugin.getConfig().getDouble("dragon.phase2.roar.damage", 6.0D);

        new BukkitRunnable() {
            @Override
            public void run() {
                if (!isPhase2Active()) {
                    cancel();
                    return;
                }

                Location center = dragon.getLocation();
                dragon.getWorld().playSound(center, Sound.ENTITY_ENDER_DRAGON_GROWL, 2.0f, 0.6f);
                ParticleHelper.spawn(
                        dragon.getWorld(),
                        Particle.LARGE_SMOKE,
                        center,
                        60,
                        2.0D, 1.0D, 2.0D,
                        0.04D
                );

                for (Player player : availablePlayers()) {
                    if (player.getLocation().distance(center) > radius) {
                        continue;
                    }
                    player.damage(damage, dragon);
                    player.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 80, 1, true, true, true));
                    player.addPotionEffect(new PotionEffect(PotionEffectType.WEAKNESS, 80, 0, true, true, true));
                    org.bukkit.util.Vector knockback = player.getLocation().toVector()
                            .subtract(center.toVector())
                            .normalize()
                            .multiply(1.0D);
                    // Setting Y after normalizing shortens the horizontal push when there is a
                    // height difference. With the dragon 10 above and the player 10 away
                    // horizontally, the push is about 0.71 outward and 0.6 up.
                    knockback.setY(0.6D);
                    player.setVelocity(knockback);
                }
            }
        }.runTaskTimer(plugin, initialDelay, interval);
    }

    /**
     * Each wave drops cloudsPerTarget clouds around each of up to targetsPerWave random players.
     * The defaults, with at least 2 players, give 6 clouds.
     */
    public void startPhase2AcidRain() {
        long initialDelay = Math.max(1L, plugin.getConfig().getLong("dragon.phase2.acid-rain.initial-delay-ticks", 40));
        long interval = Math.max(40L, plugin.getConfig().getLong("dragon.phase2.acid-rain.interval-ticks", 220));
        int targetsPerWave = Math.max(1, plugin.getConfig().getInt("dragon.phase2.acid-rain.targets-per-wave", 2));
        int cloudsPerTarget = Math.max(1, plugin.getConfig().getInt("dragon.phase2.acid-rain.clouds-per-target", 3));
        double spread = plugin.getConfig().getDouble("dragon.phase2.acid-rain.spread-radius", 3.0D);

        new BukkitRunnable() {
            @Override
            public void run() {
                if (!isPhase2Active()) {
                    cancel();
                    return;
                }

                List<Player> players = new ArrayList<>(availablePlayers());
                if (players.isEmpty()) {
                    return;
                }

                Collections.shuffle(players);
                int count = Math.min(targetsPerWave, players.size());

                for (int i = 0; i < count; i++) {
                    Player target = players.get(i);
                    for (int j = 0; j < cloudsPerTarget; j++) {
                        // Each cloud gets its own random horizontal offset within plus or minus
                        // spread, at the player's foot height.
                        spawnAcidCloud(target.getLocation().clone().add(
                                ThreadLocalRandom.current().nextDouble(-spread, spread),
                                0.0D,
                                ThreadLocalRandom.current().nextDouble(-spread, spread)
                        ));
                    }
                }
            }
        }.runTaskTimer(plugin, initialDelay, interval);
    }

    /**
     * Cloud settings are read from config for each cloud. With the defaults, the radius drops 0.02
     * per tick, from 4.0 to 0.8 over the 160-tick lifetime.
     */
    private void spawnAcidCloud(Location location) {
        AreaEffectCloud cloud = (AreaEffectCloud) location.getWorld().spawn(location, AreaEffectCloud.class);
        cloud.setRadius((float) plugin.getConfig().getDouble("dragon.phase2.acid-rain.cloud-radius", 4.0D));
        cloud.setDuration(plugin.getConfig().getInt("dragon.phase2.acid-rain.cloud-duration-ticks", 160));
        cloud.setRadiusPerTick((float) plugin.getConfig().getDouble("dragon.phase2.acid-rain.cloud-radius-per-tick", -0.02D));
        applyAcidCloudParticle(cloud);
        // Amplifier 1 means Instant Damage II. The duration of 1 does not matter for an instant
        // effect, and the amplifier is raised to at least 0.
        cloud.addCustomEffect(new PotionEffect(
                PotionEffectType.INSTANT_DAMAGE,
                1,
                Math.max(0, plugin.getConfig().getInt("dragon.phase2.acid-rain.damage-amplifier", 1))
        ), true);
        // Setting the dragon as source makes the cloud's damage count as the dragon's.
        cloud.setSource(dragon);
    }

    /**
     * Only players in the dragon's world count, and the returned list is unmodifiable.
     */
    private List<Player> availablePlayers() {
        return dragon.getWorld().getPlayers().stream()
                .filter(this::isCombatPlayer)
                .toList();
    }

    /**
     * Survival and adventure players who are alive count as targets. Creative, spectator and dead
     * players do not.
     */
    private boolean isCombatPlayer(Player player) {
        return player.getGameMode() != GameMode.CREATIVE
                && player.getGameMode() != GameMode.SPECTATOR
                && !player.isDead();
    }

    /**
     * Uses a strict less-than comparison, so on a tie the player found first wins. Returns null
     * when no combat player exists.
     */
    private Player getNearestPlayer() {
        Player nearest = null;
        double bestDistance = Double.MAX_VALUE;
        for (Player player : availablePlayers()) {
            double distance = player.getLocation().distance(dragon.getLocation());
            if (distance < bestDistance) {
                bestDistance = distance;
                nearest = player;
            }
        }
        return nearest;
    }

    /**
     * The phase window is defined purely by metadata keys on the dragon: "phase2" must be present
     * and "phase3" absent.
     */
    private boolean isPhase2Active() {
        return !dragon.isDead()
                && dragon.isValid()
                && dragon.hasMetadata("phase2")
                && !dragon.hasMetadata("phase3");
    }

    private void applyAcidCloudParticle(AreaEffectCloud cloud) {
        Particle particle = resolveAcidCloudParticle(plugin.getConfig().getString("dragon.phase2.acid-rain.cloud-particle", "DRAGON_BREATH"));
        ParticleHelper.applyCloudParticle(cloud, particle);
    }

    /**
     * Falls back to DRAGON_BREATH for a blank or unknown name, and for any particle that needs
     * extra data, other than DRAGON_BREATH itself. For example, "flame" is accepted, while "dust"
     * falls back.
     */
    private Particle resolveAcidCloudParticle(String raw) {
        if (raw == null || raw.isBlank()) {
            return Particle.DRAGON_BREATH;
        }

        try {
            // The name is trimmed and uppercased first, so " flame " resolves to FLAME.
            Particle particle = Particle.valueOf(raw.trim().toUpperCase());
            return particle.getDataType() == Void.class || particle == Particle.DRAGON_BREATH
                    ? particle
                    : Particle.DRAGON_BREATH;
        } catch (IllegalArgumentException ignored) {
            return Particle.DRAGON_BREATH;
        }
    }
}
