package com.example.epicclassmod.client;

import com.example.epicclassmod.data.quest.MainQuestChain;
import com.example.epicclassmod.data.quest.QuestDef;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.network.chat.Component;

/**
 * Client-only state for quests:
 * - accepted keys
 * - completed main-quest set (DONE titles)
 * - fires a local completion announcement when a DONE title first appears
 */
public final class ClientQuestState {
    private ClientQuestState() {}

    // ===== Accepted =====
    private static final Set<String> accepted = new HashSet<>();
    /**
     * Null keys are ignored by every method in this group.
     */
    public static boolean isAccepted(String key) { return key != null && accepted.contains(key); }
    public static void setAcceptedKeys(Set<String> keys) { accepted.clear(); if (keys != null) accepted.addAll(keys); }
    public static void addAccepted(String key) { if (key != null) accepted.add(key); }
    public static void removeAccepted(String key) { if (key != null) accepted.remove(key); }
    public static Set<String> getAcceptedKeys() { return Collections.unmodifiableSet(accepted); }

    // ===== Completed =====
    private static Set<String> completedMain = new HashSet<>();

    /** Sync snapshot from server (MAIN quests only) and fire queue on first-appear titles. */
    public static void setCompletedMainSet(Set<String> set) {
        // Copied before replacing, so only newly appearing keys are announced and re-sending the
        // same snapshot stays quiet.
        Set<String> old = new HashSet<>(completedMain);
        completedMain = (set == null) ? new HashSet<>() : new HashSet<>(set);

        // Fire local completion announcements for titles that were not present before (chỉ khi có set hợp lệ)
        if (set != null) {
            for (String key : set) {
                if (key != null && !old.contains(key)) {
                    QuestDef q = MainQuestChain.findByAnyKey(key);
                    // Keys not found in the main chain are stored but not announced.
                    if (q == null) continue; // không phải main → bỏ
                    Component titleComp = resolveTitleComponent(q, key);
                    AnnouncementScreen.enqueueQuestComplete(titleComp);
                }
            }
        }
    }

    /** For UI or debugging. */
    public static Set<String> getCompletedMainSet() { return Collections.unmodifiableSet(completedMain); }

    /** True if the given quest title is completed. */
    public static boolean isCompleted(String titleKey) { return titleKey != null && completedMain.contains(titleKey); }

    /** Xoá tập quest chính đã hoàn thành. */
    public static void clearCompleted() { completedMain.clear(); }

    /**
     * Prefers the quest's own title when it is non-empty, then the raw key, then an empty
     * component.
     */
    private static Component resolveTitleComponent(QuestDef q, String keyFallback) {
        if (q == null) return keyFallback != null ? Component.m_237113_(keyFallback) : Component.m_237119_();
        Component c = q.displayTitleComponent();
        if (c != null && !c.getString().isEmpty()) return c;
        return (keyFallback != null && !keyFallback.isEmpty()) ? Component.m_237113_(keyFallback) : Component.m_237119_();
    }
}
