/*
 * Tests the Dragon Wither boss in the overworld: it is summoned from a pattern of skulls on a gold
 * block, runs timed attacks and phases, drops loot on death, takes reduced damage from dragon
 * weapons and picks up new settings on reload. Each test starts a fresh server with the plugin and
 * one player, and most tests then spawn the boss directly with DragonWither.spawnCustomWither.
 * placePattern builds the skull pattern and fires a BlockPlaceEvent as if the player had placed
 * the last skull, so the plugin's place handler decides whether to summon.
 */
package me.yourname.dragonbuff;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

import me.yourname.dragonbuff.bosses.DragonWither;
import me.yourname.dragonbuff.items.DragonItems;

import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Item;
import org.bukkit.entity.Wither;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.server.StandinPlayer;
import standin.server.StandinServer;
import standin.server.StandinWorld;

class DragonWitherTest {
    @TempDir
    Path plugins;

    private StandinServer server;
    private JavaPlugin plugin;
    private StandinWorld world;
    private StandinPlayer player;

    @BeforeEach
    void start() throws Exception {
        server = new StandinServer();
        plugin = server.loadPlugin(new File("target/classes"), plugins.toFile());
        world = server.getWorld("world");
        player = server.join("Alex");
    }

    /** Builds a gold block with three skulls on it along the given side and places the given skull. */
    private void placePattern(int x, int z, BlockFace side, BlockFace placedAt) {
        // The centre skull sits at y 65 above the gold block; the other two skulls go one block on
        // either side along the given face.
        Block center = world.getBlockAt(x, 65, z);
        center.getRelative(BlockFace.DOWN).setType(Material.GOLD_BLOCK);
        for (Block skull : List.of(center, center.getRelative(side), center.getRelative(-side.getModX(), 0, -side.getModZ()))) {
            skull.setType(Material.WITHER_SKELETON_SKULL);
        }
        // BlockFace.SELF fires the event for the centre skull; other faces fire it for a
        // neighbouring skull.
        place(center.getRelative(placedAt));
    }

    private void place(Block placed) {
        // The event names the block below as the one placed against, gives a wither skeleton skull
        // in the main hand and passes canBuild as true.
        server.callEvent(new BlockPlaceEvent(placed, placed.getState(), placed.getRelative(BlockFace.DOWN),
            new ItemStack(Material.WITHER_SKELETON_SKULL), player, true, EquipmentSlot.HAND));
    }

    /**
     * Copies the world's withers into a list, so tests can index it and check its size.
     */
    private List<Wither> withers() {
        return List.copyOf(world.getEntitiesByClass(Wither.class));
    }

    @Test
    void skullPatternSummonsTheDragonWither() {
        // The pattern runs along x: skulls at x 9, 10 and 11 on gold at (10, 64, 0).
        placePattern(10, 0, BlockFace.EAST, BlockFace.SELF);
        Wither wither = withers().get(0);
        assertEquals("§5§lДраконий иссушитель", LegacyComponentSerializer.legacySection().serialize(wither.customName()));
        assertTrue(wither.hasMetadata("dragon_wither"));
        assertEquals(1, wither.getMetadata("dragon_wither_phase").get(0).asInt());
        assertEquals(1600.0, wither.getAttribute(Attribute.MAX_HEALTH).getValue());
        assertEquals(1600.0, wither.getHealth());
        assertEquals(List.of("§5Драконий иссушитель призван!"), player.messages);
        // A successful summon clears the pattern, leaving air where the gold block and the side
        // skull were.
        assertEquals(Material.AIR, world.getBlockAt(10, 64, 0).getType());
        assertEquals(Material.AIR, world.getBlockAt(11, 65, 0).getType());
    }

    @Test
    void summonNeedsTheWholePatternAndTheSetting() {
        // The pattern runs along z, and the event is fired for the skull on the south side and not
        // the centre; it still summons.
        placePattern(10, 0, BlockFace.NORTH, BlockFace.SOUTH);
        assertEquals(1, withers().size(), "pattern along z, placed at a side skull");

        // Three skulls in an L around (20, 65, 0) are not three in a line, so nothing is summoned.
        world.getBlockAt(20, 64, 0).setType(Material.GOLD_BLOCK);
        world.getBlockAt(20, 65, 0).setType(Material.WITHER_SKELETON_SKULL);
        world.getBlockAt(21, 65, 0).setType(Material.WITHER_SKELETON_SKULL);
        world.getBlockAt(20, 65, 1).setType(Material.WITHER_SKELETON_SKULL);
        place(world.getBlockAt(20, 65, 0));
        assertEquals(1, withers().size(), "two skulls in a corner are no pattern");

        // With wither.enabled off, a full pattern does nothing and the gold block stays.
        plugin.getConfig().set("wither.enabled", false);
        placePattern(30, 0, BlockFace.EAST, BlockFace.SELF);
        assertEquals(1, withers().size());
        assertEquals(Material.GOLD_BLOCK, world.getBlockAt(30, 64, 0).getType());

        plugin.getConfig().set("wither.enabled", true);
        // A listener at LOWEST priority runs before the plugin's handler and cancels the
        // placement, and the plugin does not summon for a cancelled event.
        server.registerEvents(new Listener() {
            @EventHandler(priority = EventPriority.LOWEST)
            public void refuse(BlockPlaceEvent event) {
                event.setCancelled(true);
            }
        }, plugin);
        placePattern(40, 0, BlockFace.EAST, BlockFace.SELF);
        assertEquals(1, withers().size(), "a refused placement");
        assertEquals(Material.GOLD_BLOCK, world.getBlockAt(40, 64, 0).getType());
    }

