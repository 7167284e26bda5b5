/*
 * Keeps per-level state for each job class's master NPC in four enum maps: the structure origin,
 * the NPC position, its UUID and a spawned flag. The maps are saved as four compounds keyed by
 * enum constant name. get loads or creates the data through the level's saved-data storage. Each
 * setter changes one map and then marks the data dirty. clearNpcState resets the NPC fields but
 * keeps the origin, and migrateNpcPosToOriginIfNeeded moves the position of an unspawned NPC into
 * an empty origin slot.
 */
package com.example.epicclassmod.world;

import com.example.epicclassmod.data.JobClass;

import java.util.EnumMap;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public class JobNpcSavedData extends SavedData {
    public static final String ID = "ecm_job_npc_data";

    /**
     * Each map holds at most one entry per class, and a null argument to a setter removes the
     * entry instead of storing null.
     */
    private final EnumMap<JobClass, BlockPos> origins = new EnumMap<>(JobClass.class);
    private final EnumMap<JobClass, BlockPos> npcPos  = new EnumMap<>(JobClass.class);
    private final EnumMap<JobClass, UUID> npcUuid     = new EnumMap<>(JobClass.class);
    private final EnumMap<JobClass, Boolean> spawned  = new EnumMap<>(JobClass.class);

    public JobNpcSavedData() {}

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        CompoundTag ori = new CompoundTag();
        origins.forEach((cls, pos) -> {
            if (pos != null) ori.m_128365_(cls.name(), NbtUtils.m_129224_(pos));
        });
        tag.m_128365_("origin", ori);

        CompoundTag npos = new CompoundTag();
        npcPos.forEach((cls, pos) -> {
            if (pos != null) npos.m_128365_(cls.name(), NbtUtils.m_129224_(pos));
        });
        tag.m_128365_("npcpos", npos);

        CompoundTag uu = new CompoundTag();
        npcUuid.forEach((cls, u) -> {
            if (u != null) uu.m_128362_(cls.name(), u);
        });
        tag.m_128365_("uuid", uu);

        CompoundTag spawnedTag = new CompoundTag();
        // Every spawned entry is written, with a null value saved as false.
        spawned.forEach((cls, v) -> spawnedTag.m_128379_(cls.name(), Boolean.TRUE.equals(v)));
        tag.m_128365_("spawned", spawnedTag);

        return tag;
    }

    public static JobNpcSavedData load(CompoundTag tag) {
        JobNpcSavedData d = new JobNpcSavedData();

        // Only classes with a stored entry get an origin back; keys in the tag that match no
        // JobClass constant are ignored, because the loop walks JobClass.values().
        CompoundTag ori = tag.m_128469_("origin");
        for (JobClass c : JobClass.values()) {
            if (ori.m_128441_(c.name())) {
                d.origins.put(c, NbtUtils.m_129239_(ori.m_128469_(c.name())));
            }
        }
        CompoundTag npos = tag.m_128469_("npcpos");
        for (JobClass c : JobClass.values()) {
            if (npos.m_128441_(c.name())) {
                d.npcPos.put(c, NbtUtils.m_129239_(npos.m_128469_(c.name())));
            }
        }
        CompoundTag uu = tag.m_128469_("uuid");
        for (JobClass c : JobClass.values()) {
            if (uu.m_128403_(c.name())) {
                d.npcUuid.put(c, uu.m_128342_(c.name()));
            }
        }
        CompoundTag spawnedTag = tag.m_128469_("spawned");
        for (JobClass c : JobClass.values()) {
            // Spawned is filled for every class, so after a load each class has a spawned entry.
            d.spawned.put(c, spawnedTag.m_128471_(c.name()));
        }
        return d;
    }

    public static JobNpcSavedData get(ServerLevel level) {
        return level.m_8895_().m_164861_(
                JobNpcSavedData::load,
                JobNpcSavedData::new,
                ID
        );
    }

    // ====== Structure origin ======
    public BlockPos getStructureOrigin(JobClass c) { return origins.get(c); }
    public void setStructureOrigin(JobClass c, BlockPos pos) {
        if (pos == null) origins.remove(c);
        else origins.put(c, pos);
        m_77762_();
    }

    // ====== NPC spawn state ======
    public BlockPos getNpcPos(JobClass c) { return npcPos.get(c); }
    public void setNpcPos(JobClass c, BlockPos pos) {
        if (pos == null) npcPos.remove(c);
        else npcPos.put(c, pos);
        m_77762_();
    }

    public UUID getUuid(JobClass c) { return npcUuid.get(c); }
    public void setUuid(JobClass c, UUID u) {
        if (u == null) npcUuid.remove(c);
        else npcUuid.put(c, u);
        m_77762_();
    }

    /**
     * A missing entry counts as not spawned.
     */
    public boolean isNpcSpawned(JobClass c) { return Boolean.TRUE.equals(spawned.get(c)); }
    public void setNpcSpawned(JobClass c, boolean v) {
        spawned.put(c, v);
        m_77762_();
    }

    /**
     * The origin is left alone, so the structure location survives an NPC reset.
     */
    public void clearNpcState(JobClass c) {
        npcPos.remove(c);
        npcUuid.remove(c);
        spawned.put(c, false);
        m_77762_();
    }

    /**
     * npcPos に座標が入っていて spawned=false かつ origin 未設定の場合は、
     * その座標を origin とみなして移動する
     */
    public void migrateNpcPosToOriginIfNeeded(JobClass c) {
        BlockPos pos = npcPos.get(c);
        boolean spawned = isNpcSpawned(c);
        BlockPos ori = origins.get(c);
        // Example: with npcPos (10, 64, 20), spawned false and no origin, the origin becomes (10,
        // 64, 20) and npcPos is cleared; if an origin already exists, nothing changes.
        if (!spawned && pos != null && ori == null) {
            origins.put(c, pos);
            npcPos.remove(c);
            m_77762_();
        }
    }
}
