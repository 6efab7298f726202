// Stand-in of the Paper 1.21 API (not the real one): only what DragonBuff calls.
package org.bukkit.configuration;

public class MemoryConfiguration extends MemorySection implements Configuration {
    protected Configuration defaults;
    protected ConfigurationOptions options;

    public MemoryConfiguration() {
    }

    /**
     * A null argument is stored here, where Bukkit rejects null defaults.
     */
    @Override
    public void setDefaults(Configuration defaults) { this.defaults = defaults; }

    @Override
    public Configuration getDefaults() { return defaults; }

    @Override
    public ConfigurationSection getParent() { return null; }

    @Override
    public ConfigurationOptions options() {
        if (options == null) {
            options = new ConfigurationOptions(this);
        }
        return options;
    }
}
