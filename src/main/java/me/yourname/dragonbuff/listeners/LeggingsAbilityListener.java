/*
 * Launches a sneaking player who wears activated dragon leggings forward and upward, then cancels
 * fall damage for a set window. Three handlers, for arm swing, jump and double sneak, each check
 * the configured trigger and call activateLeap. activateLeap needs sneaking, no dragon spear in
 * the main hand, active leggings and no remaining cooldown. noFallUntil links a leap to
 * onFallDamage, and lastSneakTap holds the double-sneak timing.
 */
package me.yourname.dragonbuff.listeners;

import com.destroystokyo.paper.event.player.PlayerJumpEvent;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import me.yourname.dragonbuff.DragonBuffPlugin;
import me.yourname.dragonbuff.items.DragonItems;
import me.yourname.dragonbuff.utils.AbilityTrigger;
import me.yourname.dragonbuff.utils.MessageManager;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerAnimationEvent;
import org.bukkit.event.player.PlayerAnimationType;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

public class LeggingsAbilityListener implements Listener {
    /**
     * Maximum gap in milliseconds between two sneak presses for them to count as a double sneak.
     */
    private static final long DOUBLE_SNEAK_WINDOW_MS = 450L;

    private final DragonBuffPlugin plugin;
    private final MessageManager messages;
    /**
     * Per-player deadline, in epoch milliseconds, for fall-damage immunity; activateLeap sets it
     * and onFallDamage removes it.
     */
    private final Map<UUID, Long> noFallUntil = new HashMap<>();
    private final Map<UUID, Long> lastSneakTap = new HashMap<>();

    public LeggingsAbilityListener(DragonBuffPlugin plugin) {
        this.plugin = plugin;
        this.messages = plugin.getMessageManager();
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onLeap(PlayerAnimationEvent event) {
        // Compares the trigger directly instead of using a match method, so any arm swing passes;
        // sneaking is checked later in activateLeap.
        if (leapTrigger() != AbilityTrigger.SNEAK_LEFT_CLICK || event.getAnimationType() != PlayerAnimationType.ARM_SWING) {
            return;
        }

        activateLeap(event.getPlayer());
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onLeapJump(PlayerJumpEvent event) {
        if (!leapTrigger().matchesJump(event)) {
            return;
        }

        activateLeap(event.getPlayer());
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onLeapDoubleSneak(PlayerToggleSneakEvent event) {
        if (!leapTrigger().matchesDoubleSneak(event, lastSneakTap, DOUBLE_SNEAK_WINDOW_MS)) {
            return;
        }

        activateLeap(event.getPlayer());
    }

    private void activateLeap(org.bukkit.entity.Player player) {
        // Sneaking is required whichever trigger fired.
        if (!player.isSneaking()) {
            return;
        }
        // Holding a dragon spear in the main hand suppresses the leap entirely.
        if (DragonItems.isDragonSpear(player.getInventory().getItemInMainHand())) {
            return;
        }

        ItemStack legs = player.getInventory().getLeggings();
        if (!DragonItems.isDragonLeggings(legs)) {
            return;
        }
            if (!DragonItems.isArmorActive(legs)) {
                messages.sendMessage(player, "ability.require-activation");
                return;
            }

        // While on cooldown the leggings' lore is refreshed and written back, with no message.
        long remain = DragonItems.computeLegsRemaining(DragonItems.getLegsLastUse(legs));
        if (remain > 0L) {
            DragonItems.refreshLeggingsLore(legs);
            player.getInventory().setLeggings(legs);
            return;
        }

        double horizontalPower = plugin.getConfig().getDouble("items.leggings.leap-horizontal-power", 0.9);
        double verticalPower = plugin.getConfig().getDouble("items.leggings.leap-vertical-power", 1.45);
        // The default grants 9 seconds of fall protection.
        long noFallProtectionMillis = plugin.getConfig().getLong("items.leggings.leap-no-fall-protection-millis", 9_000L);

        // The look direction includes pitch, so only the horizontal part shrinks when looking up
        // or down; Y is then replaced. Looking level with the defaults gives a horizontal speed of
        // 0.9 and Y of 1.45.
        Vector boost = player.getLocation().getDirection().normalize()
            .multiply(horizontalPower)
            .setY(verticalPower);
        player.setVelocity(boost);
        // Resets fall distance, so the fall is counted from the leap rather than from earlier
        // height.
        player.setFallDistance(0.0F);
        noFallUntil.put(player.getUniqueId(), System.currentTimeMillis() + noFallProtectionMillis);
        DragonItems.setLegsLastUse(legs, System.currentTimeMillis());
        player.getInventory().setLeggings(legs);
            messages.sendMessage(player, "leggings.activated");
    }

    private AbilityTrigger leapTrigger() {
        return AbilityTrigger.resolve(
            "items.leggings.leap-trigger",
            AbilityTrigger.SNEAK_JUMP,
            AbilityTrigger.SNEAK_LEFT_CLICK,
            AbilityTrigger.DOUBLE_SNEAK
        );
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onFallDamage(EntityDamageEvent event) {
        if (!(event.getEntity() instanceof org.bukkit.entity.Player player)) {
            return;
        }
        if (event.getCause() != EntityDamageEvent.DamageCause.FALL) {
            return;
        }

        // Players with no recorded leap take fall damage normally.
        Long safeUntil = noFallUntil.get(player.getUniqueId());
        if (safeUntil == null) {
            return;
        }
        long now = System.currentTimeMillis();
        // The deadline is inclusive.
        if (now <= safeUntil) {
            event.setCancelled(true);
            player.setFallDistance(0.0F);
        }
        // The entry is dropped on landing or once expired, so one leap covers one grounded fall. A
        // leap at t=0 with a fall at t=4000 on the ground is cancelled and cleared; a fall at
        // t=10000 is not cancelled and is cleared.
        if (player.isOnGround() || now > safeUntil) {
            noFallUntil.remove(player.getUniqueId());
        }
    }
}
