// Stand-in host (not the real Paper server): health through attributes, damage and death with their
// events, potion effects, equipment and projectiles.
package standin.server;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

public class StandinLiving extends StandinEntity implements LivingEntity {
    private final Map<Attribute, StandinAttribute> attributes = new LinkedHashMap<>();
    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    protected final StandinPlayerInventory equipment;
    protected double health;
    private final int droppedExp;
    private Player killer;
    private int noDamageTicks;

    protected StandinLiving(StandinWorld world, Location location, EntityType type, double maxHealth, int droppedExp, UUID uuid) {
        super(world, location, type, uuid);
        attributes.put(Attribute.MAX_HEALTH, new StandinAttribute(Attribute.MAX_HEALTH, maxHealth));
        attributes.put(Attribute.KNOCKBACK_RESISTANCE, new StandinAttribute(Attribute.KNOCKBACK_RESISTANCE, 0.0));
        attributes.put(Attribute.ARMOR, new StandinAttribute(Attribute.ARMOR, 0.0));
        this.health = maxHealth;
        this.droppedExp = droppedExp;
        this.equipment = new StandinPlayerInventory(this instanceof Player player ? player : null);
    }

    protected StandinLiving(StandinWorld world, Location location, EntityType type, double maxHealth, int droppedExp) {
        this(world, location, type, maxHealth, droppedExp, UUID.randomUUID());
    }

    @Override
    void tick() {
        super.tick();
        if (noDamageTicks > 0) {
            noDamageTicks--;
        }
        for (PotionEffect effect : List.copyOf(effects.values())) {
            if (!effect.isInfinite()) {
                if (effect.getDuration() <= 1) {
                    effects.remove(effect.getType());
                } else {
                    effects.put(effect.getType(), effect.withDuration(effect.getDuration() - 1));
                }
            }
        }
        if (location.getY() < world.getMinHeight() - 64 && ticksLived % 10 == 0) {
            hurt(DamageCause.VOID, 4.0, null);
        }
    }

    /** Hurts the entity as the game does: the damage event first, then health, then death at zero. */
    public void hurt(DamageCause cause, double amount, Entity source) {
        if (isDead() || this instanceof Player player && (player.getGameMode() == GameMode.CREATIVE || player.getGameMode() == GameMode.SPECTATOR)
            && cause != DamageCause.VOID) {
            return;
        }
        EntityDamageEvent event = source == null ? new EntityDamageEvent(this, cause, amount)
            : new EntityDamageByEntityEvent(source, this, cause, amount);
        world.getServerRef().callEvent(event);
        if (event.isCancelled()) {
            return;
        }
        Player attacker = source instanceof Player player ? player
            : source instanceof Projectile projectile && projectile.getShooter() instanceof Player player ? player : null;
        if (attacker != null) {
            killer = attacker;
        }
        // Health drops by the full amount: the event carries no armour modifiers, and
        // noDamageTicks is neither checked nor set here, while the real server reduces damage by
        // armour and ignores a hit during the invulnerability window that is no larger than the
        // last.
        health = Math.max(0.0, health - event.getFinalDamage());
        if (health <= 0.0) {
            die();
        }
    }

    protected void die() {
        if (dead) {
            return;
        }
        dead = true;
        // Drops start empty, so only items a listener adds fall to the ground; the real server
        // fills the list with the entity's loot first, and for a player it calls a
        // PlayerDeathEvent, not a plain EntityDeathEvent.
        List<ItemStack> drops = new ArrayList<>();
        EntityDeathEvent event = new EntityDeathEvent(this, drops, droppedExp);
        world.getServerRef().callEvent(event);
        for (ItemStack drop : drops) {
            world.dropItemNaturally(getLocation(), drop);
        }
        if (!(this instanceof Player)) {
            world.removeEntity(this);
        }
    }

    @Override
    public void damage(double amount) {
        hurt(DamageCause.CUSTOM, amount, null);
    }

    @Override
    public void damage(double amount, Entity source) {
        hurt(source instanceof Projectile ? DamageCause.PROJECTILE : DamageCause.ENTITY_ATTACK, amount, source);
    }

    @Override public double getHealth() { return health; }

    @Override
    public void setHealth(double health) {
        double max = getAttribute(Attribute.MAX_HEALTH).getValue();
        if (health < 0 || health > max) {
            throw new IllegalArgumentException("Health must be between 0 and " + max + "(" + health + ")");
        }
        this.health = health;
        if (health == 0) {
            die();
        }
    }

    @Override
    public AttributeInstance getAttribute(Attribute attribute) {
        return attributes.get(attribute);
    }

    /**
     * Fixed heights whatever the pose, unlike the real server, which reports each type's own eye
     * height and a lower one for a sneaking player.
     */
    @Override public double getEyeHeight() { return getType() == EntityType.PLAYER ? 1.62 : 1.0; }
    @Override public Location getEyeLocation() { return getLocation().add(0, getEyeHeight(), 0); }

    @Override
    public boolean addPotionEffect(PotionEffect effect) {
        effects.put(effect.getType(), effect);
        return true;
    }

    @Override public PotionEffect getPotionEffect(PotionEffectType type) { return effects.get(type); }
    @Override public boolean hasPotionEffect(PotionEffectType type) { return effects.containsKey(type); }
    @Override public void removePotionEffect(PotionEffectType type) { effects.remove(type); }
    @Override public Collection<PotionEffect> getActivePotionEffects() { return List.copyOf(effects.values()); }
    @Override public EntityEquipment getEquipment() { return equipment; }
    @Override public Player getKiller() { return killer; }
    @Override public void swingMainHand() { }
    @Override public int getNoDamageTicks() { return noDamageTicks; }
    @Override public void setNoDamageTicks(int ticks) { noDamageTicks = ticks; }

    @Override
    public <T extends Projectile> T launchProjectile(Class<? extends T> projectile) {
        return launchProjectile(projectile, getEyeLocation().getDirection());
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends Projectile> T launchProjectile(Class<? extends T> projectile, Vector velocity) {
        StandinEntities.ProjectileEntity entity = (StandinEntities.ProjectileEntity) world.create(projectile, getEyeLocation());
        entity.setShooter(this);
        entity.setVelocity(velocity);
        return (T) world.spawnEntity(entity, null);
    }
}
