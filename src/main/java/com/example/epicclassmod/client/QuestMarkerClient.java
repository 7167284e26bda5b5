/*
 * Holds the client-side set of entity ids that get a quest marker; NpcQuestMarkerRenderer checks
 * it on every entity render.
 */
package com.example.epicclassmod.client;

import java.util.HashSet;
import java.util.Set;

/** 簡易クライアント側マーカー */
public final class QuestMarkerClient {
    private static final Set<Integer> marked = new HashSet<>();
    public static void set(int entityId, boolean show) {
        // Adding an id already present or removing one that is absent changes nothing.
        if (show) marked.add(entityId); else marked.remove(entityId);
    }
    public static boolean has(int entityId) { return marked.contains(entityId); }
    public static void clear() { marked.clear(); }
}
