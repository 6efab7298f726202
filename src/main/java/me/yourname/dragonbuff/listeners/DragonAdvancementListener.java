/*
 * Awards crafting advancements when a player crafts a dragon sword or dragon totem, identifying
 * the item with the DragonItems checks and passing a fixed key to the plugin's advancement
 * manager.
 */
package me.yourname.dragonbuff.listeners;

import me.yourname.dragonbuff.DragonBuffPlugin;
import me.yourname.dragonbuff.items.DragonItems;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.inventory.ItemStack;

public class DragonAdvancementListener implements Listener {

    private final DragonBuffPlugin plugin;

    public DragonAdvancementListener(DragonBuffPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler(ignoreCancelled = true)
    public void onCraft(CraftItemEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;

        ItemStack result = event.getCurrentItem();
        // When the clicked slot is empty or air, the recipe's own result is used instead; if both
        // are missing the craft is ignored.
        if (result == null || result.getType().isAir()) {
            result = event.getRecipe() == null ? null : event.getRecipe().getResult();
        }
        if (result == null || result.getType().isAir()) return;

        // The sword is checked first and returns, so an item passing both checks earns only the
        // sword advancement.
        if (DragonItems.isDragonSword(result)) {
            plugin.getAdvancementManager().award(player, "dragon_sword_crafted");
            return;
        }

        if (DragonItems.isDragonTotem(result)) {
            plugin.getAdvancementManager().award(player, "dragon_totem_crafted");
        }
    }
}
