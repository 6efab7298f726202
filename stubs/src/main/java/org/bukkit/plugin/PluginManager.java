// Stand-in of the Paper 1.21 API (not the real one): only what DragonBuff calls.
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;

public interface PluginManager {
    void registerEvents(Listener listener, Plugin plugin);
    void callEvent(Event event);
    Plugin getPlugin(String name);
    Plugin[] getPlugins();
    void disablePlugin(Plugin plugin);
}
