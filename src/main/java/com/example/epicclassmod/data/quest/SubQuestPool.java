package com.example.epicclassmod.data.quest;

import net.minecraft.util.RandomSource;

/**
 * Thin facade over SubQuestRegistry: picks a random sub quest title key and recognises sub quest keys.
 */
public final class SubQuestPool {
    private SubQuestPool() {}
    @SuppressWarnings("unused")
    public static String pick(RandomSource r) {
        // Returns null only while the registry is empty, for example before bootstrap runs.
        String key = SubQuestRegistry.randomTitleKey(r);

        // Registry empty: fall back to a fixed default quest
        return key != null ? key : "gui.epicclassmod.quest.sub.ink_paper_bone.title";
    }
    @SuppressWarnings("unused")
    public static boolean isSubKey(String key) {
        // Prefix check only: any key in the sub quest namespace passes, registered or not.
        return key != null && key.startsWith("gui.epicclassmod.quest.sub.");
    }
}
