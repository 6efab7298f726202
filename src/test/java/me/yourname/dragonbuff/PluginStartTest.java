/*
 * Tests plugin startup and reload: the default and English reply languages, editing message files,
 * colouring list messages, loading a fresh config without change, and keeping End crystal
 * locations across a restart. Each test loads the compiled plugin into a temporary plugins folder,
 * and a test may load it again into the same folder to check what was saved there.
 */
package me.yourname.dragonbuff;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.server.StandinHost;
import standin.server.StandinServer;

class PluginStartTest {
    @TempDir
    Path plugins;

    /**
     * Every load uses the same temporary folder, so a second load in one test sees the files the
     * first one wrote.
     */
    private JavaPlugin start(StandinServer server) throws Exception {
        return server.loadPlugin(new File("target/classes"), plugins.toFile());
    }

    @Test
    void enablesAndReloadAnswersInRussianByDefault() throws Exception {
        StandinServer server = new StandinServer();
        JavaPlugin plugin = start(server);
        assertTrue(plugin.isEnabled());
        // Startup copies the English message file into the data folder, next to the default
        // Russian one.
        assertTrue(Files.exists(plugins.resolve("DragonBuff/messages/en.yml")));
        server.dispatchCommand(server.getConsoleSender(), "dragonbuff reload");
        assertEquals(List.of("§aКонфиг и сообщения перезагружены."), server.console().messages);
    }

    @Test
    void localeSettingSwitchesToEnglishOnReload() throws Exception {
        StandinServer server = new StandinServer();
        JavaPlugin plugin = start(server);
        // The locale is read again on reload, so a saved "en" switches the reply to English.
        plugin.getConfig().set("locale", "en");
        plugin.saveConfig();
        server.dispatchCommand(server.getConsoleSender(), "dragonbuff reload");
        assertEquals(List.of("§aConfig and messages have been reloaded."), server.console().messages);
    }

    @Test
    void editedMessagesKeepCharactersBeyondTheBasicPlaneAndListsGetTheirColours() throws Exception {
        StandinServer server = new StandinServer();
        DragonBuffPlugin plugin = (DragonBuffPlugin) start(server);
        Path ru = plugins.resolve("DragonBuff/messages/ru.yml");
        // The reload message in the copied ru.yml is replaced with one ending in a surrogate pair,
        // a character beyond the basic plane, which must come back whole after the reload.
        Files.writeString(ru, Files.readString(ru).replace("'&aКонфиг и сообщения перезагружены.'", "'&aКонфиг перезагружен \uD83D\uDC09'"));
        server.dispatchCommand(server.getConsoleSender(), "dragonbuff reload");
        assertEquals(List.of("§aКонфиг перезагружен \uD83D\uDC09"), server.console().messages);
        // List messages also have their & codes turned into § codes.
        assertEquals(List.of("§7Закрыть окно."), plugin.getMessageManager().getStringList("gui.config.close.lore"));
    }

    @Test
    void freshConfigLoadsWithoutMigrationChanges() throws Exception {
        JavaPlugin plugin = start(new StandinServer());
        YamlConfiguration bundled = YamlConfiguration.loadConfiguration(new File("src/main/resources/config.yml"));
        // A fresh config is at config-version 9, and its full flattened values match the bundled
        // config.yml, so a fresh load changes nothing.
        assertEquals(9, plugin.getConfig().getInt("config-version"));
        // Both value maps are compared through toString, which also compares their key order.
        assertEquals(bundled.getValues(true).toString(), plugin.getConfig().getValues(true).toString());
    }

    @Test
    void crystalLocationsComeBackAfterRestart() throws Exception {
        StandinServer server = new StandinServer();
        // Only the first server builds the End, so the restarted server can only get the 10
        // crystal locations from what was saved.
        StandinHost.buildEnd(server);
        DragonBuffPlugin plugin = (DragonBuffPlugin) start(server);
        List<String> captured = plugin.getVanillaCrystalLocations().stream().map(Location::toString).toList();
        assertEquals(10, captured.size());
        // Disabling the plugins lets it save the locations before the second load.
        server.disablePlugins();

        DragonBuffPlugin restarted = (DragonBuffPlugin) start(new StandinServer());
        assertEquals(captured, restarted.getVanillaCrystalLocations().stream().map(Location::toString).toList());
    }
}
