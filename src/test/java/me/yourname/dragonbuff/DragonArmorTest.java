/*
 * Checks the dragon armour on a StandinServer: the given pieces' enchantment, unbreakability and
 * trim, the full-set bonus and its removal, and each piece's own ability. Pieces are put on and
 * activated through wearActivated, one Void Ingot per piece, and abilities are fired with sneak,
 * jump, right-click and damage events. Effects are read back as potion effects, max health,
 * velocities, health and the player's chat messages. Config values are changed in memory during a
 * test and take effect on the next use.
 */
package me.yourname.dragonbuff;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;

import me.yourname.dragonbuff.items.DragonItems;

import com.destroystokyo.paper.event.player.PlayerJumpEvent;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Enderman;
import org.bukkit.entity.WitherSkeleton;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ArmorMeta;
import org.bukkit.inventory.meta.trim.TrimMaterial;
import org.bukkit.inventory.meta.trim.TrimPattern;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.server.StandinPlayer;
import standin.server.StandinServer;
import standin.server.StandinWorld;

class DragonArmorTest {
    /**
     * A new plugins folder per test, so config changes never pass between tests.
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

    private void rightClick() {
        server.callEvent(new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR, player.getInventory().getItemInMainHand(), null, null, EquipmentSlot.HAND));
    }

    /** Puts on the given pieces and activates each with a Void Ingot, as a player does. */
    private void wearActivated(boolean helmet, boolean chestplate, boolean leggings, boolean boots) {
        // Each worn piece adds one ingot to the stack and one right click, for example four pieces
        // take four ingots and four clicks; the empty hand at the end shows every click used one
        // ingot.
        int pieces = 0;
        if (helmet) {
            player.getInventory().setHelmet(DragonItems.createDragonHelmet());
            pieces++;
        }
        if (chestplate) {
            player.getInventory().setChestplate(DragonItems.createDragonChestplate());
            pieces++;
        }
        if (leggings) {
            player.getInventory().setLeggings(DragonItems.createDragonLeggings());
            pieces++;
        }
        if (boots) {
            player.getInventory().setBoots(DragonItems.createDragonBoots());
            pieces++;
        }
        ItemStack ingots = DragonItems.createVoidIngot();
        ingots.setAmount(pieces);
        player.getInventory().setItemInMainHand(ingots);
        for (int i = 0; i < pieces; i++) {
            rightClick();
        }
        assertEquals(Material.AIR, player.getInventory().getItemInMainHand().getType());
    }

    /**
     * Two sneak-on events follow with no sneak-off between them, which the helmet counts as a
     * double sneak.
     */
    private void doubleSneak() {
        server.callEvent(new PlayerToggleSneakEvent(player, true));
        server.callEvent(new PlayerToggleSneakEvent(player, true));
    }

    private double maxHealth() {
        return player.getAttribute(Attribute.MAX_HEALTH).getValue();
    }

    @Test
    void givenArmourCarriesProtectionUnbreakableAndTrim() {
        server.dispatchCommand(server.getConsoleSender(), "dragonbuff give Alex chestplate");
        ItemStack chestplate = player.getInventory().getItem(0);
        assertTrue(DragonItems.isDragonArmor(chestplate));
        assertEquals(5, chestplate.getEnchantmentLevel(Enchantment.PROTECTION));
        assertTrue(chestplate.getItemMeta().isUnbreakable());
        ArmorMeta meta = (ArmorMeta) chestplate.getItemMeta();
        assertEquals(TrimMaterial.AMETHYST, meta.getTrim().getMaterial());
        assertEquals(TrimPattern.SILENCE, meta.getTrim().getPattern());
    }

    @Test
    void fullActiveSetGivesItsBonusesAndLosesThemWhenAPieceComesOff() {
        Enderman enderman = world.spawn(new Location(world, 10.5, 64, 0.5), Enderman.class);
        wearActivated(true, true, true, true);
        server.tick(60);
        assertEquals(32.0, maxHealth());
        assertEquals(0, player.getPotionEffect(PotionEffectType.SPEED).getAmplifier());
        assertNull(enderman.getTarget(), "endermen are roused every third run");
        server.tick(120);
        assertEquals(player, enderman.getTarget());

        // With the helmet off, max health falls back to 20 within 60 ticks and the full 32 health
        // is cut to 20 with it.
        player.setHealth(32.0);
        player.getInventory().setHelmet(null);
        server.tick(60);
        assertEquals(20.0, maxHealth());
        assertEquals(20.0, player.getHealth());
    }

    @Test
    void setBonusNeedsAllFourPiecesActive() {
        wearActivated(true, true, true, false);
        player.getInventory().setBoots(DragonItems.createDragonBoots());
        server.tick(60);
        assertEquals(20.0, maxHealth());
        assertNull(player.getPotionEffect(PotionEffectType.SPEED));
    }

