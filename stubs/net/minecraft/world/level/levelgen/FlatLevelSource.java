// Stand-in for Minecraft's FlatLevelSource: only what this mod calls.
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.chunk.ChunkGenerator;

/** The flat world's generator: the same ground layers in every column. */
public class FlatLevelSource extends ChunkGenerator {
    @Override
    public int m_214096_(int x, int z, Heightmap.Types type, LevelAccessor level, RandomState random) {
        // The type is ignored here, while Minecraft tests each layer against it.
        return Level.GROUND_TOP + 1;
    }
}
