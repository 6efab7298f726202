/*
 * Marks tridents thrown from a dragon trident item and turns their impact into a lightning strike,
 * with an optional explosion. onLaunch tags the projectile with a persistent boolean and forces
 * loyalty so it returns. When the item's ability is active, the configured trigger matches and no
 * cooldown remains, onLaunch also stamps the last-use time and adds a second, explosive tag. onHit
 * reads both tags back: the first gates all handling, and the second adds the explosion. The two
 * handlers share no fields; they pass information only through the tags stored on the trident
 * entity.
 */
package me.yourname.dragonbuff.listeners;

import me.yourname.dragonbuff.DragonBuffPlugin;
import me.yourname.dragonbuff.items.DragonItems;
import me.yourname.dragonbuff.utils.AbilityTrigger;
import me.yourname.dragonbuff.utils.MessageManager;
import me.yourname.dragonbuff.utils.ParticleHelper;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Trident;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;

public class DragonTridentAbilityListener implements Listener {
    private final DragonBuffPlugin plugin;
    private final MessageManager messages;
    /**
     * Marks every trident thrown from a dragon trident item; onHit ignores any trident without it.
     */
    private final NamespacedKey tridentProjectileKey;
    /**
     * Marks only the throws that spent the active ability; only these explode on impact.
     */
    private final NamespacedKey explosiveThrowKey;

