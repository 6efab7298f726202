/*
 * Turns the dragon mace into a charged ranged attack and gives it a passive knockback on melee
 * hits. A hand swap or an interact that matches the configured trigger, with the mace in the main
 * hand, is cancelled and passed to tryStartCharge. That method checks activation, any charge
 * already running and the cooldown before startCharge begins a repeating task. When that task
 * reaches the charge time it calls releaseGust, stamps the last-use time on the held mace and
 * clears the player's entry through cancelCharge. chargingPlayers and chargeTasks share the player
 * UUID as key and are cleared together by cancelCharge, including on quit.
 */
package me.yourname.dragonbuff.listeners;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import me.yourname.dragonbuff.DragonBuffPlugin;
import me.yourname.dragonbuff.items.DragonItems;
import me.yourname.dragonbuff.utils.AbilityTrigger;
import me.yourname.dragonbuff.utils.MessageManager;
import me.yourname.dragonbuff.utils.ParticleHelper;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

/**
 * Special mace ability:
 * - configured trigger (sneak + swap-hand by default): start a charge
 * - then wind gust projectile with explosions at a configured spacing along its path
 * Passive behavior:
 * - every hit applies directional knockback along attacker look vector
 */
public class DragonMaceAbilityListener implements Listener {
    private final DragonBuffPlugin plugin;
    private final MessageManager messages;
    /**
     * Players with a charge in progress, used to refuse a second charge while one runs.
     */
    private final Set<UUID> chargingPlayers = new HashSet<>();
    /**
     * The repeating charge task for each player, kept so cancelCharge can stop it from outside the
     * task, for example on quit.
     */
    private final Map<UUID, BukkitRunnable> chargeTasks = new HashMap<>();

    public DragonMaceAbilityListener(DragonBuffPlugin plugin) {
        this.plugin = plugin;
        this.messages = plugin.getMessageManager();
    }

    /**
     * Runs at LOWEST so the swap is cancelled before later handlers see it, and skips swaps that
     * are already cancelled. The trigger is checked first, so swaps that do not match it pass
     * through untouched.
     */
    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onAbilityUse(PlayerSwapHandItemsEvent event) {
        if (!maceTrigger().matchesSwap(event)) return;

        Player player = event.getPlayer();
        ItemStack mainHand = player.getInventory().getItemInMainHand();
        if (!DragonItems.isDragonMace(mainHand)) return;
        event.setCancelled(true);
        tryStartCharge(player, mainHand);
    }

    /**
     * Same flow as the swap handler, for click-based triggers; without ignoreCancelled it also
     * acts on interact events already marked cancelled.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onAbilityUseInteract(PlayerInteractEvent event) {
        if (!maceTrigger().matchesInteract(event)) return;

        Player player = event.getPlayer();
        ItemStack mainHand = player.getInventory().getItemInMainHand();
        if (!DragonItems.isDragonMace(mainHand)) return;
        event.setCancelled(true);
        tryStartCharge(player, mainHand);
    }

    /**
     * Checks run in order: an inactive mace gets a message, a second charge is refused, and a mace
     * still cooling down only has its lore refreshed; startCharge is reached only when all three
     * pass.
     */
    private void tryStartCharge(Player player, ItemStack mainHand) {
        if (!DragonItems.isMaceActive(mainHand)) {
            messages.sendMessage(player, "ability.require-activation");
            return;
        }

        UUID playerId = player.getUniqueId();
        if (chargingPlayers.contains(playerId)) {
            messages.sendMessage(player, "mace.already-charging");
            return;
        }

        // The last-use stamp is written at release, so the cooldown counts from the moment the
        // gust fires, not from the start of the charge.
        long remaining = DragonItems.computeMaceRemaining(DragonItems.getMaceLastUse(mainHand));
        if (remaining > 0) {
            DragonItems.refreshMaceLore(mainHand);
            // The refreshed stack is written back into the main hand so the updated lore shows.
            player.getInventory().setItemInMainHand(mainHand);
            return;
        }

        startCharge(player);
    }

    /**
     * Resolved again on every event from items.mace.ability-trigger, so the handlers follow the
     * current config value.
     */
    private AbilityTrigger maceTrigger() {
        return AbilityTrigger.resolve(
                "items.mace.ability-trigger",
                AbilityTrigger.SNEAK_SWAP,
                AbilityTrigger.SNEAK_LEFT_CLICK,
                AbilityTrigger.SNEAK_RIGHT_CLICK
        );
    }

