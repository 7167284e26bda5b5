// Stand-in for Minecraft's ServerChunkCache: only what this mod calls.
package net.minecraft.server.level;

import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.FlatLevelSource;
import net.minecraft.world.level.levelgen.RandomState;

/** A server level's chunk source: its generator and the generator's noise state. */
public class ServerChunkCache {
    private final ChunkGenerator generator = new FlatLevelSource();
    private final RandomState randomState = new RandomState();

    public ChunkGenerator m_8481_() { return generator; } // getGenerator
    public RandomState m_214994_() { return randomState; } // randomState
}
