/*
 * Turns a configurable sneak input while holding the dragon sword into a fireball attack. The
 * drop, interact and swap handlers each ask swordTrigger which input is configured and confirm the
 * main-hand item is the dragon sword. They then cancel the vanilla action and hand off to
 * useSword. useSword checks activation and the cooldown stored on the item, launches a fireball
 * tagged with projectileKey in its persistent data, and records the use time on the sword. That
 * tag links launch to impact: onHit replaces the fireball's damage, and onProjectileHit swaps its
 * explosion for one built from config.
 */
package me.yourname.dragonbuff.listeners;

import me.yourname.dragonbuff.DragonBuffPlugin;
import me.yourname.dragonbuff.items.DragonItems;
import me.yourname.dragonbuff.utils.AbilityTrigger;
import me.yourname.dragonbuff.utils.MessageManager;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Fireball;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;

// ═══════════════════════════════════════════════
//  SwordAbilityListener
// ═══════════════════════════════════════════════
public class SwordAbilityListener implements Listener {

    private final DragonBuffPlugin plugin;
    /**
     * Key written as a boolean tag on every launched fireball; both impact handlers ignore
     * projectiles without it.
     */
    private final NamespacedKey projectileKey;
    /**
     * Fixed damage that onHit gives to every hit from a tagged fireball, whatever the server
     * computed.
     */
    private final double damage;
    private final MessageManager messages;

    public SwordAbilityListener(DragonBuffPlugin plugin, NamespacedKey projectileKey, double damage) {
        this.plugin = plugin;
        this.projectileKey = projectileKey;
        this.damage = damage;
        this.messages = plugin.getMessageManager();
    }

    /**
     * ignoreCancelled skips drops that another listener already blocked, so those cannot fire the
     * sword.
     */
    @EventHandler(
            priority = EventPriority.HIGHEST,
            ignoreCancelled = true
    )
    public void onSwordUse(PlayerDropItemEvent event) {
        AbilityTrigger trigger = swordTrigger();
        if (!trigger.matchesDrop(event)) return;

        Player   player = event.getPlayer();
        // The dropped sword has already left the hand; the cancelled drop puts it back after this
        // event, so the ability runs on the next tick with the sword in the hand again.
        ItemStack item  = event.getItemDrop().getItemStack();
        if (!DragonItems.isDragonSword(item)) return;

        event.setCancelled(true);
        event.getItemDrop().remove();
        Bukkit.getScheduler().runTask(plugin, () -> useSword(player, player.getInventory().getItemInMainHand()));
    }

    /**
     * Registered without ignoreCancelled, so interactions that arrive already cancelled, such as
     * clicks on air, still reach the trigger check.
     */
    @EventHandler(
            priority = EventPriority.HIGHEST
    )
    public void onSwordInteract(PlayerInteractEvent event) {
        AbilityTrigger trigger = swordTrigger();
        if (!trigger.matchesInteract(event)) return;

        Player   player = event.getPlayer();
        ItemStack item  = player.getInventory().getItemInMainHand();
        if (!DragonItems.isDragonSword(item)) return;

        // Cancelling stops the click from also acting on a block or item while the ability fires.
        event.setCancelled(true);
        useSword(player, item);
    }

    @EventHandler(
            priority = EventPriority.HIGHEST,
            ignoreCancelled = true
    )
    public void onSwordSwap(PlayerSwapHandItemsEvent event) {
        AbilityTrigger trigger = swordTrigger();
        if (!trigger.matchesSwap(event)) return;

        Player   player = event.getPlayer();
        ItemStack item  = player.getInventory().getItemInMainHand();
        if (!DragonItems.isDragonSword(item)) return;

        // Cancelling keeps the sword in the main hand, so the setItemInMainHand calls in useSword
        // write back to the slot the sword still occupies.
        event.setCancelled(true);
        useSword(player, item);
    }

