package me.yourname.dragonbuff;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import me.yourname.dragonbuff.items.DragonItems;

import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.advancement.Advancement;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.server.StandinHost;
import standin.server.StandinPlayer;
import standin.server.StandinServer;

class PluginStartTest {
    @TempDir
    Path plugins;

    private JavaPlugin start(StandinServer server) throws Exception {
        return server.loadPlugin(new File("target/classes"), plugins.toFile());
    }

    @Test
    void enablesAndReloadAnswersInRussianByDefault() throws Exception {
        StandinServer server = new StandinServer();
        JavaPlugin plugin = start(server);
        assertTrue(plugin.isEnabled());
        assertTrue(Files.exists(plugins.resolve("DragonBuff/messages/en.yml")));
        server.dispatchCommand(server.getConsoleSender(), "dragonbuff reload");
        assertEquals(List.of("§aКонфиг и сообщения перезагружены."), server.console().messages);
    }

    @Test
    void localeSettingSwitchesToEnglishOnReload() throws Exception {
        StandinServer server = new StandinServer();
        JavaPlugin plugin = start(server);
        plugin.getConfig().set("locale", "en");
        plugin.saveConfig();
        server.dispatchCommand(server.getConsoleSender(), "dragonbuff reload");
        assertEquals(List.of("§aConfig and messages have been reloaded."), server.console().messages);
    }

    @Test
    void craftingTheSwordGivesItAndAwardsItsAdvancement() throws Exception {
        StandinServer server = new StandinServer();
        start(server);
        StandinPlayer player = server.join("Alex");
        ShapedRecipe recipe = (ShapedRecipe) server.getRecipe(NamespacedKey.fromString("dragonbuff:dragon_sword"));
        ItemStack[] grid = new ItemStack[9];
        String[] shape = recipe.getShape();
        for (int row = 0; row < shape.length; row++) {
            for (int column = 0; column < shape[row].length(); column++) {
                RecipeChoice choice = recipe.getChoiceMap().get(shape[row].charAt(column));
                grid[row * 3 + column] = choice == null ? null : choice instanceof RecipeChoice.ExactChoice exact
                    ? exact.getItemStack() : ((RecipeChoice.MaterialChoice) choice).getItemStack();
            }
        }
        assertTrue(DragonItems.isDragonSword(server.craft(player, grid)));
        Advancement advancement = server.getAdvancement(NamespacedKey.fromString("dragonbuff:dragon_sword_crafted"));
        assertTrue(player.getAdvancementProgress(advancement).isDone());
    }

    @Test
    void freshConfigLoadsWithoutMigrationChanges() throws Exception {
        JavaPlugin plugin = start(new StandinServer());
        YamlConfiguration bundled = YamlConfiguration.loadConfiguration(new File("src/main/resources/config.yml"));
        assertEquals(9, plugin.getConfig().getInt("config-version"));
        assertEquals(bundled.getValues(true).toString(), plugin.getConfig().getValues(true).toString());
    }

    @Test
    void crystalLocationsComeBackAfterRestart() throws Exception {
        StandinServer server = new StandinServer();
        StandinHost.buildEnd(server);
        DragonBuffPlugin plugin = (DragonBuffPlugin) start(server);
        List<String> captured = plugin.getVanillaCrystalLocations().stream().map(Location::toString).toList();
        assertEquals(10, captured.size());
        server.disablePlugins();

        DragonBuffPlugin restarted = (DragonBuffPlugin) start(new StandinServer());
        assertEquals(captured, restarted.getVanillaCrystalLocations().stream().map(Location::toString).toList());
    }
}
