/*
 * Keeps a separate world named physics_hall in which each physics entity gets its own slot. Slots
 * sit side by side along x from 10000, at y 100 and z 0. setBlockInHall and removeBlockInHall
 * place blocks at offsets from the centre of the entity's slot, so allocateSlot must run before
 * them. entityToSlot and slotToEntity are two indexes over the same slots and always change
 * together. getEntityAt maps a hall location back to the owning entity, and removeSlot drops both
 * entries, releases the chunk and clears the slot's blocks.
 */
package mods.hexagon.valkyrienPlugins;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.block.data.BlockData;
import org.bukkit.generator.ChunkGenerator;
import org.bukkit.generator.WorldInfo;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;

public class ObjectHallManager {
    private final JavaPlugin plugin;
    private World hallWorld;
    
    // Grid system to ensure ships don't overlap
    private final Map<UUID, HallSlot> entityToSlot = new HashMap<>();
    /**
     * Reverse index keyed by slot centre x and z, so a hall location can be mapped back to its
     * entity without scanning entityToSlot.
     */
    private final Map<SlotPos, PhysicsManager.PhysicsEntity> slotToEntity = new HashMap<>();
    /**
     * Centre x of the next slot to hand out. It only grows by SLOT_SIZE, so freed slots are not
     * reused: 10000, 10100, 10200 and so on.
     */
    private int nextSlotX = 10000;
    private static final int SLOT_SIZE = 100;

    private record SlotPos(int x, int z) {}
    
    public record HallSlot(int x, int y, int z) {
        public Location toLocation(World world, float lx, float ly, float lz) {
            // Offsets are rounded to the nearest block, with halves going up: lx 2.5 gives x + 3,
            // and lx -2.5 gives x - 2.
            return new Location(world, x + Math.round(lx), y + Math.round(ly), z + Math.round(lz));
        }
        
        public boolean contains(int bx, int by, int bz) {
            // Only x and z are tested, half-open, 50 blocks either side of the centre; by is not
            // consulted.
            return bx >= x - 50 && bx < x + 50 && bz >= z - 50 && bz < z + 50;
        }
    }

    public ObjectHallManager(JavaPlugin plugin) {
        this.plugin = plugin;
        // A hall world that is already loaded is reused. Otherwise createWorld loads or generates
        // it with the empty generator below.
        this.hallWorld = Bukkit.getWorld("physics_hall");
        if (this.hallWorld == null) {
            WorldCreator wc = new WorldCreator("physics_hall")
                    .generator(new EmptyChunkGenerator());
            this.hallWorld = Bukkit.createWorld(wc);
        }
    }

    public HallSlot allocateSlot(PhysicsManager.PhysicsEntity entity) {
        int x = nextSlotX;
        nextSlotX += SLOT_SIZE;
        HallSlot slot = new HallSlot(x, 100, 0);
        entityToSlot.put(entity.getUniqueId(), slot);
        slotToEntity.put(new SlotPos(x, 0), entity);
        
        // Prevent chunk unloading
        hallWorld.setChunkForceLoaded(x >> 4, 0, true);
        return slot;
    }

    public void removeSlot(PhysicsManager.PhysicsEntity entity) {
        HallSlot slot = entityToSlot.remove(entity.getUniqueId());
        if (slot != null) {
            slotToEntity.remove(new SlotPos(slot.x, slot.z));
            hallWorld.setChunkForceLoaded(slot.x >> 4, slot.z >> 4, false);
            // Clean up blocks in that slot
            for (int dx = -50; dx < 50; dx++) {
                for (int dy = -50; dy < 50; dy++) {
                    for (int dz = -50; dz < 50; dz++) {
                        hallWorld.getBlockAt(slot.x + dx, slot.y + dy, slot.z + dz).setType(Material.AIR, false);
                    }
                }
            }
        }
    }

    public PhysicsManager.PhysicsEntity getEntityAt(Location loc) {
        if (hallWorld == null || !loc.getWorld().equals(hallWorld)) return null;
        
        // Adding 50 before integer division maps any x in a slot's range to its centre: 10049
        // gives 10000, 10050 gives 10100. This only lines up because centres are multiples of
        // SLOT_SIZE. z is mapped the same way, rounding down, so only z -50 to 49 finds a slot.
        int sx = ((loc.getBlockX() + 50) / SLOT_SIZE) * SLOT_SIZE;
        int sz = Math.floorDiv(loc.getBlockZ() + 50, SLOT_SIZE) * SLOT_SIZE;
        return slotToEntity.get(new SlotPos(sx, sz));
    }

    public HallSlot getSlot(UUID entityId) {
        return entityToSlot.get(entityId);
    }

    public World getHallWorld() {
        return hallWorld;
    }

    public void setBlockInHall(PhysicsManager.PhysicsEntity entity, float lx, float ly, float lz, BlockData data) {
        // If the entity has no slot, the write is silently skipped.
        HallSlot slot = entityToSlot.get(entity.getUniqueId());
        if (slot != null) {
            Location loc = slot.toLocation(hallWorld, lx, ly, lz);
            loc.getBlock().setBlockData(data, true);
        }
    }

    public void removeBlockInHall(PhysicsManager.PhysicsEntity entity, float lx, float ly, float lz) {
        HallSlot slot = entityToSlot.get(entity.getUniqueId());
        if (slot != null) {
            Location loc = slot.toLocation(hallWorld, lx, ly, lz);
            loc.getBlock().setType(Material.AIR, true);
        }
    }

    private static class EmptyChunkGenerator extends ChunkGenerator {
        /**
         * The noise stage is left empty, so chunks come out with no terrain around the slots.
         */
        @Override
        public void generateNoise(@NotNull WorldInfo worldInfo, @NotNull Random random, int x, int z, @NotNull ChunkData chunkData) {}
    }
}
