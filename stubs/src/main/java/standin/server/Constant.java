// Stand-in host (not the real Paper server): the registry entry behind the API's interface constants.
package standin.server;

import java.util.Locale;

import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.attribute.Attribute;
import org.bukkit.inventory.meta.trim.TrimMaterial;
import org.bukkit.inventory.meta.trim.TrimPattern;

public record Constant(String name) implements Sound, Attribute, TrimMaterial, TrimPattern {
    @Override
    public NamespacedKey getKey() {
        return NamespacedKey.minecraft(name.toLowerCase(Locale.ROOT));
    }

    @Override
    public String toString() {
        return name;
    }
}
