/*
 * Stores one SubState per UUID: an eligibility flag, an assigned title key, an assignment time and
 * a cooldown. The data is serialized as an "entries" list of compounds, each pairing a uuid with
 * its state compound, and load reads that same shape back. get(ServerLevel) obtains the shared
 * instance from the level's data storage, passing load for existing data and the constructor
 * otherwise.
 */
package com.example.epicclassmod.data.quest;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public class SubQuestSavedData extends SavedData {
    public static final String ID = "ECM_SubQuestSavedData";

    public static class SubState {
        public boolean eligible;
        /**
         * Starts empty rather than null, so a freshly created state can be saved without a null
         * check.
         */
        public String titleKey = "";
        public long assignedAt;
        public int cooldownTicks;

        public CompoundTag save() {
            CompoundTag t = new CompoundTag();
            t.m_128379_("eligible", eligible);
            t.m_128359_("titleKey", titleKey);
            t.m_128356_("assignedAt", assignedAt);
            t.m_128405_("cooldown", cooldownTicks);
            return t;
        }

        public static SubState load(CompoundTag t) {
            SubState s = new SubState();
            s.eligible = t.m_128471_("eligible");
            s.titleKey = t.m_128461_("titleKey");
            s.assignedAt = t.m_128454_("assignedAt");
            s.cooldownTicks = t.m_128451_("cooldown");
            return s;
        }
    }

    private final Map<UUID, SubState> map = new HashMap<UUID, SubState>();

    public static SubQuestSavedData get(ServerLevel level) {
        // The literal matches ID, so data saved under one name is read back under the same name.
        return level.m_8895_().m_164861_(SubQuestSavedData::load, SubQuestSavedData::new, "ECM_SubQuestSavedData");
    }

    private static SubQuestSavedData load(CompoundTag tag) {
        SubQuestSavedData data = new SubQuestSavedData();
        // Each entry needs both "uuid" and "state"; load rebuilds every state through
        // SubState.load.
        ListTag list = tag.m_128437_("entries", 10);
        for (int i = 0; i < list.size(); ++i) {
            CompoundTag e = list.m_128728_(i);
            UUID id = e.m_128342_("uuid");
            data.map.put(id, SubState.load(e.m_128469_("state")));
        }
        return data;
    }

    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (Map.Entry<UUID, SubState> en : this.map.entrySet()) {
            CompoundTag e = new CompoundTag();
            e.m_128362_("uuid", en.getKey());
            e.m_128365_("state", en.getValue().save());
            list.add(e);
        }
        tag.m_128365_("entries", list);
        return tag;
    }

    /**
     * Returns null for an unknown id; getOrCreate instead inserts a default state.
     */
    public SubState get(UUID id) { return this.map.get(id); }
    /**
     * Unlike put and remove, this does not call m_77762_, and neither do direct field edits on a
     * returned SubState.
     */
    public SubState getOrCreate(UUID id) { return this.map.computeIfAbsent(id, k -> new SubState()); }
    public void put(UUID id, SubState s) { this.map.put(id, s); this.m_77762_(); }
    public void remove(UUID id) { this.map.remove(id); this.m_77762_(); }
}
