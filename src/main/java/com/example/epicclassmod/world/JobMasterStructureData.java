/*
 * Persists, per level, which job master structures are marked as generated, as a string-keyed
 * boolean map saved under a "Generated" compound. get fetches the data through the level's
 * saved-data storage, using load when data exists and the no-arg constructor otherwise.
 */
package com.example.epicclassmod.world;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public class JobMasterStructureData extends SavedData {
    private static final String ID = "epicclassmod_job_master_structures";
    /**
     * After setGenerated, only true entries remain, because false removes the key; isGenerated
     * treats an absent key as false.
     */
    private final Map<String, Boolean> generated = new HashMap<>();

    public static JobMasterStructureData load(CompoundTag tag) {
        JobMasterStructureData data = new JobMasterStructureData();
        CompoundTag genTag = tag.m_128469_("Generated");
        for (String key : genTag.m_128431_()) {
            data.generated.put(key, genTag.m_128471_(key));
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        CompoundTag genTag = new CompoundTag();
        for (var e : generated.entrySet()) {
            genTag.m_128379_(e.getKey(), e.getValue());
        }
        tag.m_128365_("Generated", genTag);
        return tag;
    }

    public boolean isGenerated(String structureId) {
        return generated.getOrDefault(structureId, false);
    }

    public void setGenerated(String structureId, boolean value) {
        if (value) {
            generated.put(structureId, true);
        } else {
            generated.remove(structureId);
        }
        m_77762_();
    }

    public static JobMasterStructureData get(ServerLevel level) {
        return level.m_8895_().m_164861_(
                JobMasterStructureData::load,
                JobMasterStructureData::new,
                ID
        );
    }
}
