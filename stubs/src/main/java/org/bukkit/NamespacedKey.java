// Stand-in of the Paper 1.21 API (not the real one): only what DragonBuff calls.
package org.bukkit;

import java.util.Locale;
import org.bukkit.plugin.Plugin;

public final class NamespacedKey {
    public static final String MINECRAFT = "minecraft";
    private final String namespace;
    private final String key;

    /**
     * No character or length check is made, while Bukkit's constructor throws
     * IllegalArgumentException for an invalid namespace or key.
     */
    public NamespacedKey(String namespace, String key) {
        this.namespace = namespace;
        this.key = key;
    }

    public NamespacedKey(Plugin plugin, String key) {
        this(plugin.getName().toLowerCase(Locale.ROOT), key.toLowerCase(Locale.ROOT));
    }

    public static NamespacedKey minecraft(String key) { return new NamespacedKey(MINECRAFT, key); }

    public static NamespacedKey fromString(String string) {
        // Bukkit throws for null or empty input, while this stub returns null.
        if (string == null || string.isEmpty()) {
            return null;
        }
        String[] parts = string.split(":", 2);
        return parts.length == 1 ? minecraft(parts[0]) : new NamespacedKey(parts[0].isEmpty() ? MINECRAFT : parts[0], parts[1]);
    }

    public String getNamespace() { return namespace; }
    public String getKey() { return key; }

    @Override
    public boolean equals(Object obj) { return obj instanceof NamespacedKey o && o.namespace.equals(namespace) && o.key.equals(key); }

    @Override
    public int hashCode() { return namespace.hashCode() * 31 + key.hashCode(); }

    @Override
    public String toString() { return namespace + ":" + key; }
}
