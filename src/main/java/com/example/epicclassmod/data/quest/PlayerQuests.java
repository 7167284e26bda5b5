/*
 * Keeps a player's accepted quest keys as a string list in the player's persistent data under one
 * fixed key. Each change loads the whole set, edits it, writes the whole list back and then calls
 * the network sync, so nothing is cached between calls.
 */
package com.example.epicclassmod.data.quest;

import com.example.epicclassmod.network.ModNetwork;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.level.ServerPlayer;

/** Persists accepted quests per player (data keys). NBT store with sync helpers. */
public final class PlayerQuests {
    private PlayerQuests() {}
    private static final String NBT_KEY = "ECM_AcceptedQuests";

    public static Set<String> loadAccepted(ServerPlayer sp) {
        CompoundTag tag = sp.getPersistentData();
        Set<String> out = new HashSet<>();
        // 9 = list tag, 8 = string tag
        if (tag.m_128425_(NBT_KEY, 9)) {
            // Stored order is lost in the HashSet, and repeated keys collapse to one.
            ListTag list = tag.m_128437_(NBT_KEY, 8);
            for (int i = 0; i < list.size(); i++) out.add(list.m_128778_(i));
        }
        return out;
    }

    public static void saveAccepted(ServerPlayer sp, Set<String> keys) {
        CompoundTag tag = sp.getPersistentData();
        ListTag list = new ListTag();
        for (String key : keys) list.add(StringTag.m_129297_(key));
        // Overwrites the old list, so any key not in the given set is dropped.
        tag.m_128365_(NBT_KEY, list);
    }

    public static void acceptQuest(ServerPlayer sp, String key) {
        Set<String> keys = loadAccepted(sp);
        keys.add(key);
        saveAccepted(sp, keys);
        // Sync runs only after the save, once the stored list already has the key.
        ModNetwork.syncAcceptedQuests(sp);
    }

    public static void rejectQuest(ServerPlayer sp, String key) {
        Set<String> keys = loadAccepted(sp);
        // An absent key is a no-op on the set, but the list is still rewritten and synced.
        keys.remove(key);
        saveAccepted(sp, keys);
        ModNetwork.syncAcceptedQuests(sp);
    }

    /**
     * Same effect as rejectQuest.
     */
    public static void remove(ServerPlayer sp, String questKey) {
        rejectQuest(sp, questKey);
    }

    public static Set<String> getAcceptedKeys(ServerPlayer sp) {
        return loadAccepted(sp);
    }
}
