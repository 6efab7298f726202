// Stand-in of the Paper 1.21 API (not the real one): only what DragonBuff calls.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.inventory.ItemStack;

public class MemorySection implements ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();
    private final Configuration root;
    private final ConfigurationSection parent;
    private final String path;
    private final String fullPath;

    protected MemorySection() {
        // A subclass that is not a Configuration fails here with ClassCastException, where Bukkit
        // throws IllegalStateException.
        this.root = (Configuration) this;
        this.parent = null;
        this.path = "";
        this.fullPath = "";
    }

    protected MemorySection(ConfigurationSection parent, String path) {
        this.parent = parent;
        this.path = path;
        this.root = parent.getRoot();
        this.fullPath = parent.getCurrentPath().isEmpty() ? path : parent.getCurrentPath() + "." + path;
    }

    @Override
    public Set<String> getKeys(boolean deep) {
        Set<String> result = new LinkedHashSet<>();
        ConfigurationSection defaults = getDefaultSection();
        if (defaults != null && root.options().copyDefaults()) {
            result.addAll(defaults.getKeys(deep));
        }
        collect(this, "", deep, result, null);
        return result;
    }

    @Override
    public Map<String, Object> getValues(boolean deep) {
        Map<String, Object> result = new LinkedHashMap<>();
        ConfigurationSection defaults = getDefaultSection();
        if (defaults != null && root.options().copyDefaults()) {
            result.putAll(defaults.getValues(deep));
        }
        collect(this, "", deep, null, result);
        return result;
    }

    private static void collect(MemorySection section, String prefix, boolean deep, Set<String> keys, Map<String, Object> values) {
        for (Map.Entry<String, Object> entry : section.map.entrySet()) {
            String key = prefix + entry.getKey();
            if (keys != null) {
                keys.add(key);
            }
            if (values != null) {
                values.put(key, entry.getValue());
            }
            if (deep && entry.getValue() instanceof MemorySection child) {
                collect(child, key + ".", true, keys, values);
            }
        }
    }

    @Override public boolean contains(String path) { return contains(path, false); }
    @Override public boolean contains(String path, boolean ignoreDefault) { return (ignoreDefault ? get(path, null) : get(path)) != null; }
    /**
     * Defaults are ignored here even when copyDefaults is on, while Bukkit then falls back to
     * contains, so a path set only in the defaults counts as set there but not here.
     */
    @Override public boolean isSet(String path) { return get(path, null) != null; }
    @Override public String getCurrentPath() { return fullPath; }
    @Override public String getName() { return path; }
    @Override public Configuration getRoot() { return root; }
    @Override public ConfigurationSection getParent() { return parent; }

    @Override
    public Object get(String path) {
        return get(path, getDefault(path));
    }

    @Override
    public Object get(String path, Object def) {
        if (path.isEmpty()) {
            return this;
        }
        int dot = path.indexOf('.');
        if (dot < 0) {
            Object result = map.get(path);
            return result == null ? def : result;
        }
        return map.get(path.substring(0, dot)) instanceof ConfigurationSection section ? section.get(path.substring(dot + 1), def) : def;
    }

    @Override
    public void set(String path, Object value) {
        // An empty path is stored under an empty key here, where Bukkit rejects it with
        // IllegalArgumentException.
        int dot = path.indexOf('.');
        if (dot >= 0) {
            String key = path.substring(0, dot);
            ConfigurationSection section = map.get(key) instanceof ConfigurationSection existing ? existing : null;
            if (section == null) {
                if (value == null) {
                    return;
                }
                section = createSection(key);
            }
            section.set(path.substring(dot + 1), value);
            return;
        }
        if (value == null) {
            map.remove(path);
        } else {
            map.put(path, value);
        }
    }

    @Override
    public ConfigurationSection createSection(String path) {
        // An empty path makes a child section under an empty key here, where Bukkit rejects an
        // empty path.
        int dot = path.indexOf('.');
        if (dot >= 0) {
            String key = path.substring(0, dot);
            ConfigurationSection section = map.get(key) instanceof ConfigurationSection existing ? existing : createSection(key);
            return section.createSection(path.substring(dot + 1));
        }
        MemorySection section = new MemorySection(this, path);
        map.put(path, section);
        return section;
    }

    @Override
    public String getString(String path) {
        Object def = getDefault(path);
        return getString(path, def != null ? def.toString() : null);
    }

    @Override
    public String getString(String path, String def) {
        Object value = get(path, def);
        return value != null && !(value instanceof ConfigurationSection) ? value.toString() : def;
    }

    @Override public boolean isString(String path) { return get(path) instanceof String; }

    @Override
    public int getInt(String path) {
        return getInt(path, getDefault(path) instanceof Number n ? n.intValue() : 0);
    }

    @Override
    public int getInt(String path, int def) {
        return get(path, def) instanceof Number n ? n.intValue() : def;
    }

    @Override
    public boolean getBoolean(String path) {
        return getBoolean(path, getDefault(path) instanceof Boolean b && b);
    }

    @Override
    public boolean getBoolean(String path, boolean def) {
        return get(path, def) instanceof Boolean b ? b : def;
    }

    @Override
    public double getDouble(String path) {
        return getDouble(path, getDefault(path) instanceof Number n ? n.doubleValue() : 0);
    }

    @Override
    public double getDouble(String path, double def) {
        return get(path, def) instanceof Number n ? n.doubleValue() : def;
    }

    @Override
    public long getLong(String path) {
        return getLong(path, getDefault(path) instanceof Number n ? n.longValue() : 0);
    }

    @Override
    public long getLong(String path, long def) {
        return get(path, def) instanceof Number n ? n.longValue() : def;
    }

    @Override
    public List<?> getList(String path) {
        return getList(path, getDefault(path) instanceof List<?> list ? list : null);
    }

    @Override
    public List<?> getList(String path, List<?> def) {
        return get(path, def) instanceof List<?> list ? list : def;
    }

    @Override
    public List<String> getStringList(String path) {
        List<?> list = getList(path);
        List<String> result = new ArrayList<>();
        if (list != null) {
            for (Object object : list) {
                if (object instanceof String || object instanceof Number || object instanceof Boolean || object instanceof Character) {
                    result.add(String.valueOf(object));
                }
            }
        }
        return result;
    }

    @Override
    public List<Map<?, ?>> getMapList(String path) {
        List<?> list = getList(path);
        List<Map<?, ?>> result = new ArrayList<>();
        if (list != null) {
            for (Object object : list) {
                if (object instanceof Map<?, ?> values) {
                    result.add(values);
                }
            }
        }
        return result;
    }

    @Override
    public ItemStack getItemStack(String path) {
        return getItemStack(path, getDefault(path) instanceof ItemStack item ? item : null);
    }

    @Override
    public ItemStack getItemStack(String path, ItemStack def) {
        return get(path, def) instanceof ItemStack item ? item : def;
    }

    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        Object value = get(path, null);
        if (value != null) {
            return value instanceof ConfigurationSection section ? section : null;
        }
        return getDefault(path) instanceof ConfigurationSection ? createSection(path) : null;
    }

    @Override public boolean isConfigurationSection(String path) { return get(path) instanceof ConfigurationSection; }

    protected Object getDefault(String path) {
        Configuration defaults = root.getDefaults();
        return defaults == null ? null : defaults.get(fullPath.isEmpty() ? path : fullPath + "." + path);
    }

    private ConfigurationSection getDefaultSection() {
        Configuration defaults = root.getDefaults();
        if (defaults != null && defaults.isConfigurationSection(fullPath)) {
            return defaults.getConfigurationSection(fullPath);
        }
        return null;
    }

    @Override
    public String toString() {
        // Bukkit also names the root's class in this text, while here only the path is shown.
        return getClass().getSimpleName() + "[path='" + fullPath + "']";
    }
}
