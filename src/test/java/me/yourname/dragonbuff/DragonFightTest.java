/*
 * Tests the buffed Ender Dragon fight end to end on a test server with a generated End and one
 * player, Alex, at (0.5, 61, 30.5). Every test loads the compiled plugin into a fresh temporary
 * plugins folder, spawns a dragon through spawnDragon and then drives it with damage calls, direct
 * events and server ticks. The tests assert on state the plugin leaves behind: metadata keys such
 * as phase2, phase3, stormLevel and fireballTask, custom names, health, items in inventories or on
 * the ground, and the explosions, lightning, sounds and particles the world records.
 */
package me.yourname.dragonbuff;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import me.yourname.dragonbuff.items.DragonItems;

import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.AreaEffectCloud;
import org.bukkit.entity.DragonFireball;
import org.bukkit.entity.EnderCrystal;
import org.bukkit.entity.EnderDragon;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Trident;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.server.StandinHost;
import standin.server.StandinPlayer;
import standin.server.StandinServer;
import standin.server.StandinWorld;

class DragonFightTest {
    /**
     * JUnit supplies a new empty directory per test, so config files and crystals.yml never carry
     * over between tests.
     */
    @TempDir
    Path plugins;

    private StandinServer server;
    private JavaPlugin plugin;
    private StandinWorld end;
    private StandinPlayer player;

    @BeforeEach
    void start() throws Exception {
        // The End must exist before the plugin loads, because the crystal tests expect the plugin
        // to find the End crystals when it starts.
        server = new StandinServer();
        StandinHost.buildEnd(server);
        plugin = server.loadPlugin(new File("target/classes"), plugins.toFile());
        end = server.getWorld("world_the_end");
        player = server.join("Alex");
        // Alex stands about 30 blocks from the dragon's spawn point, so fireballs and lightning
        // aimed at a player in the End have a target.
        player.teleport(new Location(end, 0.5, 61, 30.5));
    }

    /**
     * Ticks the server once after spawning, so anything the plugin runs on the tick after a spawn
     * has happened before the caller asserts.
     */
    private EnderDragon spawnDragon() {
        EnderDragon dragon = end.spawn(new Location(end, 0, 75, 0), EnderDragon.class);
        server.tick();
        return dragon;
    }

    /**
     * Serializes the custom name back to legacy § codes, so tests compare plain strings such as
     * "§5§l..." and not components.
     */
    private static String name(Entity entity) {
        return LegacyComponentSerializer.legacySection().serialize(entity.customName());
    }

    /**
     * Sums the stack sizes of every dropped item entity of that material in the End, so a split
     * drop of 60 and 4 counts as 64.
     */
    private int onGround(Material material) {
        return end.getEntitiesByClass(Item.class).stream().map(Item::getItemStack)
            .filter(item -> item.getType() == material).mapToInt(ItemStack::getAmount).sum();
    }

    /**
     * Counts Alex's stacks of that material but leaves out dragon ingots, which are checked
     * separately, so plain netherite ingots can be counted apart from them.
     */
    private int count(Material material) {
        return Arrays.stream(player.getInventory().getContents())
            .filter(item -> item != null && item.getType() == material && !DragonItems.isDragonIngot(item))
            .mapToInt(ItemStack::getAmount).sum();
    }

    @Test
    void spawningDragonIsBuffedAndPlayersInTheEndGetApples() {
        // Steve's 36 main inventory slots are filled with stone, so his apple gift cannot fit and
        // has to be dropped.
        StandinPlayer steve = server.join("Steve");
        steve.teleport(new Location(end, 5.5, 61, 30.5));
        for (int slot = 0; slot < 36; slot++) {
            steve.getInventory().setItem(slot, new ItemStack(Material.STONE));
        }
        EnderDragon dragon = spawnDragon();
        // The buff sets maximum health to 800 and fills current health to match.
        assertEquals(800.0, dragon.getAttribute(Attribute.MAX_HEALTH).getValue());
        assertEquals(800.0, dragon.getHealth());
        assertEquals(1.0, dragon.getAttribute(Attribute.KNOCKBACK_RESISTANCE).getValue());
        assertEquals("§5§lДракон", name(dragon));
        // Alex has free slots, so both of his apples land in his inventory.
        assertEquals(2, count(Material.ENCHANTED_GOLDEN_APPLE));
        // Only Steve's two apples are on the ground, because Alex's went into his inventory.
        assertEquals(2, onGround(Material.ENCHANTED_GOLDEN_APPLE), "a full inventory gets them at its feet");
        // Spawning the dragon leads to crystals.yml being written under the plugin's data folder.
        assertTrue(Files.exists(plugins.resolve("DragonBuff/crystals.yml")));

        // A second dragon spawned while one is alive does not stay in the world; the list of
        // dragons still holds only the first.
        end.spawn(new Location(end, 20, 90, 0), EnderDragon.class);
        assertEquals(List.of(dragon), List.copyOf(end.getEntitiesByClass(EnderDragon.class)));
    }

