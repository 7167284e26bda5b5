// Stand-in for Minecraft's ChunkGenerator: only what this mod calls.
package net.minecraft.world.level.chunk;

import com.mojang.datafixers.util.Pair;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.Structure;

/** Makes terrain; knows the height of a column before any chunk is loaded. */
public abstract class ChunkGenerator {
    /** getBaseHeight(x, z, type, level, randomState): the generated surface height of a column. */
    public abstract int m_214096_(int x, int z, Heightmap.Types type, LevelAccessor level, RandomState random);

    /**
     * findNearestMapStructure: the nearest generated start of one of the structures, or null.
     * This generator places no structures, so none is ever found.
     */
    public Pair<BlockPos, Holder<Structure>> m_223037_(ServerLevel level, HolderSet<Structure> structures, BlockPos around, int radius, boolean skipKnown) {
        return null;
    }
}
