/*
 * Allows an ender dragon spawn only when no other live, valid dragon is in the same world, and
 * cancels it otherwise. An allowed spawn triggers the plugin's vanilla crystal location save for
 * that world. One tick later the dragon is set up from config: max and current health, knockback
 * resistance, a custom name with & colour codes and its raw text kept as metadata, an optional
 * repeating fireball task, and an apple handout to players in the End.
 */
package me.yourname.dragonbuff.listeners;

import me.yourname.dragonbuff.DragonBuffPlugin;
import me.yourname.dragonbuff.tasks.DragonFireballTask;
import me.yourname.dragonbuff.utils.AppleHelper;

import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.EnderDragon;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntitySpawnEvent;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public class DragonListener implements Listener {

    @EventHandler
    public void onDragonSpawn(EntitySpawnEvent e) {
        if (!(e.getEntity() instanceof EnderDragon dragon)) return;
        // The spawning dragon itself is excluded, so any other live dragon cancels this spawn.
        long aliveDragons = dragon.getWorld().getEntitiesByClass(EnderDragon.class).stream()
                .filter(existing -> existing != dragon && !existing.isDead() && existing.isValid())
                .count();
        if (aliveDragons > 0L) {
            e.setCancelled(true);
            return;
        }

        DragonBuffPlugin plugin = DragonBuffPlugin.getInstance();
        FileConfiguration cfg = plugin.getConfig();
        plugin.saveVanillaCrystalLocationsIfNeeded(dragon.getWorld());

        new BukkitRunnable() {
            @Override
            public void run() {
                // The dragon may have died or been removed during the one-tick delay. In that case
                // none of the setup runs.
                if (dragon.isDead() || !dragon.isValid()) return;

                double maxHealth = cfg.getDouble("dragon.health", 800.0);
                AttributeInstance hp = dragon.getAttribute(Attribute.MAX_HEALTH);
                if (hp != null) hp.setBaseValue(maxHealth);
                // Health is set after the max-health base is raised, because Bukkit rejects a
                // health value above the current maximum.
                dragon.setHealth(maxHealth);

                AttributeInstance kb = dragon.getAttribute(Attribute.KNOCKBACK_RESISTANCE);
                if (kb != null) kb.setBaseValue(cfg.getDouble("dragon.knockback-resistance", 1.0));

                String baseName = cfg.getString("dragon.custom-name", "&5&lДракон");
                dragon.customName(LegacyComponentSerializer.legacyAmpersand().deserialize(baseName));
                dragon.setCustomNameVisible(cfg.getBoolean("dragon.custom-name-visible", false));
                // Keeps the unformatted config string, & codes included, under the metadata key
                // baseName.
                dragon.setMetadata("baseName", new FixedMetadataValue(plugin, baseName));

                if (cfg.getBoolean("features.fireball-task-enabled", true)) {
                    int interval = cfg.getInt("dragon.fireball.interval-ticks", 60);
                    // The task first runs 100 ticks after scheduling and then every interval
                    // ticks, 60 by default. Its handle is stored on the dragon as fireballTask
                    // metadata.
                    BukkitTask t = new DragonFireballTask(dragon).runTaskTimer(plugin, 100L, interval);
                    dragon.setMetadata("fireballTask", new FixedMetadataValue(plugin, t));
                }

                AppleHelper.giveApplesToAllInEnd(cfg.getConfigurationSection("dragon.apples.spawn"));
            }
        }.runTaskLater(plugin, 1L);
    }
}
