// Stand-in host (not the real Paper server): the kinds of entity the plug-in spawns, each with the little
// behaviour of its own that the plug-in relies on (mobs' targets, fuses, flight and hits of projectiles).
package standin.server;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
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
import org.bukkit.entity.Mob;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.entity.Trident;
import org.bukkit.entity.Wither;
import org.bukkit.entity.WitherSkeleton;
import org.bukkit.entity.WitherSkull;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.ExplosionPrimeEvent;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.projectiles.ProjectileSource;
import org.bukkit.util.Vector;

public final class StandinEntities {
    private StandinEntities() {
    }

    /** A mob: a living entity with a target. */
    public abstract static class MobEntity extends StandinLiving implements Mob {
        private LivingEntity target;

        MobEntity(StandinWorld world, Location location, EntityType type, double maxHealth, int droppedExp) {
            super(world, location, type, maxHealth, droppedExp);
        }

        @Override public void setTarget(LivingEntity target) { this.target = target; }
        @Override public LivingEntity getTarget() { return target != null && target.isValid() ? target : null; }
    }

    public static final class Dragon extends MobEntity implements EnderDragon {
        Dragon(StandinWorld world, Location location) { super(world, location, EntityType.ENDER_DRAGON, 200.0, 500); }
    }

    public static final class WitherBoss extends MobEntity implements Wither {
        WitherBoss(StandinWorld world, Location location) { super(world, location, EntityType.WITHER, 300.0, 50); }
    }

    public static final class Skeleton extends MobEntity implements WitherSkeleton {
        Skeleton(StandinWorld world, Location location) { super(world, location, EntityType.WITHER_SKELETON, 20.0, 5); }
    }

    public static final class EndermanMob extends MobEntity implements Enderman {
        EndermanMob(StandinWorld world, Location location) { super(world, location, EntityType.ENDERMAN, 40.0, 5); }
    }

    public static final class Crystal extends StandinEntity implements EnderCrystal {
        private boolean showingBottom = true;

        Crystal(StandinWorld world, Location location) { super(world, location, EntityType.END_CRYSTAL); }

        @Override public boolean isShowingBottom() { return showingBottom; }
        @Override public void setShowingBottom(boolean showing) { showingBottom = showing; }
    }

    /** A cloud that grows or shrinks by its radius per tick, gives its effects to the living inside and ends. */
    public static final class Cloud extends StandinEntity implements AreaEffectCloud {
        private int duration = 600;
        private float radius = 3.0f;
        private float radiusPerTick;
        private Particle particle;
        private final List<PotionEffect> effects = new ArrayList<>();
        private ProjectileSource source;
        private Color color;

        Cloud(StandinWorld world, Location location) { super(world, location, EntityType.AREA_EFFECT_CLOUD); }

        @Override
        void tick() {
            super.tick();
            radius += radiusPerTick;
            if (ticksLived >= duration || radius <= 0) {
                remove();
                return;
            }
            if (ticksLived % 5 == 0) {
                // Every fifth tick, each living entity in the box gets the effects again, apart
                // from the cloud's source. There is no wait time before the cloud acts and no
                // per-entity reapplication delay, both of which the game keeps.
                for (Entity entity : world.getNearbyEntities(location, radius, 1.0, radius)) {
                    if (entity instanceof LivingEntity living && entity != source) {
                        effects.forEach(living::addPotionEffect);
                    }
                }
            }
        }

        @Override public int getDuration() { return duration; }
        @Override public void setDuration(int duration) { this.duration = duration; }
        @Override public float getRadius() { return radius; }
        @Override public void setRadius(float radius) { this.radius = radius; }
        @Override public float getRadiusPerTick() { return radiusPerTick; }
        @Override public void setRadiusPerTick(float radius) { radiusPerTick = radius; }
        @Override public Particle getParticle() { return particle; }
        @Override public void setParticle(Particle particle) { setParticle(particle, null); }

