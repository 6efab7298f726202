// Stand-in host (not the real Paper server): persistent data kept per item or entity, with its type.
package standin.server;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.NamespacedKey;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public final class DataContainer implements PersistentDataContainer {
    final Map<NamespacedKey, Object[]> values = new LinkedHashMap<>();

    @Override
    public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
        if (value == null) {
            throw new IllegalArgumentException("The provided value cannot be null");
        }
        // The value is stored as given, next to its type; Bukkit's container first turns it into
        // its primitive form with the type's toPrimitive and later rebuilds it with fromPrimitive,
        // while get here only casts the stored object back.
        values.put(key, new Object[] {type, value});
    }

    @Override
    public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) {
        Object[] entry = values.get(key);
        return entry != null && ((PersistentDataType<?, ?>) entry[0]).getPrimitiveType() == type.getPrimitiveType();
    }

    @Override
    public boolean has(NamespacedKey key) {
        return values.containsKey(key);
    }

    @Override
    public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
        Object[] entry = values.get(key);
        if (entry == null) {
            return null;
        }
        if (!has(key, type)) {
            throw new IllegalArgumentException("The found tag of " + key + " is not of the type " + type.getComplexType());
        }
        return type.getComplexType().cast(entry[1]);
    }

    @Override
    public <P, C> C getOrDefault(NamespacedKey key, PersistentDataType<P, C> type, C defaultValue) {
        C value = has(key, type) ? get(key, type) : null;
        return value == null ? defaultValue : value;
    }

    @Override
    public void remove(NamespacedKey key) {
        values.remove(key);
    }

    @Override
    public Set<NamespacedKey> getKeys() {
        return new LinkedHashSet<>(values.keySet());
    }

    @Override
    public boolean isEmpty() {
        return values.isEmpty();
    }

    DataContainer copy() {
        DataContainer copy = new DataContainer();
        values.forEach((key, entry) -> copy.values.put(key, entry.clone()));
        return copy;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof DataContainer other) || !other.values.keySet().equals(values.keySet())) {
            return false;
        }
        return values.entrySet().stream().allMatch(e -> e.getValue()[1].equals(other.values.get(e.getKey())[1]));
    }

    @Override
    public int hashCode() {
        return values.keySet().hashCode();
    }
}