    @Test
    void fireballsHomeInAndExplodeNearTheTarget() {
        EnderDragon dragon = spawnDragon();
        // By tick 100 the dragon has fired at least one fireball, and its shooter is the dragon.
        server.tick(100);
        DragonFireball fireball = end.getEntitiesByClass(DragonFireball.class).iterator().next();
        assertEquals(dragon, fireball.getShooter());
        // 60 more ticks let the fireball home in and explode less than 3 blocks from Alex, hurting
        // him below 20 health and setting him on fire.
        server.tick(60);
        assertEquals(dragon, end.explosions.get(0).source());
        assertTrue(end.explosions.get(0).location().distance(player.getLocation()) < 3);
        assertTrue(player.getHealth() < 20.0);
        assertTrue(player.getFireTicks() > 0);
    }

    @Test
    void fireballHitsNearTheDragonOrOnACrystalNearItAreCancelled() {
        EnderDragon dragon = spawnDragon();
        DragonFireball close = dragon.launchProjectile(DragonFireball.class);
        // The hit block at (0, 70, 0) is 5 blocks below the dragon at (0, 75, 0), close enough
        // that the plugin cancels the hit and no explosion is recorded.
        ProjectileHitEvent nearDragon = new ProjectileHitEvent(close, null, end.getBlockAt(0, 70, 0), null);
        server.callEvent(nearDragon);
        assertTrue(nearDragon.isCancelled());
        assertEquals(List.of(), end.explosions);

        EnderCrystal crystal = end.getEntitiesByClass(EnderCrystal.class).iterator().next();
        DragonFireball far = dragon.launchProjectile(DragonFireball.class);
        // Moving the fireball onto a crystal makes the hit count as a crystal hit.
        far.teleport(crystal.getLocation());
        server.callEvent(new ProjectileHitEvent(far, crystal, null, null));
        // This crystal is at least 20 blocks from the dragon, so the hit goes ahead and one
        // explosion is recorded.
        assertEquals(1, end.explosions.size(), "a crystal 20 or more blocks from the dragon");

        // The offset (-12, 12, 0) puts the dragon sqrt(144 + 144), about 17 blocks, from the
        // crystal, inside the protected range, so this hit is cancelled and the count stays at 1.
        dragon.teleport(crystal.getLocation().add(-12, 12, 0));
        DragonFireball third = dragon.launchProjectile(DragonFireball.class);
        third.teleport(crystal.getLocation());
        server.callEvent(new ProjectileHitEvent(third, crystal, null, null));
        assertEquals(1, end.explosions.size());
    }

    @Test
    void lethalHitStartsPhaseTwoWithItsAttacks() {
        EnderDragon dragon = spawnDragon();
        // A hit of 5000 would be lethal, but the first lethal hit starts phase 2 and the dragon
        // lives.
        dragon.damage(5000, player);
        assertFalse(dragon.isDead());
        assertTrue(dragon.hasMetadata("phase2"));
        assertFalse(dragon.hasMetadata("phase3"));
        assertEquals("§5§lДракон §c[Фаза 2]", name(dragon));
        assertTrue(player.messages.contains("§5Дракон восстал из мёртвых и вошёл во вторую фазу!"));
        assertEquals("§5Фаза 2\n§7Дракон восстал с новой силой", player.titles.get(0));
        // The health reset to 900 only shows after one tick.
        server.tick();
        assertEquals(900.0, dragon.getHealth());

        // 20 ticks in, the lightning attack warns the targeted player first.
        server.tick(20);
        assertTrue(player.messages.contains("§eДракон целится в вас молнией — отойдите!"));
        // Alex steps 10 blocks away during the warning, so the strike that lands 140 ticks later
        // misses him.
        player.teleport(player.getLocation().add(0, 0, -10));
        server.tick(140);
        assertFalse(player.messages.contains("§cВас поразила молния дракона!"), "moved away during the warning");
        assertFalse(end.lightning.isEmpty());
        assertFalse(end.getEntitiesByClass(AreaEffectCloud.class).isEmpty());
        assertTrue(end.sounds.contains(Sound.ENTITY_ENDER_DRAGON_GROWL));
        // The beam attack is recognised by an explosion of power 6.
        assertTrue(end.explosions.stream().anyMatch(explosion -> explosion.power() == 6.0f), "beam");
    }

