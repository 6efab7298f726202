// Stand-in of the Paper 1.21 API (not the real one): only what DragonBuff calls.
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;

import org.bukkit.advancement.Advancement;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.Recipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    String getName();
    Logger getLogger();
    Collection<? extends Player> getOnlinePlayers();
    Player getPlayer(String name);
    Player getPlayerExact(String name);
    List<World> getWorlds();
    World getWorld(String name);
    PluginManager getPluginManager();
    BukkitScheduler getScheduler();
    int broadcastMessage(String message);
    int broadcast(Component message);
    CommandSender getConsoleSender();
    boolean dispatchCommand(CommandSender sender, String commandLine);
    boolean addRecipe(Recipe recipe);
    Recipe getRecipe(NamespacedKey recipeKey);
    boolean removeRecipe(NamespacedKey key);
    Advancement getAdvancement(NamespacedKey key);
    Inventory createInventory(InventoryHolder owner, int size, String title);
    UnsafeValues getUnsafe();
}
