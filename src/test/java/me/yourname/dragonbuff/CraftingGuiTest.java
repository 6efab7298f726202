/*
 * Drives the plug-in's crafting side through a StandinServer: recipe registration and its config
 * switches, crafting with advancements, recipe discovery on join, the anvil refusal, and the menu,
 * recipe editor and config editor reached by click events. Each test gets a new server, a newly
 * loaded plug-in and an empty temporary plugins folder, so files and settings never carry from one
 * test to the next. The helpers rebuild crafting grids from the recipes the server registered and
 * fire clicks at raw slots of whatever view is open, so each test follows the menus in click
 * order.
 */
package me.yourname.dragonbuff;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import me.yourname.dragonbuff.items.DragonItems;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.attribute.Attribute;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.EnderDragon;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.inventory.PrepareAnvilEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.server.StandinPlayer;
import standin.server.StandinServer;
import standin.server.StandinView;

class CraftingGuiTest {
    /**
     * The twelve names that key() turns into recipe keys; a recipe missing from this list is not
     * covered by the registration test.
     */
    private static final List<String> RECIPES = List.of("sword", "totem", "helmet", "chestplate", "leggings", "boots",
        "pickaxe", "mace", "spear", "trident", "dynamite_stage_one", "dynamite_stage_two");

    /**
     * A new folder for each test; the plug-in writes config.yml and recipes.yml into its
     * DragonBuff subfolder, which later tests read back.
     */
    @TempDir
    Path plugins;

    private StandinServer server;
    private JavaPlugin plugin;
    private StandinPlayer player;

    @BeforeEach
    void start() throws Exception {
        server = new StandinServer();
        // Loads the compiled classes from target/classes, so the main code must be built before
        // these tests run.
        plugin = server.loadPlugin(new File("target/classes"), plugins.toFile());
        player = server.join("Alex");
        player.setOp(true);
    }

    /**
     * For example "sword" gives dragonbuff:dragon_sword, and "sword_crafted" gives the advancement
     * key checked below.
     */
    private static NamespacedKey key(String recipe) {
        return NamespacedKey.fromString("dragonbuff:dragon_" + recipe);
    }

    /**
     * Lays the shaped recipe out as a 3x3 array, cell row * 3 + column; a two-by-two shape fills
     * cells 0, 1, 3 and 4 and leaves the rest null, as do characters with no choice, such as
     * spaces.
     */
    private ItemStack[] grid(String recipe) {
        ShapedRecipe shaped = (ShapedRecipe) server.getRecipe(key(recipe));
        ItemStack[] grid = new ItemStack[9];
        String[] shape = shaped.getShape();
        for (int row = 0; row < shape.length; row++) {
            for (int column = 0; column < shape[row].length(); column++) {
                RecipeChoice choice = shaped.getChoiceMap().get(shape[row].charAt(column));
                // Exact choices carry the plug-in's own item stacks; any other choice is cast to a
                // material choice.
                grid[row * 3 + column] = choice == null ? null : choice instanceof RecipeChoice.ExactChoice exact
                    ? exact.getItemStack() : ((RecipeChoice.MaterialChoice) choice).getItemStack();
            }
        }
        return grid;
    }

    /**
     * Slot type and action are fixed, so only the raw slot and the ClickType vary between calls;
     * the event is returned so tests can check cancellation.
     */
    private InventoryClickEvent click(int rawSlot, ClickType type) {
        InventoryClickEvent event = new InventoryClickEvent(player.getOpenInventory(), InventoryType.SlotType.CONTAINER,
            rawSlot, type, InventoryAction.PICKUP_ALL);
        server.callEvent(event);
        return event;
    }

    private String title() {
        return player.getOpenInventory().getTitle();
    }

    @Test
    void everyRecipeIsRegisteredUnlessItIsTurnedOff() {
        RECIPES.forEach(recipe -> assertNotNull(server.getRecipe(key(recipe)), recipe));
        plugin.getConfig().set("crafting.recipes.mace.enabled", false);
        plugin.saveConfig();
        server.dispatchCommand(server.getConsoleSender(), "dragonbuff reload");
        assertNull(server.getRecipe(key("mace")));
        assertNotNull(server.getRecipe(key("sword")));
        plugin.getConfig().set("crafting.enable-recipes", false);
        plugin.saveConfig();
        server.dispatchCommand(server.getConsoleSender(), "dragonbuff reload");
        RECIPES.forEach(recipe -> assertNull(server.getRecipe(key(recipe)), recipe));
    }

    @Test
    void craftingTheSwordAndTotemAwardsTheirAdvancements() {
        assertTrue(DragonItems.isDragonSword(server.craft(player, grid("sword"))));
        assertTrue(DragonItems.isDragonTotem(server.craft(player, grid("totem"))));
        for (String item : List.of("sword", "totem")) {
            assertTrue(player.getAdvancementProgress(server.getAdvancement(key(item + "_crafted"))).isDone(), item);
        }
    }

    @Test
    void joiningPlayersDiscoverTheRecipesOnlyWhenAllowed() {
        // The switch is changed in memory only, with no save or reload, yet a player joining
        // afterwards lacks the recipe, so joining reads the current setting.
        assertTrue(player.hasDiscoveredRecipe(key("sword")));
        plugin.getConfig().set("gui.allow-recipe-discovery", false);
        assertFalse(server.join("Steve").hasDiscoveredRecipe(key("sword")));
    }

