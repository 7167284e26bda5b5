package com.example.epicclassmod.data.quest;

import net.minecraft.server.level.ServerPlayer;

public final class PlayerQuestsExt {
    private PlayerQuestsExt() {}

    /** Count how many sub-quests the player has accepted. */
    public static int countSub(ServerPlayer sp) {
        int n = 0;
        for (String key : PlayerQuests.loadAccepted(sp)) {
            if (SubQuestPool.isSubKey(key)) n++;
        }
        return n;
    }

    /** Whether the player is below the sub-quest cap of 4. */
    public static boolean canAcceptMoreSub(ServerPlayer sp) {
        // With 4 sub-quests accepted this returns false; other accepted keys do not count.
        return countSub(sp) < QuestConstants.SUB_ACCEPT_LIMIT;
    }
}
