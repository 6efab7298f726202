// Stand-in host (not the real Paper server): what every entity has, position, motion, metadata and data.
package standin.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.plugin.Plugin;
import org.bukkit.util.Vector;

public abstract class StandinEntity implements Entity {
    protected StandinWorld world;
    protected Location location;
    protected Vector velocity = new Vector();
    protected boolean dead;
    protected int fireTicks;
    protected float fallDistance;
    protected int ticksLived;
    private final EntityType type;
    private final UUID uuid;
    private final Map<String, List<MetadataValue>> metadata = new LinkedHashMap<>();
    private final DataContainer data = new DataContainer();
    private Component customName;
    private boolean customNameVisible;

    protected StandinEntity(StandinWorld world, Location location, EntityType type, UUID uuid) {
        this.world = world;
        this.location = location;
        this.type = type;
        this.uuid = uuid;
    }

    protected StandinEntity(StandinWorld world, Location location, EntityType type) {
        this(world, location, type, UUID.randomUUID());
    }

    public StandinWorld world() {
        return world;
    }

    /** One tick of the entity's own life; burning counts down. */
    void tick() {
        ticksLived++;
        if (fireTicks > 0) {
            fireTicks--;
        }
    }

    @Override public Location getLocation() { return location.clone(); }
    @Override public StandinWorld getWorld() { return world; }
    @Override public Vector getVelocity() { return velocity.clone(); }
    @Override public void setVelocity(Vector velocity) { this.velocity = velocity.clone(); }

    @Override
    public boolean teleport(Location target) {
        if (dead) {
            return false;
        }
        StandinWorld targetWorld = (StandinWorld) target.getWorld();
        if (targetWorld != world && isValid()) {
            world.removeEntity(this);
            targetWorld.add(this);
        }
        world = targetWorld;
        location = target.clone();
        fallDistance = 0;
        return true;
    }

    @Override
    public List<Entity> getNearbyEntities(double x, double y, double z) {
        List<Entity> result = new ArrayList<>(world.getNearbyEntities(location, x, y, z));
        result.remove(this);
        return result;
    }

    @Override public int getFireTicks() { return fireTicks; }
    @Override public void setFireTicks(int ticks) { fireTicks = ticks; }
    @Override public float getFallDistance() { return fallDistance; }
    @Override public void setFallDistance(float distance) { fallDistance = distance; }

    @Override
    public boolean isOnGround() {
        // Derived from the block just below the feet, where the real server reports the ground
        // flag it keeps from movement, so standing on the edge of a block can read differently
        // here.
        return world.typeAt(location.getBlockX(), (int) Math.floor(location.getY() - 0.01), location.getBlockZ()).isSolid();
    }

    @Override
    public void remove() {
        world.removeEntity(this);
    }

    @Override public boolean isDead() { return dead || !isValid(); }
    @Override public boolean isValid() { return !dead && world.getEntities().contains(this); }
    @Override public UUID getUniqueId() { return uuid; }
    @Override public EntityType getType() { return type; }
    @Override public Component customName() { return customName; }
    @Override public void customName(Component customName) { this.customName = customName; }
    @Override public void setCustomNameVisible(boolean flag) { customNameVisible = flag; }
    @Override public boolean isCustomNameVisible() { return customNameVisible; }
    @Override public PersistentDataContainer getPersistentDataContainer() { return data; }

    @Override
    public void setMetadata(String metadataKey, MetadataValue newMetadataValue) {
        List<MetadataValue> values = metadata.computeIfAbsent(metadataKey, key -> new ArrayList<>());
        values.removeIf(value -> value.getOwningPlugin() == newMetadataValue.getOwningPlugin());
        values.add(newMetadataValue);
    }

    @Override public List<MetadataValue> getMetadata(String metadataKey) { return List.copyOf(metadata.getOrDefault(metadataKey, List.of())); }
    @Override public boolean hasMetadata(String metadataKey) { return !metadata.getOrDefault(metadataKey, List.of()).isEmpty(); }

    @Override
    public void removeMetadata(String metadataKey, Plugin owningPlugin) {
        List<MetadataValue> values = metadata.get(metadataKey);
        if (values != null) {
            values.removeIf(value -> value.getOwningPlugin() == owningPlugin);
        }
    }

    @Override public void sendMessage(String message) { }
    /**
     * Gives the entity type's enum constant name, such as ZOMBIE, and ignores any custom name; the
     * real server gives the custom name when one is set, else the type's display name.
     */
    @Override public String getName() { return type.name(); }
    @Override public boolean hasPermission(String name) { return isOp(); }
    @Override public boolean isOp() { return false; }
    @Override public void setOp(boolean value) { }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + location + "}";
    }
}
