/*
 * Lets a player change the trim colour on dragon armor with a trim ingredient, either by
 * right-clicking in the world or by right-clicking the armor in an inventory. materialMap links
 * each accepted ingredient item to its trim material. applyTrim swaps only the material and keeps
 * the pattern. One ingredient is taken only when at least one piece actually changes, and only
 * then is the event cancelled.
 */
package me.yourname.dragonbuff.listeners;

import java.util.EnumMap;
import java.util.Map;

import me.yourname.dragonbuff.items.DragonItems;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ArmorMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.trim.ArmorTrim;
import org.bukkit.inventory.meta.trim.TrimMaterial;
import org.bukkit.inventory.meta.trim.TrimPattern;

public class ArmorTrimListener implements Listener {

    /**
     * Filled once in the constructor; any item type not listed here is not treated as a trim
     * ingredient.
     */
    private final Map<Material, TrimMaterial> materialMap = new EnumMap<>(Material.class);

    public ArmorTrimListener() {
        materialMap.put(Material.AMETHYST_SHARD, TrimMaterial.AMETHYST);
        materialMap.put(Material.DIAMOND, TrimMaterial.DIAMOND);
        materialMap.put(Material.EMERALD, TrimMaterial.EMERALD);
        materialMap.put(Material.NETHERITE_INGOT, TrimMaterial.NETHERITE);
        materialMap.put(Material.GOLD_INGOT, TrimMaterial.GOLD);
        materialMap.put(Material.IRON_INGOT, TrimMaterial.IRON);
        materialMap.put(Material.COPPER_INGOT, TrimMaterial.COPPER);
        materialMap.put(Material.REDSTONE, TrimMaterial.REDSTONE);
        materialMap.put(Material.LAPIS_LAZULI, TrimMaterial.LAPIS);
        materialMap.put(Material.QUARTZ, TrimMaterial.QUARTZ);
    }

    @EventHandler(priority = EventPriority.NORMAL)
    public void onTrimChange(PlayerInteractEvent event) {
        // Only the main-hand call is handled, so one click acts once.
        if (event.getHand() != EquipmentSlot.HAND) return;
        // A click at the air arrives cancelled, so only a click whose item use is denied is skipped.
        if (event.useItemInHand() == Event.Result.DENY) return;
        if (event.getAction() != Action.RIGHT_CLICK_AIR && event.getAction() != Action.RIGHT_CLICK_BLOCK) return;

        Player player = event.getPlayer();
        ItemStack main = player.getInventory().getItemInMainHand();
        if (main == null || !materialMap.containsKey(main.getType())) return;

        TrimMaterial newMat = materialMap.get(main.getType());
        boolean changed = false;

        ItemStack offhandArmor = player.getInventory().getItemInOffHand();
        // Dragon armor in the off-hand is the only target when it is present; otherwise every worn
        // dragon piece is retrimmed.
        if (DragonItems.isDragonArmor(offhandArmor)) {
            changed = applyTrim(offhandArmor, newMat);
            if (changed) player.getInventory().setItemInOffHand(offhandArmor);
        } else {
            for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
                ItemStack armor = player.getInventory().getItem(slot);
                if (armor == null) continue;
                if (!DragonItems.isDragonArmor(armor)) continue;
                if (applyTrim(armor, newMat)) {
                    player.getInventory().setItem(slot, armor);
                    changed = true;
                }
            }
        }

        if (!changed) return;

        // One ingredient is removed however many pieces changed; a stack of 1 becomes AIR.
        main.setAmount(main.getAmount() - 1);
        player.getInventory().setItemInMainHand(main.getAmount() > 0 ? main : new ItemStack(Material.AIR));
        player.playSound(player.getLocation(), Sound.BLOCK_SMITHING_TABLE_USE, 0.9f, 1.2f);
        event.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onInventoryTrimChange(InventoryClickEvent event) {
        // Only a plain right-click with an ingredient on the cursor over dragon armor triggers a
        // change.
        if (event.getClick() != ClickType.RIGHT) return;
        if (!(event.getWhoClicked() instanceof Player player)) return;
        ItemStack cursor = event.getCursor();
        ItemStack current = event.getCurrentItem();
        if (cursor == null || current == null || !DragonItems.isDragonArmor(current)) return;
        if (!materialMap.containsKey(cursor.getType())) return;
        TrimMaterial newMat = materialMap.get(cursor.getType());
        if (!applyTrim(current, newMat)) return;

        // Cancelling stops the normal right-click placement or swap, so the changed item and the
        // reduced cursor are set here by hand.
        event.setCancelled(true);
        event.setCurrentItem(current);
        // The cursor is cloned and reduced by one; a cursor of 1 becomes AIR.
        ItemStack newCursor = cursor.clone();
        newCursor.setAmount(newCursor.getAmount() - 1);
        event.getView().setCursor(newCursor.getAmount() > 0 ? newCursor : new ItemStack(Material.AIR));
        player.playSound(player.getLocation(), Sound.BLOCK_SMITHING_TABLE_USE, 0.9f, 1.2f);
    }

    /**
     * Returns false for items without armor meta and when the trim already uses this material, so
     * no ingredient is spent. Untrimmed armor gets the SILENCE pattern with the new material.
     */
    private boolean applyTrim(ItemStack armor, TrimMaterial newMat) {
        ItemMeta meta = armor.getItemMeta();
        if (!(meta instanceof ArmorMeta armorMeta)) return false;

        ArmorTrim currentTrim = armorMeta.getTrim();
        TrimPattern pattern = currentTrim != null ? currentTrim.getPattern() : TrimPattern.SILENCE;
        if (currentTrim != null && currentTrim.getMaterial().equals(newMat)) {
            return false;
        }

        armorMeta.setTrim(new ArmorTrim(newMat, pattern));
        armor.setItemMeta(armorMeta);
        return true;
    }
}