        @Override
        public <T> void setParticle(Particle particle, T data) {
            if (data != null && !particle.getDataType().isInstance(data)) {
                throw new IllegalArgumentException("data (" + data.getClass() + ") should be " + particle.getDataType());
            }
            this.particle = particle;
        }

        @Override
        public boolean addCustomEffect(PotionEffect effect, boolean overwrite) {
            boolean present = effects.removeIf(existing -> existing.getType() == effect.getType() && overwrite);
            if (!present && effects.stream().anyMatch(existing -> existing.getType() == effect.getType())) {
                return false;
            }
            effects.add(effect);
            return true;
        }

        @Override public void setColor(Color color) { this.color = color; }
        @Override public Color getColor() { return color; }
        @Override public ProjectileSource getSource() { return source; }
        @Override public void setSource(ProjectileSource source) { this.source = source; }
    }

    /** Primed TNT: at the end of its fuse the prime event, then the explosion. */
    public static final class Tnt extends StandinEntity implements TNTPrimed {
        private int fuseTicks = 80;
        private Entity source;
        private float yield = 4.0f;
        private boolean incendiary;

        Tnt(StandinWorld world, Location location) { super(world, location, EntityType.TNT); }

        @Override
        void tick() {
            super.tick();
            if (--fuseTicks <= 0) {
                remove();
                ExplosionPrimeEvent event = new ExplosionPrimeEvent(this, yield, incendiary);
                world.getServerRef().callEvent(event);
                if (!event.isCancelled()) {
                    world.createExplosion(location, event.getRadius(), event.getFire(), true, this);
                }
            }
        }

        @Override public void setFuseTicks(int fuseTicks) { this.fuseTicks = fuseTicks; }
        @Override public int getFuseTicks() { return fuseTicks; }
        @Override public Entity getSource() { return source; }
        @Override public void setSource(Entity source) { this.source = source; }
        @Override public void setYield(float yield) { this.yield = yield; }
        @Override public float getYield() { return yield; }
        @Override public void setIsIncendiary(boolean isIncendiary) { incendiary = isIncendiary; }
        @Override public boolean isIncendiary() { return incendiary; }
    }

    /** A projectile flies by its velocity until it meets a living entity or a solid block, then the hit event and its effect. */
    public abstract static class ProjectileEntity extends StandinEntity implements Projectile {
        private ProjectileSource shooter;

        ProjectileEntity(StandinWorld world, Location location, EntityType type) { super(world, location, type); }

        @Override
        void tick() {
            super.tick();
            // The projectile moves by its velocity alone, in steps of at most half a block, and
            // the velocity never changes. No gravity or drag is applied, unlike the game, where a
            // thrown trident falls.
            Vector step = velocity.clone();
            double length = step.length();
            int parts = Math.max(1, (int) Math.ceil(length / 0.5));
            for (int i = 0; i < parts && isValid(); i++) {
                location.add(step.clone().multiply(1.0 / parts));
                for (Entity entity : world.getNearbyEntities(location, 1.0, 1.5, 1.0)) {
                    if (entity instanceof LivingEntity && entity != shooter && entity != this) {
                        hit(entity, null);
                        return;
                    }
                }
                Block block = world.getBlockAt(location);
                if (block.getType().isSolid()) {
                    hit(null, block);
                    return;
                }
            }
            if (ticksLived > 1200 || location.getY() < world.getMinHeight() - 64) {
                remove();
            }
        }

        private void hit(Entity entity, Block block) {
            ProjectileHitEvent event = new ProjectileHitEvent(this, entity, block, null);
            world.getServerRef().callEvent(event);
            if (!event.isCancelled()) {
                onHit(entity);
            }
        }

        /** What the projectile does when it hits; by default it is gone. */
        void onHit(Entity entity) {
            remove();
        }

        @Override public ProjectileSource getShooter() { return shooter; }
        @Override public void setShooter(ProjectileSource source) { shooter = source; }
    }

    public static class FireballEntity extends ProjectileEntity implements Fireball {
        private float yield = 1.0f;
        private boolean incendiary = true;

