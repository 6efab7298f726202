/*
 * Breaks extra blocks for a dragon pickaxe that is both recognised and active. A normal block
 * break also clears the other eight blocks of a 3x3 square, which lies in the plane facing the
 * player. A configured sneak trigger clears a large box around the player's feet, on a cooldown
 * that is stored on the item itself. Both paths skip a fixed set of materials, air, and any block
 * that another listener vetoes through a synthetic break event. The shared breakingPattern flag
 * stops the breaks these paths cause from starting a new pattern.
 */
package me.yourname.dragonbuff.listeners;

import java.util.HashSet;
import java.util.Set;

import me.yourname.dragonbuff.DragonBuffPlugin;
import me.yourname.dragonbuff.items.DragonItems;
import me.yourname.dragonbuff.utils.AbilityTrigger;
import me.yourname.dragonbuff.utils.MessageManager;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

public class DragonPickaxeListener implements Listener {

    private final DragonBuffPlugin plugin;
    /**
     * Materials that neither ability ever removes. The block the player actually mines is not
     * checked here, because its own break event goes ahead unchanged.
     */
    private final Set<Material> blocked;
    private final MessageManager messages;
    // Guards against re-entering onBreak while the 3x3 pattern or mega clear is being broken
    private boolean breakingPattern = false;

    private enum PatternPlane {
        HORIZONTAL_XZ,
        VERTICAL_YZ,
        VERTICAL_XY
    }

