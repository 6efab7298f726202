/*
 * Tests the dragonbuff give subcommand and tab completion for the command. Commands run from the
 * console, and console reads back the last message the console received, so each call is checked
 * against the reply to that call.
 */
package me.yourname.dragonbuff;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import me.yourname.dragonbuff.items.DragonItems;

import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.server.StandinPlayer;
import standin.server.StandinServer;

class GiveCommandTest {
    @TempDir
    Path plugins;

    private StandinServer server;
    private StandinPlayer player;

    @BeforeEach
    void start() throws Exception {
        server = new StandinServer();
        server.loadPlugin(new File("target/classes"), plugins.toFile());
        player = server.join("Alex");
    }

    /**
     * Returns only the newest console message, so it must be called right after the command whose
     * reply it checks.
     */
    private String console(String command) {
        server.dispatchCommand(server.getConsoleSender(), command);
        List<String> messages = server.console().messages;
        return messages.get(messages.size() - 1);
    }

    @Test
    void giveHandsEveryDragonItemToThePlayer() {
        // One id for each item the give command knows; all 14 must be accepted with an amount of
        // 1.
        List<String> ids = List.of("ingot", "void_ingot", "sword", "pickaxe", "mace", "spear", "trident",
            "dynamite1", "dynamite2", "totem", "helmet", "chestplate", "leggings", "boots");
        for (String id : ids) {
            assertTrue(console("dragonbuff give Alex " + id + " 1").startsWith("§aВыдано 1 x "), id);
        }
        // Only non-empty slots are kept, so the count shows that each id gave exactly one stack.
        List<ItemStack> items = Arrays.stream(player.getInventory().getContents()).filter(Objects::nonNull).toList();
        assertEquals(ids.size(), items.size());
        for (ItemStack item : items) {
            assertEquals(1, item.getAmount());
            assertTrue(item.getItemMeta().hasDisplayName() && item.getItemMeta().hasLore());
            // Each stack carries at least one persistent data key, which the plugin's item checks
            // can recognise; the material name is shown if the check fails.
            assertTrue(!item.getItemMeta().getPersistentDataContainer().getKeys().isEmpty(), item.getType().name());
        }
        // Index 2 is the third id given, the sword, since the stacks fill slots in the order they
        // were given.
        assertTrue(DragonItems.isDragonSword(items.get(2)));
    }

    @Test
    void giveAnswersItsErrors() {
        assertEquals("§cНеизвестный предмет.", console("dragonbuff give Alex cake"));
        // "many" is not a number, so it is refused as an invalid amount.
        assertEquals("§cНеверное количество.", console("dragonbuff give Alex sword many"));
        assertEquals("§cИгрок не найден.", console("dragonbuff give Nobody sword"));
        // With no item id, the command replies with its usage line.
        assertEquals("§eИспользование: /dragonbuff give <игрок> <предмет> [количество]", console("dragonbuff give Alex"));
        // Alex lacks the permission, so the refusal goes to his messages and his inventory stays
        // empty.
        server.dispatchCommand(player, "dragonbuff give Alex sword");
        assertEquals("§cУ вас нет прав на эту команду.", player.messages.get(player.messages.size() - 1));
        assertTrue(Arrays.stream(player.getInventory().getContents()).allMatch(Objects::isNull));
    }

    @Test
    void tabCompletionOffersSubcommandsPlayersAndItems() {
        assertTrue(server.tabComplete(server.getConsoleSender(), "dragonbuff ").containsAll(List.of("reload", "give", "gui")));
        assertTrue(server.tabComplete(server.getConsoleSender(), "dragonbuff give ").contains("Alex"));
        assertTrue(server.tabComplete(server.getConsoleSender(), "dragonbuff give Alex dyn").containsAll(List.of("dynamite1", "dynamite2")));
    }
}
