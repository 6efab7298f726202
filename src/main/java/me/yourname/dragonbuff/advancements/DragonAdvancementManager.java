/*
 * Loads advancement JSON bundled in the plugin jar into the server under the plugin's namespace,
 * then awards those advancements to players by granting every criterion they still lack.
 * registerAdvancements should run before award, because award does nothing when no advancement is
 * registered under the key. A key that is already registered is not loaded a second time.
 */
package me.yourname.dragonbuff.advancements;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import me.yourname.dragonbuff.DragonBuffPlugin;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.advancement.Advancement;
import org.bukkit.advancement.AdvancementProgress;
import org.bukkit.entity.Player;

public class DragonAdvancementManager {

    private final DragonBuffPlugin plugin;

    public DragonAdvancementManager(DragonBuffPlugin plugin) {
        this.plugin = plugin;
    }

    public void registerAdvancements() {
        register("dragon_sword_crafted", "data/dragonbuff/advancements/dragon_sword_crafted.json");
        register("dragon_totem_crafted", "data/dragonbuff/advancements/dragon_totem_crafted.json");
    }

    /**
     * The key is built in this plugin's namespace. Each remaining criterion is granted in turn,
     * which completes the advancement; a player who already has it has no remaining criteria, so
     * nothing changes.
     */
    public void award(final Player player, String advancementKeyName) {
        NamespacedKey advancementKey = new NamespacedKey(plugin, advancementKeyName);
        Advancement advancement = Bukkit.getAdvancement(advancementKey);
        if (advancement == null) {
            return;
        }

        AdvancementProgress progress = player.getAdvancementProgress(advancement);
        for (String criteria : progress.getRemainingCriteria()) {
            progress.awardCriteria(criteria);
        }
    }

    private void register(String advancementKeyName, String resourcePath) {
        NamespacedKey advancementKey = new NamespacedKey(plugin, advancementKeyName);
        // An advancement already known under this key is left as is and not reloaded.
        if (Bukkit.getAdvancement(advancementKey) != null) {
            return;
        }

        try (InputStream inputStream = plugin.getResource(resourcePath)) {
            if (inputStream == null) {
                plugin.getLogger().warning("Advancement resource not found: " + resourcePath);
                return;
            }
            // The whole resource is read as UTF-8 text and handed to the server loader. Failures
            // are only logged as warnings, so one bad file does not stop the other registration.
            String json = new String(inputStream.readAllBytes(), StandardCharsets.UTF_8);
            Bukkit.getUnsafe().loadAdvancement(advancementKey, json);
        } catch (IOException exception) {
            plugin.getLogger().warning("Could not read advancement " + advancementKeyName + ": " + exception.getMessage());
        } catch (Exception exception) {
            plugin.getLogger().warning("Could not load advancement " + advancementKeyName + ": " + exception.getMessage());
        }
    }
}
