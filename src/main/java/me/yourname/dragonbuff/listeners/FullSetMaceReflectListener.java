/*
 * Throws back a player who hits a wearer of an active dragon helmet with an ordinary mace. Only
 * player-versus-player hits with a non-dragon mace in the attacker's main hand count, and only
 * when reflect is enabled in config. The original hit is not cancelled; the attacker is
 * additionally knocked away from the victim.
 */
package me.yourname.dragonbuff.listeners;

import me.yourname.dragonbuff.DragonBuffPlugin;
import me.yourname.dragonbuff.items.DragonItems;

import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

public class FullSetMaceReflectListener implements Listener {

    @EventHandler(ignoreCancelled = true)
    public void onMaceHit(EntityDamageByEntityEvent event) {
        Entity entity = event.getEntity();
        Entity damager = event.getDamager();

        if (!(entity instanceof Player player)) {
            return;
        }
        if (!(damager instanceof Player attacker)) {
            return;
        }

        ItemStack weaponInHand = attacker.getInventory().getItemInMainHand();
        if (weaponInHand.getType() != Material.MACE) {
            return;
        }
        if (!DragonBuffPlugin.getInstance().getConfig().getBoolean("items.helmet.reflect-enabled", true)) {
            return;
        }
        // Dragon maces are exempt from the reflect.
        if (DragonItems.isDragonMace(weaponInHand)) {
            return;
        }

        ItemStack helmet = player.getInventory().getHelmet();
        if (!DragonItems.isDragonHelmet(helmet) || !DragonItems.isArmorActive(helmet)) {
            return;
        }

        double horizontalPower = DragonBuffPlugin.getInstance().getConfig()
            .getDouble("items.helmet.reflect-horizontal-power", 1.45);
        double verticalPower = DragonBuffPlugin.getInstance().getConfig()
            .getDouble("items.helmet.reflect-vertical-power", 0.85);
        // The push points from the victim toward the attacker, normalized and scaled to the
        // horizontal power; Y is then overwritten, so the lift is always the configured 0.85
        // default regardless of height difference.
        Vector knock = attacker.getLocation().toVector().subtract(player.getLocation().toVector())
            .normalize().multiply(horizontalPower);
        knock.setY(verticalPower);
        attacker.setVelocity(knock);
        // Registers a zero-damage hit from the victim on the attacker.
        attacker.damage(0.0, player);
    }
}
