// Stand-in for Minecraft's LevelChunk: only what this mod calls.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.Level;

/** A loaded chunk of a level, at chunk coordinates (x, z). */
public class LevelChunk extends ChunkAccess {
    private final Level level;
    private final int x, z;

    public LevelChunk(Level level, int x, int z) { this.level = level; this.x = x; this.z = z; }

    @Override public String toString() { return "LevelChunk[" + x + ", " + z + "]"; }
}
