// Stand-in of the Paper 1.21 API (not the real one): only what DragonBuff calls.
package org.bukkit.inventory.meta.trim;

import java.util.Objects;

public class ArmorTrim {
    private final TrimMaterial material;
    private final TrimPattern pattern;

    /**
     * Unlike Bukkit's constructor, which rejects a null material or pattern, this one accepts
     * nulls.
     */
    public ArmorTrim(TrimMaterial material, TrimPattern pattern) {
        this.material = material;
        this.pattern = pattern;
    }

    public TrimMaterial getMaterial() { return material; }
    public TrimPattern getPattern() { return pattern; }

    @Override
    public boolean equals(Object obj) { return obj instanceof ArmorTrim o && o.material.equals(material) && o.pattern.equals(pattern); }

    @Override
    public int hashCode() { return Objects.hash(material, pattern); }
}
