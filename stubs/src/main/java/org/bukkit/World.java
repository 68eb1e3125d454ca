// Stand-in (stubs/) for a Bukkit world: keeps its blocks and entities in memory.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.generator.ChunkGenerator;
import org.bukkit.generator.WorldInfo;

/**
 * Without a generator the world is flat: STONE below y 64, air above. With one, every block is air
 * until the generator fills it, each chunk generated once when first touched.
 */
public class World implements WorldInfo {
    private record Pos(int x, int y, int z) {}

    private final String name;
    private final ChunkGenerator generator;
    private final Map<Pos, BlockData> blocks = new HashMap<>();
    private final Set<Long> generatedChunks = new HashSet<>();
    private final Set<Long> forcedChunks = new HashSet<>();
    private final List<Entity> entities = new ArrayList<>();

    World(String name, ChunkGenerator generator) {
        this.name = name;
        this.generator = generator;
    }

    public String getName() { return name; }
    public Block getBlockAt(int x, int y, int z) { return new Block(this, x, y, z); }
    public List<Entity> getEntities() { return new ArrayList<>(entities); }

    /** Chunks never unload in the stand-in; it only keeps which chunks are marked force-loaded. */
    public void setChunkForceLoaded(int x, int z, boolean forced) {
        if (forced) forcedChunks.add(chunkKey(x, z));
        else forcedChunks.remove(chunkKey(x, z));
    }

    public boolean isChunkForceLoaded(int x, int z) { return forcedChunks.contains(chunkKey(x, z)); }

    private static long chunkKey(int x, int z) { return ((long) x << 32) | (z & 0xffffffffL); }

    public BlockData getBlockData(int x, int y, int z) {
        if (generator != null && generatedChunks.add(chunkKey(x >> 4, z >> 4))) {
            generator.generateNoise(this, new Random(), x >> 4, z >> 4, new ChunkGenerator.ChunkData());
        }
        BlockData data = blocks.get(new Pos(x, y, z));
        return data != null ? data.clone() : base(y).createBlockData();
    }

    /** Only blocks that differ from the base are kept, so clearing a large area costs no memory. */
    public void setBlockData(int x, int y, int z, BlockData data) {
        if (data.getMaterial() == base(y)) blocks.remove(new Pos(x, y, z));
        else blocks.put(new Pos(x, y, z), data.clone());
    }

    private Material base(int y) {
        return generator == null && y < 64 ? Material.STONE : Material.AIR;
    }

    public Entity spawnEntity(Location loc, EntityType type) {
        return type == EntityType.BLOCK_DISPLAY ? new BlockDisplay(loc.clone()) : new ArmorStand(loc.clone());
    }

    /** Entities whose location lies within the given distance on each axis. */
    public List<Entity> getNearbyEntities(Location loc, double x, double y, double z) {
        List<Entity> found = new ArrayList<>();
        for (Entity e : entities) {
            Location l = e.getLocation();
            if (Math.abs(l.getX() - loc.getX()) <= x && Math.abs(l.getY() - loc.getY()) <= y && Math.abs(l.getZ() - loc.getZ()) <= z) found.add(e);
        }
        return found;
    }

    public void addEntity(Entity entity) { entities.add(entity); }
    public void removeEntity(Entity entity) { entities.remove(entity); }
}
