/*
 * Spawns a boss wither whose name, health and messages come from plugin config, tags it with
 * metadata, and drives it with a repeating task. On each run the task ends itself if the wither is
 * gone, works out a phase from the health percentage, and announces a phase when it first rises to
 * it. It then hands the current phase to WitherAttackManager for an attack. The phase is stored in
 * the "dragon_wither_phase" metadata and only ever increases.
 */
package me.yourname.dragonbuff.bosses;

import me.yourname.dragonbuff.DragonBuffPlugin;
import me.yourname.dragonbuff.utils.TextSanitizer;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Player;
import org.bukkit.entity.Wither;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.scheduler.BukkitRunnable;

public final class DragonWither {

    /**
     * Parses '&' color codes; text() first turns '§' codes into '&' so both styles are read.
     */
    private static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.legacyAmpersand();

    private DragonWither() {
    }

    public static void spawnCustomWither(Location location) {
        final DragonBuffPlugin plugin = DragonBuffPlugin.getInstance();
        Wither wither = location.getWorld().spawn(location, Wither.class);
        wither.customName(text(plugin.getConfig().getString("wither.display-name", "&5&lДраконий иссушитель")));
        wither.setCustomNameVisible(plugin.getConfig().getBoolean("wither.custom-name-visible", true));
        wither.setMetadata("dragon_wither", new FixedMetadataValue(plugin, true));
        wither.setMetadata("dragon_wither_phase", new FixedMetadataValue(plugin, 1));

        // Health is clamped to at least 1. The base value is set first, then health is capped at
        // the resulting attribute value, which may differ from the base if modifiers apply; with
        // the default 1600 both are 1600.
        double hp = Math.max(1.0d, plugin.getConfig().getDouble("wither.health", 1600.0d));
        AttributeInstance maxHealth = wither.getAttribute(Attribute.MAX_HEALTH);
        if (maxHealth != null) {
            maxHealth.setBaseValue(hp);
            wither.setHealth(Math.min(hp, maxHealth.getValue()));
        }

        // The spawn broadcast is sent only when the message key exists.
        if (plugin.getMessageManager().contains("wither.spawn-broadcast")) {
            String spawnMessage = plugin.getMessageManager().getMessage("wither.spawn-broadcast");
            Bukkit.broadcast(text(spawnMessage));
        }
        startAttackAI(wither);
    }

    private static void startAttackAI(Wither wither) {
        final DragonBuffPlugin plugin = DragonBuffPlugin.getInstance();
        // Interval is at least 10 ticks and the start delay at least 20; a configured interval of
        // 5 becomes 10.
        long interval = Math.max(10L, plugin.getConfig().getLong("wither.attack-interval-ticks", 32L));
        long startDelay = Math.max(20L, plugin.getConfig().getLong("wither.attack-start-delay-ticks", 60L));

        new BukkitRunnable() {
            // Starts at 1 to match the metadata set at spawn. Because updates need a higher value,
            // the phase never drops if the wither heals.
            int currentPhase = 1;

            @Override
            public void run() {
                // Stops the timer once the wither is dead or no longer valid, so the task does not
                // outlive the entity.
                if (wither.isDead() || !wither.isValid()) {
                    cancel();
                    return;
                }

                int nextPhase = resolvePhase(wither);
                // A jump straight from phase 1 to 3 sets and announces only phase 3.
                if (nextPhase > currentPhase) {
                    currentPhase = nextPhase;
                    wither.setMetadata("dragon_wither_phase", new FixedMetadataValue(plugin, currentPhase));
                    announcePhase(wither, currentPhase);
                }

                WitherAttackManager.executeAttack(wither, currentPhase);
            }
        }.runTaskTimer(plugin, startDelay, interval);
    }

    private static int resolvePhase(Wither wither) {
        AttributeInstance maxHealth = wither.getAttribute(Attribute.MAX_HEALTH);
        // A missing attribute falls back to 1, and the divisor is at least 1, so division by zero
        // cannot occur. Example: 500 of 1600 health is 31.25%, which is phase 3 with the defaults
        // 66 and 33.
        double max = maxHealth != null ? maxHealth.getValue() : 1.0d;
        double percent = (wither.getHealth() / Math.max(1.0d, max)) * 100.0d;
        DragonBuffPlugin plugin = DragonBuffPlugin.getInstance();
        double phaseTwo = plugin.getConfig().getDouble("wither.phase-two-threshold-percent", 66.0d);
        double phaseThree = plugin.getConfig().getDouble("wither.phase-three-threshold-percent", 33.0d);
        // Phase three is tested first, so the lower threshold wins; exactly 66% gives phase 2.
        if (percent <= phaseThree) {
            return 3;
        }
        if (percent <= phaseTwo) {
            return 2;
        }
        return 1;
    }

    private static void announcePhase(Wither wither, int phase) {
        DragonBuffPlugin plugin = DragonBuffPlugin.getInstance();
        // Any phase other than 2 uses the phase-three keys.
        String path = phase == 2 ? "wither.phase2-broadcast" : "wither.phase3-broadcast";
        if (plugin.getMessageManager().contains(path)) {
            String message = plugin.getMessageManager().getMessage(path);
            Bukkit.broadcast(text(message));
        }

        double soundRadius = plugin.getConfig().getDouble("wither.phase-sound-radius", 50.0d);
        // Squared distances avoid a square root; the default radius 50 compares against 2500.
        double soundRadiusSquared = soundRadius * soundRadius;
        float volume = (float) plugin.getConfig().getDouble("wither.phase-sound-volume", 1.8d);
        // Default pitch is 0.8 for phase 2 and 0.55 for phase 3.
        float pitch = (float) plugin.getConfig().getDouble(phase == 2 ? "wither.phase2-sound-pitch" : "wither.phase3-sound-pitch", phase == 2 ? 0.8d : 0.55d);

        // Only players in the wither's own world are checked.
        for (Player player : wither.getWorld().getPlayers()) {
            if (player.getLocation().distanceSquared(wither.getLocation()) > soundRadiusSquared) {
                continue;
            }
            player.playSound(wither.getLocation(), Sound.ENTITY_WITHER_AMBIENT, volume, pitch);
        }
    }

    private static Component text(String legacy) {
        // A null string becomes empty before normalizing.
        return LEGACY.deserialize(TextSanitizer.normalizeText(legacy == null ? "" : legacy).replace('§', '&'));
    }
}
