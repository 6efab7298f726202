/*
 * Runs each dragon item's ability end to end on a StandinServer: activation with a Void Ingot in
 * the off hand, the trigger configured for the item, the cooldown, and the effect seen in the
 * world after some ticks. Effects are read from world state, such as fireball counts, the recorded
 * explosions and lightning, block types and the health, velocity and fire of wither skeleton
 * targets. Config values are set in memory mid-test, and the plug-in picks them up on the next use
 * without a reload. Dynamite tests also cover fuse timing, block limits, piston moves and a
 * plug-in restart, and the last tests cover the totem's uses and the cooldown lore line.
 */
package me.yourname.dragonbuff;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

import me.yourname.dragonbuff.items.DragonItems;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Fireball;
import org.bukkit.entity.Item;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.entity.Trident;
import org.bukkit.entity.WitherSkeleton;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.TNTPrimeEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.Vector;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.server.StandinPlayer;
import standin.server.StandinServer;
import standin.server.StandinWorld;

class DragonAbilityTest {
    /**
     * A new plugins folder per test, reused by the restart test so the reloaded plug-in finds the
     * files the first one wrote.
     */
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

    /** Holds the item and right-clicks with a Void Ingot in the off hand, as a player activates it. */
    private ItemStack activate(ItemStack item) {
        player.getInventory().setItemInMainHand(item);
        player.getInventory().setItemInOffHand(DragonItems.createVoidIngot());
        server.callEvent(new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR, item, null, null, EquipmentSlot.HAND));
        // Returns what is now in the main hand rather than the argument, so callers keep working
        // with the stack the listener left there.
        return player.getInventory().getItemInMainHand();
    }

    /**
     * Sneaking stays on after the call; a test that needs a plain right click turns it off itself,
     * as the sword test does before activating.
     */
    private PlayerSwapHandItemsEvent sneakSwap() {
        player.setSneaking(true);
        PlayerSwapHandItemsEvent event = new PlayerSwapHandItemsEvent(player, player.getInventory().getItemInMainHand(), null);
        server.callEvent(event);
        return event;
    }

    /**
     * Targets stand at x 0.5, y 65 and the given z, so the z distances in the tests below are the
     * distances along the line the abilities are aimed at.
     */
    private WitherSkeleton target(double z) {
        return world.spawn(new Location(world, 0.5, 65, z), WitherSkeleton.class);
    }

    /**
     * Raising health to 100 lets the target survive several hits, so assertions such as health <=
     * 90 mean at least 10 points were dealt.
     */
    private WitherSkeleton sturdyTarget(double z) {
        WitherSkeleton skeleton = target(z);
        skeleton.getAttribute(Attribute.MAX_HEALTH).setBaseValue(100);
        skeleton.setHealth(100);
        return skeleton;
    }

    private long fireballs() {
        return world.getEntitiesByClass(Fireball.class).size();
    }

    /**
     * Turns each lore component into plain text and returns the first line with the [КД] prefix;
     * throws if the item has no such line.
     */
    private static String cooldownLine(ItemStack item) {
        return item.getItemMeta().lore().stream().map(PlainTextComponentSerializer.plainText()::serialize)
            .filter(line -> line.startsWith("[КД]")).findFirst().orElseThrow();
    }

    @Test
    void dragonSwordFiresAnExplodingFireballOnceActivated() {
        ItemStack sword = DragonItems.createDragonSword();
        assertEquals(10, sword.getEnchantmentLevel(Enchantment.SHARPNESS));
        assertTrue(sword.getItemMeta().isUnbreakable());
        player.getInventory().setItemInMainHand(sword);
        sneakSwap();
        assertTrue(player.messages.contains("§cМеч не активирован: сначала примените Пустотный слиток."));
        assertEquals(0, fireballs());

        player.setSneaking(false);
        activate(sword);
        assertTrue(player.messages.contains("§aДраконий меч активирован: взрывной огненный шар доступен!"));
        assertEquals(Material.AIR, player.getInventory().getItemInOffHand().getType());
        WitherSkeleton skeleton = sturdyTarget(8.5);
        // The swap is cancelled so the sword stays in the main hand; after 10 ticks the fireball
        // is gone and the target 8 blocks away has lost at least 10 of its 100 points.
        assertTrue(sneakSwap().isCancelled());
        assertEquals(1, fireballs());
        server.tick(10);
        assertEquals(0, fireballs());
        assertTrue(skeleton.getHealth() <= 90.0, "hit for items.sword.projectile-damage, then the blast");
        StandinWorld.Explosion explosion = world.explosions.get(0);
        assertEquals(2.5f, explosion.power());
        assertTrue(explosion.setFire());
        assertFalse(explosion.breakBlocks());
        assertEquals(player, explosion.source());
    }

    @Test
    void abilityInsideItsCooldownIsRefusedUntilTheCooldownEnds() {
        activate(DragonItems.createDragonSword());
        sneakSwap();
        sneakSwap();
        assertEquals(1, fireballs());
        assertTrue(cooldownLine(player.getInventory().getItemInMainHand()).startsWith("[КД] 6"));
        plugin.getConfig().set("items.sword.projectile-cooldown-seconds", 0);
        sneakSwap();
        assertEquals(2, fireballs());
    }

    @Test
    void otherInputsThanTheConfiguredTriggerDoNothing() {
        ItemStack sword = activate(DragonItems.createDragonSword());
        PlayerSwapHandItemsEvent plainSwap = new PlayerSwapHandItemsEvent(player, sword, null);
        server.callEvent(plainSwap);
        assertFalse(plainSwap.isCancelled());
        player.setSneaking(true);
        server.callEvent(new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR, sword, null, null, EquipmentSlot.HAND));
        assertEquals(0, fireballs());

        plugin.getConfig().set("items.sword.ability-trigger", "SNEAK_RIGHT_CLICK");
        sneakSwap();
        assertEquals(0, fireballs());
        server.callEvent(new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR, sword, null, null, EquipmentSlot.HAND));
        assertEquals(1, fireballs());

        // Dropping sneaking: the server takes the sword from the hand and puts it back when the drop is cancelled.
        plugin.getConfig().set("items.sword.ability-trigger", "SNEAK_DROP");
        plugin.getConfig().set("items.sword.projectile-cooldown-seconds", 0);
        player.getInventory().setItemInMainHand(null);
        PlayerDropItemEvent drop = new PlayerDropItemEvent(player, world.dropItem(player.getLocation(), sword));
        server.callEvent(drop);
        assertTrue(drop.isCancelled());
        // The sword is put back from the dropped entity, and the fireball count is checked after
        // one tick.
        player.getInventory().setItemInMainHand(drop.getItemDrop().getItemStack());
        server.tick();
        assertEquals(2, fireballs());
        assertTrue(DragonItems.isDragonSword(player.getInventory().getItemInMainHand()));
    }

    @Test
    void dragonPickaxeClearsTheAreaAroundThePlayer() {
        plugin.getConfig().set("items.pickaxe.mega-radius-blocks", 2);
        plugin.getConfig().set("items.pickaxe.mega-height-blocks", 1);
        activate(DragonItems.createDragonPickaxe());
        sneakSwap();
        for (int x = -2; x <= 2; x++) {
            for (int z = -2; z <= 2; z++) {
                assertEquals(Material.AIR, world.getBlockAt(x, 63, z).getType());
            }
        }
        assertTrue(world.getBlockAt(3, 63, 0).getType().isSolid());
        assertTrue(world.getBlockAt(0, 62, 0).getType().isSolid());

        // Stone put back at y 64 survives the second swap because of the cooldown; with the
        // cooldown at 0 and the trigger changed, a left click at the air, the player still
        // sneaking, clears it.
        world.getBlockAt(1, 64, 1).setType(Material.STONE);
        sneakSwap();
        assertEquals(Material.STONE, world.getBlockAt(1, 64, 1).getType(), "cooldown");

        plugin.getConfig().set("items.pickaxe.mega-ability-cooldown-seconds", 0);
        plugin.getConfig().set("items.pickaxe.mega-trigger", "SNEAK_LEFT_CLICK");
        server.callEvent(new PlayerInteractEvent(player, Action.LEFT_CLICK_AIR, player.getInventory().getItemInMainHand(), null, null, EquipmentSlot.HAND));
        assertEquals(Material.AIR, world.getBlockAt(1, 64, 1).getType(), "a sneaking click at the air");
    }

    @Test
    void dragonMaceChargesThenSendsAGustThatHitsAndExplodes() {
        activate(DragonItems.createDragonMace());
        WitherSkeleton skeleton = sturdyTarget(6.5);
        sneakSwap();
        assertTrue(player.messages.contains("§eЗаряд... 2 с"));
        server.tick(38);
        assertEquals(100.0, skeleton.getHealth());
        server.tick(20);
        assertTrue(player.messages.contains("§aЗаряд ветра выпущен!"));
        assertTrue(skeleton.getHealth() <= 92.0);
        assertTrue(skeleton.getVelocity().getZ() > 0.9);
        assertFalse(world.explosions.isEmpty());
        assertEquals(2.2f, world.explosions.get(0).power());
    }

    @Test
    void dragonSpearBeamDamagesAndBurnsEntitiesAlongIt() {
        activate(DragonItems.createDragonSpear());
        WitherSkeleton near = sturdyTarget(5.5);
        WitherSkeleton far = sturdyTarget(20.5);
        sneakSwap();
        assertTrue(player.messages.contains("§bДраконий луч выпущен!"));
        server.tick(20);
        assertEquals(100.0 - 9.0 * 4, near.getHealth(), 1e-9);
        assertEquals(100.0 - 9.0 * 4, far.getHealth(), 1e-9);
        assertTrue(near.getFireTicks() > 0);
    }

    @Test
    void dragonTridentThrownSneakingExplodesWhereItHits() {
        ItemStack trident = activate(DragonItems.createDragonTrident());
        WitherSkeleton skeleton = sturdyTarget(8.5);
        player.setSneaking(true);
        Trident first = throwTrident(trident);
        server.tick(10);
        assertEquals(1, world.lightning.size());
        assertEquals(3.5f, world.explosions.get(0).power());
        assertTrue(skeleton.getHealth() <= 90.0);

        throwTrident(first.getItemStack());
        server.tick(10);
        assertEquals(2, world.lightning.size());
        assertEquals(1, world.explosions.size(), "cooldown");
    }

    /**
     * Shooter, item and a velocity of 2 along +z are set in the spawn callback, which Bukkit runs
     * before the entity is added, so spawn handling already sees them.
     */
    private Trident throwTrident(ItemStack item) {
        return world.spawn(player.getEyeLocation(), Trident.class, thrown -> {
            thrown.setShooter(player);
            thrown.setItemStack(item);
            thrown.setVelocity(new Vector(0, 0, 2));
        });
    }

    /**
     * The place event ties the stage to the TNT block at (0, 64, 10); priming by fire must turn
     * that block to air, and the first primed TNT found is returned.
     */
    private TNTPrimed placeAndLightDynamite(int stage) {
        ItemStack dynamite = DragonItems.createDragonDynamite(stage);
        var block = world.getBlockAt(0, 64, 10);
        block.setType(Material.TNT);
        server.callEvent(new BlockPlaceEvent(block, null, world.getBlockAt(0, 63, 10), dynamite, player, true, EquipmentSlot.HAND));
        server.callEvent(new TNTPrimeEvent(block, TNTPrimeEvent.PrimeCause.FIRE, player, null));
        assertEquals(Material.AIR, block.getType());
        return world.getEntitiesByClass(TNTPrimed.class).iterator().next();
    }

    /**
     * Counts non-solid cells in the cube below the dynamite: x from -r to r, y from 63 - r to 63
     * and z within r of 10. With r 32 that is 65 * 33 * 65 = 139425 cells, all solid before the
     * blast, as the count of 0 at 159 ticks shows.
     */
    private int brokenFloorBlocks(int radius) {
        int broken = 0;
        for (int x = -radius; x <= radius; x++) {
            for (int y = 63 - radius; y <= 63; y++) {
                for (int z = 10 - radius; z <= 10 + radius; z++) {
                    broken += world.getBlockAt(x, y, z).getType().isSolid() ? 0 : 1;
                }
            }
        }
        return broken;
    }

    @Test
    void dragonDynamiteExplodesAfterItsFuseDamagingAndBreaking() {
        // The player is 30 blocks from the dynamite and the target 3.5 blocks; at tick 159 nothing
        // is broken, at 160 the target is hurt and pushed towards +z.
        player.teleport(new Location(world, 0.5, 64, 40.5));
        WitherSkeleton skeleton = sturdyTarget(13.5);
        TNTPrimed primed = placeAndLightDynamite(2);
        assertEquals(160, primed.getFuseTicks());
        server.tick(159);
        assertEquals(0, brokenFloorBlocks(32));
        server.tick(1);
        assertTrue(skeleton.getHealth() < 100);
        assertTrue(skeleton.getVelocity().getZ() > 0);
        // explosion-multiplier 400 scales max-broken-blocks 1800 by (400 / 50) ^ 0.55
        assertEquals(Math.round(1800 * Math.pow(8, 0.55)), brokenFloorBlocks(32));
        assertTrue(world.explosions.isEmpty(), "no vanilla explosion");
    }

    @Test
    void dynamiteHonoursItsBlockLimitAndSettings() {
        // A limit of 5 leaves exactly 5 broken cells after the 120 tick wait; the second charge,
        // with breaking and fire off, leaves the count at 5 and the target at 12.5 unburnt.
        plugin.getConfig().set("items.dynamite.stage-1.max-broken-blocks", 5);
        placeAndLightDynamite(1);
        server.tick(120);
        assertEquals(5, brokenFloorBlocks(12));

        plugin.getConfig().set("items.dynamite.stage-1.break-blocks", false);
        plugin.getConfig().set("items.dynamite.stage-1.set-fire", false);
        WitherSkeleton skeleton = sturdyTarget(12.5);
        placeAndLightDynamite(1);
        server.tick(120);
        assertEquals(5, brokenFloorBlocks(12));
        assertEquals(0, skeleton.getFireTicks(), "set-fire false");
    }

    @Test
    void placedDynamiteFollowsAPistonAndOutlivesARestart() throws Exception {
        Block block = world.getBlockAt(0, 64, 10);
        block.setType(Material.TNT);
        server.callEvent(new BlockPlaceEvent(block, null, world.getBlockAt(0, 63, 10), DragonItems.createDragonDynamite(2), player, true, EquipmentSlot.HAND));
        // The piston event moves the dynamite one block east; the test sets the block types
        // itself. Breaking the old spot then drops no item, so the tracking followed the block.
        server.callEvent(new BlockPistonExtendEvent(world.getBlockAt(-1, 64, 10), List.of(block), BlockFace.EAST));
        Block pushed = world.getBlockAt(1, 64, 10);
        pushed.setType(Material.TNT);
        block.setType(Material.STONE);
        server.callEvent(new BlockBreakEvent(block, player));
        assertTrue(world.getEntitiesByClass(Item.class).isEmpty(), "no dynamite from the old spot");

        // After disabling and loading the plug-in again from the same folder, the pushed block
        // still primes with the 160 tick stage-two fuse, so placed dynamite is stored on disk.
        server.disablePlugins();
        server.loadPlugin(new File("target/classes"), plugins.toFile());
        server.callEvent(new TNTPrimeEvent(pushed, TNTPrimeEvent.PrimeCause.FIRE, player, null));
        assertEquals(160, world.getEntitiesByClass(TNTPrimed.class).iterator().next().getFuseTicks());
    }

    @Test
    void dragonTotemSavesFromDeathUntilItsUsesRunOut() {
        ItemStack totem = DragonItems.createDragonTotem();
        player.getInventory().setItemInOffHand(totem);
        WitherSkeleton skeleton = target(2.5);
        skeleton.damage(5, player);
        assertTrue(skeleton.getHealth() <= 92.0);
        // Five points of damage leave the player at 17.0, so 3 land while the totem is in the off
        // hand.
        player.damage(5, skeleton);
        assertEquals(17.0, player.getHealth(), 1e-9);

        // Three lethal hits in a row: the first leaves 1 health and one use, the second uses the
        // last and removes the totem, the third kills, so a new totem holds two saves.
        player.damage(100);
        assertEquals(1.0, player.getHealth());
        assertTrue(player.messages.contains("§6Драконий тотем спас вас, осталось использований: 1"));
        player.damage(100);
        assertTrue(player.messages.contains("§cДраконий тотем спас вас в последний раз и рассыпался."));
        assertFalse(DragonItems.isDragonTotem(player.getInventory().getItemInOffHand()));
        player.damage(100);
        assertTrue(player.isDead());
    }

    @Test
    void loreTaskRefreshesTheCooldownLineOfHeldItems() {
        activate(DragonItems.createDragonSword());
        sneakSwap();
        assertTrue(cooldownLine(player.getInventory().getItemInMainHand()).startsWith("[КД] 6"));
        plugin.getConfig().set("items.sword.projectile-cooldown-seconds", 0);
        // Nothing is done with the sword, yet within 40 ticks the line reads "[КД] Готово", so a
        // repeating task rewrites the lore of held items.
        server.tick(40);
        assertEquals("[КД] Готово", cooldownLine(player.getInventory().getItemInMainHand()));
    }
}
