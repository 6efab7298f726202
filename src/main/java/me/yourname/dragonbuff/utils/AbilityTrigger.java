/*
 * Lists the ways a player can fire an item ability and matches each kind of Bukkit or Paper event
 * against one chosen trigger. Listeners call the matchesX method for the event they got on the
 * configured trigger, and each method returns false unless that trigger is the kind it handles.
 * resolve reads the trigger from config and limits it to an allowed set. The double-sneak check
 * keeps its timing state in a map the caller owns.
 */
package me.yourname.dragonbuff.utils;

import com.destroystokyo.paper.event.player.PlayerJumpEvent;

import java.util.EnumSet;
import java.util.Map;
import java.util.UUID;

import me.yourname.dragonbuff.DragonBuffPlugin;

import org.bukkit.Material;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.EquipmentSlot;

/**
 * Enumeration of possible ways to activate an item ability.
 *
 * Each value contains the text used in lore (method label()).
 */
public enum AbilityTrigger {

    SNEAK_RIGHT_CLICK("Shift + RMB"),
    SNEAK_LEFT_CLICK("Shift + LMB"),
    SNEAK_SWAP("Shift + F"),
    SNEAK_DROP("Shift + Q"),
    DOUBLE_SNEAK("Double Shift"),
    SNEAK_JUMP("Shift + Space"),
    SNEAK_THROW("Sneak throw"),
    THROW("Throw"),
    SNEAK_EMPTY_RIGHT_CLICK("Shift + RMB with empty hand");

    private final String label;

    AbilityTrigger(String label) {
        this.label = label;
    }

    /** Human-readable text for lore. */
    public String label() {
        return label;
    }

    public boolean matchesInteract(PlayerInteractEvent event) {
        // A null hand (physical actions) or the off hand fails this check, so one click never
        // matches twice.
        if (event.getHand() != EquipmentSlot.HAND) return false;
        // A click at the air arrives cancelled, so only a click whose item use is denied fails.
        if (event.useItemInHand() == Event.Result.DENY) return false;
        if (!event.getPlayer().isSneaking()) return false;

        Action action = event.getAction();
        return switch (this) {
            case SNEAK_RIGHT_CLICK -> action == Action.RIGHT_CLICK_AIR || action == Action.RIGHT_CLICK_BLOCK;
            case SNEAK_LEFT_CLICK -> action == Action.LEFT_CLICK_AIR || action == Action.LEFT_CLICK_BLOCK;
            // An empty-hand click also satisfies SNEAK_RIGHT_CLICK, which has no condition on the
            // held item.
            case SNEAK_EMPTY_RIGHT_CLICK -> (action == Action.RIGHT_CLICK_AIR || action == Action.RIGHT_CLICK_BLOCK)
                    && event.getPlayer().getInventory().getItemInMainHand().getType() == Material.AIR;
            default -> false;
        };
    }

    public boolean matchesSwap(PlayerSwapHandItemsEvent event) {
        return this == SNEAK_SWAP && event.getPlayer().isSneaking();
    }

    public boolean matchesDrop(PlayerDropItemEvent event) {
        return this == SNEAK_DROP && event.getPlayer().isSneaking();
    }

    public boolean matchesJump(PlayerJumpEvent event) {
        return this == SNEAK_JUMP && event.getPlayer().isSneaking();
    }

    public boolean matchesThrow(boolean sneaking) {
        // THROW matches whether or not the player sneaks; SNEAK_THROW matches only while sneaking.
        return this == THROW || (this == SNEAK_THROW && sneaking);
    }

    /** Double-tap shift: two sneak presses within windowMs. */
    public boolean matchesDoubleSneak(PlayerToggleSneakEvent event, Map<UUID, Long> lastTap, long windowMs) {
        if (this != DOUBLE_SNEAK) return false;
        // Only the press counts; the release event, with isSneaking false, is ignored.
        if (!event.isSneaking()) return false;

        long now = System.currentTimeMillis();
        UUID playerId = event.getPlayer().getUniqueId();
        // With no earlier tap the default of 0 makes the gap far larger than any normal window, so
        // the first tap never matches.
        long last = lastTap.getOrDefault(playerId, 0L);
        // The new time is stored before the window check, so a tap that comes too late starts a
        // new window.
        lastTap.put(playerId, now);

        if (now - last > windowMs) {
            return false;
        }
        // Clearing the entry after a match means a third quick tap starts a new pair instead of
        // firing again. With a window of 300 and taps at 1000 and 1200, the gap of 200 matches.
        lastTap.remove(playerId);
        return true;
    }

    /**
     * Resolves the ability trigger from config at given path, checking that the value
     * is among the supported ones.
     *
     * @return resolved trigger, or fallback if it can't be parsed or isn't in supported set.
     */
    public static AbilityTrigger resolve(String path, AbilityTrigger fallback, AbilityTrigger... supported) {
        AbilityTrigger parsed = fromConfig(
                DragonBuffPlugin.getInstance().getConfig().getString(path, fallback.name()),
                fallback);
        // The fallback is always allowed, and a null array or null entries in supported are
        // skipped.
        EnumSet<AbilityTrigger> allowed = EnumSet.of(fallback);
        if (supported != null) {
            for (AbilityTrigger t : supported) {
                if (t != null) allowed.add(t);
            }
        }
        return allowed.contains(parsed) ? parsed : fallback;
    }

    /** Convenience: resolve and return label directly for lore. */
    public static String display(String path, AbilityTrigger fallback, AbilityTrigger... supported) {
        return resolve(path, fallback, supported).label();
    }

    private static AbilityTrigger fromConfig(String raw, AbilityTrigger fallback) {
        if (raw == null || raw.isBlank()) return fallback;
        try {
            // Parsing trims the value and ignores case, so " sneak_jump" gives SNEAK_JUMP; unknown
            // names return the fallback.
            return AbilityTrigger.valueOf(raw.trim().toUpperCase());
        } catch (IllegalArgumentException ex) {
            return fallback;
        }
    }
}
