/*
 * Picks a site about 1200 to 2600 blocks from a given position, in a direction fixed per job
 * class, pastes that job's structure template there and returns a marker position inside it.
 * placeIfAbsent loads the template, then tries up to PLACE_TRIES random candidates. For each one
 * it preloads the footprint's chunks, samples ground heights, and rejects sites that are steep or
 * too low, placing on the first site that passes. markerLocal and jobIndex supply per-job
 * constants, and preloadFootprint runs before the height sampling for each candidate. A missing
 * template, a bad template size or running out of tries is logged and yields null.
 */
package com.example.epicclassmod.world;

import com.example.epicclassmod.EpicClassMod;
import com.example.epicclassmod.data.JobClass;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

public final class JobMasterPlacer {
    private JobMasterPlacer() {}

    /**
     * Bounds of the random distance from near, in blocks; each try draws a distance between them.
     */
    private static final int MIN_DIST = 1200;
    private static final int MAX_DIST = 2600;

    /**
     * Number of candidate sites tried before giving up with null.
     */
    private static final int PLACE_TRIES = 8;
    /**
     * Largest allowed gap between the highest and lowest of the five sampled ground heights: 64
     * and 78 pass, but 64 and 79 fail.
     */
    private static final int MAX_SLOPE = 14;
    /**
     * The lowest sample may sit at most this many blocks below the level reference height checked
     * in the loop.
     */
    private static final int SEA_MARGIN = 2;

    /**
     * Marker offset as {x, y, z} from the placed template's minimum corner; classes without a case
     * get the corner itself.
     */
    private static int[] markerLocal(JobClass job) {
        return switch (job) {
            case WARRIOR   -> new int[]{51, 7, 36};
            case PALADIN   -> new int[]{40, 6, 88};
            case BERSERKER -> new int[]{28, 7, 28};
            case REAPER    -> new int[]{93, 6, 40};
            case SORCERER  -> new int[]{53, 107, 35};
            case ARCHER    -> new int[]{52, 0, 40};
            default        -> new int[]{0, 0, 0};
        };
    }

    // テンプレートを配置し、職業ごとの固定オフセットからマーカー座標を返す
    public static BlockPos placeIfAbsent(ServerLevel level, JobClass job, BlockPos near) {
        // Templates are looked up under the epicclassmod namespace, with the path taken from the
        // job's id.
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("epicclassmod", job.id());
        Optional<StructureTemplate> opt = level.m_215082_().m_230407_(id);
        if (opt.isEmpty()) {
            EpicClassMod.LOGGER.error("[ECM] JobMasterPlacer: structure template '{}' not found", id);
            return null;
        }
        StructureTemplate tpl = opt.get();
        Vec3i size = tpl.m_163801_();
        // A zero x or z extent leaves no footprint to centre on or sample, so such templates are
        // rejected.
        if (size.m_123341_() <= 0 || size.m_123343_() <= 0) {
            EpicClassMod.LOGGER.error("[ECM] JobMasterPlacer: invalid template size for {}", id);
            return null;
        }

        RandomSource rng = level.m_213780_();
        // 職業ごとに 60° ずつ方向をずらす
        double baseAngle = (Math.PI / 3.0) * jobIndex(job);

        for (int t = 0; t < PLACE_TRIES; t++) {
            // Jitters the heading by up to ±π/12 (15°) around the job's base. For BERSERKER, index
            // 2, the base is 2π/3, so its tries fall between 105° and 135°.
            double ang = baseAngle + (rng.m_188500_() - 0.5) * (Math.PI / 6.0);
            double dist = MIN_DIST + rng.m_188500_() * (MAX_DIST - MIN_DIST);

            int cx = near.m_123341_() + (int) Math.round(Math.cos(ang) * dist);
            int cz = near.m_123343_() + (int) Math.round(Math.sin(ang) * dist);

            // Shifts from the centre to the minimum corner; a 20-wide template centred at x=100
            // starts at x=90.
            int ox = cx - size.m_123341_() / 2;
            int oz = cz - size.m_123343_() / 2;

            // 候補足場のチャンクをロード
            preloadFootprint(level, ox, oz, size.m_123341_(), size.m_123343_());

            int gmin = Integer.MAX_VALUE, gmax = Integer.MIN_VALUE;
            // Only the four footprint corners and the centre are checked, so terrain between them
            // is not sampled.
            int[][] samples = new int[][]{
                    {ox, oz},
                    {ox + size.m_123341_() - 1, oz},
                    {ox, oz + size.m_123343_() - 1},
                    {ox + size.m_123341_() - 1, oz + size.m_123343_() - 1},
                    {ox + size.m_123341_()/2, oz + size.m_123343_()/2}
            };
            for (int[] s : samples) {
                int g = level.m_6924_(Heightmap.Types.OCEAN_FLOOR, s[0], s[1]);
                gmin = Math.min(gmin, g);
                gmax = Math.max(gmax, g);
            }

            if (gmax - gmin > MAX_SLOPE) continue;
            if (gmin < level.m_5736_() - SEA_MARGIN) continue;

            // The template sits at the lowest sampled height, so the origin is never above any
            // sampled ground point.
            int baseY = gmin;
            BlockPos origin = new BlockPos(ox, baseY, oz);

            StructurePlaceSettings settings = new StructurePlaceSettings()
                    .m_74392_(false);

            tpl.m_230328_(level, origin, origin, settings, rng, 2);

            int[] m = markerLocal(job);
            // For WARRIOR with origin (90, 63, 200), the marker is (141, 70, 236).
            BlockPos marker = new BlockPos(ox + m[0], baseY + m[1], oz + m[2]);

            EpicClassMod.LOGGER.info(
                    "[ECM] JobMasterPlacer placed '{}' origin=({},{},{}) size={} marker=({},{},{})",
                    id, ox, baseY, oz, size, marker.m_123341_(), marker.m_123342_(), marker.m_123343_()
            );
            return marker;
        }

        // Reached only when every try was rejected by the slope or height checks.
        EpicClassMod.LOGGER.warn("[ECM] JobMasterPlacer: no suitable spot found for {} after {} tries", id, PLACE_TRIES);
        return null;
    }

    /**
     * Gives the job's slot in the six-way 60° split used for baseAngle; unlisted classes share
     * WARRIOR's direction.
     */
    private static int jobIndex(JobClass job) {
        return switch (job) {
            case WARRIOR -> 0;
            case PALADIN -> 1;
            case BERSERKER -> 2;
            case REAPER -> 3;
            case SORCERER -> 4;
            case ARCHER -> 5;
            default -> 0;
        };
    }

    private static void preloadFootprint(ServerLevel level, int ox, int oz, int sx, int sz) {
        // The arithmetic shift rounds down for negatives, so ox=-5 with sx=20 covers chunks -1
        // through 0.
        int cx0 = ox >> 4;
        int cx1 = (ox + sx - 1) >> 4;
        int cz0 = oz >> 4;
        int cz1 = (oz + sz - 1) >> 4;

        for (int cx = cx0; cx <= cx1; cx++) {
            for (int cz = cz0; cz <= cz1; cz++) {
                level.m_6325_(cx, cz);
            }
        }
    }
}
