// Stand-in of the Paper 1.21 API (not the real one): only what DragonBuff calls.
package org.bukkit.command;

import java.util.List;

public interface TabCompleter {
    List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args);
}
