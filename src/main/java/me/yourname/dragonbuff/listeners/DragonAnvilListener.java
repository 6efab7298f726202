/*
 * Keeps dragon swords out of anvils: whenever either input slot holds one, or the anvil would
 * produce one from other inputs, the output is removed and the repair cost set to 999.
 */
package me.yourname.dragonbuff.listeners;

import me.yourname.dragonbuff.items.DragonItems;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.PrepareAnvilEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.view.AnvilView;

public class DragonAnvilListener implements Listener {

    @EventHandler
    public void onAnvil(PrepareAnvilEvent event) {
        AnvilView view = event.getView();
        ItemStack first = view.getItem(0);
        ItemStack second = view.getItem(1);

        if (DragonItems.isDragonSword(first) || DragonItems.isDragonSword(second)) {
            event.setResult(null);
            view.setRepairCost(999);
            return;
        }

        // Both inputs passed the check above, so this catches a dragon sword produced by the
        // prepared result itself.
        ItemStack result = event.getResult();
        if (DragonItems.isDragonSword(result)) {
            event.setResult(null);
            view.setRepairCost(999);
        }
    }
}
