/*
 * Grants a timed guardian buff when a player wearing an activated dragon chestplate performs the
 * configured trigger. Each of the three event handlers asks the trigger resolved from config
 * whether its event matches, then all of them funnel into activateGuardianAbility. That method
 * checks the armor, enforces a cooldown stored on the chestplate itself and, when ready, applies
 * potion effects and starts a repeating aura task that damages nearby living entities.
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

import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;

public class ChestplateAbilityListener implements Listener {

    /**
     * Window in milliseconds handed to the double-sneak check along with the per-player map below.
     */
    private static final long DOUBLE_SNEAK_WINDOW_MS = 450L;

    private final DragonBuffPlugin plugin;
    private final MessageManager messages;
    /**
     * Per-player state for double-sneak detection, keyed by UUID and passed to
     * AbilityTrigger.matchesDoubleSneak on every sneak toggle.
     */
    private final Map<UUID, Long> lastSneakTap = new HashMap<>();

    public ChestplateAbilityListener(DragonBuffPlugin plugin) {
        this.plugin = plugin;
        this.messages = plugin.getMessageManager();
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onSwap(PlayerSwapHandItemsEvent event) {
        if (!guardianTrigger().matchesSwap(event)) return;
        Player player = event.getPlayer();
        // A dragon pickaxe or mace in the main hand leaves the swap uncancelled, so the normal
        // hand swap goes ahead and the ability does not fire.
        if (DragonItems.isDragonPickaxe(player.getInventory().getItemInMainHand())
                || DragonItems.isDragonMace(player.getInventory().getItemInMainHand())) return;
        event.setCancelled(true);
        activateGuardianAbility(player);
    }

    /**
     * Without ignoreCancelled this handler also sees interactions already cancelled elsewhere; a
     * match cancels the interaction before activating.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onInteract(PlayerInteractEvent event) {
        if (!guardianTrigger().matchesInteract(event)) return;
        event.setCancelled(true);
        activateGuardianAbility(event.getPlayer());
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onDoubleSneak(PlayerToggleSneakEvent event) {
        if (!guardianTrigger().matchesDoubleSneak(event, lastSneakTap, DOUBLE_SNEAK_WINDOW_MS)) return;
        activateGuardianAbility(event.getPlayer());
    }

    private void activateGuardianAbility(Player player) {
        ItemStack chest = player.getInventory().getChestplate();
        if (!DragonItems.isDragonArmor(chest)) {
            return;
        }
        // A dragon chestplate that is not activated gets a chat hint, while a non-dragon
        // chestplate returns silently above.
        if (!DragonItems.isArmorActive(chest)) {
            messages.sendMessage(player, "ability.require-activation");
            return;
        }

        // The remaining cooldown is derived from the last-use time stored on the chestplate, so it
        // follows the item rather than the player.
        long remaining = DragonItems.computeChestRemaining(DragonItems.getChestLastUse(chest));
        if (remaining > 0) {
            // На кулдауне только обновляем lore плиты, без сообщения в чат
            DragonItems.refreshChestplateLore(chest);
            player.getInventory().setChestplate(chest);
            return;
        }

        activateGuardian(player);
        // The timestamp is written only after activateGuardian has run, and the stack is then put
        // back in the chest slot so the stored cooldown stays on the worn item.
        DragonItems.setChestLastUse(chest, System.currentTimeMillis());
        player.getInventory().setChestplate(chest);
        messages.sendMessage(player, "chestplate.activated");
    }

    /**
     * The trigger is looked up again on every event rather than cached, passing the config path
     * and the three supported trigger kinds.
     */
    private AbilityTrigger guardianTrigger() {
        return AbilityTrigger.resolve(
                "items.chestplate.guardian-trigger",
                AbilityTrigger.SNEAK_EMPTY_RIGHT_CLICK,
                AbilityTrigger.SNEAK_SWAP,
                AbilityTrigger.DOUBLE_SNEAK
        );
    }

    private void activateGuardian(Player player) {
        long durationSec = plugin.getConfig().getLong("items.chestplate.guardian-duration-seconds", 12L);
        double auraDamage = plugin.getConfig().getDouble("items.chestplate.guardian-aura-damage", 2.0);
        // Radius is floored at 1.5 blocks and the pulse interval at 1 tick, so zero or negative
        // config values cannot shrink the aura away or give the timer a zero period.
        double auraRadius = Math.max(1.5D, plugin.getConfig().getDouble("items.chestplate.guardian-aura-radius", 4.0));
        int pulseIntervalTicks = Math.max(1, plugin.getConfig().getInt("items.chestplate.guardian-pulse-interval-ticks", 10));
        int particleCount = Math.max(0, plugin.getConfig().getInt("items.chestplate.guardian-particle-count", 12));

        // Seconds become server ticks at 20 per second: the default 12 seconds gives 240 ticks,
        // used both for the potion durations and as the aura lifetime.
        int ticks = (int) (durationSec * 20L);
        addConfiguredEffect(player, PotionEffectType.RESISTANCE, ticks, "items.chestplate.guardian-resistance-level", 2);
        addConfiguredEffect(player, PotionEffectType.STRENGTH, ticks, "items.chestplate.guardian-strength-level", 2);
        addConfiguredEffect(player, PotionEffectType.SPEED, ticks, "items.chestplate.guardian-speed-level", 1);
        addConfiguredEffect(player, PotionEffectType.REGENERATION, ticks, "items.chestplate.guardian-regeneration-level", 1);
        addConfiguredEffect(player, PotionEffectType.ABSORPTION, ticks, "items.chestplate.guardian-absorption-level", 4);

        player.getWorld().playSound(player.getLocation(), Sound.ITEM_TRIDENT_THUNDER, 1f, 0.6f);

        new BukkitRunnable() {
            int lived = 0;

            @Override
            public void run() {
                // With the defaults the task runs at lived 0, 10, ... 230, giving 24 pulses, and
                // cancels on the run where lived reaches 240; death or logout ends it early.
                if (lived >= ticks || player.isDead() || !player.isOnline()) {
                    cancel();
                    return;
                }

                World world = player.getWorld();
                if (particleCount > 0) {
                    // Horizontal spread is a fifth of the radius, so the default radius of 4
                    // scatters particles 0.8 blocks each way, with a fixed 0.8 vertically.
                    ParticleHelper.spawn(world, Particle.END_ROD, player.getLocation(), particleCount,
                            auraRadius * 0.2D, 0.8D, auraRadius * 0.2D, 0.01D);
                }

                boolean affectPlayers = plugin.getConfig().getBoolean("items.chestplate.guardian-affect-players", false);
                for (LivingEntity mob : world.getNearbyLivingEntities(player.getLocation(), auraRadius, auraRadius, auraRadius)) {
                    // The wearer is skipped by reference and again by UUID; other players are hit
                    // only when player damage is enabled in config, which is reread on each pulse.
                    if (mob == player) continue;
                    if (mob instanceof Player target) {
                        if (target.getUniqueId().equals(player.getUniqueId())) continue;
                        if (!affectPlayers) continue;
                    }
                    mob.damage(auraDamage, player);
                }

                lived += pulseIntervalTicks;
            }
        }.runTaskTimer(plugin, 0L, pulseIntervalTicks);
    }

    private void addConfiguredEffect(Player player, PotionEffectType type, int durationTicks, String path, int fallbackLevel) {
        int level = plugin.getConfig().getInt(path, fallbackLevel);
        // Config levels are 1-based: 0 or less disables that effect, and level 2 becomes amplifier
        // 1 below, which is strength II.
        if (level <= 0) return;
        player.addPotionEffect(new PotionEffect(type, durationTicks, level - 1, true, true, true));
    }
}
