/*
 * Supplies the ordered main quest chain and finds quests in it by identifier. It uses the
 * JSON-loaded chain when that has entries and falls back to MainQuestData.MAIN otherwise. A
 * quest's identifier comes from idOf: its key, else metaId, else titleKey. Progress is found by
 * walking the chain from the start to the first quest whose identifier is not in the completed
 * set.
 */
package com.example.epicclassmod.data.quest;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.world.entity.player.Player;

public final class MainQuestChain {

    private MainQuestChain() {}

    public static QuestDef[] chain() {
        QuestDef[] loaded = QuestJsonLoader.getLoadedChain();
        return (loaded != null && loaded.length > 0) ? loaded : MainQuestData.MAIN;
    }

    /**
     * Returns a one-element array holding the first quest not yet completed, or an empty array
     * once every quest is done. A null completed set shows the first quest.
     */
    public static QuestDef[] currentForDisplay(Player p, Set<String> completedGlobal) {
        QuestDef[] arr = chain();
        int i = 0;
        while (i < arr.length && completedGlobal != null && completedGlobal.contains(idOf(arr[i]))) i++;
        if (i >= arr.length) return new QuestDef[0];
        return new QuestDef[]{ arr[i] };
    }

    public static QuestDef findByAnyKey(String anyKey) {
        if (anyKey == null || anyKey.isEmpty()) return null;
        for (QuestDef q : chain()) {
            if (anyKey.equals(idOf(q))) return q;
        }
        return null;
    }

    public static QuestDef findByTitleKey(String key) {
        return findByAnyKey(key);
    }

    /**
     * Same walk as currentForDisplay, but it returns the quest itself, or null when the whole
     * chain is finished.
     */
    public static QuestDef nextAfterCompletedKeys(Collection<String> completed) {
        Set<String> done = (completed == null) ? Set.of() : new HashSet<>(completed);
        QuestDef[] arr = chain();
        int i = 0;
        while (i < arr.length && done.contains(idOf(arr[i]))) i++;
        return (i >= arr.length) ? null : arr[i];
    }

    /**
     * Returns the quest right after the given one. It returns null when that key is last, unknown,
     * null or empty.
     */
    public static QuestDef nextAfter(String justCompletedKey) {
        if (justCompletedKey == null || justCompletedKey.isEmpty()) return null;
        QuestDef[] arr = chain();
        for (int i = 0; i < arr.length; i++) {
            if (justCompletedKey.equals(idOf(arr[i]))) {
                return (i + 1 < arr.length) ? arr[i + 1] : null;
            }
        }
        return null;
    }

    /**
     * A null quest yields "", which findByAnyKey never matches because it rejects empty keys.
     */
    private static String idOf(QuestDef q) {
        if (q == null) return "";
        String k = q.key();
        if (k != null && !k.isEmpty()) return k;
        if (q.metaId != null && !q.metaId.isEmpty()) return q.metaId;
        return (q.titleKey != null) ? q.titleKey : "";
    }
}