    @Test
    void attacksRunOnTheirTimerUntilTheWitherDies() {
        // Every attack named here is turned off, so the only effects that remain come from attacks
        // not on this list.
        for (String attack : List.of("summon-minions", "skull-barrage", "meteor-strike", "shadow-pull", "void-burst",
            "wither-nova", "soul-drain", "decay-rain")) {
            plugin.getConfig().set("wither.attacks." + attack + ".enabled", false);
        }
        DragonWither.spawnCustomWither(new Location(world, 8, 64, 0));
        Wither wither = withers().get(0);
        // Nothing lands before tick 60; on tick 60 an attack blinds the player and takes 8 of his
        // 20 health, leaving 12.
        server.tick(59);
        assertFalse(player.hasPotionEffect(PotionEffectType.WITHER));
        server.tick();
        assertTrue(player.hasPotionEffect(PotionEffectType.BLINDNESS));
        assertEquals(12.0, player.getHealth());

        // Once the wither is dead its timer stops: after 64 more ticks the wither effect has not
        // come back.
        wither.setHealth(0);
        player.removePotionEffect(PotionEffectType.WITHER);
        server.tick(64);
        assertFalse(player.hasPotionEffect(PotionEffectType.WITHER));
    }

    @Test
    void phaseIsAnnouncedOnceAndOnlyRises() {
        // The player is 45 blocks from the boss so its attacks do not get in the way of the phase
        // messages.
        player.teleport(new Location(world, 45, 64, 0));
        DragonWither.spawnCustomWither(new Location(world, 0, 64, 0));
        Wither wither = withers().get(0);
        // 800 is half of 1600; within 60 ticks the phase check raises the phase to 2.
        wither.setHealth(800);
        server.tick(60);
        assertEquals(2, wither.getMetadata("dragon_wither_phase").get(0).asInt());
        // Healing back to full leaves the phase at 2, and the phase 2 message is not sent again.
        wither.setHealth(1600);
        server.tick(64);
        assertEquals(2, wither.getMetadata("dragon_wither_phase").get(0).asInt());
        assertEquals(List.of("§5Драконий иссушитель призван!", "§dДраконий иссушитель впадает в ярость: фаза 2!"), player.messages);
        // At 500 health the next check, within 32 ticks, gives phase 3 and adds its message as the
        // third.
        wither.setHealth(500);
        server.tick(32);
        assertEquals("§cДраконий иссушитель на последнем издыхании: фаза 3!", player.messages.get(2));
    }

    @Test
    void deathDropsTheConfiguredVoidIngots() {
        plugin.getConfig().set("wither.loot.void-ingot-amount", 3);
        DragonWither.spawnCustomWither(new Location(world, 8, 64, 0));
        // The 5000 damage kills it, and exactly one void ingot stack of the configured size 3 is
        // dropped.
        withers().get(0).damage(5000, player);
        List<ItemStack> ingots = world.getEntitiesByClass(Item.class).stream().map(Item::getItemStack)
            .filter(DragonItems::isVoidIngot).toList();
        assertEquals(1, ingots.size());
        assertEquals(3, ingots.get(0).getAmount());
    }

    @Test
    void dragonWeaponsHitTheDragonWitherAtSeventyPercent() {
        DragonWither.spawnCustomWither(new Location(world, 2, 64, 0));
        Wither dragonWither = withers().get(0);
        // A plain wither nearby is there for comparison, since the damage cut applies only to the
        // dragon wither.
        Wither plain = world.spawn(new Location(world, -2, 64, 0), Wither.class);
        // Bare hand deals the full 20: 1600 - 20 = 1580.
        dragonWither.damage(20, player);
        assertEquals(1580.0, dragonWither.getHealth(), "bare hand");

        player.getInventory().setItemInMainHand(DragonItems.createDragonMace());
        // The dragon mace is cut to 70 percent here: 20 * 0.7 = 14, so 1580 - 14 = 1566.
        dragonWither.damage(20, player);
        assertEquals(1566.0, dragonWither.getHealth(), 1e-9);
        // The plain wither starts at 300 health and takes the full 20, down to 280.
        plain.damage(20, player);
        assertEquals(280.0, plain.getHealth(), "a plain wither");

        player.getInventory().setItemInMainHand(DragonItems.createDragonSword());
        // The dragon sword is not reduced here: 1566 - 20 = 1546.
        dragonWither.damage(20, player);
        assertEquals(1546.0, dragonWither.getHealth(), 1e-9);
    }

    @Test
    void reloadReappliesHealthAndNameToALivingDragonWither() {
        DragonWither.spawnCustomWither(new Location(world, 8, 64, 0));
        plugin.getConfig().set("wither.health", 1000.0);
        plugin.getConfig().set("wither.display-name", "&cBoss");
        plugin.saveConfig();
        // The reload applies the saved health and the &-coded name to the wither already alive,
        // and fills its health to the new maximum.
        server.dispatchCommand(server.getConsoleSender(), "dragonbuff reload");
        Wither wither = withers().get(0);
        assertNotNull(wither.customName());
        assertEquals("§cBoss", LegacyComponentSerializer.legacySection().serialize(wither.customName()));
        assertEquals(1000.0, wither.getAttribute(Attribute.MAX_HEALTH).getValue());
        assertEquals(1000.0, wither.getHealth());
    }
}
