/*
 * Spawns the custom dragon wither when three wither skeleton skulls stand in a row with a gold
 * block under the middle one. Each skull placement tests the placed block and its four horizontal
 * neighbours as the possible middle skull. trySpawnAtCenter checks for the gold block, then
 * checkLine checks both horizontal axes for skulls on either side. On a match the four blocks are
 * cleared, the boss is spawned, and the search stops.
 */
package me.yourname.dragonbuff.listeners;

import me.yourname.dragonbuff.DragonBuffPlugin;
import me.yourname.dragonbuff.bosses.DragonWither;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;

// ═══════════════════════════════════════════════
//  WitherSpawnListener
//  Gold Block + 3x Wither Skeleton Skull → Dragon Wither
// ═══════════════════════════════════════════════
public class WitherSpawnListener implements Listener {

    /**
     * ignoreCancelled skips placements another listener blocked, so a cancelled skull cannot
     * complete the pattern.
     */
    @EventHandler(ignoreCancelled = true)
    public void onSpawn(BlockPlaceEvent event) {
        Block placed = event.getBlockPlaced();

        if (placed.getType() != Material.WITHER_SKELETON_SKULL) return;
        // The wither.enabled switch defaults to true when missing from config.
        if (!DragonBuffPlugin.getInstance().getConfig().getBoolean("wither.enabled", true)) return;

        // Check around the placed block to prevent missing by mistake.
        if (trySpawnAtCenter(placed)) return;
        // Placing an end skull puts the middle skull one block west, east, north or south, so each
        // neighbour is tried as the middle.
        if (trySpawnAtCenter(placed.getRelative(BlockFace.WEST))) return;
        if (trySpawnAtCenter(placed.getRelative(BlockFace.EAST))) return;
        if (trySpawnAtCenter(placed.getRelative(BlockFace.NORTH))) return;
        trySpawnAtCenter(placed.getRelative(BlockFace.SOUTH));
    }

    private boolean trySpawnAtCenter(Block centerSkull) {
        // Only the middle skull needs the gold block beneath it; the side skulls are checked for
        // type alone.
        if (centerSkull.getType() != Material.WITHER_SKELETON_SKULL) return false;
        Block base = centerSkull.getRelative(BlockFace.DOWN);
        if (base.getType() != Material.GOLD_BLOCK) return false;

        // Either horizontal orientation.
        if (checkLine(centerSkull, BlockFace.WEST, BlockFace.EAST, base)) return true;
        // An east-west row is tried first; if both axes match, only that row is consumed.
        return checkLine(centerSkull, BlockFace.NORTH, BlockFace.SOUTH, base);
    }

    private boolean checkLine(
            Block centerSkull,
            BlockFace sideA,
            BlockFace sideB,
            Block base
    ) {
        Block a = centerSkull.getRelative(sideA);
        Block b = centerSkull.getRelative(sideB);

        if (a.getType() != Material.WITHER_SKELETON_SKULL) return false;
        if (b.getType() != Material.WITHER_SKELETON_SKULL) return false;

        // Clear blocks before spawning
        centerSkull.setType(Material.AIR);
        a.setType(Material.AIR);
        b.setType(Material.AIR);
        // All four blocks are cleared before spawning, so the pattern is used up by the spawn.
        base.setType(Material.AIR);

        // The spawn point is the centre of the cleared middle-skull block: half a block in from
        // the base corner on X and Z, and one block up.
        DragonWither.spawnCustomWither(
                base.getLocation().add(0.5, 1, 0.5)
        );
        return true;
    }
}
