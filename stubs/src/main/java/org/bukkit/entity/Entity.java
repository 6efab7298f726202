// Stand-in of the Paper 1.21 API (not the real one): only what DragonBuff calls.
package org.bukkit.entity;

import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.metadata.Metadatable;
import org.bukkit.persistence.PersistentDataHolder;
import org.bukkit.util.Vector;

public interface Entity extends Metadatable, CommandSender, PersistentDataHolder {
    Location getLocation();
    World getWorld();
    Vector getVelocity();
    void setVelocity(Vector velocity);
    boolean teleport(Location location);
    List<Entity> getNearbyEntities(double x, double y, double z);
    int getFireTicks();
    void setFireTicks(int ticks);
    float getFallDistance();
    void setFallDistance(float distance);
    boolean isOnGround();
    void remove();
    boolean isDead();
    boolean isValid();
    UUID getUniqueId();
    EntityType getType();
    Component customName();
    void customName(Component customName);
    void setCustomNameVisible(boolean flag);
    boolean isCustomNameVisible();
}
