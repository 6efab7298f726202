/*
 * Runs a dragon's phase-3 attacks. Breath, crystal respawn and lightning go to three helper
 * objects, which the constructor builds for the same dragon and plugin. The void pulse lives here.
 * Each start method launches an independent repeating task. Each task stops once the dragon dies
 * or loses its "phase3" metadata. The void pulse growls and bursts particles at the dragon. Then
 * it pulls each combat-eligible player within its radius toward the dragon, damages them, and
 * applies wither and slowness.
 */
package me.yourname.dragonbuff.phase3;

import me.yourname.dragonbuff.DragonBuffPlugin;
import me.yourname.dragonbuff.utils.ParticleHelper;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.EnderDragon;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.Vector;

public class DragonPhase3Manager {

    private final EnderDragon dragon;
    private final DragonBuffPlugin plugin;
    /**
     * Helpers created once per manager; the respawn, breath and storm methods below only forward
     * calls to them.
     */
    private final Phase3BreathManager breathManager;
    private final Phase3CrystalManager crystalManager;
    private final Phase3LightningManager lightningManager;

    public DragonPhase3Manager(EnderDragon dragon, DragonBuffPlugin plugin) {
        this.dragon = dragon;
        this.plugin = plugin;
        this.breathManager = new Phase3BreathManager(dragon, plugin);
        this.crystalManager = new Phase3CrystalManager(dragon, plugin);
        this.lightningManager = new Phase3LightningManager(dragon, plugin);
    }

    public void respawnEndCrystals() {
        crystalManager.respawnEndCrystals();
    }

    public void startBreathAttack() {
        breathManager.startBreathAttack();
    }

    /**
     * The returned task lets the caller cancel the storm; stormLevel selects which config level
     * section the storm reads.
     */
    public BukkitTask startLightningStorm(int stormLevel) {
        return lightningManager.startLightningStorm(stormLevel);
    }

    public void startVoidPulse() {
        // Floor of 20 ticks between pulses; the default is 200.
        long interval = Math.max(20L, plugin.getConfig().getLong("dragon.phase3.void-pulse.interval-ticks", 200L));
        double radius = plugin.getConfig().getDouble("dragon.phase3.void-pulse.radius", 20.0);
        double damage = plugin.getConfig().getDouble("dragon.phase3.void-pulse.damage", 8.0);
        double pullStrength = plugin.getConfig().getDouble("dragon.phase3.void-pulse.pull-strength", 0.9);
        double verticalPull = plugin.getConfig().getDouble("dragon.phase3.void-pulse.vertical-pull", 0.6);
        // Effect durations are in ticks; both effects below use amplifier 1, which is level II.
        int witherTicks = plugin.getConfig().getInt("dragon.phase3.void-pulse.wither-duration-ticks", 100);
        int slownessTicks = plugin.getConfig().getInt("dragon.phase3.void-pulse.slowness-duration-ticks", 80);

        // The first pulse comes 120 ticks after starting, then one every interval ticks.
        new BukkitRunnable() {
            @Override
            public void run() {
                if (dragon.isDead() || !dragon.hasMetadata("phase3")) {
                    this.cancel();
                    return;
                }

                // The centre is taken once per pulse, so every player in that pulse is measured
                // and pulled toward the same point.
                Location center = dragon.getLocation();
                dragon.getWorld().playSound(center, Sound.ENTITY_ENDER_DRAGON_GROWL, 2.0f, 0.4f);
                ParticleHelper.spawn(dragon.getWorld(), Particle.DRAGON_BREATH, center, 120, 3.0, 1.5, 3.0, 0.04, 1.0f);

                for (Player player : dragon.getWorld().getPlayers()) {
                    if (player.getGameMode() == GameMode.CREATIVE || player.getGameMode() == GameMode.SPECTATOR || player.isDead()) {
                        continue;
                    }
                    if (player.getLocation().distance(center) > radius) {
                        continue;
                    }

                    // The horizontal scale comes from normalizing the player-to-dragon vector and
                    // multiplying by pullStrength.
                    Vector pull = center.toVector().subtract(player.getLocation().toVector()).normalize().multiply(pullStrength);
                    // The vertical component is replaced by a fixed lift. With the dragon straight
                    // overhead, the normalized vector (0, 1, 0) × 0.9 becomes (0, 0.6, 0).
                    pull.setY(verticalPull);
                    player.setVelocity(pull);
                    player.damage(damage, dragon);
                    // Both effects are ambient with particles and icon shown; each pulse reapplies
                    // them with fresh durations.
                    player.addPotionEffect(new PotionEffect(PotionEffectType.WITHER, witherTicks, 1, true, true, true));
                    player.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, slownessTicks, 1, true, true, true));
                }
            }
        }.runTaskTimer(plugin, 120L, interval);
    }

}
