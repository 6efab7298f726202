/*
 * Grants wearers of activated dragon boots a void rescue and passive fire and liquid protection.
 * onVoidDamage cancels void damage once per cooldown, lifts the player above the column's terrain,
 * and stamps the use time on the boots. onMove runs on each movement: it extinguishes the player,
 * stops sinking in liquids and reapplies fire resistance. That reapplication is throttled per
 * player through nextPassiveRefresh, the only state the listener keeps; entries drop out whenever
 * the boots are missing or inactive.
 */
package me.yourname.dragonbuff.listeners;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import me.yourname.dragonbuff.DragonBuffPlugin;
import me.yourname.dragonbuff.items.DragonItems;
import me.yourname.dragonbuff.utils.MessageManager;
import me.yourname.dragonbuff.utils.ParticleHelper;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

public class VoidSaveListener implements Listener {

    private final DragonBuffPlugin plugin;
    private final MessageManager messages;
    /**
     * Per-player time in milliseconds before which fire resistance is not reapplied while the
     * player stays in the same block.
     */
    private final Map<UUID, Long> nextPassiveRefresh = new HashMap<>();

    public VoidSaveListener(DragonBuffPlugin plugin) {
        this.plugin   = plugin;
        this.messages = plugin.getMessageManager();
    }

    @EventHandler(
            priority = EventPriority.HIGHEST,
            ignoreCancelled = true
    )
    public void onVoidDamage(EntityDamageEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        if (event.getCause() != EntityDamageEvent.DamageCause.VOID) return;
        // Creative and spectator players are left to vanilla void handling.
        if (player.getGameMode() == GameMode.CREATIVE
                || player.getGameMode() == GameMode.SPECTATOR) return;

        ItemStack boots = player.getInventory().getBoots();
        if (!DragonItems.isDragonBoots(boots)) return;
        if (!DragonItems.isBootsActive(boots)) return;

        long last      = DragonItems.getBootsLastUse(boots);
        // The cooldown comes from the timestamp stored on the boots themselves, so it follows the
        // item rather than the wearer.
        long remaining = DragonItems.computeRemaining(last);

        // While cooling down the event stays uncancelled, so the void damage goes through; only
        // the lore countdown is refreshed and written back.
        if (remaining > 0) {
            // Tidak reset — update lore countdown
            DragonItems.refreshBootsLore(boots);
            player.getInventory().setBoots(boots);
            return;
        }

        event.setCancelled(true);

        World world = player.getWorld();
        Location safeBaseline = player.getLocation();
        // The rescue height is two blocks above the highest block in the player's column, but
        // never below 70. With the top block at 40 it becomes 70; at 100 it becomes 102.
        int rescueY = Math.max(
                70,
                world.getHighestBlockYAt(
                        safeBaseline.getBlockX(),
                        safeBaseline.getBlockZ()
                ) + 2
        );

        // Only the height changes; X, Z, yaw and pitch are kept so the player still faces the same
        // way.
        Location safe = new Location(
                world,
                safeBaseline.getX(),
                rescueY,
                safeBaseline.getZ(),
                safeBaseline.getYaw(),
                safeBaseline.getPitch()
        );

        player.teleport(safe);
        // An upward push of 0.9 and a reset fall distance keep the fall built up in the void from
        // counting on landing.
        player.setVelocity(new Vector(0, 0.9, 0));
        player.setFallDistance(0f);
        // Slow Falling for 200 ticks (10 seconds) at level I, ambient, with particles and icon.
        player.addPotionEffect(
                new PotionEffect(
                        PotionEffectType.SLOW_FALLING,
                        200,
                        0,
                        true,
                        true,
                        true
                )
        );

        player.playSound(safe, Sound.ITEM_CHORUS_FRUIT_TELEPORT, 1f, 0.8f);
        ParticleHelper.spawn(
                world,
                Particle.PORTAL,
                safe,
                80,
                1.0,
                1.0,
                1.0,
                0.2
        );

        // The cooldown starts only after a successful rescue.
        DragonItems.setBootsLastUse(boots, System.currentTimeMillis());
        player.getInventory().setBoots(boots);

        messages.sendMessage(player, "voidsave.saved");
    }

    @EventHandler(ignoreCancelled = true)
    public void onMove(PlayerMoveEvent event) {
        // getTo is checked before its coordinates are read below.
        if (event.getTo() == null) return;

        Player player = event.getPlayer();
        ItemStack boots = player.getInventory().getBoots();
        if (!DragonItems.isDragonBoots(boots)) {
            // A missing entry reads as 0, so the first move after the boots are worn and active
            // again refreshes fire resistance at once.
            nextPassiveRefresh.remove(player.getUniqueId());
            return;
        }

        if (!DragonItems.isBootsActive(boots)) {
            nextPassiveRefresh.remove(player.getUniqueId());
            return;
        }

        // Compares block coordinates only, so turning the head or moving within one block counts
        // as the same block.
        boolean sameBlock = event.getFrom().getBlockX() == event.getTo().getBlockX()
                && event.getFrom().getBlockY() == event.getTo().getBlockY()
                && event.getFrom().getBlockZ() == event.getTo().getBlockZ();

        Location loc = player.getLocation();
        Material feetMaterial = loc.getBlock().getType();
        // The block below the feet is checked too, so standing on a liquid surface counts as being
        // in liquid.
        Material floorMaterial = loc.clone().subtract(0, 1, 0).getBlock().getType();

        boolean inLiquid = isLiquid(feetMaterial) || isLiquid(floorMaterial);

        // Extinguish on block change or while in liquid
        if (!sameBlock || inLiquid) {
            player.setFireTicks(0);
        }

        // Water Walker
        if (inLiquid) {
            Vector vel = player.getVelocity();
            // Only downward speed is zeroed, so the player cannot sink but can still rise or jump
            // out.
            if (vel.getY() < 0) {
                vel.setY(0);
                player.setVelocity(vel);
            }
            player.setFallDistance(0f);
        }

        long now = System.currentTimeMillis();
        long nextAt = nextPassiveRefresh.getOrDefault(player.getUniqueId(), 0L);
        // A block change always refreshes; otherwise a refresh waits until nextAt, so a player
        // moving within one block gets fire resistance at most every 3 seconds.
        if (sameBlock && now < nextAt) return;

        // 220 ticks is 11 seconds, longer than the 3-second throttle; the effect is ambient with
        // no particles and no icon.
        player.addPotionEffect(
                new PotionEffect(
                        PotionEffectType.FIRE_RESISTANCE,
                        220,
                        0,
                        true,
                        false,
                        false
                )
        );
        nextPassiveRefresh.put(player.getUniqueId(), now + 3000L);
    }

    private boolean isLiquid(Material material) {
        // Water, lava and bubble columns all count as liquid for extinguishing and water walking.
        return material == Material.WATER
                || material == Material.LAVA
                || material == Material.BUBBLE_COLUMN;
    }
}
