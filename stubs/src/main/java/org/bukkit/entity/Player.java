// Stand-in of the Paper 1.21 API (not the real one): only what DragonBuff calls.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.advancement.Advancement;
import org.bukkit.advancement.AdvancementProgress;

public interface Player extends HumanEntity {
    boolean isOnline();
    boolean isSneaking();
    void setSneaking(boolean sneak);
    void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut);
    void sendActionBar(String message);
    void playSound(Location location, Sound sound, float volume, float pitch);
    void giveExp(int amount);
    int getTotalExperience();
    AdvancementProgress getAdvancementProgress(Advancement advancement);
}
