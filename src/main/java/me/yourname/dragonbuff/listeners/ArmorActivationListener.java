/*
 * Handles right-clicks where either hand holds a void ingot, using the ingot to switch on the
 * active state of a dragon weapon or armor piece. The item in the other hand is the target; when
 * that hand is empty, the worn armor is tried instead, helmet first and boots last. activateItem
 * sets the flag and returns a message key, and only a key ending in '.success' makes
 * consumeVoidIngot take one ingot. Every event that gets past the ingot check is cancelled, so the
 * vanilla use of either held item does not also happen.
 */
package me.yourname.dragonbuff.listeners;

import me.yourname.dragonbuff.DragonBuffPlugin;
import me.yourname.dragonbuff.items.DragonItems;
import me.yourname.dragonbuff.utils.MessageManager;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

public class ArmorActivationListener implements Listener {

    private final MessageManager messages;

    public ArmorActivationListener(DragonBuffPlugin plugin) {
        this.messages = plugin.getMessageManager();
    }

    @EventHandler
    public void onActivate(PlayerInteractEvent event) {
        // The event may fire once per hand, so only the main-hand call is handled; otherwise one
        // click could activate and consume twice.
        if (event.getHand() != EquipmentSlot.HAND) return;
        Action action = event.getAction();
        if (action != Action.RIGHT_CLICK_AIR && action != Action.RIGHT_CLICK_BLOCK) return;

        Player player = event.getPlayer();
        ItemStack main = player.getInventory().getItemInMainHand();
        ItemStack off = player.getInventory().getItemInOffHand();

        boolean mainVoid = DragonItems.isVoidIngot(main);
        boolean offVoid = DragonItems.isVoidIngot(off);
        // Returning here leaves the event uncancelled, so clicks without an ingot behave normally.
        if (!mainVoid && !offVoid) return;

        // The target is the hand that does not hold the ingot. If both hands hold ingots, the main
        // hand counts as the ingot and the off-hand ingot becomes the target.
        EquipmentSlot targetSlot = mainVoid ? EquipmentSlot.OFF_HAND : EquipmentSlot.HAND;
        ItemStack targetItem = mainVoid ? off : main;
        String messageKey = null;
        boolean shouldConsume = false;

        if (targetItem == null || targetItem.getType() == Material.AIR) {
            messageKey = activateEquippedArmor(player);
            // Only a '.success' key uses up an ingot; an '.already' key is reported at no cost.
            shouldConsume = messageKey != null && messageKey.endsWith(".success");
        } else if (!DragonItems.isVoidIngotActivatable(targetItem)) {
            messages.sendMessage(player, "activation.no-target");
            event.setCancelled(true);
            return;
        } else {
            messageKey = activateItem(targetItem);
            if (messageKey != null) {
                // The stack is written back into the slot it came from, so the player holds the
                // updated item.
                if (targetSlot == EquipmentSlot.HAND) {
                    player.getInventory().setItemInMainHand(targetItem);
                } else {
                    player.getInventory().setItemInOffHand(targetItem);
                }
                shouldConsume = messageKey.endsWith(".success");
            }
        }

        // activateItem returns null for items it does not recognise, and activateEquippedArmor
        // returns null when no worn piece gives a key; both cases end with the no-target message.
        if (messageKey == null) {
            messages.sendMessage(player, "activation.no-target");
            event.setCancelled(true);
            return;
        }

        messages.sendMessage(player, messageKey);
        if (shouldConsume) {
            // The expression equals mainVoid here. If mainVoid is false, offVoid must be true to
            // get past the earlier check, so !offVoid is false. Example: with an ingot only in the
            // off-hand the argument is false, and the off-hand stack is reduced.
            consumeVoidIngot(player, mainVoid || !offVoid);
            player.playSound(player.getLocation(), Sound.BLOCK_ENCHANTMENT_TABLE_USE, 1f, 1.2f);
        }
        event.setCancelled(true);
    }

