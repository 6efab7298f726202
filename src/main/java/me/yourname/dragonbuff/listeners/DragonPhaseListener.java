/*
 * Turns what would be the Ender Dragon's killing blows into phase changes and escalates a
 * lightning storm in the last phase. Phase state lives in metadata on the dragon. The first lethal
 * hit is cancelled, and the dragon is flagged phase2, healed to a new max health and given its
 * phase 2 attacks. The next lethal hit does the same for phase 3, after stopping the stored
 * fireball task and respawning end crystals. While flagged phase3, hits are no longer cancelled.
 * Each one maps the remaining health percentage to a storm level, and only a higher level replaces
 * the running storm task, whose handle is kept in metadata.
 */
package me.yourname.dragonbuff.listeners;

import java.util.List;

import me.yourname.dragonbuff.DragonBuffPlugin;
import me.yourname.dragonbuff.phase2.DragonPhase2Manager;
import me.yourname.dragonbuff.phase3.DragonPhase3FireballManager;
import me.yourname.dragonbuff.phase3.DragonPhase3Manager;
import me.yourname.dragonbuff.utils.AppleHelper;
import me.yourname.dragonbuff.utils.MessageManager;

import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Sound;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.EnderDragon;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.scheduler.BukkitTask;

/**
 * Keeps no state of its own: the plugin is looked up per event, and phase flags, storm level and
 * task handles are stored as metadata on each dragon.
 */
public class DragonPhaseListener implements Listener {

