// Stand-in of the Paper 1.21 API (not the real one): only what DragonBuff calls.
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LightningStrike;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public interface World {
    String getName();
    UUID getUID();
    Environment getEnvironment();
    Block getBlockAt(int x, int y, int z);
    Block getBlockAt(Location location);
    int getHighestBlockYAt(int x, int z);
    int getHighestBlockYAt(Location location);
    int getMinHeight();
    int getMaxHeight();
    Location getSpawnLocation();
    boolean isChunkLoaded(int x, int z);
    boolean unloadChunk(int x, int z);
    List<Entity> getEntities();
    List<LivingEntity> getLivingEntities();
    <T extends Entity> Collection<T> getEntitiesByClass(Class<T> cls);
    Collection<Entity> getNearbyEntities(Location location, double x, double y, double z);
    Collection<LivingEntity> getNearbyLivingEntities(Location loc, double x, double y, double z);
    List<Player> getPlayers();
    Entity spawnEntity(Location loc, EntityType type);
    <T extends Entity> T spawn(Location location, Class<T> clazz);
    <T extends Entity> T spawn(Location location, Class<T> clazz, Consumer<? super T> function);
    Item dropItem(Location location, ItemStack item);
    Item dropItemNaturally(Location location, ItemStack item);
    boolean createExplosion(Location loc, float power, boolean setFire, boolean breakBlocks, Entity source);
    LightningStrike strikeLightning(Location loc);
    LightningStrike strikeLightningEffect(Location loc);
    void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra);
    <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra, T data);
    void playSound(Location location, Sound sound, float volume, float pitch);
    RayTraceResult rayTraceBlocks(Location start, Vector direction, double maxDistance);

    enum Environment {
        NORMAL, NETHER, THE_END
    }
}
