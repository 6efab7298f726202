// Stand-in host (not the real Paper server): a world of sparse blocks over a flat floor, its entities,
// and a record of the explosions, lightning, particles and sounds that happened in it.
package standin.server;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.AreaEffectCloud;
import org.bukkit.entity.DragonFireball;
import org.bukkit.entity.EnderCrystal;
import org.bukkit.entity.EnderDragon;
import org.bukkit.entity.Enderman;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Fireball;
import org.bukkit.entity.Item;
import org.bukkit.entity.LightningStrike;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.entity.Trident;
import org.bukkit.entity.Wither;
import org.bukkit.entity.WitherSkeleton;
import org.bukkit.entity.WitherSkull;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntitySpawnEvent;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public class StandinWorld implements World {
    private static final Set<Material> BLAST_PROOF = Set.of(Material.BEDROCK, Material.OBSIDIAN, Material.CRYING_OBSIDIAN,
        Material.BARRIER, Material.END_PORTAL_FRAME, Material.REINFORCED_DEEPSLATE, Material.COMMAND_BLOCK,
        Material.CHAIN_COMMAND_BLOCK, Material.REPEATING_COMMAND_BLOCK, Material.STRUCTURE_BLOCK, Material.JIGSAW);

    private final StandinServer server;
    private final String name;
    private final UUID uid = UUID.randomUUID();
    private final Environment environment;
    private final Map<Long, Material> blocks = new HashMap<>();
    private final Set<Long> unloadedChunks = new HashSet<>();
    private final Map<Long, DataContainer> chunkData = new HashMap<>();
    private final List<StandinEntity> entities = new ArrayList<>();
    public final List<Explosion> explosions = new ArrayList<>();
    public final List<LightningStrike> lightning = new ArrayList<>();
    public final List<Particles> particles = new ArrayList<>();
    public final List<Sound> sounds = new ArrayList<>();
    /** The floor: blocks at or below this height are floorType (in the End only on the island around 0,0). */
    private final int floorY;
    private final Material floorType;

    public record Explosion(Location location, float power, boolean setFire, boolean breakBlocks, Entity source) {
    }

    public record Particles(Particle particle, Location location, int count, Object data) {
    }

    public StandinWorld(StandinServer server, String name, Environment environment) {
        this.server = server;
        this.name = name;
        this.environment = environment;
        this.floorY = environment == Environment.THE_END ? 60 : 63;
        this.floorType = environment == Environment.THE_END ? Material.END_STONE : Material.STONE;
    }

    private static long key(int x, int y, int z) {
        return ((long) x & 0x3FFFFFFL) << 38 | ((long) z & 0x3FFFFFFL) << 12 | ((long) y & 0xFFFL);
    }

    StandinServer getServerRef() {
        return server;
    }

    Material typeAt(int x, int y, int z) {
        Material type = blocks.get(key(x, y, z));
        if (type != null) {
            return type;
        }
        if (y == getMinHeight() && environment != Environment.THE_END) {
            return Material.BEDROCK;
        }
        boolean onIsland = environment != Environment.THE_END || x * x + z * z <= 150 * 150;
        return y <= floorY && y >= getMinHeight() && onIsland ? floorType : Material.AIR;
    }

    void setTypeAt(int x, int y, int z, Material type) {
        blocks.put(key(x, y, z), type);
    }

    void add(StandinEntity entity) {
        entities.add(entity);
    }

    void removeEntity(StandinEntity entity) {
        entities.remove(entity);
    }

    void tick() {
        for (StandinEntity entity : List.copyOf(entities)) {
            if (entity.isValid()) {
                entity.tick();
            }
        }
    }

    /** Adds an entity the way the server spawns one: the spawn event may cancel it. */
    <T extends StandinEntity> T spawnEntity(T entity, Consumer<? super T> function) {
        if (function != null) {
            function.accept(entity);
        }
        EntitySpawnEvent event = entity instanceof Projectile ? new ProjectileLaunchEvent(entity) : new EntitySpawnEvent(entity);
        entities.add(entity);
        server.callEvent(event);
        if (event.isCancelled()) {
            entities.remove(entity);
        }
        return entity;
    }

    @SuppressWarnings("unchecked")
    <T extends Entity> StandinEntity create(Class<T> clazz, Location location) {
        Location at = location.clone();
        at.setWorld(this);
        StandinEntity entity;
        if (clazz == EnderDragon.class) {
            entity = new StandinEntities.Dragon(this, at);
        } else if (clazz == Wither.class) {
            entity = new StandinEntities.WitherBoss(this, at);
        } else if (clazz == WitherSkeleton.class) {
            entity = new StandinEntities.Skeleton(this, at);
        } else if (clazz == Enderman.class) {
            entity = new StandinEntities.EndermanMob(this, at);
        } else if (clazz == EnderCrystal.class) {
            entity = new StandinEntities.Crystal(this, at);
        } else if (clazz == AreaEffectCloud.class) {
            entity = new StandinEntities.Cloud(this, at);
        } else if (clazz == TNTPrimed.class) {
            entity = new StandinEntities.Tnt(this, at);
        } else if (clazz == DragonFireball.class) {
            entity = new StandinEntities.DragonFireballEntity(this, at);
        } else if (clazz == WitherSkull.class) {
            entity = new StandinEntities.Skull(this, at);
        } else if (clazz == Fireball.class) {
            entity = new StandinEntities.FireballEntity(this, at);
        } else if (clazz == Trident.class) {
            entity = new StandinEntities.TridentEntity(this, at);
        } else {
            throw new IllegalArgumentException("Cannot spawn an entity for " + clazz.getName());
        }
        return entity;
    }

    @Override public String getName() { return name; }
    @Override public UUID getUID() { return uid; }
    @Override public Environment getEnvironment() { return environment; }
    @Override public Block getBlockAt(int x, int y, int z) { return new StandinBlock(this, x, y, z); }
    @Override public Block getBlockAt(Location location) { return getBlockAt(location.getBlockX(), location.getBlockY(), location.getBlockZ()); }

    @Override
    public int getHighestBlockYAt(int x, int z) {
        for (int y = getMaxHeight() - 1; y > getMinHeight(); y--) {
            if (!typeAt(x, y, z).isAir()) {
                return y;
            }
        }
        return getMinHeight();
    }

    @Override public int getHighestBlockYAt(Location location) { return getHighestBlockYAt(location.getBlockX(), location.getBlockZ()); }
    @Override public int getMinHeight() { return environment == Environment.NORMAL ? -64 : 0; }
    @Override public int getMaxHeight() { return environment == Environment.NORMAL ? 320 : 256; }
    @Override public Location getSpawnLocation() { return new Location(this, 0.5, floorY + 1, environment == Environment.THE_END ? 100.5 : 0.5); }
    Chunk chunkAt(int x, int z) {
        DataContainer data = chunkData.computeIfAbsent(key(x, 0, z), k -> new DataContainer());
        return () -> data;
    }

    @Override public boolean isChunkLoaded(int x, int z) { return !unloadedChunks.contains(key(x, 0, z)); }
    @Override public boolean unloadChunk(int x, int z) { return unloadedChunks.add(key(x, 0, z)); }
    @Override public List<Entity> getEntities() { return new ArrayList<>(entities); }

    @Override
    public List<LivingEntity> getLivingEntities() {
        return entities.stream().filter(e -> e instanceof LivingEntity).map(e -> (LivingEntity) e).toList();
    }

    @Override
    public <T extends Entity> Collection<T> getEntitiesByClass(Class<T> cls) {
        return entities.stream().filter(cls::isInstance).map(cls::cast).toList();
    }

    @Override
    public Collection<Entity> getNearbyEntities(Location location, double x, double y, double z) {
        List<Entity> result = new ArrayList<>();
        for (StandinEntity entity : entities) {
            Location at = entity.getLocation();
            if (Math.abs(at.getX() - location.getX()) <= x && Math.abs(at.getY() - location.getY()) <= y
                && Math.abs(at.getZ() - location.getZ()) <= z) {
                result.add(entity);
            }
        }
        return result;
    }

    @Override
    public Collection<LivingEntity> getNearbyLivingEntities(Location loc, double x, double y, double z) {
        return getNearbyEntities(loc, x, y, z).stream().filter(e -> e instanceof LivingEntity).map(e -> (LivingEntity) e).toList();
    }

    @Override
    public Entity spawnEntity(Location loc, EntityType type) {
        Class<? extends Entity> clazz = switch (type) {
            case ENDER_DRAGON -> EnderDragon.class;
            case WITHER -> Wither.class;
            case WITHER_SKELETON -> WitherSkeleton.class;
            case ENDERMAN -> Enderman.class;
            case END_CRYSTAL -> EnderCrystal.class;
            case AREA_EFFECT_CLOUD -> AreaEffectCloud.class;
            case TNT -> TNTPrimed.class;
            default -> throw new IllegalArgumentException("Cannot spawn an entity for " + type);
        };
        return spawn(loc, clazz);
    }

    @Override
    public List<Player> getPlayers() {
        return entities.stream().filter(e -> e instanceof Player).map(e -> (Player) e).toList();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends Entity> T spawn(Location location, Class<T> clazz) {
        return spawn(location, clazz, null);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends Entity> T spawn(Location location, Class<T> clazz, Consumer<? super T> function) {
        return (T) spawnEntity(create(clazz, location), (Consumer<? super StandinEntity>) function);
    }

    @Override
    public Item dropItem(Location location, ItemStack item) {
        return spawnEntity(new StandinEntities.ItemEntity(this, location.clone(), item.clone()), null);
    }

    @Override
    public Item dropItemNaturally(Location location, ItemStack item) {
        return dropItem(location, item);
    }

    @Override
    public boolean createExplosion(Location loc, float power, boolean setFire, boolean breakBlocks, Entity source) {
        // No EntityExplodeEvent or BlockExplodeEvent is fired, so listeners cannot cancel this
        // explosion or trim its block list.
        explosions.add(new Explosion(loc.clone(), power, setFire, breakBlocks, source));
        double reach = power * 2.0;
        for (Entity entity : getNearbyEntities(loc, reach, reach, reach)) {
            double distance = entity.getLocation().distance(loc);
            if (entity != source && entity instanceof StandinLiving living && distance <= reach) {
                // Unlike vanilla, blocks never shield an entity and the damage is not rounded
                // down. For example, power 4 at distance 4 gives impact 0.5, and 0.375·7·8+1 = 22.
                double impact = 1.0 - distance / reach;
                double damage = (impact * impact + impact) / 2.0 * 7.0 * reach + 1.0;
                living.hurt(source == null ? DamageCause.BLOCK_EXPLOSION : DamageCause.ENTITY_EXPLOSION, damage, source);
            }
        }
        if (breakBlocks) {
            // Every non-air block within the power radius is broken, except blast-proof ones, and
            // fire lands only on the lowest layer. Vanilla instead uses rays that lose strength
            // against each block's blast resistance.
            int radius = (int) Math.ceil(power);
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dy = -radius; dy <= radius; dy++) {
                    for (int dz = -radius; dz <= radius; dz++) {
                        Block block = getBlockAt(loc.getBlockX() + dx, loc.getBlockY() + dy, loc.getBlockZ() + dz);
                        if (dx * dx + dy * dy + dz * dz <= power * power && !block.getType().isAir() && !BLAST_PROOF.contains(block.getType())) {
                            block.setType(setFire && dy == -radius ? Material.FIRE : Material.AIR);
                        }
                    }
                }
            }
        }
        return true;
    }

    @Override
    public LightningStrike strikeLightning(Location loc) {
        // No LightningStrikeEvent is fired, and the strike is never added to the world's entities.
        LightningStrike strike = new StandinEntities.Lightning(this, loc.clone(), false);
        lightning.add(strike);
        for (Entity entity : getNearbyEntities(loc, 3, 6, 3)) {
            if (entity instanceof StandinLiving living) {
                living.hurt(DamageCause.LIGHTNING, 5.0, strike);
                living.setFireTicks(Math.max(living.getFireTicks(), 160));
            }
        }
        return strike;
    }

    @Override
    public LightningStrike strikeLightningEffect(Location loc) {
        LightningStrike strike = new StandinEntities.Lightning(this, loc.clone(), true);
        lightning.add(strike);
        return strike;
    }

    @Override
    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra) {
        spawnParticle(particle, location, count, offsetX, offsetY, offsetZ, extra, null);
    }

    @Override
    public <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra, T data) {
        if (data != null && !particle.getDataType().isInstance(data)) {
            throw new IllegalArgumentException("data (" + data.getClass() + ") should be " + particle.getDataType());
        }
        if (data == null && particle.getDataType() != Void.class) {
            throw new IllegalArgumentException("missing required data " + particle.getDataType());
        }
        particles.add(new Particles(particle, location.clone(), count, data));
    }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        // Location, volume and pitch are ignored, and no player hears the sound.
        sounds.add(sound);
    }

    @Override
    public RayTraceResult rayTraceBlocks(Location start, Vector direction, double maxDistance) {
        // Solidity is sampled every 0.1 blocks rather than against collision shapes, and the
        // result has no hit face, unlike Bukkit.
        Vector step = direction.clone().normalize().multiply(0.1);
        Location point = start.clone();
        for (double travelled = 0; travelled <= maxDistance; travelled += 0.1) {
            Block block = getBlockAt(point);
            if (block.getType().isSolid()) {
                return new RayTraceResult(point.toVector(), block, null);
            }
            point.add(step);
        }
        return null;
    }

    @Override
    public String toString() {
        return "StandinWorld{" + name + "}";
    }
}