    /**
     * Runs at HIGHEST and skips cancelled events, so it decides on the final damage after
     * lower-priority handlers. healthAfterHit at or below zero means this hit would kill the
     * dragon.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onDragonDamage(EntityDamageEvent event) {
        if (!(event.getEntity() instanceof EnderDragon dragon)) return;
        if (dragon.isDead()) return;

        DragonBuffPlugin plugin = DragonBuffPlugin.getInstance();
        if (plugin == null) return;
        AttributeInstance maxHealthAtt = dragon.getAttribute(Attribute.MAX_HEALTH);
        if (maxHealthAtt == null) return;
        MessageManager msg = plugin.getMessageManager();
        double healthAfterHit = dragon.getHealth() - event.getFinalDamage();

        // ---------- PHASE 2 ----------
        if (!dragon.hasMetadata("phase2") && healthAfterHit <= 0) {
            // Cancelling the lethal hit keeps the dragon alive, and the phase2 flag makes this
            // block run only once per dragon.
            event.setCancelled(true);
            dragon.setMetadata("phase2", new FixedMetadataValue(plugin, true));

            dragon.getWorld().strikeLightningEffect(dragon.getLocation());
            msg.broadcastMessage("phase.phase2.broadcast");
            for (Player p : dragon.getWorld().getPlayers()) {
                msg.sendTitle(p, "phase.phase2.title", "phase.phase2.subtitle", 10, 70, 20);
                msg.sendActionBar(p, "phase.phase2.actionbar");
            }

            updatePhaseName(dragon, 2, plugin, msg);

            double phase2Health = plugin.getConfig().getDouble("dragon.phase2-health", 900.0);
            // The max health is raised first so the later setHealth stays within it. The heal runs
            // in a scheduled task and is skipped if the dragon died in between.
            maxHealthAtt.setBaseValue(phase2Health);
            Bukkit.getScheduler().runTask(plugin, () -> {
                if (!dragon.isDead()) dragon.setHealth(phase2Health);
            });

            // Beam, roar and acid rain each have a config switch that defaults to on; the
            // lightning is started unconditionally.
            DragonPhase2Manager phase2 = new DragonPhase2Manager(dragon, plugin);
            phase2.startPhase2Lightning();
            if (plugin.getConfig().getBoolean("dragon.phase2.beam.enabled", true)) {
                phase2.startPhase2BeamAttacks();
            }
            if (plugin.getConfig().getBoolean("dragon.phase2.roar.enabled", true)) {
                phase2.startPhase2Roar();
            }
            if (plugin.getConfig().getBoolean("dragon.phase2.acid-rain.enabled", true)) {
                phase2.startPhase2AcidRain();
            }
            return;
        }

        // ---------- PHASE 3 ----------
        if (dragon.hasMetadata("phase2") && !dragon.hasMetadata("phase3") && healthAfterHit <= 0) {
            // Reached only after phase2 is set; cancelling again keeps the dragon alive for the
            // last phase.
            event.setCancelled(true);
            dragon.setMetadata("phase3", new FixedMetadataValue(plugin, true));

            // Стоп прежнего фаербольного таска
            if (dragon.hasMetadata("fireballTask")) {
                // The task is cancelled only if the first value is a BukkitTask, and the key is
                // removed either way so later checks find nothing.
                List<MetadataValue> metas = dragon.getMetadata("fireballTask");
                if (!metas.isEmpty() && metas.get(0).value() instanceof BukkitTask oldTask) {
                    oldTask.cancel();
                }
                dragon.removeMetadata("fireballTask", plugin);
            }

            DragonPhase3Manager phase3 = new DragonPhase3Manager(dragon, plugin);
            phase3.respawnEndCrystals();
            dragon.getWorld().strikeLightningEffect(dragon.getLocation());
            msg.broadcastMessage("phase.phase3.broadcast");
            for (Player p : dragon.getWorld().getPlayers()) {
                msg.sendTitle(p, "phase.phase3.title", "phase.phase3.subtitle", 10, 70, 20);
                msg.sendActionBar(p, "phase.phase3.actionbar");
            }

            AppleHelper.giveApplesToAllInEnd(plugin.getConfig().getConfigurationSection("dragon.apples.phase3"));

            updatePhaseName(dragon, 3, plugin, msg);
            double phase3Health = plugin.getConfig().getDouble("dragon.phase3-health", 1000.0);
            maxHealthAtt.setBaseValue(phase3Health);
            Bukkit.getScheduler().runTask(plugin, () -> {
                if (!dragon.isDead()) dragon.setHealth(phase3Health);
            });
            if (plugin.getConfig().getBoolean("dragon.phase3.breath.enabled", true)) {
                phase3.startBreathAttack();
            }
            // The fireball barrage has no config switch, unlike breath and void pulse.
            DragonPhase3FireballManager fireballMgr = new DragonPhase3FireballManager(dragon, plugin);
            fireballMgr.startFireballBarrage();
            if (plugin.getConfig().getBoolean("dragon.phase3.void-pulse.enabled", true)) {
                phase3.startVoidPulse();
            }
            return;
        }

        // ---------- МОЛНИЙ В ФАЗЕ 3 ----------
        if (dragon.hasMetadata("phase3")) {
            // From here on the hit is never cancelled, so a lethal hit in phase 3 kills the
            // dragon; lightning-storm.enabled turns off only the storm part.
            if (!plugin.getConfig().getBoolean("lightning-storm.enabled", true)) return;

            // Percentage of the phase max health left after this hit, with the divisor kept at
            // least 1. For example, a base of 1000 with 350 health left gives 35.
            double healthPercent = healthAfterHit / Math.max(1.0, maxHealthAtt.getBaseValue()) * 100.0;
            // Missing stormLevel metadata counts as level 0, so the first threshold crossed starts
            // a storm.
            int currentStormLevel = dragon.hasMetadata("stormLevel")
                    ? dragon.getMetadata("stormLevel").get(0).asInt()
                    : 0;

            // Threshold defaults cascade. level1 falls back to lightning-storm.trigger-percent
            // (50), level2 to level1 minus 10 and level3 to level2 minus 10, each at least 1. With
            // nothing set they are 50, 40 and 30.
            int phase3Level1 = plugin.getConfig().getInt(
                    "lightning-storm.thresholds.level1",
                    plugin.getConfig().getInt("lightning-storm.trigger-percent", 50)
            );
            int phase3Level2 = plugin.getConfig().getInt(
                    "lightning-storm.thresholds.level2",
                    Math.max(1, phase3Level1 - 10)
            );
            int phase3Level3 = plugin.getConfig().getInt(
                    "lightning-storm.thresholds.level3",
                    Math.max(1, phase3Level2 - 10)
            );

            // Checked from the lowest threshold up so the deepest band reached wins. At 35% with
            // 50, 40 and 30, level 3 fails and level 2 matches.
            int nextStormLevel = 0;
            if (healthPercent <= phase3Level3) {
                nextStormLevel = 3;
            } else if (healthPercent <= phase3Level2) {
                nextStormLevel = 2;
            } else if (healthPercent <= phase3Level1) {
                nextStormLevel = 1;
            }
            // Levels only rise: hits that stay in the same band, or a percentage raised by
            // healing, change nothing.
            if (nextStormLevel <= currentStormLevel) return;

            // Устанавливаем уровень
            dragon.setMetadata("stormLevel", new FixedMetadataValue(plugin, nextStormLevel));
            dragon.setMetadata("lightningStorm", new FixedMetadataValue(plugin, true));

            // Стоп старого lightning-таска
            if (dragon.hasMetadata("lightningStormTask")) {
                // The previous level's storm task is stopped before the new one starts, so this
                // listener keeps one storm task per dragon.
                List<MetadataValue> metas = dragon.getMetadata("lightningStormTask");
                if (!metas.isEmpty() && metas.get(0).value() instanceof BukkitTask oldTask) {
                    oldTask.cancel();
                }
                dragon.removeMetadata("lightningStormTask", plugin);
            }
            dragon.getWorld().playSound(dragon.getLocation(), Sound.ITEM_TRIDENT_THUNDER, 2.0f, 0.3f);
            dragon.getWorld().playSound(dragon.getLocation(), Sound.ENTITY_WITHER_SPAWN, 1.0f, 0.5f);
            // Message keys are built from the level, for example lightning-storm.level2.title for
            // level 2.
            String titlePath = "lightning-storm.level" + nextStormLevel + ".title";
            String subtitlePath = "lightning-storm.level" + nextStormLevel + ".subtitle";
            String actionPath = "lightning-storm.level" + nextStormLevel + ".actionbar";
            for (Player p : dragon.getWorld().getPlayers()) {
                msg.sendTitle(p, titlePath, subtitlePath, 10, 60, 20);
                msg.sendActionBar(p, actionPath);
                p.playSound(p.getLocation(), Sound.ENTITY_LIGHTNING_BOLT_THUNDER, 2.0f, 0.3f);
            }

            DragonPhase3Manager phase3 = new DragonPhase3Manager(dragon, plugin);
            // The returned task is stored in metadata so the next level increase can cancel it.
            BukkitTask task = phase3.startLightningStorm(nextStormLevel);
            dragon.setMetadata("lightningStormTask", new FixedMetadataValue(plugin, task));
        }
    }

    /**
     * Turns & colour codes in dragon.custom-name into section codes and appends the phase suffix
     * from the message file, which is empty for any phase other than 2 or 3. The result goes
     * through the legacy section serializer and becomes the dragon's custom name.
     */
    private void updatePhaseName(EnderDragon dragon, int phase, DragonBuffPlugin plugin, MessageManager msg) {
        String baseName = plugin.getConfig().getString("dragon.custom-name", "&5&lДракон");
        String suffix = switch (phase) {
            case 2 -> msg.getMessage("name-suffix.phase2");
            case 3 -> msg.getMessage("name-suffix.phase3");
            default -> "";
        };

        dragon.customName(LegacyComponentSerializer.legacySection()
                .deserialize(ChatColor.translateAlternateColorCodes('&', baseName) + suffix));
    }
}