        FireballEntity(StandinWorld world, Location location, EntityType type) { super(world, location, type); }

        FireballEntity(StandinWorld world, Location location) { this(world, location, EntityType.FIREBALL); }

        @Override
        void onHit(Entity entity) {
            remove();
            world.createExplosion(location, yield, incendiary, true, this);
        }

        @Override public void setYield(float yield) { this.yield = yield; }
        @Override public float getYield() { return yield; }
        @Override public void setIsIncendiary(boolean isIncendiary) { incendiary = isIncendiary; }
        @Override public boolean isIncendiary() { return incendiary; }
    }

    /** The dragon's fireball leaves a cloud of harm where it lands. */
    public static final class DragonFireballEntity extends FireballEntity implements DragonFireball {
        DragonFireballEntity(StandinWorld world, Location location) { super(world, location, EntityType.DRAGON_FIREBALL); }

        @Override
        void onHit(Entity entity) {
            remove();
            Cloud cloud = world.spawn(location, AreaEffectCloud.class, c -> c.setSource(getShooter())) instanceof Cloud c ? c : null;
            if (cloud != null) {
                // Only the particle is set, so the cloud carries no effect and keeps its default
                // size. The game's dragon fireball cloud gives instant damage and its radius grows
                // from 3 to 7 over its duration.
                cloud.setParticle(Particle.DRAGON_BREATH, 1.0f);
            }
        }
    }

    public static final class Skull extends FireballEntity implements WitherSkull {
        private boolean charged;

        Skull(StandinWorld world, Location location) { super(world, location, EntityType.WITHER_SKULL); setIsIncendiary(false); }

        @Override
        void onHit(Entity entity) {
            if (entity instanceof StandinLiving living) {
                // The hit only deals 8 damage. The game's wither skull also gives the Wither
                // effect on normal and hard difficulty, which this stub does not.
                living.hurt(DamageCause.PROJECTILE, 8.0, this);
            }
            super.onHit(entity);
        }

        @Override public void setCharged(boolean charged) { this.charged = charged; }
        @Override public boolean isCharged() { return charged; }
    }

    /** A thrown trident hurts what it hits and stays where it landed. */
    public static final class TridentEntity extends ProjectileEntity implements Trident {
        private ItemStack item = new ItemStack(org.bukkit.Material.TRIDENT);
        private boolean glint;
        private int loyaltyLevel;

        TridentEntity(StandinWorld world, Location location) { super(world, location, EntityType.TRIDENT); }

        @Override
        void tick() {
            if (velocity.lengthSquared() > 0) {
                super.tick();
            }
        }

        @Override
        void onHit(Entity entity) {
            if (entity instanceof StandinLiving living) {
                living.hurt(DamageCause.PROJECTILE, 8.0, this);
            }
            velocity = new Vector();
        }

        @Override public ItemStack getItemStack() { return item.clone(); }
        @Override public void setItemStack(ItemStack item) { this.item = item.clone(); }
        @Override public boolean hasGlint() { return glint; }
        @Override public void setGlint(boolean glint) { this.glint = glint; }
        @Override public int getLoyaltyLevel() { return loyaltyLevel; }
        @Override public void setLoyaltyLevel(int loyaltyLevel) { this.loyaltyLevel = loyaltyLevel; }
    }

    public static final class ItemEntity extends StandinEntity implements Item {
        private ItemStack stack;

        ItemEntity(StandinWorld world, Location location, ItemStack stack) {
            super(world, location, EntityType.ITEM);
            this.stack = stack;
        }

        @Override public ItemStack getItemStack() { return stack.clone(); }
        @Override public void setItemStack(ItemStack stack) { this.stack = stack.clone(); }
    }

    public static final class Lightning extends StandinEntity implements LightningStrike {
        private final boolean effect;

        Lightning(StandinWorld world, Location location, boolean effect) {
            super(world, location, EntityType.LIGHTNING_BOLT);
            this.effect = effect;
        }

        @Override public boolean isEffect() { return effect; }
    }
}