    public DragonTridentAbilityListener(DragonBuffPlugin plugin) {
        this.plugin = plugin;
        this.messages = plugin.getMessageManager();
        this.tridentProjectileKey = new NamespacedKey(plugin, "dragon_trident_projectile");
        this.explosiveThrowKey = new NamespacedKey(plugin, "dragon_trident_explosive");
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onLaunch(ProjectileLaunchEvent event) {
        if (!(event.getEntity() instanceof Trident trident)) {
            return;
        }
        if (!(trident.getShooter() instanceof Player player)) {
            return;
        }

        ItemStack item = trident.getItemStack();
        if (!DragonItems.isDragonTrident(item)) {
            return;
        }

        // Clamped to at least 1, so a zero or negative config value still makes the trident
        // return; for example, -2 becomes 1, and a missing key gives 3.
        int returnLevel = Math.max(1, plugin.getConfig().getInt("items.trident.return-loyalty-level", 3));
        trident.setLoyaltyLevel(returnLevel);
        trident.setGlint(true);
        // Set before the ability checks, so plain and cooldown-blocked throws still get the
        // lightning strike on impact.
        trident.getPersistentDataContainer().set(tridentProjectileKey, PersistentDataType.BOOLEAN, true);

        // The configured trigger decides, from whether the player is sneaking at launch, whether
        // this throw counts as an activation.
        if (!DragonItems.isTridentActive(item) || !tridentTrigger().matchesThrow(player.isSneaking())) {
            return;
        }

        long remaining = DragonItems.computeTridentRemaining(DragonItems.getTridentLastUse(item));
        // While on cooldown the throw stays a plain lightning throw; the refreshed lore is written
        // back onto the stack the trident carries.
        if (remaining > 0L) {
            DragonItems.refreshTridentLore(item);
            trident.setItemStack(item);
            return;
        }

        // The stamp goes on the item, and setItemStack puts that item back on the projectile so
        // the returned trident carries the new last-use time.
        DragonItems.setTridentLastUse(item, System.currentTimeMillis());
        trident.setItemStack(item);
        trident.getPersistentDataContainer().set(explosiveThrowKey, PersistentDataType.BOOLEAN, true);
        player.getWorld().playSound(player.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.0F, 0.7F);
    }

    /**
     * Resolved on every call rather than cached here, choosing between SNEAK_THROW and THROW from
     * the given config key.
     */
    private AbilityTrigger tridentTrigger() {
        return AbilityTrigger.resolve("items.trident.active-trigger", AbilityTrigger.SNEAK_THROW, AbilityTrigger.THROW);
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onHit(ProjectileHitEvent event) {
        if (!(event.getEntity() instanceof Trident trident)) {
            return;
        }
        // Runs without ignoreCancelled; tridents without the projectile tag, including vanilla
        // ones, are left alone.
        if (!trident.getPersistentDataContainer().has(tridentProjectileKey, PersistentDataType.BOOLEAN)) {
            return;
        }

        // Null when the shooter is not a player, in which case damage and the explosion have no
        // source.
        Player owner = trident.getShooter() instanceof Player p ? p : null;
        // On an entity hit the strike is centred one block above the target's feet; on a block hit
        // it uses the trident's own position.
        Location hitLocation = event.getHitEntity() != null
            ? event.getHitEntity().getLocation().add(0.0, 1.0, 0.0)
            : trident.getLocation();

        strikeConfiguredLightning(hitLocation, owner, event.getHitEntity());

        if (trident.getPersistentDataContainer().has(explosiveThrowKey, PersistentDataType.BOOLEAN)) {
            // Defaults give power 3.5 with no fire and no block breaking.
            float power = (float) plugin.getConfig().getDouble("items.trident.active-explosion-power", 3.5);
            boolean setFire = plugin.getConfig().getBoolean("items.trident.active-explosion-set-fire", false);
            boolean breakBlocks = plugin.getConfig().getBoolean("items.trident.active-explosion-break-blocks", false);
            hitLocation.getWorld().createExplosion(hitLocation, power, setFire, breakBlocks, owner);
        }

    }

    /**
     * strikeLightningEffect is visual only and deals no damage, so this method applies the damage
     * and fire itself to living entities in the box around the location.
     */
    private void strikeConfiguredLightning(Location location, Player owner, org.bukkit.entity.Entity directHit) {
        World world = location.getWorld();
        if (world == null) {
            return;
        }

        // The radius is a half-size per axis, floored at 0.5; the default 3.0 searches a 6×6×6
        // box.
        double radius = Math.max(0.5, plugin.getConfig().getDouble("items.trident.lightning-radius", 3.0));
        double damage = plugin.getConfig().getDouble("items.trident.lightning-damage", 8.0);
        // Negative values become 0, meaning no new burn is added.
        int fireTicks = Math.max(0, plugin.getConfig().getInt("items.trident.lightning-fire-ticks", 60));
        double directHitMultiplier = plugin.getConfig().getDouble("items.trident.lightning-direct-hit-multiplier", 1.25);

        world.strikeLightningEffect(location);
        ParticleHelper.spawn(world, Particle.ELECTRIC_SPARK, location, 28, 0.45, 0.75, 0.45, 0.04);
        ParticleHelper.spawn(world, Particle.END_ROD, location, 20, 0.4, 0.6, 0.4, 0.02);
        world.playSound(location, Sound.ITEM_TRIDENT_THUNDER, 1.6F, 1.0F);

        for (org.bukkit.entity.Entity entity : world.getNearbyEntities(location, radius, radius, radius)) {
            if (!(entity instanceof LivingEntity target)) {
                continue;
            }
            // The thrower is never hit by their own lightning.
            if (owner != null && target.getUniqueId().equals(owner.getUniqueId())) {
                continue;
            }
            if (target instanceof Player player
                && (player.getGameMode() == GameMode.CREATIVE || player.getGameMode() == GameMode.SPECTATOR)) {
                continue;
            }

            // The entity struck directly takes the multiplied amount; with the defaults that is
            // 8.0 × 1.25 = 10.0, and every other target takes 8.0.
            double appliedDamage = entity.equals(directHit) ? damage * directHitMultiplier : damage;
            // Passing the owner attributes the damage to that player.
            if (owner != null) {
                target.damage(appliedDamage, owner);
            } else {
                target.damage(appliedDamage);
            }
            // Math.max keeps a longer existing burn; a target already burning for 100 ticks keeps
            // 100 rather than dropping to 60.
            target.setFireTicks(Math.max(target.getFireTicks(), fireTicks));
        }
    }
}
