/*
 * Gives a dragon totem its effects. Held in the off hand, it adds flat damage to the player's
 * direct attacks and takes flat damage off any damage the player receives. Kept anywhere in the
 * inventory, it cancels a fatal hit, sets health to 1, plays the totem effect and uses up one
 * charge, removing the item once the charges reach zero. The fatal check runs at LOWEST priority,
 * before the NORMAL defense reduction, so it judges the damage as it stands before that reduction.
 */
package me.yourname.dragonbuff.listeners;

import me.yourname.dragonbuff.DragonBuffPlugin;
import me.yourname.dragonbuff.items.DragonItems;
import me.yourname.dragonbuff.utils.MessageManager;
import me.yourname.dragonbuff.utils.ParticleHelper;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class DragonTotemListener implements Listener {

    private final DragonBuffPlugin plugin;
    private final MessageManager messages;

    public DragonTotemListener(DragonBuffPlugin plugin) {
        this.plugin = plugin;
        this.messages = plugin.getMessageManager();
    }

    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onAttack(EntityDamageByEntityEvent event) {
        // Only a player who is the direct damager counts. A projectile fired by a player is the
        // damager itself, so it gets no bonus.
        if (!(event.getDamager() instanceof Player player)) {
            return;
        }

        if (!hasOffhandTotem(player.getInventory())) {
            return;
        }

        double bonusDamage = plugin.getConfig().getDouble("items.totem.bonus-damage", 3.0);
        // The bonus is added to the base damage. With the default of 3, a hit of 5 becomes 8.
        event.setDamage(event.getDamage() + bonusDamage);
    }

    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onPlayerDamage(EntityDamageEvent event) {
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }

        if (!hasOffhandTotem(player.getInventory())) {
            return;
        }

        double reduction = plugin.getConfig().getDouble("items.totem.bonus-defense", 2.0);
        // The result is clamped at zero. With the default of 2, a hit of 1.5 becomes 0 instead of
        // a negative number.
        event.setDamage(Math.max(0, event.getDamage() - reduction));
    }

    // A dragon totem anywhere in the inventory saves the player from a fatal hit
    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onFatalDamage(EntityDamageEvent event) {
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }

        // The hit counts as fatal when health minus final damage is 0 or less. For example, health
        // 4 and final damage 4 leaves 0, so the totem triggers.
        if (player.getHealth() - event.getFinalDamage() > 0) {
            return;
        }

        PlayerInventory inv = player.getInventory();

        // Every slot index up to getSize is scanned, and the first matching slot in index order
        // supplies the charge.
        int totemIndex = findDragonTotem(inv);
        if (totemIndex < 0) {
            return;
        }

        ItemStack stack = inv.getItem(totemIndex);
        if (stack == null) {
            return;
        }

        // Cancelling the whole event means the fatal hit deals no damage at all.
        event.setCancelled(true);
        activateTotemEffect(player);
        handleTotemUse(player, inv, stack, totemIndex);
    }

    private int findDragonTotem(PlayerInventory inventory) {
        for (int i = 0; i < inventory.getSize(); i++) {
            if (DragonItems.isDragonTotem(inventory.getItem(i))) {
                return i;
            }
        }
        return -1;
    }

    private void activateTotemEffect(Player player) {
        player.setHealth(1.0);

        World world = player.getWorld();
        Location loc = player.getLocation();

        world.playSound(loc, Sound.ITEM_TOTEM_USE, 1.0f, 1.0f);

        ParticleHelper.spawn(
                world,
                Particle.TOTEM_OF_UNDYING,
                loc.clone().add(0, 1, 0),
                120,
                0.5,
                1,
                0.5,
                0.5
        );
    }

    private boolean hasOffhandTotem(PlayerInventory inventory) {
        return DragonItems.isDragonTotem(inventory.getItemInOffHand());
    }

    private void handleTotemUse(Player player, PlayerInventory inventory, ItemStack stack, int index) {

        // A totem with 1 charge drops to 0 and is removed from its slot. One with 3 charges drops
        // to 2, has the item updated, and is written back to the same slot.
        int uses = DragonItems.getTotemUses(stack);
        uses -= 1;

        if (uses <= 0) {
            inventory.setItem(index, null);
            messages.sendMessage(player, "totem.broken");
        } else {
            DragonItems.updateTotemUses(stack, uses);
            inventory.setItem(index, stack);

            messages.sendMessage(player, "totem.used",
                    new String[]{"%uses%", String.valueOf(uses)});
        }
    }
}