    @Test
    void anvilRefusesTheDragonSword() {
        // A nine-slot inventory opened as an ANVIL view with the dragon sword in slot 0; the
        // prepared result is cleared and the repair cost raised to 999.
        StandinView view = new StandinView(server.createInventory(null, 9, "Anvil"), player.getInventory(), player,
            InventoryType.ANVIL, "Anvil");
        view.setItem(0, DragonItems.createDragonSword());
        PrepareAnvilEvent event = new PrepareAnvilEvent(view, DragonItems.createDragonSword());
        server.callEvent(event);
        assertNull(event.getResult());
        assertEquals(999, view.getRepairCost());

        // With a plain netherite sword the result and the preset cost of 3 stay as they were, so
        // only the dragon sword is refused.
        view.setItem(0, new ItemStack(Material.NETHERITE_SWORD));
        view.setRepairCost(3);
        ItemStack repaired = new ItemStack(Material.NETHERITE_SWORD);
        event = new PrepareAnvilEvent(view, repaired);
        server.callEvent(event);
        assertEquals(repaired, event.getResult());
        assertEquals(3, view.getRepairCost());
    }

    @Test
    void guiOpensRecipesAndClaimsTheItemWhileCancellingClicksAndDrags() {
        // Slot 12 of the main menu shows the sword; dragging onto it and clicking it are both
        // cancelled, and the click opens a view showing the sword at 24. There slot 53 gives a
        // sword into the player's first slot and 45 returns to the main title.
        server.dispatchCommand(player, "dragonbuff gui");
        String mainTitle = title();
        assertTrue(DragonItems.isDragonSword(player.getOpenInventory().getTopInventory().getItem(12)));
        InventoryDragEvent drag = new InventoryDragEvent(player.getOpenInventory(), null, new ItemStack(Material.DIRT),
            false, Map.of(12, new ItemStack(Material.DIRT)));
        server.callEvent(drag);
        assertTrue(drag.isCancelled());

        assertTrue(click(12, ClickType.LEFT).isCancelled());
        assertTrue(DragonItems.isDragonSword(player.getOpenInventory().getTopInventory().getItem(24)));
        click(53, ClickType.LEFT);
        assertTrue(DragonItems.isDragonSword(player.getInventory().getItem(0)));
        click(45, ClickType.LEFT);
        assertEquals(mainTitle, title());
    }

    @Test
    void recipeEditorSavesToRecipesYmlAndResetRestoresTheDefault() {
        ItemStack[] original = grid("sword");
        server.dispatchCommand(player, "dragonbuff gui");
        click(12, ClickType.LEFT);
        click(47, ClickType.LEFT);
        click(47, ClickType.LEFT);
        // Five diamonds clicked onto raw slot 10 end up, after the click at 51, as one diamond at
        // slots.0, so raw slot 10 is editor cell 0 and one item of the stack is stored. The sword
        // then crafts from that one-diamond grid at once.
        player.getOpenInventory().setCursor(new ItemStack(Material.DIAMOND, 5));
        click(10, ClickType.LEFT);
        click(51, ClickType.LEFT);

        YamlConfiguration saved = YamlConfiguration.loadConfiguration(plugins.resolve("DragonBuff/recipes.yml").toFile());
        assertEquals(new ItemStack(Material.DIAMOND), saved.getItemStack("recipes.sword.slots.0"));
        assertTrue(DragonItems.isDragonSword(server.craft(player,
            new ItemStack[] {new ItemStack(Material.DIAMOND), null, null, null, null, null, null, null, null})));

        // Same path into the editor, then slot 53: the sword section leaves recipes.yml and the
        // registered grid equals the default again.
        server.dispatchCommand(player, "dragonbuff gui");
        click(12, ClickType.LEFT);
        click(47, ClickType.LEFT);
        click(53, ClickType.LEFT);
        assertFalse(YamlConfiguration.loadConfiguration(plugins.resolve("DragonBuff/recipes.yml").toFile()).contains("recipes.sword"));
        assertArrayEquals(original, grid("sword"));
    }

    @Test
    void configClicksChangeSaveAndApplyLive() {
        // The dragon exists before the click, so the new 825 health reaches a living dragon at
        // once; config.yml is read only after 20 ticks, which lets the write come on a later tick.
        EnderDragon dragon = server.getWorld("world").spawn(new Location(server.getWorld("world"), 0, 80, 0), EnderDragon.class);
        server.dispatchCommand(player, "dragonbuff gui");
        click(47, ClickType.LEFT);
        click(10, ClickType.LEFT);
        assertEquals(825.0, dragon.getAttribute(Attribute.MAX_HEALTH).getValue());
        server.tick(20);
        assertEquals(825.0, YamlConfiguration.loadConfiguration(plugins.resolve("DragonBuff/config.yml").toFile())
            .getDouble("dragon.health"));
    }

    @Test
    void configValuesStayWithinTheirBoundsAndMiddleClickResets() {
        server.dispatchCommand(player, "dragonbuff gui");
        click(51, ClickType.LEFT);
        for (int i = 0; i < 5; i++) {
            click(15, ClickType.SHIFT_RIGHT);
        }
        assertEquals(1, plugin.getConfig().getInt("items.pickaxe.mega-radius-blocks"));
        for (int i = 0; i < 20; i++) {
            click(15, ClickType.SHIFT_LEFT);
        }
        assertEquals(64, plugin.getConfig().getInt("items.pickaxe.mega-radius-blocks"));
        click(15, ClickType.MIDDLE);
        assertEquals(12, plugin.getConfig().getInt("items.pickaxe.mega-radius-blocks"));
        click(10, ClickType.RIGHT);
        assertFalse(plugin.getConfig().getBoolean("performance.particles.enabled"));
    }
}
