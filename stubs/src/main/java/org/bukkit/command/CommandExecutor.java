// Stand-in of the Paper 1.21 API (not the real one): only what DragonBuff calls.
package org.bukkit.command;

public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
