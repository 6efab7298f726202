/*
 * Fires a channelled damage beam from a dragon spear. Three handlers can start it: an arm swing
 * (only when the trigger is sneak-left-click), an interaction, or a hand swap. All of them lead to
 * useSpear, which checks activation, any existing channel and the item's cooldown before stamping
 * the last-use time. It then starts a repeating task, kept in activeChannels by player UUID. On
 * each run the task marches along the player's view, showing particles and damaging living
 * entities near each point, with a per-target hit delay. Every way a beam ends goes through
 * stopBeam, which removes the map entry and cancels the task.
 */
package me.yourname.dragonbuff.listeners;

import java.util.HashMap;
import java.util.Map;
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
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerAnimationEvent;
import org.bukkit.event.player.PlayerAnimationType;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public class DragonSpearAbilityListener implements Listener {

    private final DragonBuffPlugin plugin;
    private final MessageManager messages;
    // Running beam task per player
    private final Map<UUID, BukkitRunnable> activeChannels = new HashMap<>();

    public DragonSpearAbilityListener(DragonBuffPlugin plugin) {
        this.plugin = plugin;
        this.messages = plugin.getMessageManager();
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onUse(PlayerAnimationEvent event) {
        // This handler only reacts when the configured trigger is sneak-left-click. The other
        // triggers are handled by the interact and swap handlers.
        if (spearTrigger() != AbilityTrigger.SNEAK_LEFT_CLICK) {
            return;
        }
        if (event.getAnimationType() != PlayerAnimationType.ARM_SWING) {
            return;
        }

        Player player = event.getPlayer();
        ItemStack stack = player.getInventory().getItemInMainHand();
        if (!DragonItems.isDragonSpear(stack)) {
            return;
        }

        // Animation events do not go through AbilityTrigger matching, so the sneak condition is
        // checked here directly.
        if (!player.isSneaking()) {
            return;
        }

        useSpear(player, stack);
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onUseInteract(PlayerInteractEvent event) {
        if (!spearTrigger().matchesInteract(event)) {
            return;
        }

        Player player = event.getPlayer();
        ItemStack stack = player.getInventory().getItemInMainHand();
        if (!DragonItems.isDragonSpear(stack)) {
            return;
        }

        // The interaction is cancelled so that the click's normal action does not also happen.
        event.setCancelled(true);
        useSpear(player, stack);
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onUseSwap(PlayerSwapHandItemsEvent event) {
        if (!spearTrigger().matchesSwap(event)) {
            return;
        }

        Player player = event.getPlayer();
        ItemStack stack = player.getInventory().getItemInMainHand();
        if (!DragonItems.isDragonSpear(stack)) {
            return;
        }

        event.setCancelled(true);
        useSpear(player, stack);
    }

    private void useSpear(Player player, ItemStack stack) {

        if (!DragonItems.isSpearActive(stack)) {
            messages.sendMessage(player, "spear.not-activated");
            return;
        }

        // Only one beam may run per player. A second trigger while channelling gets a message and
        // nothing else.
        if (activeChannels.containsKey(player.getUniqueId())) {
            messages.sendMessage(player, "spear.already-channeling");
            return;
        }

        // While the cooldown is running, the lore is refreshed to show the remaining time and the
        // stack is written back. No beam starts.
        long remaining = DragonItems.computeSpearRemaining(DragonItems.getSpearLastUse(stack));
        if (remaining > 0) {
            DragonItems.refreshSpearLore(stack);
            player.getInventory().setItemInMainHand(stack);
            return;
        }

        // The cooldown is stamped when the beam starts, not when it ends. This means an
        // interrupted beam still uses up the cooldown.
        DragonItems.setSpearLastUse(stack, System.currentTimeMillis());
        player.getInventory().setItemInMainHand(stack);

        startBeam(player);
    }

    private AbilityTrigger spearTrigger() {
        return AbilityTrigger.resolve(
                "items.spear.beam-trigger",
                AbilityTrigger.SNEAK_SWAP,
                AbilityTrigger.SNEAK_LEFT_CLICK,
                AbilityTrigger.SNEAK_RIGHT_CLICK
        );
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Stopping on quit cancels the task and removes the player's entry from activeChannels.
        stopBeam(event.getPlayer().getUniqueId());
    }

    private void startBeam(Player player) {
        UUID uuid = player.getUniqueId();
        // Duration is at least one interval, so the beam fires at least once. With the defaults of
        // 2 and 16, it fires at livedTicks 0, 2, 4 and so on up to 14, which is eight runs.
        int tickInterval = Math.max(1, plugin.getConfig().getInt("items.spear.beam-tick-interval", 2));
        int durationTicks = Math.max(tickInterval, plugin.getConfig().getInt("items.spear.beam-duration-ticks", 16));

        // The lower bounds keep the beam at least 4 blocks long and limit how many sample points
        // one run can check, since step is never below 0.4.
        double beamRange = Math.max(4.0, plugin.getConfig().getDouble("items.spear.beam-range", 24.0));
        double beamStep = Math.max(0.4, plugin.getConfig().getDouble("items.spear.beam-step", 0.7));
        double beamRadius = Math.max(0.2, plugin.getConfig().getDouble("items.spear.beam-radius", 0.8));

        // Damage is the only beam setting that is not clamped.
        double damage = plugin.getConfig().getDouble("items.spear.beam-damage", 9.0);
        int hitDelayTicks = Math.max(1, plugin.getConfig().getInt("items.spear.beam-hit-delay-ticks", 4));
        int fireTicks = Math.max(0, plugin.getConfig().getInt("items.spear.beam-fire-ticks", 40));

        int count = Math.max(1, plugin.getConfig().getInt("items.spear.beam-particle-count", 2));
        double spread = Math.max(0.0, plugin.getConfig().getDouble("items.spear.beam-particle-spread", 0.02));
        double speed = Math.max(0.0, plugin.getConfig().getDouble("items.spear.beam-particle-speed", 0.0));
        Particle particle = resolveParticle(plugin.getConfig().getString("items.spear.beam-particle", "END_ROD"));

        messages.sendMessage(player, "spear.firing");
        player.getWorld().playSound(player.getLocation(), Sound.ENTITY_ENDER_DRAGON_SHOOT, 1.0f, 1.2f);

        BukkitRunnable runnable = new BukkitRunnable() {
            // livedTicks counts elapsed server ticks: it grows by tickInterval per run, not by 1.
            // lastHitTicks is created anew for each activation, so hit delays never carry over
            // from an earlier beam.
            int livedTicks = 0;
            final Map<UUID, Integer> lastHitTicks = new HashMap<>();

            @Override
            public void run() {
                // stopBeam also cancels this task. The return keeps this run from touching a
                // player who has gone offline or died.
                if (!player.isOnline() || player.isDead()) {
                    stopBeam(uuid);
                    return;
                }

                // The beam only lasts while the player keeps sneaking with the spear in hand
                ItemStack stack = player.getInventory().getItemInMainHand();
                if (!DragonItems.isDragonSpear(stack) || !player.isSneaking()) {
                    stopBeam(uuid);
                    return;
                }

                fireBeamTick(player, particle, count, spread, speed,
                        beamRange, beamStep, beamRadius,
                        damage, fireTicks, hitDelayTicks, lastHitTicks, livedTicks);

                livedTicks += tickInterval;
                // The duration check comes after firing, so the final run still deals damage
                // before the task ends.
                if (livedTicks >= durationTicks) {
                    stopBeam(uuid);
                }
            }
        };

        // The task is registered before it is scheduled, so a stopBeam call from its first run
        // finds the entry. A delay of 0 means the first run needs no extra wait.
        activeChannels.put(uuid, runnable);
        runnable.runTaskTimer(plugin, 0L, tickInterval);
    }

    private void fireBeamTick(Player player,
                              Particle particle,
                              int count,
                              double spread,
                              double speed,
                              double beamRange,
                              double beamStep,
                              double beamRadius,
                              double damage,
                              int fireTicks,
                              int hitDelayTicks,
                              Map<UUID, Integer> lastHitTicks,
                              int livedTicks) {

        World world = player.getWorld();
        Location eye = player.getEyeLocation();
        Vector dir = eye.getDirection().normalize();

        // The beam stops at the first block in its path
        double maxDistance = beamRange;
        // rayTraceBlocks gives null when no block lies within range, and then the full beamRange
        // is used.
        RayTraceResult blockHit = world.rayTraceBlocks(eye, dir, beamRange);
        if (blockHit != null && blockHit.getHitPosition() != null) {
            maxDistance = eye.toVector().distance(blockHit.getHitPosition());
        }

        // Sampling starts 0.75 blocks ahead of the eye.
        double start = 0.75;
        // With range 24 and step 0.7, and no block in the way, samples fall at 0.75, 1.45 and so
        // on up to about 23.85, roughly 34 points per run.
        for (double d = start; d <= maxDistance; d += beamStep) {
            Location point = eye.clone().add(dir.clone().multiply(d));

            spawnBeamParticle(world, particle, point, count, spread, speed);

            // The search box reaches beamRadius in each direction, so one entity is often found at
            // several neighbouring points.
            for (Entity entity : world.getNearbyEntities(point, beamRadius, beamRadius, beamRadius)) {
                if (!(entity instanceof LivingEntity target)) {
                    continue;
                }

                // The caster is excluded by UUID even if their own box overlaps a sample point.
                if (target.getUniqueId().equals(player.getUniqueId())) {
                    continue;
                }

                // The default of -9999 lets the first hit on any target go through. Because
                // hitDelayTicks is at least 1, a target found at several points in one run has a
                // difference of 0 and is damaged only once. With a delay of 4 and an interval of
                // 2, the hits land at ticks 0, 4, 8 and so on.
                int lastHit = lastHitTicks.getOrDefault(target.getUniqueId(), -9999);
                if (livedTicks - lastHit < hitDelayTicks) {
                    continue;
                }

                lastHitTicks.put(target.getUniqueId(), livedTicks);

                // The player is passed as the damage source.
                target.damage(damage, player);

                if (fireTicks > 0) {
                    // Taking the larger value means a longer burn the target already has is never
                    // shortened.
                    target.setFireTicks(Math.max(target.getFireTicks(), fireTicks));
                }

                ParticleHelper.spawn(
                        world,
                        Particle.CRIT,
                        target.getLocation().add(0.0, 1.0, 0.0),
                        6,
                        0.15,
                        0.15,
                        0.15,
                        0.01
                );
            }
        }
    }

    private void spawnBeamParticle(World world, Particle particle, Location point, int count, double spread, double speed) {
        // DRAGON_BREATH is spawned through the ParticleHelper overload that takes an extra 1.0f
        // argument. Every other particle uses the plain form.
        if (particle == Particle.DRAGON_BREATH) {
            ParticleHelper.spawn(world, Particle.DRAGON_BREATH, point, count, spread, spread, spread, speed, 1.0f);
            return;
        }

        ParticleHelper.spawn(world, particle, point, count, spread, spread, spread, speed);
    }

    private Particle resolveParticle(String name) {
        // Null, blank and unrecognised names all fall back to END_ROD, so a bad config value never
        // stops the beam from starting.
        if (name == null || name.isBlank()) {
            return Particle.END_ROD;
        }

        try {
            // Trimming and upper-casing let a value such as " dragon_breath " match the enum
            // constant.
            return Particle.valueOf(name.trim().toUpperCase());
        } catch (IllegalArgumentException ex) {
            return Particle.END_ROD;
        }
    }

    private void stopBeam(UUID uuid) {
        // Removing before cancelling allows this to be called for a player with no beam, and also
        // from inside the task's own run.
        BukkitRunnable runnable = activeChannels.remove(uuid);
        if (runnable != null) {
            runnable.cancel();
        }
    }
}
