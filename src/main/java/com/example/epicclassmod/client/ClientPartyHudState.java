package com.example.epicclassmod.client;

import com.example.epicclassmod.data.PlayerClassData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Client-side state holder for the party HUD: the list of party member
 * entries to render. Access is synchronized on the list.
 */
public final class ClientPartyHudState {

    /** Snapshot of one party member shown on the HUD: membership fields
     * (name, level, class, leader) plus health, defense and food values. */
    public record Entry(
            String name, int level,
            float health, float maxHealth,
            float defense, float maxDefense,
            float food, float maxFood,
            boolean leader,
            PlayerClassData.ClassType classType) {}

    /**
     * Also used as the lock; set and get both synchronize on it.
     */
    private static final List<Entry> entries = new ArrayList<>();

    private ClientPartyHudState() {}

    /** Replaces the full list. */
    public static void set(List<Entry> list) {
        synchronized (entries) {
            entries.clear();
            entries.addAll(list);
        }
    }

    /** Returns an unmodifiable copy of the current entries. */
    public static List<Entry> get() {
        List<Entry> list;
        synchronized (entries) {
            // Copied under the lock so the renderer can iterate without holding it while set
            // replaces entries.
            list = Collections.unmodifiableList(new ArrayList<>(entries));
        }
        return list;
    }
}
