// Stand-in for Minecraft's Heightmap: only what this mod calls.
package net.minecraft.world.level.levelgen;

import java.util.function.Predicate;

import net.minecraft.world.level.block.state.BlockState;

/** Heightmap kinds: which blocks count as the surface of a column. */
public class Heightmap {
    public enum Types {
        WORLD_SURFACE_WG(s -> !s.m_60795_()),
        WORLD_SURFACE(s -> !s.m_60795_()),
        /** Blocks with collision: the ground under water. */
        OCEAN_FLOOR(s -> !s.m_60812_(null, null).m_83281_()),
        /** Blocks with collision or a fluid (this world has no leaves). */
        MOTION_BLOCKING_NO_LEAVES(s -> !s.m_60812_(null, null).m_83281_() || !s.m_60819_().m_76178_());

        private final Predicate<BlockState> opaque;

        Types(Predicate<BlockState> opaque) { this.opaque = opaque; }

        /** isOpaque: the blocks this heightmap counts. */
        public Predicate<BlockState> m_64299_() { return opaque; }
    }
}