    @Test
    void secondLethalHitStartsPhaseThreeAndStormLevelsRise() {
        EnderDragon dragon = spawnDragon();
        // Removing every crystal first makes the 10 crystals counted later come only from the
        // phase 3 respawn.
        end.getEntitiesByClass(EnderCrystal.class).forEach(Entity::remove);
        dragon.damage(5000, player);
        // The tick between hits lets phase 2 finish setting up before the second lethal hit starts
        // phase 3.
        server.tick();
        dragon.damage(5000, player);
        assertTrue(dragon.hasMetadata("phase3"));
        // Phase 3 removes the fireballTask metadata, so fireball volleys stop.
        assertFalse(dragon.hasMetadata("fireballTask"));
        assertEquals(10, end.getEntitiesByClass(EnderCrystal.class).size());
        // Phase 3 gives two more apples on top of the two from the spawn, 4 in all.
        assertEquals(4, count(Material.ENCHANTED_GOLDEN_APPLE));
        assertEquals("§5§lДракон §4[Фаза 3]", name(dragon));
        server.tick();
        assertEquals(1000.0, dragon.getHealth());
        // Alex's health is raised to 1000 so he survives 120 ticks of phase 3 attacks, and old
        // explosions are cleared so only new ones count.
        player.getAttribute(Attribute.MAX_HEALTH).setBaseValue(1000);
        player.setHealth(1000);
        end.explosions.clear();
        server.tick(120);
        assertFalse(end.explosions.isEmpty(), "barrage");
        assertFalse(end.getEntitiesByClass(AreaEffectCloud.class).isEmpty(), "breath");
        // The void pulse is told apart from other effects by 120 dragon breath particles in one
        // burst.
        assertTrue(end.particles.stream().anyMatch(p -> p.particle() == Particle.DRAGON_BREATH && p.count() == 120), "void pulse");

        // Health goes from 1000 to 550 with no storm level yet; the next hit to 450 sets level 1.
        dragon.damage(450, player);
        assertFalse(dragon.hasMetadata("stormLevel"));
        dragon.damage(100, player);
        assertEquals(1, dragon.getMetadata("stormLevel").get(0).asInt());
        // Health is set straight to 250, and one more point of damage to 249 jumps the level to 3,
        // with its title shown last.
        dragon.setHealth(250);
        dragon.damage(1, player);
        assertEquals(3, dragon.getMetadata("stormLevel").get(0).asInt());
        assertEquals("§cГроза III\n§7Буря достигла полной силы", player.titles.get(player.titles.size() - 1));
    }

    @Test
    void deathGivesTheConfiguredRewardsToTheKillerAfterTheDelay() {
        EnderDragon dragon = spawnDragon();
        // Without a tick in between, the second lethal hit still moves the dragon into phase 3.
        dragon.damage(5000, player);
        dragon.damage(5000, player);
        server.tick();
        // The third lethal hit kills it, and no vanilla drops are left on the ground.
        dragon.damage(5000, player);
        assertTrue(dragon.isDead());
        assertTrue(end.getEntitiesByClass(org.bukkit.entity.Item.class).isEmpty());
        assertTrue(player.titles.contains("§5Дракон повержен!\n§7Награды появятся через несколько секунд"));
        // The rewards come exactly 120 ticks after death: nothing at tick 119, and everything at
        // tick 120.
        server.tick(119);
        assertEquals(0, player.getTotalExperience());
        server.tick();
        assertEquals(50000, player.getTotalExperience());
        assertEquals(4, count(Material.NETHERITE_INGOT));
        assertEquals(1, count(Material.ELYTRA));
        assertTrue(Arrays.stream(player.getInventory().getContents()).anyMatch(DragonItems::isDragonIngot));
        assertTrue(player.messages.contains("§aВы получили 50000 опыта за победу над драконом!"));
    }

