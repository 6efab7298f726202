/*
 * Keeps the End crystal locations captured by the plug-in in crystals.yml, as a list of world name
 * and coordinates in the order they were saved. Phase 3 respawns crystals at these locations.
 */
package me.yourname.dragonbuff.utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.yourname.dragonbuff.DragonBuffPlugin;

import org.bukkit.Location;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Saves and loads the End crystal locations in crystals.yml in the data folder.
 */
public class CrystalConfigManager {

    private final DragonBuffPlugin plugin;
    private final File file;

    public CrystalConfigManager(DragonBuffPlugin plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "crystals.yml");
    }

    public boolean fileExists() {
        return file.exists();
    }

    public List<Location> loadLocations() {
        List<Location> locations = new ArrayList<>();
        // A missing file means no locations, so the caller can capture them anew.
        if (!fileExists()) {
            return locations;
        }
        FileConfiguration config = YamlConfiguration.loadConfiguration(file);
        for (Map<?, ?> entry : config.getMapList("crystals")) {
            locations.add(new Location(plugin.getServer().getWorld(String.valueOf(entry.get("world"))),
                    toDouble(entry.get("x")), toDouble(entry.get("y")), toDouble(entry.get("z"))));
        }
        return locations;
    }

    public void saveLocations(List<Location> locations) {
        List<Map<String, Object>> entries = new ArrayList<>();
        for (Location location : locations) {
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("world", location.getWorld() == null ? null : location.getWorld().getName());
            entry.put("x", location.getX());
            entry.put("y", location.getY());
            entry.put("z", location.getZ());
            entries.add(entry);
        }
        FileConfiguration config = new YamlConfiguration();
        config.set("crystals", entries);
        plugin.getDataFolder().mkdirs();
        try {
            config.save(file);
        } catch (IOException exception) {
            plugin.getLogger().warning("Could not save crystals.yml: " + exception.getMessage());
        }
    }

    private double toDouble(Object value) {
        return value instanceof Number number ? number.doubleValue() : Double.parseDouble(String.valueOf(value));
    }
}
