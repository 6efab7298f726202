/*
 * When an entity carrying the dragon_wither metadata dies, any void ingots already in its drops
 * are removed and replaced by one stack sized from config.
 */
package me.yourname.dragonbuff.listeners;

import me.yourname.dragonbuff.DragonBuffPlugin;
import me.yourname.dragonbuff.items.DragonItems;

import org.bukkit.entity.Wither;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.inventory.ItemStack;

// ═══════════════════════════════════════════════
//  WitherDeathListener
// ═══════════════════════════════════════════════
public class WitherDeathListener implements Listener {

    @EventHandler
    public void onWitherDeath(EntityDeathEvent event) {
        if (!(event.getEntity() instanceof Wither wither)) return;
        // Other withers keep their normal drops.
        if (!wither.hasMetadata("dragon_wither")) return;

        // Existing void ingots are stripped so the drop count is exactly the configured amount.
        event.getDrops().removeIf(item -> DragonItems.isVoidIngot(item));

        // A configured amount of 0 or below still drops one ingot.
        int amount = Math.max(
                1,
                DragonBuffPlugin.getInstance().getConfig().getInt("wither.loot.void-ingot-amount", 1)
        );
        ItemStack voidIngot = DragonItems.createVoidIngot();
        voidIngot.setAmount(amount);
        event.getDrops().add(voidIngot);
    }
}
