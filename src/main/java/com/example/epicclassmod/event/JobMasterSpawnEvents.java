/*
 * Keeps one master NPC and a group of sub NPCs for each of six jobs per level, driven by player
 * ticks. Every 20 ticks per player, each job is checked against JobNpcSavedData: if its master is
 * recorded as spawned, subs around the recorded position are topped up, culled and recalled while
 * the player is within 128 blocks; otherwise the area around the player is scanned for that job's
 * marker block. The first marker found gets a master, its position, spawned flag and id are saved,
 * and subs are filled in at once.
 */
package com.example.epicclassmod.event;

import com.example.epicclassmod.EpicClassMod;
import com.example.epicclassmod.data.JobClass;
import com.example.epicclassmod.init.ModBlocks;
import com.example.epicclassmod.init.ModEntities;
import com.example.epicclassmod.world.JobNpcSavedData;
import com.example.epicclassmod.world.entity.NpcQuestGiverEntity;

import java.util.Comparator;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Находит маркерные блоки (warrior_block, paladin_block и т.д.),
 * спавнит НПС всегда на 1 блок ВЫШЕ блока-маркера — на поверхности.
 */
@Mod.EventBusSubscriber(modid = "epicclassmod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class JobMasterSpawnEvents {

    /**
     * Scans are staggered by entity id: the handler goes on only when the m_46467_ value plus
     * m_19879_ is a multiple of 20, so a sum of 140 runs and 141 waits.
     */
    private static final int SCAN_INTERVAL_TICKS = 20;

    /**
     * The marker scan covers x and z from 32 below to 32 above the player and y within 16, clipped
     * to the level's height, which is up to 65 by 65 by 33 = 139,425 block reads per job.
     */
    private static final int SCAN_RADIUS_XZ = 32;
    private static final int SCAN_RADIUS_Y  = 16;

    /**
     * Six subs per job, each probe up to 15 blocks off horizontally and 4 vertically, counted in a
     * box grown by 80 and 16, and maintained only while a player is within 128 blocks.
     */
    private static final int SUB_COUNT_PER_JOB    = 6;
    private static final int SUB_HOME_RADIUS      = 20;
    private static final int SUB_SPAWN_TRIES      = 24;
    private static final int SUB_SEARCH_XZ        = 15;
    private static final int SUB_SEARCH_Y         = 4;
    private static final int SUB_CHECK_XZ         = 80;
    private static final int SUB_CHECK_Y          = 16;
    private static final int SUB_ENSURE_DIST      = 128;

    private static final int MASTER_HOME_RADIUS = 28;

    private static final boolean SUB_RETURN_TELEPORT = true;
    private static final int     SUB_RETURN_DIST     = 60;

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        if (!(e.player instanceof ServerPlayer sp)) return;

        ServerLevel level = (ServerLevel) sp.m_9236_();
        if ((level.m_46467_() + sp.m_19879_()) % SCAN_INTERVAL_TICKS != 0L) return;

        JobNpcSavedData data = JobNpcSavedData.get(level);

        handleJobMaster(level, sp, data, "warrior",   "job_master_warrior",   ModBlocks.WARRIOR_BLOCK.get());
        handleJobMaster(level, sp, data, "paladin",   "job_master_paladin",   ModBlocks.PALADIN_BLOCK.get());
        handleJobMaster(level, sp, data, "berserker", "job_master_berserker", ModBlocks.BERSERKER_BLOCK.get());
        handleJobMaster(level, sp, data, "reaper",    "job_master_reaper",    ModBlocks.REAPER_BLOCK.get());
        handleJobMaster(level, sp, data, "sorcerer",  "job_master_sorcerer",  ModBlocks.SORCERER_BLOCK.get());
        handleJobMaster(level, sp, data, "archer",    "job_master_archer",    ModBlocks.ARCHER_BLOCK.get());
    }

    private static void handleJobMaster(ServerLevel level, ServerPlayer sp,
                                        JobNpcSavedData data,
                                        String jobId, String npcId, Block markerBlock) {
        JobClass job = JobClass.fromId(jobId);
        if (job == null) {
            // The warning for an unknown JobClass is logged only on ticks where the m_46467_ value
            // is a multiple of 200, so it does not print on every scan.
            if (level.m_46467_() % 200L == 0L) {
                EpicClassMod.LOGGER.warn("[ECM] JobMasterSpawnEvents: JobClass '{}' not found!", jobId);
            }
            return;
        }

        // With the master recorded as spawned, the method returns here even when no position is
        // stored, so no new scan runs; subs are maintained only within squared distance 16384 of
        // the position's block center.
        if (data.isNpcSpawned(job)) {
            BlockPos center = data.getNpcPos(job);
            if (center != null) {
                double d2 = sp.m_20275_(center.m_123341_() + 0.5, center.m_123342_() + 0.5, center.m_123343_() + 0.5);
                if (d2 <= SUB_ENSURE_DIST * SUB_ENSURE_DIST) {
                    ensureSubNpcs(level, center, jobId);
                }
            }
            return;
        }

        scanAndSpawnJobMaster(level, sp, data, job, jobId, npcId, markerBlock);
    }

    private static void scanAndSpawnJobMaster(ServerLevel level, ServerPlayer sp,
                                              JobNpcSavedData data,
                                              JobClass job, String jobId, String npcId,
                                              Block markerBlock) {
        BlockPos center = sp.m_20183_();

        int minY = Math.max(level.m_141937_(), center.m_123342_() - SCAN_RADIUS_Y);
        int maxY = Math.min(level.m_151558_() - 1, center.m_123342_() + SCAN_RADIUS_Y);

        // The x, then z, then y loop order means the marker with the lowest x, then lowest z, then
        // lowest y wins, and the return after the first spawn limits each scan to one master per
        // job.
        for (int x = center.m_123341_() - SCAN_RADIUS_XZ; x <= center.m_123341_() + SCAN_RADIUS_XZ; x++) {
            for (int z = center.m_123343_() - SCAN_RADIUS_XZ; z <= center.m_123343_() + SCAN_RADIUS_XZ; z++) {
                for (int y = minY; y <= maxY; y++) {
                    BlockPos markerPos = new BlockPos(x, y, z);
                    if (!level.m_8055_(markerPos).m_60713_(markerBlock)) continue;

                    SpawnPos spawnPos = computeSpawnPos(markerPos);
                    spawnJobMaster(level, spawnPos, data, job, jobId, npcId);

                    EpicClassMod.LOGGER.info(
                            "[ECM] {} master marker found at {},{},{} → NPC spawned at ({},{},{}), yOffset={}",
                            jobId,
                            markerPos.m_123341_(), markerPos.m_123342_(), markerPos.m_123343_(),
                            spawnPos.blockPos.m_123341_(), spawnPos.blockPos.m_123342_(), spawnPos.blockPos.m_123343_(),
                            spawnPos.yOffset);
                    return;
                }
            }
        }
    }

    private static SpawnPos computeSpawnPos(BlockPos markerPos) {
        return new SpawnPos(markerPos.m_7494_(), 0.0);
    }

    private static void spawnJobMaster(ServerLevel level, SpawnPos spawnPos,
                                       JobNpcSavedData data, JobClass job,
                                       String jobId, String npcId) {
        NpcQuestGiverEntity npc = ModEntities.NPC_QUEST_GIVER.get().m_20615_(level);
        // On a failed create nothing is saved, so the spawned flag stays unset and the next scan
        // tries again.
        if (npc == null) {
            EpicClassMod.LOGGER.error("Failed to create NpcQuestGiverEntity for job master '{}'", jobId);
            return;
        }

        npc.setNpcId(npcId);
        npc.m_21530_();

        BlockPos p = spawnPos.blockPos;
        double x = p.m_123341_() + 0.5;
        double y = p.m_123342_() + spawnPos.yOffset;
        double z = p.m_123343_() + 0.5;

        npc.m_7678_(x, y, z, 0.0F, 0.0F);

        String translationKey = "npc.epicclassmod.job_master." + jobId;
        npc.m_6593_(Component.m_237115_(translationKey).m_130940_(ChatFormatting.GOLD));
        npc.m_20340_(true);

        npc.m_21446_(spawnPos.blockPos, MASTER_HOME_RADIUS);

        level.m_7967_(npc);

        // Saved after the entity is added; the spawned flag is what makes later ticks skip the
        // scan, and the stored position is the center that ensureSubNpcs works around.
        data.setNpcPos(job, spawnPos.blockPos);
        data.setNpcSpawned(job, true);
        data.setUuid(job, npc.m_20148_());

        ensureSubNpcs(level, spawnPos.blockPos, jobId);
    }

    private static void ensureSubNpcs(ServerLevel level, BlockPos center, String jobId) {
        // Counts only NPCs in this box whose id marks them as subs of this job; the master's own
        // id, job_master_ plus the job, matches neither form.
        AABB box = new AABB(center).m_82377_(SUB_CHECK_XZ, SUB_CHECK_Y, SUB_CHECK_XZ);
        List<NpcQuestGiverEntity> subs = level.m_6443_(
                NpcQuestGiverEntity.class, box,
                e -> isSubIdForJob(e.getNpcId(), jobId)
        );

        if (!subs.isEmpty()) {
            for (NpcQuestGiverEntity sub : subs) {
                double d2 = sub.m_20275_(center.m_123341_() + 0.5, center.m_123342_() + 0.5, center.m_123343_() + 0.5);
                // Teleport strayed sub NPCs back near the center unless they are fighting
                if (d2 > SUB_RETURN_DIST * SUB_RETURN_DIST) {
                    if (sub.m_5448_() == null) {
                        // The return point is the center shifted by random x and z offsets from
                        // m_216339_(-3, 4) and dropped onto ground by findValidSpawnPos; if none
                        // is found, the sub goes to the center itself unchecked.
                        BlockPos back = center.m_7918_(level.f_46441_.m_216339_(-3, 4), 0, level.f_46441_.m_216339_(-3, 4));
                        BlockPos safe = findValidSpawnPos(level, back);
                        if (safe == null) safe = center;
                        sub.m_6021_(safe.m_123341_() + 0.5, safe.m_123342_(), safe.m_123343_() + 0.5);
                    }
                }
            }
        }

        // More than six subs are culled and nothing is spawned this pass: with 9 matches, the list
        // is sorted by descending distance and entries 6 to 8 get m_146870_.
        if (subs.size() > SUB_COUNT_PER_JOB) {
            subs.sort(Comparator.comparingDouble(
                    e -> -e.m_20275_(center.m_123341_() + 0.5, center.m_123342_() + 0.5, center.m_123343_() + 0.5)
            ));
            for (int i = SUB_COUNT_PER_JOB; i < subs.size(); i++) {
                subs.get(i).m_146870_();
            }
            return;
        }

        // Each missing sub gets one spawn attempt, so finding 2 means 4 attempts; a failed attempt
        // leaves the group short until a later pass.
        int need = SUB_COUNT_PER_JOB - subs.size();
        if (need <= 0) return;

        for (int i = 0; i < need; i++) {
            spawnOneSubNpc(level, center, jobId);
        }
    }

    /**
     * For the job archer, archer_sub and sub_archer match, while job_master_archer and a null id
     * do not.
     */
    private static boolean isSubIdForJob(String npcId, String jobId) {
        if (npcId == null) return false;
        return npcId.equals(jobId + "_sub")
                || npcId.equals("sub_" + jobId);
    }

    private static void spawnOneSubNpc(ServerLevel level, BlockPos center, String jobId) {
        RandomSource r = level.m_213780_();

        // Up to 24 random probes around the center; the first probe that findValidSpawnPos accepts
        // spawns the sub, a failed create stops the whole attempt, and if every probe fails
        // nothing is spawned.
        for (int t = 0; t < SUB_SPAWN_TRIES; t++) {
            int dx = Mth.m_216271_(r, -SUB_SEARCH_XZ, SUB_SEARCH_XZ);
            int dz = Mth.m_216271_(r, -SUB_SEARCH_XZ, SUB_SEARCH_XZ);
            int dy = Mth.m_216271_(r, -SUB_SEARCH_Y, SUB_SEARCH_Y);

            BlockPos probe = center.m_7918_(dx, dy, dz);
            BlockPos spawn = findValidSpawnPos(level, probe);
            if (spawn == null) continue;

            NpcQuestGiverEntity npc = ModEntities.NPC_QUEST_GIVER.get().m_20615_(level);
            if (npc == null) return;

            // New subs always get the job_sub form of id, and their home is the master's center
            // with radius 20, not their own spawn point.
            npc.setNpcId(jobId + "_sub");
            npc.m_21530_();

            npc.m_21446_(center, SUB_HOME_RADIUS);

            double x = spawn.m_123341_() + 0.5;
            double y = spawn.m_123342_();
            double z = spawn.m_123343_() + 0.5;

            npc.m_7678_(x, y, z, r.m_188501_() * 360F, 0F);
            level.m_7967_(npc);
            return;
        }
    }

    /**
     * Walks down from start one block at a time over at most 8 positions and returns the first
     * where both empty checks pass and the block below is sturdy on its up face. Starting at y 70
     * over ground topped at 66, it checks 70, 69 and 68 and returns 67; ground more than 8 below
     * start, or reaching 2 above the level's lowest y, gives null.
     */
    private static BlockPos findValidSpawnPos(ServerLevel level, BlockPos start) {
        BlockPos p = start;

        for (int i = 0; i < 8; i++) {
            boolean emptyHere = level.m_46859_(p) && level.m_6425_(p).m_76178_();
            boolean emptyAbove = level.m_46859_(p.m_7494_()) && level.m_6425_(p.m_7494_()).m_76178_();
            BlockPos below = p.m_7495_();
            boolean sturdyBelow = level.m_8055_(below).m_60783_(level, below, Direction.UP);

            if (emptyHere && emptyAbove && sturdyBelow) {
                return p;
            }
            p = p.m_7495_();
            if (p.m_123342_() <= level.m_141937_() + 2) break;
        }
        return null;
    }

    /**
     * Pairs a block position with an offset added to its y at spawn time; computeSpawnPos only
     * ever builds it with 0.0.
     */
    private static final class SpawnPos {
        final BlockPos blockPos;
        final double yOffset;

        SpawnPos(BlockPos blockPos, double yOffset) {
            this.blockPos = blockPos;
            this.yOffset = yOffset;
        }
    }
}
