// Stand-in of the Paper 1.21 API (not the real one): only what DragonBuff calls.
package org.bukkit.configuration;

public interface Configuration extends ConfigurationSection {
    void setDefaults(Configuration defaults);
    Configuration getDefaults();
    ConfigurationOptions options();
}
