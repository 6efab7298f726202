// Stand-in of the Paper 1.21 API (not the real one): only what DragonBuff calls.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.inventory.ItemStack;

public interface Block {
    Material getType();
    void setType(Material type);
    void setType(Material type, boolean applyPhysics);
    BlockData getBlockData();
    void setBlockData(BlockData data, boolean applyPhysics);
    BlockState getState();
    World getWorld();
    int getX();
    int getY();
    int getZ();
    Location getLocation();
    Block getRelative(int modX, int modY, int modZ);
    Block getRelative(BlockFace face);
    org.bukkit.Chunk getChunk();
    boolean isEmpty();
    boolean breakNaturally();
    boolean breakNaturally(ItemStack tool);
    boolean breakNaturally(ItemStack tool, boolean triggerEffect);
}
