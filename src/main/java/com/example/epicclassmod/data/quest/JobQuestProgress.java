/*
 * Tracks each player's job quest progress in the server player's persistent data. Kill counts live
 * in a sub-compound under NBT_KILL, keyed "questKey#objIndex", and talk flags live under NBT_TALK,
 * keyed by quest key. onKill finds the job quests for the player's class, advances matching KILL
 * objectives of accepted, not-completed quests, and calls sync only when some count changed.
 * objectivesMet reads the same stored values to decide whether a quest's objectives are done. sync
 * sends both maps to that player in one SyncKillProgressPacket, and resetAll drops both compounds
 * before syncing.
 */
package com.example.epicclassmod.data.quest;

import com.example.epicclassmod.data.PlayerClassData;
import com.example.epicclassmod.network.ModNetwork;
import com.example.epicclassmod.network.ServerQuestHandler;
import com.example.epicclassmod.network.SyncKillProgressPacket;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

public final class JobQuestProgress {

    public static final String NBT_KILL = "ECM_KillProgress";
    public static final String NBT_TALK = "ECM_TalkDone";

    private JobQuestProgress() {}

    /**
     * Joins quest key and objective index, so quest "q1", objective 2 gives "q1#2" and each KILL
     * objective of a quest has its own counter.
     */
    private static String killKey(String questKey, int objIndex) {
        return questKey + "#" + objIndex;
    }

    public static int getCount(ServerPlayer sp, String questKey, int objIndex) {
        CompoundTag root = sp.getPersistentData().m_128469_(NBT_KILL);
        return root.m_128451_(killKey(questKey, objIndex));
    }

    public static boolean isTalkDone(ServerPlayer sp, String questKey) {
        return sp.getPersistentData().m_128469_(NBT_TALK).m_128471_(questKey);
    }

    /**
     * A null quest or one with no objectives counts as met. Otherwise every KILL objective at
     * index i needs a stored count of at least o.count, and every TALK_NPC objective needs the
     * quest's talk flag. Objective types other than these two add no check.
     */
    public static boolean objectivesMet(ServerPlayer sp, QuestDef q) {
        if (q == null || q.objectives.isEmpty()) return true;
        String key = q.key();
        for (int i = 0; i < q.objectives.size(); i++) {
            QuestObjective o = q.objectives.get(i);
            switch (o.type) {
                case KILL -> {
                    if (getCount(sp, key, i) < o.count) return false;
                }
                case TALK_NPC -> {
                    // The talk flag is stored once per quest, not per objective, so all TALK_NPC
                    // objectives of one quest pass or fail together.
                    if (!isTalkDone(sp, key)) return false;
                }
            }
        }
        return true;
    }

    private static void setCount(ServerPlayer sp, String questKey, int objIndex, int value) {
        CompoundTag tag = sp.getPersistentData();
        CompoundTag root = tag.m_128469_(NBT_KILL);
        root.m_128405_(killKey(questKey, objIndex), value);
        // Puts the updated sub-compound back under NBT_KILL, so getCount and collectCounts read
        // the new value from the same place.
        tag.m_128365_(NBT_KILL, root);
    }

    public static void setTalkDone(ServerPlayer sp, String questKey) {
        CompoundTag tag = sp.getPersistentData();
        CompoundTag root = tag.m_128469_(NBT_TALK);
        root.m_128379_(questKey, true);
        tag.m_128365_(NBT_TALK, root);
    }

    /**
     * A null player or entity id is ignored. The quest list comes from the job class mapped from
     * the player's class type by toJobClass.
     */
    public static void onKill(ServerPlayer sp, String entityId) {
        if (sp == null || entityId == null) return;
        QuestDef[] arr = QuestCatalog.getJobQuests(toJobClass(PlayerClassData.get(sp)));
        if (arr == null || arr.length == 0) return;

        Set<String> accepted = PlayerQuests.loadAccepted(sp);
        Set<String> completed = new HashSet<>(ServerQuestHandler.readCompletedKeys(sp));
        boolean changed = false;

        // Only accepted, not yet completed quests advance their kill objectives
        for (QuestDef q : arr) {
            if (q == null) continue;
            String key = q.key();
            if (!accepted.contains(key) || completed.contains(key)) continue;
            for (int i = 0; i < q.objectives.size(); i++) {
                QuestObjective o = q.objectives.get(i);
                // One kill can advance several objectives, in different quests or within one
                // quest, if each of them matches entityId.
                if (o.type == QuestObjective.Type.KILL && o.matchesEntity(entityId)) {
                    int cur = getCount(sp, key, i);
                    // Counts stop at o.count. With a target of 5, a stored 4 becomes 5. A stored 5
                    // writes nothing and leaves changed false.
                    if (cur < o.count) {
                        setCount(sp, key, i, Math.min(o.count, cur + 1));
                        changed = true;
                    }
                }
            }
        }
        // The packet goes out only after at least one counter moved, so kills that match no
        // objective send nothing.
        if (changed) sync(sp);
    }

    /**
     * Removes both compounds, clearing every quest's kill counts and talk flags, then syncs so the
     * client sees the reset.
     */
    public static void resetAll(ServerPlayer sp) {
        if (sp == null) return;
        CompoundTag tag = sp.getPersistentData();
        tag.m_128473_(NBT_KILL);
        tag.m_128473_(NBT_TALK);
        sync(sp);
    }

    public static void sync(ServerPlayer sp) {
        if (sp == null) return;
        ModNetwork.sendTo(sp, new SyncKillProgressPacket(collectCounts(sp), collectTalkDone(sp)));
    }

    /**
     * Copies every key of the NBT_KILL compound with its int value, giving for example {"q1#0":
     * 3}.
     */
    public static Map<String, Integer> collectCounts(ServerPlayer sp) {
        Map<String, Integer> out = new HashMap<>();
        CompoundTag root = sp.getPersistentData().m_128469_(NBT_KILL);
        for (String k : root.m_128431_()) out.put(k, root.m_128451_(k));
        return out;
    }

    /**
     * Only keys whose stored flag reads true are included.
     */
    public static Set<String> collectTalkDone(ServerPlayer sp) {
        Set<String> out = new HashSet<>();
        CompoundTag root = sp.getPersistentData().m_128469_(NBT_TALK);
        for (String k : root.m_128431_()) {
            if (root.m_128471_(k)) out.add(k);
        }
        return out;
    }

    /**
     * Any class type without its own case here gets the WARRIOR job quests.
     */
    private static QuestCatalog.JobClass toJobClass(PlayerClassData.ClassType t) {
        return switch (t) {
            case PALADIN -> QuestCatalog.JobClass.PALADIN;
            case BERSERKER -> QuestCatalog.JobClass.BERSERKER;
            case REAPER -> QuestCatalog.JobClass.REAPER;
            case SORCERER -> QuestCatalog.JobClass.SORCERER;
            case ARCHER -> QuestCatalog.JobClass.ARCHER;
            default -> QuestCatalog.JobClass.WARRIOR;
        };
    }
}