    @Test
    void dropChanceAndAmountAreReadFromEachEntry() {
        // The drop entries are replaced before the fight: a fixed amount of 64, a range "3-3" that
        // can only give 3, a chance of 0 that gives nothing, and an unknown material. The other
        // entries are still paid out.
        plugin.getConfig().set("dragon.death.drops", List.of(
            Map.of("material", "DIAMOND", "amount", 64),
            Map.of("material", "EMERALD", "amount", "3-3"),
            Map.of("material", "GOLD_INGOT", "amount", 5, "chance", 0),
            Map.of("material", "NO_SUCH_ITEM", "amount", 1)));
        EnderDragon dragon = spawnDragon();
        // Slot 0 holds 60 diamonds and the other 35 slots hold stone, so only 4 of the 64 reward
        // diamonds fit; the other 60 are dropped on the ground.
        player.getInventory().setItem(0, new ItemStack(Material.DIAMOND, 60));
        for (int slot = 1; slot < 36; slot++) {
            player.getInventory().setItem(slot, new ItemStack(Material.STONE));
        }
        // Setting both phase flags by hand makes the next lethal hit kill the dragon at once.
        dragon.setMetadata("phase2", new org.bukkit.metadata.FixedMetadataValue(plugin, true));
        dragon.setMetadata("phase3", new org.bukkit.metadata.FixedMetadataValue(plugin, true));
        dragon.damage(5000, player);
        server.tick(120);
        assertEquals(64, count(Material.DIAMOND));
        assertEquals(60, onGround(Material.DIAMOND), "only what did not fit");
        assertEquals(3, onGround(Material.EMERALD));
        assertEquals(0, count(Material.GOLD_INGOT));
    }

    @Test
    void dragonSpearAndTridentHitTheDragonAtSeventyPercent() {
        EnderDragon dragon = spawnDragon();
        // A bare hand deals the full 20: 800 - 20 = 780.
        dragon.damage(20, player);
        assertEquals(780.0, dragon.getHealth(), "bare hand");
        player.getInventory().setItemInMainHand(DragonItems.createDragonSpear());
        // The dragon spear deals 70 percent: 20 * 0.7 = 14, so 780 - 14 = 766.
        dragon.damage(20, player);
        assertEquals(766.0, dragon.getHealth(), 1e-9);
        player.getInventory().setItemInMainHand(DragonItems.createDragonMace());
        // The mace is not reduced here: 766 - 20 = 746.
        dragon.damage(20, player);
        assertEquals(746.0, dragon.getHealth(), 1e-9, "the mace is only reduced on the wither");

        // A thrown dragon trident whose shooter is Alex is also cut to 14: 746 - 14 = 732.
        Trident thrown = end.spawn(dragon.getLocation(), Trident.class);
        thrown.setShooter(player);
        thrown.setItemStack(DragonItems.createDragonTrident());
        dragon.damage(20, thrown);
        assertEquals(732.0, dragon.getHealth(), 1e-9);
    }

    @Test
    void reloadReappliesSettingsToALivingDragon() {
        EnderDragon dragon = spawnDragon();
        // Keeps the fireball task object from before the reload, so the test can check that the
        // reload replaced it.
        Object task = dragon.getMetadata("fireballTask").get(0).value();
        plugin.getConfig().set("dragon.health", 500.0);
        plugin.getConfig().set("dragon.custom-name", "&cDrake");
        plugin.saveConfig();
        // The reload reads the saved config and applies the new health and name to the dragon that
        // is already alive.
        server.dispatchCommand(server.getConsoleSender(), "dragonbuff reload");
        assertEquals(500.0, dragon.getAttribute(Attribute.MAX_HEALTH).getValue());
        assertEquals(500.0, dragon.getHealth());
        assertEquals("§cDrake", name(dragon));
        assertNotSame(task, dragon.getMetadata("fireballTask").get(0).value());
    }
}
