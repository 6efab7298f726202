/*
 * Grants night vision from an activated dragon helmet through one of three configurable inputs.
 * Each handler asks the resolved trigger whether its event matches, and a match routes to
 * activateHelmet. activateHelmet checks the helmet, its activation, whether an effect is already
 * running and the cooldown, then applies the effect and flags the helmet. A delayed task then
 * clears that flag when the effect ends. Double-sneak timing is kept per player in lastSneakTap
 * and handed to the trigger.
 */
package me.yourname.dragonbuff.listeners;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import me.yourname.dragonbuff.DragonBuffPlugin;
import me.yourname.dragonbuff.items.DragonItems;
import me.yourname.dragonbuff.utils.AbilityTrigger;
import me.yourname.dragonbuff.utils.MessageManager;

import org.bukkit.Bukkit;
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

public class HelmetAbilityListener implements Listener {
    /**
     * Maximum gap in milliseconds between two sneak presses for them to count as a double sneak.
     */
    private static final long DOUBLE_SNEAK_WINDOW_MS = 450L;

    private final DragonBuffPlugin plugin;
    private final MessageManager messages;
    /**
     * Last sneak-press time per player, passed to matchesDoubleSneak for it to read and update.
     */
    private final Map<java.util.UUID, Long> lastSneakTap = new HashMap<>();

    public HelmetAbilityListener(DragonBuffPlugin plugin) {
        this.plugin = plugin;
        this.messages = plugin.getMessageManager();
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onHelmetAbility(PlayerToggleSneakEvent event) {
        if (!helmetTrigger().matchesDoubleSneak(event, lastSneakTap, DOUBLE_SNEAK_WINDOW_MS)) {
            return;
        }

        activateHelmet(event.getPlayer());
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onHelmetSwap(PlayerSwapHandItemsEvent event) {
        if (!helmetTrigger().matchesSwap(event)) {
            return;
        }

        // Cancelling a matched swap keeps the hands from swapping when the ability fires.
        event.setCancelled(true);
        activateHelmet(event.getPlayer());
    }

    /**
     * Registered without ignoreCancelled, so it also sees interact events that are already
     * cancelled.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onHelmetInteract(PlayerInteractEvent event) {
        if (!helmetTrigger().matchesInteract(event)) {
            return;
        }

        event.setCancelled(true);
        activateHelmet(event.getPlayer());
    }

    private void activateHelmet(org.bukkit.entity.Player player) {
        ItemStack helmet = player.getInventory().getHelmet();
        if (!DragonItems.isDragonHelmet(helmet)) {
            return;
        }
            if (!DragonItems.isArmorActive(helmet)) {
                messages.sendMessage(player, "ability.require-activation");
                return;
            }
        // An effect already running blocks reactivation, so the duration cannot be stacked.
        if (DragonItems.isHelmetEffectActive(helmet)) {
            messages.sendMessage(player, "helmet.effect-already");
            return;
        }

        // While on cooldown the helmet's lore is refreshed and written back, and no message is
        // sent.
        long remain = DragonItems.getHelmetRemainingCooldown(helmet);
        if (remain > 0L) {
            DragonItems.refreshHelmetLore(helmet);
            player.getInventory().setHelmet(helmet);
            return;
        }

        // Floored at 1 second; the default 600 seconds becomes 12000 ticks.
        long durationSec = Math.max(1L, plugin.getConfig().getLong("items.helmet.night-vision-duration-seconds", 600L));
        int durationTicks = (int) (durationSec * 20L);
        // Amplifier 0, marked ambient, no particles, with the effect icon shown.
        player.addPotionEffect(new PotionEffect(PotionEffectType.NIGHT_VISION, durationTicks, 0, true, false, true));
        DragonItems.setHelmetEffectActive(helmet, true);
        // The stored last-use time is the moment the effect will end, not now; activating at time
        // T with 600 seconds stores T + 600000.
        DragonItems.setHelmetLastUse(helmet, System.currentTimeMillis() + durationSec * 1000L);
        player.getInventory().setHelmet(helmet);
        messages.sendMessage(player, "helmet.activated");

        // Fires after the effect's duration and acts on whatever dragon helmet is worn then, which
        // may be a different item than the one activated; nothing happens if the player is offline
        // or wears no dragon helmet.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            if (!player.isOnline()) {
                return;
            }
            ItemStack current = player.getInventory().getHelmet();
            if (!DragonItems.isDragonHelmet(current)) {
                return;
            }
            DragonItems.setHelmetEffectActive(current, false);
            DragonItems.refreshHelmetLore(current);
            player.getInventory().setHelmet(current);
                messages.sendMessage(player, "helmet.ended");
        }, durationTicks);
    }

    private AbilityTrigger helmetTrigger() {
        return AbilityTrigger.resolve(
            "items.helmet.ability-trigger",
            AbilityTrigger.DOUBLE_SNEAK,
            AbilityTrigger.SNEAK_SWAP,
            AbilityTrigger.SNEAK_EMPTY_RIGHT_CLICK
        );
    }
}
