// Stand-in for Minecraft's BlockPos: only what this mod calls.
package net.minecraft.core;

import net.minecraft.world.phys.Vec3;

/** Immutable block position; MutableBlockPos is the one mutable kind. */
public class BlockPos extends Vec3i {
    public static final BlockPos f_121853_ = new BlockPos(0, 0, 0); // ZERO

    public BlockPos(int x, int y, int z) { super(x, y, z); }

    /** containing(x, y, z): the block holding that point (floors each axis). */
    public static BlockPos m_274561_(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    /** containing(Vec3). */
    public static BlockPos m_274446_(Vec3 v) { return m_274561_(v.f_82479_, v.f_82480_, v.f_82481_); }

    /** offset(dx, dy, dz). */
    public BlockPos m_7918_(int dx, int dy, int dz) {
        return dx == 0 && dy == 0 && dz == 0 ? this : new BlockPos(m_123341_() + dx, m_123342_() + dy, m_123343_() + dz);
    }

    /** offset(Vec3i). */
    public BlockPos m_121955_(Vec3i v) { return m_7918_(v.m_123341_(), v.m_123342_(), v.m_123343_()); }

    /** subtract(Vec3i). */
    public BlockPos m_121996_(Vec3i v) { return m_7918_(-v.m_123341_(), -v.m_123342_(), -v.m_123343_()); }

    public BlockPos m_7494_() { return m_7918_(0, 1, 0); }  // above
    public BlockPos m_7495_() { return m_7918_(0, -1, 0); } // below

    /** immutable(): a plain BlockPos copy. */
    public BlockPos m_7949_() { return this; }

    /** mutable(). */
    public MutableBlockPos m_122032_() { return new MutableBlockPos(m_123341_(), m_123342_(), m_123343_()); }

    /** A position whose coordinates can be changed in place (for scanning loops). */
    public static class MutableBlockPos extends BlockPos {
        private int mx, my, mz;

        public MutableBlockPos() { this(0, 0, 0); }
        /**
         * Coordinates live in mx, my, mz and the Vec3i part stays 0, unlike Minecraft, which
         * stores them in Vec3i.
         */
        public MutableBlockPos(int x, int y, int z) { super(0, 0, 0); mx = x; my = y; mz = z; }

        @Override public int m_123341_() { return mx; }
        @Override public int m_123342_() { return my; }
        @Override public int m_123343_() { return mz; }

        /** set(x, y, z). */
        public MutableBlockPos m_122178_(int x, int y, int z) { mx = x; my = y; mz = z; return this; }

        /** move(dx, dy, dz). */
        public MutableBlockPos m_122184_(int dx, int dy, int dz) { return m_122178_(mx + dx, my + dy, mz + dz); }

        @Override public BlockPos m_7918_(int dx, int dy, int dz) { return new BlockPos(mx + dx, my + dy, mz + dz); }
        @Override public BlockPos m_7949_() { return new BlockPos(mx, my, mz); }
    }
}
