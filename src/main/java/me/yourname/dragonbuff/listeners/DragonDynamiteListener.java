/*
 * Tracks placed custom dynamite by storing its stage as an integer in the chunk's persistent data,
 * keyed by block coordinates, and swaps its vanilla explosion for a scripted one. Placing writes a
 * record; breaking, priming and piston moves take it out, and piston moves write it again at the
 * destination. Priming a tracked block cancels the vanilla prime and spawns a TNTPrimed tagged
 * with the stage. When that entity's explosion is primed, the vanilla blast is cancelled and
 * runSafeExplosion plays effects, damages and pushes entities, removes a ranked and capped set of
 * blocks, then optionally updates neighbor physics and lights fire. Every tuning value is read
 * from the plugin config under a stage-1 or stage-2 path, with built-in fallbacks.
 */
package me.yourname.dragonbuff.listeners;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import me.yourname.dragonbuff.DragonBuffPlugin;
import me.yourname.dragonbuff.items.DragonItems;
import me.yourname.dragonbuff.utils.ParticleHelper;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPistonRetractEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.TNTPrimeEvent;
import org.bukkit.event.entity.ExplosionPrimeEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.util.Vector;

public class DragonDynamiteListener implements Listener {
    private final DragonBuffPlugin plugin;
    /**
     * Tags a spawned TNTPrimed with its stage; onPrimeExplosion treats only entities carrying this
     * key as custom dynamite and leaves ordinary TNT alone.
     */
    private final NamespacedKey stageKey;

