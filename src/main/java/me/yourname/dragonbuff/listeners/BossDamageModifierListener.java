/*
 * Lowers damage dealt to bosses by dragon weapons, using config multipliers that default to 0.70.
 * The ender dragon takes less damage from dragon spear and trident hits. A wither takes less
 * damage from mace, spear and trident hits, but only when it carries the 'dragon_wither' metadata.
 */
package me.yourname.dragonbuff.listeners;

import me.yourname.dragonbuff.DragonBuffPlugin;
import me.yourname.dragonbuff.items.DragonItems;

import org.bukkit.entity.EnderDragon;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Trident;
import org.bukkit.entity.Wither;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.inventory.ItemStack;

public class BossDamageModifierListener implements Listener {

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onBossDamaged(EntityDamageByEntityEvent event) {
        Entity target = event.getEntity();
        if (target instanceof EnderDragon) {
            if (isDragonTridentDamage(event) || isDragonSpearDamage(event)) {
                double reduction = DragonBuffPlugin.getInstance().getConfig().getDouble("boss-damage-modifiers.dragon.spear-and-trident-multiplier", 0.70);
                // The configured value is applied as read, with no clamping. Example: 20 damage
                // with 0.70 becomes 14.
                event.setDamage(event.getDamage() * reduction);
            }
            return;
        }

        if (target instanceof Wither wither && (wither.hasMetadata("dragon_wither") && (isDragonMaceDamage(event) || isDragonTridentDamage(event) || isDragonSpearDamage(event)))) {
            double reduction = DragonBuffPlugin.getInstance().getConfig().getDouble("boss-damage-modifiers.wither.mace-spear-trident-multiplier", 0.70);
            event.setDamage(event.getDamage() * reduction);
        }
    }

    private boolean isDragonMaceDamage(EntityDamageByEntityEvent event) {
        return hasCustomWeapon(event.getDamager(), WeaponType.MACE);
    }

    private boolean isDragonTridentDamage(EntityDamageByEntityEvent event) {
        // A thrown trident carries its own item stack, which is checked instead of any held item.
        if (event.getDamager() instanceof Trident thrownTrident) {
            return DragonItems.isDragonTrident(thrownTrident.getItemStack());
        }
        return hasCustomWeapon(event.getDamager(), WeaponType.TRIDENT);
    }

    private boolean isDragonSpearDamage(EntityDamageByEntityEvent event) {
        return hasCustomWeapon(event.getDamager(), WeaponType.SPEAR);
    }

    /**
     * Reads the main-hand item of a player or an equipped living entity. For any other damager,
     * such as a non-trident projectile, item stays null and is passed as is to the DragonItems
     * check.
     */
    private boolean hasCustomWeapon(Entity damager, WeaponType type) {
        ItemStack item = null;
        if (damager instanceof Player player) {
            item = player.getInventory().getItemInMainHand();
        } else if (damager instanceof LivingEntity livingEntity && livingEntity.getEquipment() != null) {
            item = livingEntity.getEquipment().getItemInMainHand();
        }
        return switch (type) {
            case MACE -> DragonItems.isDragonMace(item);
            case SPEAR -> DragonItems.isDragonSpear(item);
            case TRIDENT -> DragonItems.isDragonTrident(item);
        };
    }

    private enum WeaponType {
        MACE,
        SPEAR,
        TRIDENT
    }
}
