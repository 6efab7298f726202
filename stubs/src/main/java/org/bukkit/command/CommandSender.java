// Stand-in of the Paper 1.21 API (not the real one): only what DragonBuff calls.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);
    String getName();
    boolean hasPermission(String name);
    boolean isOp();
    void setOp(boolean value);
}
