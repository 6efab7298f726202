// Stand-in of the Paper 1.21 API (not the real one): only what DragonBuff calls.
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

public class FixedMetadataValue implements MetadataValue {
    private final Plugin owningPlugin;
    private final Object value;

    public FixedMetadataValue(Plugin owningPlugin, Object value) {
        this.owningPlugin = owningPlugin;
        this.value = value;
    }

    @Override public Object value() { return value; }
    /**
     * A string that is not a number throws NumberFormatException here, and true gives 1, while
     * Bukkit's NumberConversions gives 0 in both cases.
     */
    @Override public int asInt() { return value instanceof Number n ? n.intValue() : value instanceof String s ? Integer.parseInt(s) : value instanceof Boolean b && b ? 1 : 0; }
    @Override public double asDouble() { return value instanceof Number n ? n.doubleValue() : value instanceof String s ? Double.parseDouble(s) : value instanceof Boolean b && b ? 1 : 0; }
    @Override public long asLong() { return value instanceof Number n ? n.longValue() : value instanceof String s ? Long.parseLong(s) : value instanceof Boolean b && b ? 1 : 0; }
    @Override public boolean asBoolean() { return value instanceof Boolean b ? b : value instanceof Number n ? n.intValue() != 0 : value instanceof String s && Boolean.parseBoolean(s); }
    @Override public String asString() { return value == null ? "" : value.toString(); }
    @Override public Plugin getOwningPlugin() { return owningPlugin; }
    @Override public void invalidate() { }
}
