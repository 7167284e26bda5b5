/*
 * Maps each class to four required levels, one per passive slot 0–3, and answers whether a level
 * meets the requirement of a slot. The EnumMap is filled once at class load with DEFAULT for every
 * class and then overridden for five classes. requiredLevel reads this map, and every unlocked and
 * isUnlocked overload funnels into it.
 */
package com.example.epicclassmod.passives.common;

import com.example.epicclassmod.data.PlayerClassData;
import com.example.epicclassmod.data.PlayerLevelData;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.server.level.ServerPlayer;

/** Tabela centralizada de unlocks por nível para as 4 passivas de cada classe. */
public final class PassiveUnlocks {
    private PassiveUnlocks() {}

    // Padrão
    private static final int[] DEFAULT = new int[] { 1, 5, 10, 20 };

    // Warrior
    private static final int[] WARRIOR = new int[] { 1, 5, 10, 20 };

    // Paladin
    private static final int[] PALADIN = new int[] { 20, 5, 10, 1 };

    // Berserker
    private static final int[] BERSERKER = new int[] { 20, 5, 10, 0 };

    // Reaper
    private static final int[] REAPER = new int[] { 20, 5, 10, 1 };

    // Gunslinger (Archer)
    private static final int[] GUNSLINGER = new int[] { 1, 5, 15, 20 };

    private static final Map<PlayerClassData.ClassType, int[]> BY_CLASS = new EnumMap<>(PlayerClassData.ClassType.class);
    static {
        // Seeding every enum value first leaves no class without an entry, including SORCERER and
        // any class not overridden below.
        for (PlayerClassData.ClassType t : PlayerClassData.ClassType.values()) {
            BY_CLASS.put(t, DEFAULT);
        }
        BY_CLASS.put(PlayerClassData.ClassType.WARRIOR, WARRIOR);
        BY_CLASS.put(PlayerClassData.ClassType.PALADIN, PALADIN);
        BY_CLASS.put(PlayerClassData.ClassType.BERSERKER, BERSERKER);
        BY_CLASS.put(PlayerClassData.ClassType.REAPER, REAPER);
        BY_CLASS.put(PlayerClassData.ClassType.ARCHER, GUNSLINGER);
        // SORCERER usa DEFAULT
    }

    private static int[] table(PlayerClassData.ClassType t) {
        return BY_CLASS.getOrDefault(t, DEFAULT);
    }

    public static int requiredLevel(PlayerClassData.ClassType t, int slot) {
        int[] arr = table(t);
        // The slot is clamped rather than rejected, so slot -1 reads index 0 and slot 9 reads
        // index 3. For example, PALADIN slot 0 needs level 20.
        int idx = Math.max(0, Math.min(slot, arr.length - 1));
        return arr[idx];
    }

    public static boolean unlocked(int level, PlayerClassData.ClassType t, int slot) {
        // The check is inclusive, so level 5 meets a requirement of 5, and the 0 in BERSERKER slot
        // 3 is met by any non-negative level.
        return level >= requiredLevel(t, slot);
    }

    public static boolean unlocked(ServerPlayer sp, PlayerClassData.ClassType t, int slot) {
        // The level comes from PlayerLevelData, but the class is taken from the argument, not read
        // from the player.
        int lv = PlayerLevelData.getLevel(sp);
        return unlocked(lv, t, slot);
    }

    /** Compat com chamadas existentes. */
    public static boolean isUnlocked(int level, PlayerClassData.ClassType t, int slot) {
        return unlocked(level, t, slot);
    }

    /** Compat com chamadas existentes (ServerPlayer). */
    public static boolean isUnlocked(ServerPlayer sp, PlayerClassData.ClassType t, int slot) {
        return unlocked(sp, t, slot);
    }
}
