/*
 * Repeating task that, on every run, checks each online player for the full armour set and keeps
 * three effects in step with it: a keyed max-health modifier, a Speed effect, and, every few runs,
 * nearby endermen targeting the player. Config values are read again on each run, so edits apply
 * from the next run on. The health modifier is found by its key, so it is added at most once and
 * removed as soon as the set is incomplete.
 */
package me.yourname.dragonbuff.utils;

import me.yourname.dragonbuff.DragonBuffPlugin;
import me.yourname.dragonbuff.items.DragonItems;

import org.bukkit.NamespacedKey;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.entity.Enderman;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlotGroup;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;

public class SetBonusTask extends BukkitRunnable {

    private final DragonBuffPlugin plugin;
    private final NamespacedKey healthBonusKey;
    /**
     * Counts runs so the enderman aggro can be spaced out by the configured interval.
     */
    private long runCounter;

    public SetBonusTask(DragonBuffPlugin plugin) {
        this.plugin = plugin;
        // The key is how this task finds its own modifier among others; a different key would not
        // match modifiers already on players.
        this.healthBonusKey = new NamespacedKey(plugin, "dragon_set_hp");
    }

    @Override
    public void run() {
        runCounter++;

        int extraHearts = plugin.getConfig().getInt("set-bonus.extra-hearts", 6);
        int speedLevel = plugin.getConfig().getInt("set-bonus.speed-level", 1);
        int speedRefreshTicks = plugin.getConfig().getInt("set-bonus.speed-effect-refresh-ticks", 80);
        int aggroRadius = plugin.getConfig().getInt("set-bonus.enderman-aggro-radius", 30);
        // Held at 1 or more so the modulo below never divides by zero.
        int aggroIntervalRuns = Math.max(1, plugin.getConfig().getInt("set-bonus.enderman-aggro-interval-runs", 3));

        for (Player player : plugin.getServer().getOnlinePlayers()) {
            boolean fullSet = hasFullSet(player);

            AttributeInstance hp = player.getAttribute(Attribute.MAX_HEALTH);
            if (hp != null) {
                AttributeModifier existing = hp.getModifiers().stream()
                    .filter(mod -> healthBonusKey.equals(mod.getKey()))
                    .findFirst()
                    .orElse(null);

                if (fullSet && extraHearts > 0) {
                    // Replaced only when missing or when amount or operation differ; 6 hearts
                    // means an amount of 12.0.
                    if (existing == null || existing.getAmount() != extraHearts * 2.0 || existing.getOperation() != AttributeModifier.Operation.ADD_NUMBER) {
                        if (existing != null) {
                            hp.removeModifier(existing);
                        }
                        hp.addModifier(new AttributeModifier(
                            healthBonusKey,
                            // Max health counts half-hearts.
                            extraHearts * 2.0,
                            AttributeModifier.Operation.ADD_NUMBER,
                            EquipmentSlotGroup.ANY
                        ));
                    }
                } else if (existing != null) {
                    // Removed when the set is incomplete or extra hearts are configured as zero or
                    // less.
                    hp.removeModifier(existing);
                }

                // Lowering max health does not lower current health, so it is clamped here.
                if (player.getHealth() > hp.getValue()) {
                    player.setHealth(hp.getValue());
                }
            }

            if (fullSet && speedLevel > 0 && speedRefreshTicks > 0) {
                PotionEffect current = player.getPotionEffect(PotionEffectType.SPEED);
                // Effect amplifiers start at zero, so speed level 1 becomes amplifier 0.
                int amplifier = speedLevel - 1;
                // With 80 refresh ticks the effect is renewed once fewer than 40 ticks remain; the
                // threshold never falls below 20.
                boolean needsRefresh = current == null
                    || current.getAmplifier() != amplifier
                    || current.getDuration() < Math.max(20, speedRefreshTicks / 2);

                if (needsRefresh) {
                    // Ambient, with particles and icon hidden.
                    player.addPotionEffect(new PotionEffect(
                        PotionEffectType.SPEED, speedRefreshTicks, amplifier, true, false, false
                    ));
                }
            }

            // With an interval of 3, endermen are pulled on runs 3, 6, 9 and so on.
            if (fullSet && aggroRadius > 0 && (runCounter % aggroIntervalRuns == 0)) {
                aggroNearbyEndermen(player, aggroRadius);
            }
        }
    }

    private void aggroNearbyEndermen(Player player, int radius) {
        // The three values are half-extents, so the search is a box 2 * radius wide centred on the
        // player.
        for (Entity entity : player.getNearbyEntities(radius, radius, radius)) {
            if (entity instanceof Enderman enderman && !enderman.isDead()) {
                enderman.setTarget(player);
            }
        }
    }

    private boolean hasFullSet(Player player) {
        ItemStack helmet = player.getInventory().getHelmet();
        ItemStack chest = player.getInventory().getChestplate();
        ItemStack legs = player.getInventory().getLeggings();
        ItemStack boots = player.getInventory().getBoots();

        // Boots go through their own check; all four pieces must pass.
        return DragonItems.isArmorActive(helmet)
            && DragonItems.isArmorActive(chest)
            && DragonItems.isArmorActive(legs)
            && DragonItems.isBootsActive(boots);
    }
}