    /**
     * Stops at the first piece that activates, so one ingot switches on one piece per click. A
     * piece that is already active only records its key, and the last recorded key is returned.
     * With an active helmet and active boots, the boots' '.already' key is shown.
     */
    private String activateEquippedArmor(Player player) {
        String latestMessage = null;

        ItemStack helmet = player.getInventory().getHelmet();
        if (helmet != null && helmet.getType() != Material.AIR && DragonItems.isDragonHelmet(helmet)) {
            String message = activateItem(helmet);
            if (message != null && message.endsWith(".success")) {
                player.getInventory().setHelmet(helmet);
                return message;
            }
            if (message != null) {
                latestMessage = message;
            }
        }

        ItemStack chest = player.getInventory().getChestplate();
        if (chest != null && chest.getType() != Material.AIR && DragonItems.isDragonArmor(chest)) {
            String message = activateItem(chest);
            if (message != null && message.endsWith(".success")) {
                player.getInventory().setChestplate(chest);
                return message;
            }
            if (message != null) {
                latestMessage = message;
            }
        }

        ItemStack legs = player.getInventory().getLeggings();
        if (legs != null && legs.getType() != Material.AIR && DragonItems.isDragonLeggings(legs)) {
            String message = activateItem(legs);
            if (message != null && message.endsWith(".success")) {
                player.getInventory().setLeggings(legs);
                return message;
            }
            if (message != null) {
                latestMessage = message;
            }
        }

        ItemStack boots = player.getInventory().getBoots();
        if (boots != null && boots.getType() != Material.AIR && DragonItems.isDragonBoots(boots)) {
            String message = activateItem(boots);
            if (message != null && message.endsWith(".success")) {
                player.getInventory().setBoots(boots);
                return message;
            }
            if (message != null) {
                latestMessage = message;
            }
        }

        return latestMessage;
    }

    /**
     * Tests item types in a fixed order and acts only on the first match. A boots item is handled
     * by the boots branch even if it would also pass isDragonArmor. Returns a '.success' or
     * '.already' key for the matched type, or null when no branch matches.
     */
    private String activateItem(ItemStack item) {
        if (DragonItems.isDragonSword(item)) {
            if (DragonItems.isSwordActive(item)) {
                return "activation.sword.already";
            }
            DragonItems.setSwordActive(item, true);
            return "activation.sword.success";
        }
        if (DragonItems.isDragonPickaxe(item)) {
            if (DragonItems.isPickaxeActive(item)) {
                return "activation.pickaxe.already";
            }
            DragonItems.setPickaxeActive(item, true);
            return "activation.pickaxe.success";
        }
        if (DragonItems.isDragonMace(item)) {
            if (DragonItems.isMaceActive(item)) {
                return "activation.mace.already";
            }
            DragonItems.setMaceActive(item, true);
            return "activation.mace.success";
        }
        if (DragonItems.isDragonSpear(item)) {
            if (DragonItems.isSpearActive(item)) {
                return "activation.spear.already";
            }
            DragonItems.setSpearActive(item, true);
            return "activation.spear.success";
        }
        if (DragonItems.isDragonTrident(item)) {
            if (DragonItems.isTridentActive(item)) {
                return "activation.trident.already";
            }
            DragonItems.setTridentActive(item, true);
            return "activation.trident.success";
        }
        if (DragonItems.isDragonBoots(item)) {
            if (DragonItems.isBootsActive(item)) {
                return "activation.boots.already";
            }
            DragonItems.setBootsActive(item, true);
            return "activation.boots.success";
        }
        if (DragonItems.isDragonArmor(item)) {
            if (DragonItems.isArmorActive(item)) {
                return "activation.armor.already";
            }
            DragonItems.activateArmor(item);
            return "activation.armor.success";
        }
        return null;
    }

    /**
     * Falls back to the other hand if the preferred one no longer holds an ingot, and does nothing
     * when neither hand does. A stack of 1 drops to 0, and the slot is set to AIR instead of
     * holding an empty stack.
     */
    private void consumeVoidIngot(Player player, boolean preferMainHand) {
        ItemStack source = preferMainHand ? player.getInventory().getItemInMainHand() : player.getInventory().getItemInOffHand();
        if (!DragonItems.isVoidIngot(source)) {
            source = preferMainHand ? player.getInventory().getItemInOffHand() : player.getInventory().getItemInMainHand();
            // The flag is flipped so that the write-back below targets the hand the ingot was
            // actually taken from.
            preferMainHand = !preferMainHand;
        }
        if (!DragonItems.isVoidIngot(source)) {
            return;
        }
        source.setAmount(source.getAmount() - 1);
        ItemStack newValue = source.getAmount() > 0 ? source : new ItemStack(Material.AIR);
        if (preferMainHand) {
            player.getInventory().setItemInMainHand(newValue);
        } else {
            player.getInventory().setItemInOffHand(newValue);
        }
    }
}
