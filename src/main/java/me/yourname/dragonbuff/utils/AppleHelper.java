/*
 * Gives named enchanted golden apples to a single player, or to every player in the End as set by
 * a config section. giveApplesToAllInEnd reads the section's switch and amount, picks a message by
 * the section's name and calls giveApples for each player in that world.
 */
package me.yourname.dragonbuff.utils;

import me.yourname.dragonbuff.DragonBuffPlugin;
import me.yourname.dragonbuff.items.DragonItems;

import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class AppleHelper {

    public static void giveApples(Player player, int amount, String message) {
        // An amount of zero or less, or a player in spectator mode, gets nothing and no message.
        if (amount <= 0) return;
        if (player.getGameMode() == GameMode.SPECTATOR) return;

        ItemStack apple = new ItemStack(Material.ENCHANTED_GOLDEN_APPLE, amount);
        ItemMeta meta = apple.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', "&6&lЗачарованное яблоко"));
            apple.setItemMeta(meta);
        }

        // Apples that do not fit are dropped at the player's feet.
        DragonItems.giveOrDrop(player, apple);
        if (message != null && !message.isEmpty()) {
            // The %amount% placeholder in the message is replaced with the count given.
            player.sendMessage(message.replace("%amount%", String.valueOf(amount)));
        }
    }

    public static void giveApplesToAllInEnd(ConfigurationSection section) {
        if (section == null) return;
        boolean enabled = section.getBoolean("enabled", false);
        if (!enabled) return;

        int amount = section.getInt("amount", 0);
        // A section named "spawn" uses the apples.spawn message; any other name uses
        // apples.phase3.
        String msgKey = section.getName().equals("spawn") ? "apples.spawn" : "apples.phase3";
        String message = DragonBuffPlugin.getInstance().getMessageManager().getMessage(msgKey);
        if (amount <= 0) return;

        // Only the world named "world_the_end" is searched; if it is not loaded, nobody gets
        // apples.
        World end = DragonBuffPlugin.getInstance().getServer().getWorld("world_the_end");
        if (end == null) return;

        for (Player player : end.getPlayers()) {
            giveApples(player, amount, message);
        }
    }
}
