// Stand-in of the Paper 1.21 API (not the real one): only what DragonBuff calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.inventory.ItemStack;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;
import org.yaml.snakeyaml.representer.Representer;

public class YamlConfiguration extends FileConfiguration {
    private static final String SERIALIZED_TYPE_KEY = "==";
    private static final String ITEM_STACK = "org.bukkit.inventory.ItemStack";

    private final Yaml yaml;

    public YamlConfiguration() {
        DumperOptions dumperOptions = new DumperOptions();
        dumperOptions.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        dumperOptions.setIndent(2);
        dumperOptions.setAllowUnicode(true);
        dumperOptions.setWidth(4096);
        // Stock SnakeYAML alias and code point limits apply here, while Bukkit raises both to
        // Integer.MAX_VALUE.
        LoaderOptions loaderOptions = new LoaderOptions();
        yaml = new Yaml(new SafeConstructor(loaderOptions), new Representer(dumperOptions), dumperOptions, loaderOptions);
    }

    @Override
    public String saveToString() {
        // No header or comments are written, unlike Bukkit, which can keep them.
        String dump = yaml.dump(toPlain(getValues(false)));
        return dump.equals("{}\n") ? "" : dump;
    }

    @Override
    public void loadFromString(String contents) throws InvalidConfigurationException {
        Object input;
        try {
            input = yaml.load(contents);
        } catch (YAMLException e) {
            throw new InvalidConfigurationException(e.getMessage(), e);
        }
        if (input != null && !(input instanceof Map)) {
            throw new InvalidConfigurationException("Top level is not a Map.", null);
        }
        map.clear();
        if (input != null) {
            convertMapsToSections((Map<?, ?>) input, this);
        }
    }

    private void convertMapsToSections(Map<?, ?> input, ConfigurationSection section) {
        for (Map.Entry<?, ?> entry : input.entrySet()) {
            String key = String.valueOf(entry.getKey());
            Object value = fromPlain(entry.getValue());
            if (value instanceof Map<?, ?> child) {
                convertMapsToSections(child, section.createSection(key));
            } else {
                section.set(key, value);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Object fromPlain(Object value) {
        // Only the ItemStack tag is turned back into an object, while Bukkit deserializes every
        // registered ConfigurationSerializable type.
        if (value instanceof Map<?, ?> values && ITEM_STACK.equals(values.get(SERIALIZED_TYPE_KEY))) {
            return ItemStack.deserialize((Map<String, Object>) values);
        }
        if (value instanceof List<?> list) {
            List<Object> result = new ArrayList<>();
            list.forEach(item -> result.add(fromPlain(item)));
            return result;
        }
        return value;
    }

    private static Object toPlain(Object value) {
        if (value instanceof ConfigurationSection section) {
            return toPlain(section.getValues(false));
        }
        if (value instanceof ConfigurationSerializable serializable) {
            Map<String, Object> result = new LinkedHashMap<>();
            // Every serializable value gets the ItemStack tag here, while Bukkit writes the alias
            // of its own class.
            result.put(SERIALIZED_TYPE_KEY, ITEM_STACK);
            result.putAll(serializable.serialize());
            return result;
        }
        if (value instanceof Map<?, ?> values) {
            Map<String, Object> result = new LinkedHashMap<>();
            values.forEach((key, child) -> result.put(String.valueOf(key), toPlain(child)));
            return result;
        }
        if (value instanceof List<?> list) {
            List<Object> result = new ArrayList<>();
            list.forEach(item -> result.add(toPlain(item)));
            return result;
        }
        return value;
    }

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(file);
        } catch (FileNotFoundException | java.nio.file.NoSuchFileException ignored) {
            // A missing file gives an empty configuration.
        } catch (IOException | InvalidConfigurationException ex) {
            Logger.getLogger("Minecraft").log(Level.SEVERE, "Cannot load " + file, ex);
        }
        return config;
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(reader);
        } catch (IOException | InvalidConfigurationException ex) {
            Logger.getLogger("Minecraft").log(Level.SEVERE, "Cannot load configuration from stream", ex);
        }
        return config;
    }
}
