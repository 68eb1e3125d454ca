// Stand-in (stubs/) for a Bukkit block: a position in a world, read and written through the world.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

/** The stand-in has no block physics, so applyPhysics changes nothing. */
public class Block {
    private final World world;
    private final int x, y, z;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Material getType() { return world.getBlockData(x, y, z).getMaterial(); }
    public BlockData getBlockData() { return world.getBlockData(x, y, z); }
    public Location getLocation() { return new Location(world, x, y, z); }
    public void setType(Material type, boolean applyPhysics) { world.setBlockData(x, y, z, type.createBlockData()); }
    public void setBlockData(BlockData data, boolean applyPhysics) { world.setBlockData(x, y, z, data); }

    /** A chest's state holds its inventory. */
    public BlockState getState() { return getType() == Material.CHEST ? new Chest(this) : new BlockState(this); }
}