    public DragonPickaxeListener(DragonBuffPlugin plugin) {
        this.plugin = plugin;
        this.messages = plugin.getMessageManager();
        blocked = new HashSet<>();
        blocked.add(Material.BEDROCK);
        blocked.add(Material.END_PORTAL_FRAME);
        blocked.add(Material.END_PORTAL);
        blocked.add(Material.NETHER_PORTAL);
        blocked.add(Material.COMMAND_BLOCK);
        blocked.add(Material.STRUCTURE_BLOCK);
        blocked.add(Material.BARRIER);
        blocked.add(Material.OBSIDIAN);
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onBreak(BlockBreakEvent event) {
        // canBreak fires its own BlockBreakEvent while the flag is set, and this handler receives
        // that event too. Returning here stops a check from spreading into a nested 3x3 pattern.
        if (breakingPattern) {
            return;
        }

        Player player = event.getPlayer();
        ItemStack tool = player.getInventory().getItemInMainHand();

        if (!DragonItems.isDragonPickaxe(tool)) {
            return;
        }

        if (!DragonItems.isPickaxeActive(tool)) {
            return;
        }

        Block origin = event.getBlock();
        World world = origin.getWorld();
        // The plane comes from where the player looks, not from the block face that was hit.
        // Looking mostly downward, for example, gives the horizontal square.
        PatternPlane plane = getPlane(player.getLocation().getDirection());

        breakingPattern = true;
        try {
            // The offsets a and b each run from -1 to 1, giving nine positions. getPatternBlock
            // maps them onto the two axes of the chosen plane.
            for (int a = -1; a <= 1; a++) {
                for (int b = -1; b <= 1; b++) {
                    Block target = getPatternBlock(world, origin, plane, a, b);

                    // The centre block is skipped because the triggering event already breaks it.
                    if (target.equals(origin)) {
                        continue;
                    }

                    if (blocked.contains(target.getType())) {
                        continue;
                    }

                    if (target.getType().isAir()) {
                        continue;
                    }

                    if (!canBreak(player, target)) {
                        continue;
                    }

                    // In creative mode the block is simply set to air, so nothing drops. The false
                    // argument skips physics updates for the change.
                    if (player.getGameMode() == GameMode.CREATIVE) {
                        target.setType(Material.AIR, false);
                    } else {
                        // The block drops items as if it were mined with the pickaxe in hand.
                        target.breakNaturally(tool, true);
                    }
                }
            }
        } finally {
            // Resetting in finally matters because the flag is shared by the whole listener. If it
            // stayed set after an exception, every later pattern break for every player would be
            // ignored.
            breakingPattern = false;
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onMegaClear(PlayerSwapHandItemsEvent event) {
        // The trigger is resolved again on every event, so the configured choice decides which
        // handler reacts.
        if (!megaTrigger().matchesSwap(event)) {
            return;
        }
        Player player = event.getPlayer();
        ItemStack tool = player.getInventory().getItemInMainHand();

        if (!DragonItems.isDragonPickaxe(tool)) {
            return;
        }

        if (!DragonItems.isPickaxeActive(tool)) {
            return;
        }

        // The swap is cancelled so that the main-hand and off-hand items are not exchanged when
        // the ability fires.
        event.setCancelled(true);
        useMegaClear(player, tool);
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onMegaClearInteract(PlayerInteractEvent event) {
        if (!megaTrigger().matchesInteract(event)) {
            return;
        }

        Player player = event.getPlayer();
        ItemStack tool = player.getInventory().getItemInMainHand();

        if (!DragonItems.isDragonPickaxe(tool)) {
            return;
        }

        if (!DragonItems.isPickaxeActive(tool)) {
            return;
        }

        event.setCancelled(true);
        useMegaClear(player, tool);
    }

    private void useMegaClear(Player player, ItemStack tool) {

        // A positive remaining value means the ability is still on cooldown. In that case the lore
        // is refreshed and the stack written back, and no blocks are touched.
        long remaining = DragonItems.computePickaxeRemaining(DragonItems.getPickaxeLastUse(tool));
        if (remaining > 0) {
            DragonItems.refreshPickaxeLore(tool);
            player.getInventory().setItemInMainHand(tool);
            return;
        }

        World world = player.getWorld();
        // The box is centred on the block at the player's feet.
        Block center = player.getLocation().getBlock();

        // Horizontal radius is at least 1 and vertical radius at least 0. With the defaults of 12
        // and 2, the box is 25 x 5 x 25, which is 3125 block positions.
        int horizontalRadius = Math.max(1, plugin.getConfig().getInt("items.pickaxe.mega-radius-blocks", 12));
        int verticalRadius = Math.max(0, plugin.getConfig().getInt("items.pickaxe.mega-height-blocks", 2));

        breakingPattern = true;
        try {
            for (int dx = -horizontalRadius; dx <= horizontalRadius; dx++) {
                for (int dy = -verticalRadius; dy <= verticalRadius; dy++) {
                    for (int dz = -horizontalRadius; dz <= horizontalRadius; dz++) {
                        Block target = world.getBlockAt(
                                center.getX() + dx,
                                center.getY() + dy,
                                center.getZ() + dz
                        );

                        if (blocked.contains(target.getType())) {
                            continue;
                        }

                        if (target.getType().isAir()) {
                            continue;
                        }

                        if (!canBreak(player, target)) {
                            continue;
                        }

                        // Unlike the 3x3 pattern, this path always drops items, even in creative
                        // mode.
                        target.breakNaturally(tool, true);
                    }
                }
            }
        } finally {
            breakingPattern = false;
        }

        // The cooldown starts after the clear has finished, whether or not any block broke. The
        // stack is then written back so the new timestamp is stored.
        DragonItems.setPickaxeLastUse(tool, System.currentTimeMillis());
        player.getInventory().setItemInMainHand(tool);
        player.playSound(player.getLocation(), Sound.ENTITY_ENDER_DRAGON_GROWL, 1.0f, 1.0f);
    }

    // Lets other plugins (e.g. region protection) veto breaking this block
    private boolean canBreak(Player player, Block target) {
        // The event is dispatched synchronously. It also reaches onBreak, which returns at once
        // because breakingPattern is set during both abilities.
        BlockBreakEvent check = new BlockBreakEvent(target, player);
        Bukkit.getPluginManager().callEvent(check);
        return !check.isCancelled();
    }

    private AbilityTrigger megaTrigger() {
        return AbilityTrigger.resolve(
                "items.pickaxe.mega-trigger",
                AbilityTrigger.SNEAK_SWAP,
                AbilityTrigger.SNEAK_LEFT_CLICK,
                AbilityTrigger.SNEAK_RIGHT_CLICK
        );
    }

    // Picks the plane perpendicular to the dominant axis of the view direction
    private PatternPlane getPlane(Vector direction) {
        double ax = Math.abs(direction.getX());
        double ay = Math.abs(direction.getY());
        double az = Math.abs(direction.getZ());

        if (ay >= ax && ay >= az) {
            return PatternPlane.HORIZONTAL_XZ;
        }

        // Ties between a vertical and a horizontal component go to the horizontal plane. Ties
        // between x and z go to YZ. For example, a direction of (0.8, 0.1, 0.6) is dominated by x,
        // so the square spans y and z.
        if (ax >= az) {
            return PatternPlane.VERTICAL_YZ;
        }

        return PatternPlane.VERTICAL_XY;
    }

    /**
     * a offsets the first axis named in the plane and b offsets the second. The plane's fixed axis
     * keeps the origin's coordinate.
     */
    private Block getPatternBlock(World world, Block origin, PatternPlane plane, int a, int b) {
        return switch (plane) {
            case HORIZONTAL_XZ -> world.getBlockAt(origin.getX() + a, origin.getY(), origin.getZ() + b);
            case VERTICAL_YZ -> world.getBlockAt(origin.getX(), origin.getY() + a, origin.getZ() + b);
            case VERTICAL_XY -> world.getBlockAt(origin.getX() + a, origin.getY() + b, origin.getZ());
        };
    }
}
