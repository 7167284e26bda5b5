/*
 * Picks a random landing position near the spawn point in two stages. First, a cheap height
 * estimate from the chunk generator discards random offsets that are too close to spawn or whose
 * estimate is at or below sea level. Each surviving candidate uses one probe: its chunk is loaded
 * and firstSafeStandingSpot checks the real block column. The search stops at the first standing
 * spot, or after 16 probes or 400 draws. On failure it logs the rejection counts and the estimated
 * height range, then returns null.
 */
package com.example.epicclassmod.world;

import com.example.epicclassmod.EpicClassMod;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;

/**
 * 랜덤 낙하 위치 탐색기.
 *
 *  - 우선 가상 지형 {@link ChunkGenerator#m_214096_}로 해수면 위의 지상 후보를 저렴하게 추려 거른다.
 *  - 그 후보에서만 청크를 제한적으로 로드하고, 실제 블록 컬럼에 서서 설 자리가 있는지 확인한다.
 */
public final class RandomLandingLocator {

    public static final int SEARCH_RADIUS = 3000;
    private static final int MIN_DISTANCE = 400;
    private static final int MAX_CHUNK_PROBES = 16;
    private static final int COLUMN_SCAN_RANGE = 4;
    /**
     * Allows 25 random draws per chunk probe, so 400 in all. This absorbs many rejections near
     * spawn or over water before giving up.
     */
    private static final int MAX_PRESCAN_TRIES = MAX_CHUNK_PROBES * 25;

    private RandomLandingLocator() {}

    /** 랜덤 안전 좌표. 없으면 null. 청크 로드가 필요하므로 서버 스레드에서 호출한다. */
    @Nullable
    public static BlockPos findRandomSafeSpot(ServerLevel level) {
        BlockPos spawn = level.m_220360_();
        RandomSource rnd = level.m_213780_();
        ServerChunkCache chunkSource = level.m_7726_();
        ChunkGenerator generator = chunkSource.m_8481_();
        RandomState randomState = chunkSource.m_214994_();
        int seaLevel = level.m_5736_();
        int minY = level.m_141937_();
        int probes = 0;
        int rejectedNearSpawn = 0, rejectedBelowSea = 0, minEstimated = Integer.MAX_VALUE, maxEstimated = Integer.MIN_VALUE;

        for (int tries = 0; tries < MAX_PRESCAN_TRIES && probes < MAX_CHUNK_PROBES; tries++) {
            // The bound is 2*3000+1 = 6001, and SEARCH_RADIUS is subtracted, so a draw of 0..6000
            // becomes an offset of -3000..3000 on each axis.
            int dx = rnd.m_188503_(SEARCH_RADIUS * 2 + 1) - SEARCH_RADIUS;
            int dz = rnd.m_188503_(SEARCH_RADIUS * 2 + 1) - SEARCH_RADIUS;
            // Rejects offsets inside a circle of radius 400 around spawn, comparing squared values
            // that stay within int range (at most 18,000,000). For example, dx=300 and dz=250 give
            // 152,500, which is below 160,000, so the offset is rejected.
            if (dx * dx + dz * dz < MIN_DISTANCE * MIN_DISTANCE) {
                rejectedNearSpawn++;
                continue;
            }
            int x = spawn.m_123341_() + dx;
            int z = spawn.m_123343_() + dz;

            int estimated = generator.m_214096_(x, z, Heightmap.Types.WORLD_SURFACE_WG, level, randomState);
            // The range is recorded before the sea-level test, so the failure log covers every
            // estimate taken, including rejected ones.
            minEstimated = Math.min(minEstimated, estimated);
            maxEstimated = Math.max(maxEstimated, estimated);
            // The estimate must be strictly above both sea level and the world's minimum height.
            // Either failure increments the same counter.
            if (estimated <= seaLevel || estimated <= minY) {
                rejectedBelowSea++;
                continue;
            }
            // Only candidates that pass the estimate use up one of the 16 probes.
            probes++;

            // x >> 4 floors toward negative infinity, so x = -1 gives chunk -1, not 0.
            level.m_6325_(x >> 4, z >> 4); // 후보 청크만 로드
            BlockPos spot = firstSafeStandingSpot(level, x, z);
            if (spot != null) {
                EpicClassMod.LOGGER.info("[ECM Reset] 착륙 지점 확정 {} (청크 탐색 {}회, 사전시도 {}회)",
                        spot, probes, tries + 1);
                return spot;
            }
        }

        EpicClassMod.LOGGER.warn("[ECM Reset] 안전 착륙 지점 실패: 청크탐색 {}/{}회, 스폰근접 제외 {}, 해수면이하 제외 {}, 추정고도 범위 {}~{} (해수면 {}), 스폰 {}",
                probes, MAX_CHUNK_PROBES, rejectedNearSpawn, rejectedBelowSea,
                minEstimated == Integer.MAX_VALUE ? "n/a" : minEstimated,
                maxEstimated == Integer.MIN_VALUE ? "n/a" : maxEstimated, seaLevel, spawn);
        // Reached when the probes or draws run out, so callers must handle null.
        return null;
    }

    @Nullable
    private static BlockPos firstSafeStandingSpot(ServerLevel level, int x, int z) {
        int surfaceY = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        int minY = level.m_141937_();
        if (surfaceY <= minY) return null;

        // Scans from 4 above to 4 below the surface height, top first, so the highest qualifying
        // spot in that window wins.
        for (int dy = COLUMN_SCAN_RANGE; dy >= -COLUMN_SCAN_RANGE; dy--) {
            int y = surfaceY + dy;
            // Skips heights where the ground block would sit at or below the minimum, or where the
            // head block would reach the top bound.
            if (y <= minY + 1 || y >= level.m_151558_() - 1) continue;

            BlockPos feet = new BlockPos(x, y, z);
            BlockPos ground = feet.m_7495_();
            BlockState groundState = level.m_8055_(ground);
            // Fluid in either the ground block or the feet block disqualifies the height.
            if (!groundState.m_60819_().m_76178_()) continue;
            if (!level.m_6425_(feet).m_76178_()) continue;
            // The ground block must pass the check against its upper face.
            if (!groundState.m_60783_(level, ground, Direction.UP)) continue;
            // Both the feet and the head block must be passable so a body two blocks tall fits.
            if (!isPassable(level, feet)) continue;
            if (!isPassable(level, feet.m_7494_())) continue;
            return feet;
        }
        return null;
    }

    private static boolean isPassable(ServerLevel level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        // Tries the quick test on the state alone first. Only when that fails does it query the
        // position-dependent shape.
        if (state.m_60795_()) return true;
        return state.m_60812_(level, pos).m_83281_();
    }
}
