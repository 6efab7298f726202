/*
 * Handles the /dragonbuff command and its tab completion. The first argument picks a reload, give
 * or gui branch, and each branch checks its own permission before it acts. Every reply goes
 * through send. That method uses the plugin's message manager when one exists; otherwise it fills
 * the built-in English fallback text with placeholder pairs and translates '&' color codes. Item
 * names for give are resolved through DragonItemCatalog, so any alias accepted there also works
 * here.
 */
package me.yourname.dragonbuff.command;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import me.yourname.dragonbuff.DragonBuffPlugin;
import me.yourname.dragonbuff.items.DragonItemCatalog;
import me.yourname.dragonbuff.items.DragonItems;
import me.yourname.dragonbuff.utils.MessageManager;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class DragonBuffCommand implements CommandExecutor, TabCompleter {

    private final DragonBuffPlugin plugin;

    public DragonBuffCommand(DragonBuffPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Returning true after sending usage keeps Bukkit from also printing the command's usage
        // line from the plugin description.
        if (args.length == 0) {
            send(sender, "command.usage-main", "&eUsage: /dragonbuff <reload|give|gui>");
            return true;
        }

        // Matching is case-insensitive under Locale.ROOT, so "GIVE" and "Give" both reach
        // handleGive, and every branch returns true.
        switch (args[0].toLowerCase(Locale.ROOT)) {
            case "reload" -> {
                return handleReload(sender);
            }
            case "give" -> {
                return handleGive(sender, args);
            }
            case "gui" -> {
                return handleGui(sender);
            }
            default -> {
                send(sender, "command.unknown-subcommand", "&cUnknown subcommand. Available: reload, give, gui");
                return true;
            }
        }
    }

    private boolean handleReload(CommandSender sender) {
        if (!sender.hasPermission("dragonbuff.reload")) {
            send(sender, "command.no-permission", "&cYou do not have permission for this command.");
            return true;
        }

        try {
            plugin.reloadPluginConfig();
            // The message manager may be null; then only config is reloaded, and replies come from
            // the fallback text.
            if (messages() != null) {
                messages().reloadMessages();
            }
            // Runs after both reloads, so it works from the freshly loaded configuration.
            plugin.applyRuntimeConfigChanges();
            send(sender, "command.reload.success", "&aConfig and messages have been reloaded.");
        } catch (Exception exception) {
            send(sender, "command.reload.failed", "&cReload failed.");
            plugin.getLogger().severe("Reload failed: " + exception.getMessage());
            exception.printStackTrace();
        }
        return true;
    }

    private boolean handleGive(CommandSender sender, String[] args) {
        if (!sender.hasPermission("dragonbuff.give")) {
            send(sender, "command.no-permission", "&cYou do not have permission for this command.");
            return true;
        }

        if (args.length < 3) {
            send(sender, "command.give.usage", "&eUsage: /dragonbuff give <player> <item> [amount]");
            return true;
        }

        // Bukkit resolves only online players here, so an offline name gives null.
        Player target = plugin.getServer().getPlayer(args[1]);
        if (target == null) {
            send(sender, "command.player-not-found", "&cPlayer not found.");
            return true;
        }

        int amount = 1;
        if (args.length >= 4) {
            try {
                // Values below 1 are raised to 1, so "0" or "-5" give one item. Text such as
                // "abc", or a number outside int range, throws and is rejected as invalid.
                amount = Math.max(1, Integer.parseInt(args[3]));
            } catch (NumberFormatException exception) {
                send(sender, "command.invalid-amount", "&cInvalid amount.");
                return true;
            }
        }

        // Case, space and dash variants and aliases resolve to a canonical id, e.g. "Void-Ingot"
        // becomes "void_ingot". An unknown name gives null, and createItem is then skipped.
        String itemId = DragonItemCatalog.normalizeId(args[2]);
        ItemStack item = itemId == null ? null : DragonItemCatalog.createItem(itemId);
        if (item == null) {
            send(sender, "command.give.unknown-item", "&cUnknown item.");
            return true;
        }

        item.setAmount(amount);
        DragonItems.giveOrDrop(target, item);
        send(sender, "command.give.success", "&aGave %amount% x %item% to %player%",
                "%amount%", String.valueOf(amount),
                "%item%", DragonItems.getItemDisplayName(item),
                "%player%", target.getName());
        return true;
    }

    private boolean handleGui(CommandSender sender) {
        if (!sender.hasPermission("dragonbuff.gui")) {
            send(sender, "command.no-permission", "&cYou do not have permission for this command.");
            return true;
        }

        if (!(sender instanceof Player player)) {
            send(sender, "command.players-only", "&cThis subcommand can only be used by a player.");
            return true;
        }

        // The controller can be null; the message is sent directly rather than through a message
        // path.
        if (plugin.getGuiController() == null) {
            sender.sendMessage(color("&cGUI is unavailable because the plugin did not finish initializing."));
            return true;
        }

        plugin.getGuiController().openMainMenu(player);
        send(player, "command.gui.opened", "&aDragonBuff GUI opened.");
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length == 1) {
            // Suggestions are returned unfiltered, whatever partial text has been typed.
            return Arrays.asList("reload", "give", "gui");
        }

        if (args.length == 2 && args[0].equalsIgnoreCase("give")) {
            return plugin.getServer().getOnlinePlayers().stream()
                    .map(Player::getName)
                    .collect(Collectors.toList());
        }

        if (args.length == 3 && args[0].equalsIgnoreCase("give")) {
            return DragonItemCatalog.tabIds();
        }

        return Collections.emptyList();
    }

    private MessageManager messages() {
        return plugin.getMessageManager();
    }

    /**
     * When a manager exists, the path and replacements are delegated to it and the fallback text
     * is unused.
     */
    private void send(CommandSender sender, String path, String fallback, String... replacements) {
        if (messages() != null) {
            messages().sendMessage(sender, path, replacements);
            return;
        }

        // Replacements come in placeholder/value pairs; a trailing unpaired entry is ignored.
        String message = fallback;
        // With replacements {"%amount%", "3", "%item%"}, the loop visits indexes 0 and 2, replaces
        // "%amount%" with "3", and skips index 2 because it has no partner.
        for (int index = 0; index < replacements.length; index += 2) {
            if (index + 1 < replacements.length) {
                message = message.replace(replacements[index], replacements[index + 1]);
            }
        }
        sender.sendMessage(color(message));
    }

    private String color(String input) {
        return ChatColor.translateAlternateColorCodes('&', input);
    }
}
