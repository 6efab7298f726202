// Stand-in host (not the real Paper server): a block position in a world, read and written through it.
package standin.server;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.data.BlockData;
import org.bukkit.inventory.ItemStack;

public record StandinBlock(StandinWorld world, int x, int y, int z) implements Block {
    @Override public Material getType() { return world.typeAt(x, y, z); }
    @Override public void setType(Material type) { world.setTypeAt(x, y, z, type); }
    /**
     * Physics is never applied, whatever the flag says, unlike the server, which updates
     * neighbouring blocks when it is true.
     */
    @Override public void setType(Material type, boolean applyPhysics) { setType(type); }
    @Override public BlockData getBlockData() { return new Snapshot(this, getType()); }
    @Override public void setBlockData(BlockData data, boolean applyPhysics) { setType(data.getMaterial()); }
    @Override public BlockState getState() { return new Snapshot(this, getType()); }
    @Override public World getWorld() { return world; }
    @Override public int getX() { return x; }
    @Override public int getY() { return y; }
    @Override public int getZ() { return z; }
    @Override public Location getLocation() { return new Location(world, x, y, z); }
    @Override public Block getRelative(int modX, int modY, int modZ) { return new StandinBlock(world, x + modX, y + modY, z + modZ); }
    @Override public org.bukkit.Chunk getChunk() { return world.chunkAt(x >> 4, z >> 4); }
    @Override public Block getRelative(BlockFace face) { return getRelative(face.getModX(), face.getModY(), face.getModZ()); }
    @Override public boolean isEmpty() { return getType().isAir(); }
    @Override public boolean breakNaturally() { return breakNaturally(null, false); }
    @Override public boolean breakNaturally(ItemStack tool) { return breakNaturally(tool, false); }

    @Override
    public boolean breakNaturally(ItemStack tool, boolean triggerEffect) {
        Material type = getType();
        if (type.isAir() || type == Material.BEDROCK || type == Material.BARRIER) {
            return false;
        }
        setType(Material.AIR);
        // The drop is one item of the block's own type whatever the tool, unlike the server, which
        // drops by loot table and tool, so stone broken by hand drops nothing there.
        if (type.isItem()) {
            world.dropItemNaturally(getLocation().add(0.5, 0.5, 0.5), new ItemStack(type));
        }
        return true;
    }

    /** What a block was at one moment, as a state and as block data. */
    public record Snapshot(Block getBlock, Material getType) implements BlockState, BlockData {
        @Override
        public Material getMaterial() {
            return getType;
        }

        @Override
        public Snapshot clone() {
            return this;
        }
    }
}