    /**
     * Adds a push on any damage dealt by a player holding the mace; isMaceActive is not checked
     * here. The push is the attacker's look direction scaled by passive-knockback, with Y replaced
     * by 0.22, added to the target's current velocity. Looking level with the default 0.55 gives
     * 0.55 horizontal and 0.22 up. Cancelled hits are skipped, so they cause no push.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onHit(EntityDamageByEntityEvent event) {
        if (!(event.getDamager() instanceof Player attacker)) return;
        ItemStack hand = attacker.getInventory().getItemInMainHand();
        if (!DragonItems.isDragonMace(hand)) return;

        double passiveKnockback = plugin.getConfig().getDouble("items.mace.passive-knockback", 0.55);
        Vector push = attacker.getLocation().getDirection().normalize().multiply(passiveKnockback).setY(0.22);
        event.getEntity().setVelocity(event.getEntity().getVelocity().add(push));
        ParticleHelper.spawn(event.getEntity().getWorld(), Particle.GUST, event.getEntity().getLocation().add(0, 1, 0), 5, 0.25, 0.2, 0.25, 0.01);
    }

    /**
     * Stops a pending charge so the leaving player's entries do not stay in the two maps.
     */
    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        cancelCharge(event.getPlayer().getUniqueId());
    }

    /**
     * charge-seconds is clamped to at least 1 and turned into ticks. With the default 2,
     * chargeTicks is 40 and the task runs every 2 ticks with livedTicks 0, 2, 4 and so on. The
     * 20th run brings livedTicks to 40 and releases the gust. The sound plays on the runs where
     * livedTicks is 0, 10, 20 and 30.
     */
    private void startCharge(Player player) {
        UUID playerId = player.getUniqueId();
        chargingPlayers.add(playerId);

        int chargeSeconds = Math.max(1, plugin.getConfig().getInt("items.mace.charge-seconds", 2));
        int chargeTicks = chargeSeconds * 20;

        BukkitRunnable task = new BukkitRunnable() {
            int livedTicks = 0;

            @Override
            public void run() {
                // A player who left or died ends the charge with no gust and no cooldown.
                if (!player.isOnline() || player.isDead()) {
                    cancelCharge(playerId);
                    return;
                }

                // Re-read on every run: switching away from the mace cancels the charge, and the
                // cooldown stamp at release goes on whichever mace is held then.
                ItemStack current = player.getInventory().getItemInMainHand();
                if (!DragonItems.isDragonMace(current)) {
                    messages.sendMessage(player, "mace.charge-cancelled");
                    cancelCharge(playerId);
                    return;
                }

                Location effectLoc = player.getLocation().add(0, 1.1, 0);
                ParticleHelper.spawn(player.getWorld(), Particle.GUST, effectLoc, 8, 0.45, 0.35, 0.45, 0.01);
                ParticleHelper.spawn(player.getWorld(), Particle.CLOUD, effectLoc, 10, 0.35, 0.25, 0.35, 0.02);
                if (livedTicks % 10 == 0) {
                    player.getWorld().playSound(player.getLocation(), Sound.ENTITY_BREEZE_CHARGE, 0.9f, 1.05f);
                }

                // Advances by 2 to match the 2-tick timer period, so livedTicks counts server
                // ticks.
                livedTicks += 2;
                if (livedTicks >= chargeTicks) {
                    releaseGust(player);
                    DragonItems.setMaceLastUse(current, System.currentTimeMillis());
                    player.getInventory().setItemInMainHand(current);
                    messages.sendMessage(player, "mace.charged");
                    // cancelCharge cancels this same task, which ends the repeat after the
                    // release.
                    cancelCharge(playerId);
                }
            }
        };

        // Runs with a period of 2 ticks and is stored under the player's UUID so cancelCharge can
        // find it.
        task.runTaskTimer(plugin, 0L, 2L);
        chargeTasks.put(playerId, task);
        messages.sendMessage(player, "mace.charging", "%seconds%", String.valueOf(chargeSeconds));
    }

    /**
     * Origin and direction are captured once at release, so turning afterwards does not steer the
     * gust. A task runs every tick and moves a point forward by step. At each point it damages and
     * pushes every living entity within hitRadius, once per gust, and sets off explosions at the
     * configured spacing until the distance passes range.
     */
    private void releaseGust(Player player) {
        FileConfiguration cfg = plugin.getConfig();
        World world = player.getWorld();
        Location origin = player.getEyeLocation().clone();
        Vector direction = origin.getDirection().normalize();

        // Lower bounds keep the path at least 10 blocks long, steps at least 0.5, explosions at
        // least 2 apart and the hit radius at least 0.8; damage, knockback and power are used as
        // read.
        double range = Math.max(10, cfg.getDouble("items.mace.gust-range-blocks", 50.0));
        double step = Math.max(0.5, cfg.getDouble("items.mace.gust-step-blocks", 1.25));
        double explosionSpacing = Math.max(2, cfg.getDouble("items.mace.gust-explosion-spacing-blocks", 5.0));
        float explosionPower = (float) cfg.getDouble("items.mace.gust-explosion-power", 2.2);
        boolean breakBlocks = cfg.getBoolean("items.mace.gust-explosion-break-blocks", false);
        double hitRadius = Math.max(0.8, cfg.getDouble("items.mace.gust-hit-radius", 2.3));
        double damage = cfg.getDouble("items.mace.gust-damage", 8.0);
        double knockback = cfg.getDouble("items.mace.gust-knockback", 1.0);

        world.playSound(player.getLocation(), Sound.ENTITY_BREEZE_WIND_BURST, 1.2f, 0.8f);

        new BukkitRunnable() {
            // Stops a target from being hit again at a later point, since consecutive points
            // overlap within hitRadius.
            final Set<UUID> damagedTargets = new HashSet<>();
            // Starts 2 blocks in front of the eye. With the defaults (step 1.25, spacing 5) points
            // fall at 2, 3.25, 4.5, 5.75, 7.0 and onward. The first blast is at 7.0, the first
            // point at or past 6. nextExplosion then becomes 11, so the next blast is at 12.0.
            double travelled = 2.0;
            double nextExplosion = 6.0;

            @Override
            public void run() {
                // The gust stops if its caster leaves or dies, since the caster is the damage and
                // explosion source.
                if (!player.isOnline() || player.isDead()) {
                    cancel();
                    return;
                }
                // With the default range 50 and step 1.25, the last point is at 49.5, and the task
                // ends on the next run at 50.75.
                if (travelled > range) {
                    cancel();
                    return;
                }

                Location point = origin.clone().add(direction.clone().multiply(travelled));
                ParticleHelper.spawn(world, Particle.GUST, point, 7, 0.45, 0.45, 0.45, 0.01);
                ParticleHelper.spawn(world, Particle.CLOUD, point, 10, 0.35, 0.35, 0.35, 0.02);

                for (Entity entity : world.getNearbyEntities(point, hitRadius, hitRadius, hitRadius)) {
                    if (!(entity instanceof LivingEntity target)) continue;
                    // The caster is skipped even when standing near the path.
                    if (target.getUniqueId().equals(player.getUniqueId())) continue;
                    if (!damagedTargets.add(target.getUniqueId())) continue;
                    target.damage(damage, player);
                    // The push follows the gust direction scaled by knockback, with Y forced to
                    // 0.35 so targets are lifted.
                    Vector push = direction.clone().multiply(knockback).setY(0.35);
                    target.setVelocity(target.getVelocity().add(push));
                }

                if (travelled >= nextExplosion) {
                    // The player is given as the source of the explosion. It sets no fire and
                    // breaks blocks only when gust-explosion-break-blocks is true.
                    world.createExplosion(point, explosionPower, false, breakBlocks, player);
                    world.playSound(point, Sound.ENTITY_GENERIC_EXPLODE, 0.8f, 1.2f);
                    // Advancing from the planned distance rather than from travelled keeps blasts
                    // near 6, 11, 16 blocks and so on.
                    nextExplosion += explosionSpacing;
                }

                travelled += step;
            }
        }.runTaskTimer(plugin, 0L, 1L);
    }

    /**
     * Clears both the charging flag and the stored task for the player; when no task is stored,
     * only the flag is removed.
     */
    private void cancelCharge(UUID playerId) {
        chargingPlayers.remove(playerId);
        BukkitRunnable task = chargeTasks.remove(playerId);
        if (task != null) task.cancel();
    }
}