    // ── Shared use ────────────────────────────────────────────────
    private void useSword(Player player, ItemStack item) {
        // An inactive sword only gets a message; no cooldown is checked or started.
        if (!DragonItems.isSwordActive(item)) {
            messages.sendMessage(player, "sword.not-activated");
            return;
        }

        long now  = System.currentTimeMillis();
        long last = DragonItems.getSwordLastUse(item);
        // remain is the cooldown left since the stored last use; any positive value blocks the
        // shot.
        long remain = DragonItems.computeSwordRemaining(last);

        if (remain > 0) {
            // During cooldown the lore is refreshed to show the countdown and the stack is written
            // back so the change is visible. No fireball is launched and the timestamp stays
            // unchanged.
            DragonItems.refreshSwordLore(item);
            player.getInventory().setItemInMainHand(item);
            return;
        }

        Fireball fireball = player.launchProjectile(Fireball.class);
        double speed = plugin.getConfig().getDouble("items.sword.projectile-speed", 1.4);
        // The launch velocity is replaced by the look direction scaled to the configured speed.
        // With the default 1.4, the fireball moves 1.4 blocks per tick straight along the player's
        // view.
        fireball.setVelocity(
                player.getLocation().getDirection().normalize().multiply(speed)
        );
        fireball.setIsIncendiary(true);
        fireball.setYield(0f); // sambil trigger custom explosion di onProjectileHit

        // Fireballs from other sources lack this tag and keep vanilla damage and explosions.
        fireball.getPersistentDataContainer().set(
                projectileKey, PersistentDataType.BOOLEAN, true
        );

        // Simpan timestamp
        DragonItems.setSwordLastUse(item, now);
        // Written back so the new timestamp reaches the stack in the player's hand.
        player.getInventory().setItemInMainHand(item);
        player.swingMainHand();
    }

    // ── Helpers ───────────────────────────────────────────────────
    private AbilityTrigger swordTrigger() {
        // Passes the config path and the four sneak-based inputs to AbilityTrigger.resolve; each
        // input handler calls this afresh.
        return AbilityTrigger.resolve(
                "items.sword.ability-trigger",
                AbilityTrigger.SNEAK_SWAP,
                AbilityTrigger.SNEAK_LEFT_CLICK,
                AbilityTrigger.SNEAK_RIGHT_CLICK,
                AbilityTrigger.SNEAK_DROP
        );
    }

    /**
     * Replaces the damage of any hit whose damager is a tagged projectile with the configured
     * value.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onHit(EntityDamageByEntityEvent event) {
        if (!(event.getDamager() instanceof Projectile projectile)) return;
        if (!projectile.getPersistentDataContainer().has(projectileKey, PersistentDataType.BOOLEAN)) return;
        event.setDamage(damage);
    }

    /**
     * Runs without ignoreCancelled, so a hit cancelled by another listener still gets the custom
     * explosion.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onProjectileHit(ProjectileHitEvent event) {
        Projectile projectile = event.getEntity();
        if (!projectile.getPersistentDataContainer().has(projectileKey, PersistentDataType.BOOLEAN)) return;

        // Baca config
        float explosionPower = (float) plugin.getConfig().getDouble("items.sword.projectile-explosion-power", 2.5);
        boolean setFire = plugin.getConfig().getBoolean("items.sword.projectile-explosion-set-fire", true);
        boolean breakBlocks = plugin.getConfig().getBoolean("items.sword.projectile-explosion-break-blocks", false);

        event.setCancelled(true); // Batalkan efek ledakan vanilla

        // Buat ledakan dengan parameter config
        projectile.getWorld().createExplosion(
                projectile.getLocation(),
                explosionPower,          // ← kekuatan dari config
                setFire,          // ← api dari config
                breakBlocks,         // ← destroy dari config
                projectile.getShooter() instanceof Player p ? p : null
        );

        // The fireball is removed after its explosion so it does not fly on or hit again.
        projectile.remove();
    }
}
