// Stand-in (stubs/) for Bukkit's ChunkGenerator: World calls generateNoise once for each chunk.
package org.bukkit.generator;

import java.util.Random;

public abstract class ChunkGenerator {
    /** The chunk being generated; the stand-in's chunks start as air. */
    public static class ChunkData {}

    public void generateNoise(WorldInfo worldInfo, Random random, int chunkX, int chunkZ, ChunkData chunkData) {}
}