    @Test
    void helmetDoubleSneakGivesNightVisionThenItsCooldownRefusesIt() throws InterruptedException {
        player.getInventory().setHelmet(DragonItems.createDragonHelmet());
        doubleSneak();
        assertTrue(player.messages.contains("§cСпособность не активирована: сначала примените Пустотный слиток."));
        wearActivated(true, false, false, false);
        plugin.getConfig().set("items.helmet.night-vision-duration-seconds", 1);
        doubleSneak();
        assertTrue(player.messages.contains("§bНочное зрение драконьего шлема включено."));
        assertEquals(20, player.getPotionEffect(PotionEffectType.NIGHT_VISION).getDuration());
        doubleSneak();
        assertTrue(player.messages.contains("§eНочное зрение шлема уже действует."));
        server.tick(20);
        assertTrue(player.messages.contains("§7Ночное зрение драконьего шлема закончилось."));

        player.messages.clear();
        // Inside the cooldown the double sneak is silent and gives no effect.
        doubleSneak();
        assertTrue(player.messages.isEmpty(), "on cooldown: " + player.messages);
        assertNull(player.getPotionEffect(PotionEffectType.NIGHT_VISION));

        // With the cooldown at 0, the helmet is taken off during the effect and put back after 20
        // ticks. The sleep lets 1.1 s of wall-clock time pass, more than the one-second duration,
        // before the last double sneak must turn it on again.
        plugin.getConfig().set("items.helmet.night-vision-cooldown-seconds", 0);
        doubleSneak();
        ItemStack helmet = player.getInventory().getHelmet();
        player.getInventory().setHelmet(null);
        server.tick(20);
        player.getInventory().setHelmet(helmet);
        Thread.sleep(1100);
        player.messages.clear();
        doubleSneak();
        assertTrue(player.messages.contains("§bНочное зрение драконьего шлема включено."), "taken off while it ran: " + player.messages);
    }

    @Test
    void chestplateGuardianGivesEffectsAndAnAuraThatHurtsMobs() {
        wearActivated(false, true, false, false);
        WitherSkeleton skeleton = world.spawn(new Location(world, 2.5, 64, 0.5), WitherSkeleton.class);
        player.setSneaking(true);
        rightClick();
        assertTrue(player.messages.contains("§dСтраж дракона пробуждён: вы под защитой!"));
        assertEquals(1, player.getPotionEffect(PotionEffectType.RESISTANCE).getAmplifier());
        assertEquals(3, player.getPotionEffect(PotionEffectType.ABSORPTION).getAmplifier());
        server.tick(1);
        assertEquals(18.0, skeleton.getHealth(), 1e-9);
    }

    @Test
    void leggingsLeapOnSneakJumpAndSpareTheFall() {
        wearActivated(false, false, true, false);
        Location from = player.getLocation();
        server.callEvent(new PlayerJumpEvent(player, from, from.clone().add(0, 1, 0)));
        assertEquals(0.0, player.getVelocity().getY(), "not sneaking");
        player.setSneaking(true);
        server.callEvent(new PlayerJumpEvent(player, from, from.clone().add(0, 1, 0)));
        assertTrue(player.messages.contains("§bРывок вперёд! Урона от падения не будет."));
        assertEquals(1.45, player.getVelocity().getY(), 1e-9);
        player.teleport(from.clone().add(0, 10, 0));
        player.hurt(DamageCause.FALL, 10, null);
        assertEquals(20.0, player.getHealth());
    }

    @Test
    void bootsLiftAPlayerFallingIntoTheVoid() {
        wearActivated(false, false, false, true);
        player.teleport(new Location(world, 3.5, -130, 3.5));
        server.tick(10);
        assertTrue(player.messages.contains("§dДраконьи ботинки спасли вас от пустоты!"));
        assertEquals(70.0, player.getLocation().getY());
        assertTrue(player.getPotionEffect(PotionEffectType.SLOW_FALLING) != null);
        assertEquals(20.0, player.getHealth());
    }

    @Test
    void activeHelmetThrowsBackAPlainMaceAttackerAndTrimChangesWithAnIngredient() {
        wearActivated(true, false, false, false);
        StandinPlayer steve = server.join("Steve");
        steve.teleport(new Location(world, 0.5, 64, 3.5));
        steve.getInventory().setItemInMainHand(new ItemStack(Material.MACE));
        player.damage(10, steve);
        assertEquals(13.0, player.getHealth(), 1e-9);
        assertEquals(0.85, steve.getVelocity().getY(), 1e-9);
        assertEquals(1.45, steve.getVelocity().getZ(), 1e-9);

        // Right-clicking with two diamonds changes the helmet trim to diamond for one diamond; a
        // second click, with the trim already diamond, uses none.
        player.getInventory().setItemInMainHand(new ItemStack(Material.DIAMOND, 2));
        rightClick();
        ArmorMeta meta = (ArmorMeta) player.getInventory().getHelmet().getItemMeta();
        assertEquals(TrimMaterial.DIAMOND, meta.getTrim().getMaterial());
        assertEquals(1, player.getInventory().getItemInMainHand().getAmount());
        rightClick();
        assertEquals(1, player.getInventory().getItemInMainHand().getAmount(), "same trim costs nothing");
    }
}
