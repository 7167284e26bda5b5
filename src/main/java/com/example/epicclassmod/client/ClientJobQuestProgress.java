package com.example.epicclassmod.client;

import com.example.epicclassmod.data.quest.QuestCatalog;
import com.example.epicclassmod.data.quest.QuestDef;
import com.example.epicclassmod.data.quest.QuestObjective;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Client-side mirror of the job quest progress counts, used by the Class
 * screen to show quest progress and completion.
 *
 * <p>Keyed {@code "questKey#objIndex" -> count}.
 */
@OnlyIn(Dist.CLIENT)
public final class ClientJobQuestProgress {
    private ClientJobQuestProgress() {}

    /** "questKey#objIndex" -> count. */
    private static final Map<String, Integer> COUNTS = new HashMap<>();
    /** questKey of quests whose TALK_NPC is satisfied. */
    private static final Set<String> TALK_DONE = new HashSet<>();

    /**
     * Replaces both mirrors wholesale, so a key missing from the new maps reads as zero progress
     * or not talked to afterwards.
     */
    public static void set(Map<String, Integer> counts, Set<String> talkDone) {
        COUNTS.clear();
        COUNTS.putAll(counts);
        TALK_DONE.clear();
        TALK_DONE.addAll(talkDone);
    }

    private static int count(String questKey, int objIndex) {
        // Absent keys read as 0, so an objective with no synced entry shows no progress rather
        // than failing.
        return COUNTS.getOrDefault(questKey + "#" + objIndex, 0);
    }

    /** Finds the quest whose title key matches, across all job classes. */
    private static QuestDef find(String titleKey) {
        if (titleKey == null) return null;
        // Linear scan over every class's quest list; the first title-key match wins, so duplicate
        // titles across classes resolve to the earlier class in enum order.
        for (QuestCatalog.JobClass jc : QuestCatalog.JobClass.values()) {
            QuestDef[] quests = QuestCatalog.getJobQuests(jc);
            if (quests == null) continue;
            for (QuestDef q : quests) {
                if (q != null && titleKey.equals(q.titleKey)) return q;
            }
        }
        return null;
    }

    /** Per-objective kill progress, capped at the objective's count. */
    public static int killCount(String titleKey, int objIndex) {
        QuestDef q = find(titleKey);
        if (q == null || objIndex < 0 || objIndex >= q.objectives.size()) return 0;
        // Capping at the objective count keeps the display from exceeding the target, e.g. 12
        // kills of a 10-kill objective shows 10.
        return Math.min(q.objectives.get(objIndex).count, count(titleKey, objIndex));
    }

    /** True once the quest's TALK_NPC has been talked to. */
    public static boolean talkDone(String titleKey) {
        // Talk state is per quest, not per objective, so all TALK_NPC objectives of one quest
        // share this flag.
        return TALK_DONE.contains(titleKey);
    }

    /** Sum of per-objective kill progress, for the quest list's progress column. */
    public static int currentSum(String titleKey) {
        QuestDef q = find(titleKey);
        if (q == null) return 0;
        int sum = 0;
        for (int i = 0; i < q.objectives.size(); i++) {
            QuestObjective o = q.objectives.get(i);
            if (o.type == QuestObjective.Type.KILL) {
                // Each objective is capped before summing, so surplus kills on one objective
                // cannot fill another; 7/5 and 1/5 sum to 6, not 8.
                sum += Math.min(o.count, count(titleKey, i));
            }
        }
        return sum;
    }

    /**
     * Uncapped total of KILL targets, the denominator for currentSum; 0 for quests with no KILL
     * objectives or unknown titles.
     */
    public static int targetSum(String titleKey) {
        QuestDef q = find(titleKey);
        if (q == null) return 0;
        int sum = 0;
        for (QuestObjective o : q.objectives) {
            if (o.type == QuestObjective.Type.KILL) sum += o.count;
        }
        return sum;
    }

    /**
     * True when the quest looks completable from client state: all KILL
     * objectives at their counts, every TALK_NPC objective satisfied, and the
     * previous quest in the sequence done.
     */
    public static boolean canComplete(String titleKey) {
        QuestDef q = find(titleKey);
        if (q == null) return false;
        for (int i = 0; i < q.objectives.size(); i++) {
            QuestObjective o = q.objectives.get(i);
            switch (o.type) {
                case KILL -> {
                    // Uses the raw uncapped count; anything at or above the target passes.
                    if (count(titleKey, i) < o.count) return false;
                }
                case TALK_NPC -> {
                    if (!TALK_DONE.contains(titleKey)) return false;
                }
                default -> {}
            }
        }
        // Objectives are checked before the sequence rule, so a quest with unmet objectives fails
        // whatever its predecessor's state.
        return seqOk(titleKey);
    }

    /**
     * Sequence rule: a job quest's predecessor (by completion key) must be in
     * this client's synced completed set. The first quest of a class, or an
     * unknown quest, always passes.
     */
    private static boolean seqOk(String titleKey) {
        for (QuestCatalog.JobClass jc : QuestCatalog.JobClass.values()) {
            QuestDef[] quests = QuestCatalog.getJobQuests(jc);
            if (quests == null) continue;
            for (int i = 0; i < quests.length; i++) {
                // titleKey is dereferenced here without a null check; canComplete only reaches
                // this after find returned a quest, so it is non-null on that path.
                if (quests[i] == null || !titleKey.equals(quests[i].titleKey)) continue;
                // The predecessor is matched by its completion key, not its title key, against the
                // set filled by the quest-done sync.
                return i == 0 || ClassBookQuestsPage.clientCompletedContains(quests[i - 1].key());
            }
        }
        // Reached only when no class lists this title, so unknown quests are not blocked by
        // sequencing.
        return true;
    }
}
