// Stand-in of the Paper 1.21 API (not the real one): only what DragonBuff calls.
package org.bukkit;

import java.util.Collection;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.advancement.Advancement;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.Recipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    private static Server server;

    private Bukkit() {
    }

    public static Server getServer() { return server; }

    /** The stand-in lets a new server take the place of the last one, so that each test can start afresh. */
    public static void setServer(Server server) { Bukkit.server = server; }

    public static Collection<? extends Player> getOnlinePlayers() { return server.getOnlinePlayers(); }
    public static Player getPlayer(String name) { return server.getPlayer(name); }
    public static List<World> getWorlds() { return server.getWorlds(); }
    public static World getWorld(String name) { return server.getWorld(name); }
    public static PluginManager getPluginManager() { return server.getPluginManager(); }
    public static BukkitScheduler getScheduler() { return server.getScheduler(); }
    public static int broadcastMessage(String message) { return server.broadcastMessage(message); }
    public static int broadcast(Component message) { return server.broadcast(message); }
    public static boolean addRecipe(Recipe recipe) { return server.addRecipe(recipe); }
    public static Recipe getRecipe(NamespacedKey recipeKey) { return server.getRecipe(recipeKey); }
    public static boolean removeRecipe(NamespacedKey key) { return server.removeRecipe(key); }
    public static Advancement getAdvancement(NamespacedKey key) { return server.getAdvancement(key); }
    public static Inventory createInventory(InventoryHolder owner, int size, String title) { return server.createInventory(owner, size, title); }
    public static UnsafeValues getUnsafe() { return server.getUnsafe(); }
}