    public DragonDynamiteListener(DragonBuffPlugin plugin) {
        this.plugin = plugin;
        this.stageKey = new NamespacedKey(plugin, "dragon_dynamite_stage");
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onPlace(BlockPlaceEvent event) {
        ItemStack item = event.getItemInHand();
        // With ignoreCancelled, a placement already cancelled by an earlier handler leaves no
        // record, so nothing is tracked at a position where no block was placed.
        if (!DragonItems.isDragonDynamite(item)) return;
        placeStage(event.getBlockPlaced(), DragonItems.getDynamiteStage(item));
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPistonExtend(BlockPistonExtendEvent event) {
        movePlaced(event.getBlocks(), event.getDirection());
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPistonRetract(BlockPistonRetractEvent event) {
        movePlaced(event.getBlocks(), event.getDirection());
    }

    /** Placed dynamite follows its block when a piston moves it. */
    private void movePlaced(List<Block> blocks, BlockFace direction) {
        // All stages are taken before any is written. Take blocks at x=0 and x=1 pushed toward +x:
        // writing x=1 right away would let the second block's takeStage remove it again. Deferring
        // the writes keeps both records.
        Map<Block, Integer> moved = new HashMap<>();
        for (Block block : blocks) {
            Integer stage = takeStage(block);
            if (stage != null) moved.put(block.getRelative(direction), stage);
        }
        moved.forEach(this::placeStage);
    }

    /** Placed dynamite is kept in its chunk's data, so it outlives a restart. */
    private NamespacedKey placedKey(Block block) {
        // The key holds only the coordinates and no world, which is enough because it lives in
        // that chunk's own container. A negative coordinate adds a '-', which is a valid key
        // character.
        return new NamespacedKey(plugin, "placed_dynamite_" + block.getX() + "_" + block.getY() + "_" + block.getZ());
    }

    private void placeStage(Block block, int stage) {
        // Overwrites any stage already stored for the same position.
        block.getChunk().getPersistentDataContainer().set(placedKey(block), PersistentDataType.INTEGER, stage);
    }

    /**
     * Reads and deletes in one step, so each record is consumed at most once. Returns null for a
     * block that was never tracked, and removing an absent key changes nothing.
     */
    private Integer takeStage(Block block) {
        PersistentDataContainer data = block.getChunk().getPersistentDataContainer();
        NamespacedKey key = placedKey(block);
        Integer stage = data.get(key, PersistentDataType.INTEGER);
        data.remove(key);
        return stage;
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onBreak(BlockBreakEvent event) {
        // The record is taken before the creative-mode check, so it is cleared whether or not an
        // item drops.
        Integer stage = takeStage(event.getBlock());
        if (stage == null) return;

        // Vanilla drops are always suppressed for a tracked block. Only non-creative players get
        // the dynamite item back with the same stage, dropped just above the block's center.
        event.setDropItems(false);
        if (event.getPlayer().getGameMode() == GameMode.CREATIVE) return;

        event.getBlock().getWorld().dropItemNaturally(
                event.getBlock().getLocation().add(0.5, 0.15, 0.5),
                DragonItems.createDragonDynamite(stage)
        );
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onPrime(TNTPrimeEvent event) {
        Block block = event.getBlock();
        Integer stage = takeStage(block);
        if (stage == null) return;

        // Cancelling the prime and clearing the block without physics stops vanilla from spawning
        // its own primed TNT. The entity spawned below takes its place.
        event.setCancelled(true);
        block.setType(Material.AIR, false);

        // Spawned at the horizontal center of the block. Fuse length and incendiary flag come from
        // the stage config (120 or 160 ticks and false by default).
        Location spawnLocation = block.getLocation().add(0.5, 0.0, 0.5);
        TNTPrimed primed = (TNTPrimed) block.getWorld().spawn(spawnLocation, TNTPrimed.class);
        primed.setFuseTicks(getFuseTicks(stage));
        primed.setIsIncendiary(shouldSetFire(stage));
        // Without this tag, onPrimeExplosion would let the entity explode as plain TNT.
        primed.getPersistentDataContainer().set(stageKey, PersistentDataType.INTEGER, stage);

        if (event.getPrimingEntity() != null) {
            // The source is passed on to damageEntities, which credits damage to it only when it
            // is a living entity.
            primed.setSource(event.getPrimingEntity());
        }

        block.getWorld().playSound(
                spawnLocation,
                Sound.ENTITY_TNT_PRIMED,
                1.0f,
                stage >= 2 ? 0.55f : 0.75f
        );
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onPrimeExplosion(ExplosionPrimeEvent event) {
        if (!(event.getEntity() instanceof TNTPrimed primed)) return;

        PersistentDataContainer data = primed.getPersistentDataContainer();
        // Any primed TNT without the stage tag, including TNT spawned elsewhere, keeps its vanilla
        // explosion.
        if (!data.has(stageKey, PersistentDataType.INTEGER)) return;

        int stage = data.getOrDefault(stageKey, PersistentDataType.INTEGER, 1);
        // The vanilla explosion is cancelled and the custom one runs. The entity is then removed
        // so it does not stay in the world.
        event.setCancelled(true);

        runSafeExplosion(primed, stage);
        primed.remove();
    }

    private void runSafeExplosion(TNTPrimed primed, int stage) {
        Location center = primed.getLocation().clone();
        World world = center.getWorld();
        if (world == null) return;

        // Worked with defaults. Stage 1 has a multiplier of 50, which normalizes to 1, so every
        // scale is 1: radius 10, 450 blocks, damage 28, knockback 1.2, pressure 1. Stage 2 has
        // 400, which normalizes to 8: radius 16×8^0.30≈29.9, blocks 1800×8^0.55≈5649, damage
        // 60×8^0.35≈124.2, knockback 2.3×8^0.25≈3.87, pressure 8^0.40≈2.30. A multiplier at or
        // below 50 never shrinks any value.
        double multiplier = Math.max(1.0D, getExplosionMultiplier(stage));
        double normalizedMultiplier = Math.max(1.0D, multiplier / 50.0D);
        double radius = Math.max(2.0D, getBlastRadius(stage) * scaleByMultiplier(normalizedMultiplier, getRadiusMultiplierScale(stage)));
        boolean breakBlocks = shouldBreakBlocks(stage);
        boolean loadedChunksOnly = affectLoadedChunksOnly(stage);
        boolean setFire = shouldSetFire(stage);
        boolean dropLoot = shouldDropBlockLoot(stage);
        boolean updateNeighborPhysics = shouldUpdateNeighborPhysics(stage);
        int maxBrokenBlocks = Math.max(0, (int) Math.round(getMaxBrokenBlocks(stage) * scaleByMultiplier(normalizedMultiplier, getBlockMultiplierScale(stage))));
        double maxDamage = Math.max(1.0D, getEntityDamage(stage) * scaleByMultiplier(normalizedMultiplier, getDamageMultiplierScale(stage)));
        double knockback = Math.max(0.0D, getKnockback(stage) * scaleByMultiplier(normalizedMultiplier, getKnockbackMultiplierScale(stage)));
        double blockPressure = scaleByMultiplier(normalizedMultiplier, getBlockPressureScale(stage));

        // Effects receive the raw multiplier rather than the normalized one. Entities are hit
        // before any block is removed, and fire is placed last, on the surface left after
        // breaking.
        spawnExplosionEffects(world, center, stage, radius, multiplier);
        damageEntities(world, center, radius, maxDamage, knockback, setFire, primed.getSource());

        if (breakBlocks && maxBrokenBlocks > 0) {
            breakBlocks(world, center, radius, maxBrokenBlocks, loadedChunksOnly, dropLoot, updateNeighborPhysics, blockPressure);
        }

        if (setFire) {
            igniteSurface(world, center, radius, loadedChunksOnly);
        }
    }

    private void spawnExplosionEffects(World world, Location center, int stage, double radius, double multiplier) {
        ParticleHelper.spawn(world, Particle.EXPLOSION_EMITTER, center, 1);

        // Stage 2 and above doubles the smoke and flame counts. The particle spread scales with
        // the radius.
        int smokeAmount = stage >= 2 ? 320 : 160;
        ParticleHelper.spawn(world, Particle.SMOKE, center, smokeAmount, radius * 0.20D, radius * 0.14D, radius * 0.20D, 0.09D);

        int flameAmount = stage >= 2 ? 140 : 70;
        ParticleHelper.spawn(world, Particle.FLAME, center, flameAmount, radius * 0.18D, radius * 0.10D, radius * 0.18D, 0.03D);

        world.playSound(center, Sound.ENTITY_GENERIC_EXPLODE, stage >= 2 ? 4.0f : 2.8f, stage >= 2 ? 0.50f : 0.75f);
        world.playSound(center, Sound.ENTITY_DRAGON_FIREBALL_EXPLODE, stage >= 2 ? 2.4f : 1.5f, 0.70f);

        // These thresholds use the raw multiplier. With defaults, stage 1 (50) shows neither extra
        // effect and stage 2 (400) shows both.
        if (multiplier >= 100.0D) {
            ParticleHelper.spawn(world, Particle.GUST_EMITTER_SMALL, center, 16, radius * 0.10D, radius * 0.06D, radius * 0.10D, 0.01D);
        }
        if (multiplier >= 300.0D) {
            ParticleHelper.spawn(world, Particle.CAMPFIRE_COSY_SMOKE, center, 80, radius * 0.22D, radius * 0.12D, radius * 0.22D, 0.03D);
        }
    }

    private void damageEntities(World world, Location center, double radius, double maxDamage, double knockback, boolean setFire, Entity source) {
        // The cube query is trimmed to a sphere by the distance check. Strength falls linearly
        // from 1 at the center to 0 at the radius. Damage falls with its square and is floored at
        // 1. With radius 10 and max damage 28, an entity 5 blocks away has strength 0.5 and takes
        // 7.
        for (Entity entity : world.getNearbyEntities(center, radius, radius, radius)) {
            if (!(entity instanceof LivingEntity target)) continue;

            double distance = target.getLocation().distance(center);
            if (distance > radius) continue;

            double strength = Math.max(0.0D, 1.0D - (distance / radius));
            if (strength <= 0.0D) continue;

            double damage = Math.max(1.0D, maxDamage * strength * strength);
            // The damager is set only when the source is a player or another living entity. Any
            // other source leaves the damage without a damager.
            if (source instanceof Player player) {
                target.damage(damage, player);
            } else if (source instanceof LivingEntity living) {
                target.damage(damage, living);
            } else {
                target.damage(damage);
            }

            Vector push = target.getLocation().toVector().subtract(center.toVector());
            // An entity at the exact center gets a straight-up direction, because normalizing a
            // zero vector gives NaN.
            if (push.lengthSquared() < 0.0001D) {
                push = new Vector(0.0D, 1.0D, 0.0D);
            }
            push.normalize().multiply(knockback * strength);
            // Vertical push is at least 0.25+0.55×strength, so an entity at strength 0.5 is lifted
            // by at least 0.525 even if the outward direction is flat. The push is added to the
            // current velocity.
            push.setY(Math.max(push.getY(), 0.25D + (0.55D * strength)));
            target.setVelocity(target.getVelocity().add(push));

            if (setFire) {
                // Fire lasts 40 to 160 ticks depending on strength and never shortens a longer
                // burn already in place.
                int fireTicks = (int) Math.round(40.0D + (120.0D * strength));
                target.setFireTicks(Math.max(target.getFireTicks(), fireTicks));
            }
        }
    }

    private void breakBlocks(World world, Location center, double radius, int maxBrokenBlocks, boolean loadedChunksOnly, boolean dropLoot, boolean updateNeighborPhysics, double blockPressure) {
        List<BreakCandidate> candidates = collectBreakCandidates(world, center, radius, loadedChunksOnly, blockPressure);
        // The highest score comes first, and ties go to the nearer block. Taking the first
        // maxBrokenBlocks entries makes the cap keep the strongest, closest blocks.
        candidates.sort(Comparator.comparingDouble(BreakCandidate::score).reversed().thenComparingDouble(BreakCandidate::distanceSquared));

        int limit = Math.min(maxBrokenBlocks, candidates.size());
        // The immutable empty set is never written to, because collectPhysicsTargets runs only
        // when updateNeighborPhysics is true.
        Set<BlockKey> physicsTargets = updateNeighborPhysics ? new HashSet<>() : Set.of();

        for (int i = 0; i < limit; i++) {
            BlockKey key = candidates.get(i).key();
            if (loadedChunksOnly && !world.isChunkLoaded(key.x() >> 4, key.z() >> 4)) continue;

            Block block = world.getBlockAt(key.x(), key.y(), key.z());
            // Each block is checked again, since earlier breaks in this loop may already have
            // changed it.
            if (!canAffectBlock(block)) continue;

            if (dropLoot) {
                // Both paths remove the block without neighbor physics. When physics is enabled,
                // it runs once afterwards over the collected positions instead of after each
                // break.
                block.breakNaturally();
            } else {
                block.setType(Material.AIR, false);
            }

            if (updateNeighborPhysics) {
                collectPhysicsTargets(block, physicsTargets);
            }
        }

        if (updateNeighborPhysics) {
            applyNeighborPhysics(world, physicsTargets, loadedChunksOnly);
        }
    }

    private List<BreakCandidate> collectBreakCandidates(World world, Location center, double radius, boolean loadedChunksOnly, double blockPressure) {
        // The search box is the sphere's bounding cube, with Y clamped to the world's build
        // height.
        int minX = (int) Math.floor(center.getX() - radius);
        int maxX = (int) Math.floor(center.getX() + radius);
        int minY = Math.max(world.getMinHeight(), (int) Math.floor(center.getY() - radius));
        int maxY = Math.min(world.getMaxHeight() - 1, (int) Math.floor(center.getY() + radius));
        int minZ = (int) Math.floor(center.getZ() - radius);
        int maxZ = (int) Math.floor(center.getZ() + radius);

        double radiusSquared = radius * radius;
        // With pressure 1, the threshold is 0.26 and the noise is below 0.03. A block within 74%
        // of the radius always qualifies, one beyond 77% never does, and blocks in between are
        // random, which roughens the edge. More pressure lowers the threshold to no less than 0.05
        // and raises the noise to at most 0.12. The noise stays at least 0.03, so nextDouble
        // always has a positive range.
        double threshold = Math.max(0.05D, 0.26D / Math.max(1.0D, blockPressure));
        double edgeNoise = Math.min(0.12D, 0.03D * Math.max(1.0D, blockPressure));
        List<BreakCandidate> candidates = new ArrayList<>();

        for (int x = minX; x <= maxX; x++) {
            // Shifting right by 4 floors toward negative infinity, which gives the right chunk
            // coordinate for negative x and z. The chunk test runs once per column, before the y
            // loop.
            int chunkX = x >> 4;
            for (int z = minZ; z <= maxZ; z++) {
                int chunkZ = z >> 4;
                if (loadedChunksOnly && !world.isChunkLoaded(chunkX, chunkZ)) continue;

                for (int y = minY; y <= maxY; y++) {
                    // Distances are measured from block centers, so a block counts when its center
                    // lies inside the sphere.
                    double dx = (x + 0.5D) - center.getX();
                    double dy = (y + 0.5D) - center.getY();
                    double dz = (z + 0.5D) - center.getZ();
                    double distanceSquared = dx * dx + dy * dy + dz * dz;
                    if (distanceSquared > radiusSquared) continue;

                    Block block = world.getBlockAt(x, y, z);
                    if (!canAffectBlock(block)) continue;
                    // Other tracked dynamite is left in place with its record intact, so a blast
                    // does not delete it or its stage.
                    if (block.getType() == Material.TNT && block.getChunk().getPersistentDataContainer().has(placedKey(block))) continue;

                    double distance = Math.sqrt(distanceSquared);
                    double strength = Math.max(0.0D, 1.0D - (distance / radius));
                    double score = strength + ThreadLocalRandom.current().nextDouble(0.0D, edgeNoise);
                    if (score < threshold) continue;

                    candidates.add(new BreakCandidate(BlockKey.of(block), score, distanceSquared));
                }
            }
        }
        return candidates;
    }

    private void igniteSurface(World world, Location center, double radius, boolean loadedChunksOnly) {
        // Fire placement tries at least 8 times, and 28 times at radius 10. Points are drawn from
        // a square around the center, so some fall outside the blast circle.
        int attempts = Math.max(8, (int) Math.round(radius * 2.8D));
        for (int i = 0; i < attempts; i++) {
            double x = center.getX() + ThreadLocalRandom.current().nextDouble(-radius, radius);
            double z = center.getZ() + ThreadLocalRandom.current().nextDouble(-radius, radius);
            int blockX = (int) Math.floor(x);
            int blockZ = (int) Math.floor(z);

            if (loadedChunksOnly && !world.isChunkLoaded(blockX >> 4, blockZ >> 4)) continue;

            // The scan starts at the center's height and walks down through air to the first
            // non-air block or the world floor. Fire goes on top only when that block is solid and
            // the block above is air.
            int blockY = Math.max(world.getMinHeight(), Math.min(world.getMaxHeight() - 1, center.getBlockY()));
            Block base = world.getBlockAt(blockX, blockY, blockZ);
            while (base.getY() > world.getMinHeight() && base.getType().isAir()) {
                base = base.getRelative(0, -1, 0);
            }

            Block fireBlock = base.getRelative(0, 1, 0);
            if (!fireBlock.getType().isAir() || !base.getType().isSolid()) continue;
            // Fire is set without physics updates.
            fireBlock.setType(Material.FIRE, false);
        }
    }

    /**
     * Records the broken position and its six face neighbors. The set merges neighbors shared by
     * adjacent broken blocks, so each position is updated once.
     */
    private void collectPhysicsTargets(Block block, Set<BlockKey> physicsTargets) {
        physicsTargets.add(BlockKey.of(block));
        physicsTargets.add(BlockKey.of(block.getRelative(1, 0, 0)));
        physicsTargets.add(BlockKey.of(block.getRelative(-1, 0, 0)));
        physicsTargets.add(BlockKey.of(block.getRelative(0, 1, 0)));
        physicsTargets.add(BlockKey.of(block.getRelative(0, -1, 0)));
        physicsTargets.add(BlockKey.of(block.getRelative(0, 0, 1)));
        physicsTargets.add(BlockKey.of(block.getRelative(0, 0, -1)));
    }

    private void applyNeighborPhysics(World world, Set<BlockKey> physicsTargets, boolean loadedChunksOnly) {
        for (BlockKey key : physicsTargets) {
            if (loadedChunksOnly && !world.isChunkLoaded(key.x() >> 4, key.z() >> 4)) continue;
            Block block = world.getBlockAt(key.x(), key.y(), key.z());
            if (block.getType().isAir()) continue;
            // Writing a block's own data back with physics enabled triggers a physics update at
            // that position without changing the block. Air positions are skipped.
            block.setBlockData(block.getBlockData(), true);
        }
    }

    /**
     * Returns base^exponent but never less than 1. For example, 8 with exponent 0.30 gives about
     * 1.866. A negative exponent is clamped to 1, so scaling can only enlarge a value.
     */
    private double scaleByMultiplier(double normalizedMultiplier, double exponent) {
        return Math.max(1.0D, Math.pow(Math.max(1.0D, normalizedMultiplier), exponent));
    }

    /**
     * Air and the listed types are never collected or removed, by both collectBreakCandidates and
     * breakBlocks.
     */
    private boolean canAffectBlock(Block block) {
        Material type = block.getType();
        if (type.isAir()) return false;
        return type != Material.BEDROCK
                && type != Material.BARRIER
                && type != Material.END_PORTAL
                && type != Material.END_PORTAL_FRAME
                && type != Material.NETHER_PORTAL
                && type != Material.REINFORCED_DEEPSLATE
                && type != Material.COMMAND_BLOCK
                && type != Material.CHAIN_COMMAND_BLOCK
                && type != Material.REPEATING_COMMAND_BLOCK
                && type != Material.STRUCTURE_BLOCK
                && type != Material.JIGSAW
                && type != Material.LIGHT;
    }

    private String stagePath(int stage, String setting) {
        // Stage 2 and above reads the stage-2 section. Any lower stage, including 0 or negatives,
        // reads stage-1.
        return "items.dynamite.stage-" + (stage >= 2 ? 2 : 1) + "." + setting;
    }

    private int getFuseTicks(int stage) {
        // Each getter returns the config value at the stage path, or the stage-split fallback when
        // the key is absent.
        return plugin.getConfig().getInt(stagePath(stage, "fuse-ticks"), stage >= 2 ? 160 : 120);
    }

    private double getExplosionMultiplier(int stage) {
        return plugin.getConfig().getDouble(stagePath(stage, "explosion-multiplier"), stage >= 2 ? 400.0D : 50.0D);
    }

    private double getBlastRadius(int stage) {
        return plugin.getConfig().getDouble(stagePath(stage, "blast-radius-blocks"), stage >= 2 ? 16.0D : 10.0D);
    }

    private double getEntityDamage(int stage) {
        return plugin.getConfig().getDouble(stagePath(stage, "entity-damage"), stage >= 2 ? 60.0D : 28.0D);
    }

    private double getKnockback(int stage) {
        return plugin.getConfig().getDouble(stagePath(stage, "knockback"), stage >= 2 ? 2.3D : 1.2D);
    }

    private int getMaxBrokenBlocks(int stage) {
        return plugin.getConfig().getInt(stagePath(stage, "max-broken-blocks"), stage >= 2 ? 1800 : 450);
    }

    private double getRadiusMultiplierScale(int stage) {
        return plugin.getConfig().getDouble(stagePath(stage, "radius-multiplier-scale"), 0.30D);
    }

    private double getDamageMultiplierScale(int stage) {
        return plugin.getConfig().getDouble(stagePath(stage, "damage-multiplier-scale"), 0.35D);
    }

    private double getKnockbackMultiplierScale(int stage) {
        return plugin.getConfig().getDouble(stagePath(stage, "knockback-multiplier-scale"), 0.25D);
    }

    private double getBlockMultiplierScale(int stage) {
        return plugin.getConfig().getDouble(stagePath(stage, "block-multiplier-scale"), 0.55D);
    }

    private double getBlockPressureScale(int stage) {
        return plugin.getConfig().getDouble(stagePath(stage, "block-pressure-scale"), 0.40D);
    }

    private boolean affectLoadedChunksOnly(int stage) {
        return plugin.getConfig().getBoolean(stagePath(stage, "loaded-chunks-only"), true);
    }

    private boolean shouldDropBlockLoot(int stage) {
        return plugin.getConfig().getBoolean(stagePath(stage, "drop-block-loot"), false);
    }

    private boolean shouldBreakBlocks(int stage) {
        return plugin.getConfig().getBoolean(stagePath(stage, "break-blocks"), true);
    }

    private boolean shouldSetFire(int stage) {
        return plugin.getConfig().getBoolean(stagePath(stage, "set-fire"), false);
    }

    private boolean shouldUpdateNeighborPhysics(int stage) {
        return plugin.getConfig().getBoolean(stagePath(stage, "update-neighbor-physics"), true);
    }

    /**
     * Used as a hash key to remove duplicate physics targets and to carry candidate coordinates.
     */
    private record BlockKey(UUID worldId, int x, int y, int z) {
        private static BlockKey of(Block block) {
            return new BlockKey(block.getWorld().getUID(), block.getX(), block.getY(), block.getZ());
        }
    }

    /**
     * Score is strength plus random edge noise. The squared distance breaks ties when sorting.
     */
    private record BreakCandidate(BlockKey key, double score, double distanceSquared) {
    }
}
