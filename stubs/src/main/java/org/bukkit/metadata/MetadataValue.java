// Stand-in of the Paper 1.21 API (not the real one): only what DragonBuff calls.
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

public interface MetadataValue {
    Object value();
    int asInt();
    double asDouble();
    long asLong();
    boolean asBoolean();
    String asString();
    Plugin getOwningPlugin();
    void invalidate();
}
