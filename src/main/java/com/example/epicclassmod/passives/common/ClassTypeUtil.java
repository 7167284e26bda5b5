package com.example.epicclassmod.passives.common;

import com.example.epicclassmod.data.PlayerClassData;

import net.minecraft.server.level.ServerPlayer;

/** Resolução centralizada do tipo de classe com fallback padronizado. */
public final class ClassTypeUtil {
    private ClassTypeUtil() {}

    /**
     * Retorna o tipo de classe do jogador, com fallback para WARRIOR quando
     * o registro do jogador é nulo ou NONE.
     */
    public static PlayerClassData.ClassType getType(ServerPlayer sp) {
        // A null or NONE class is treated as WARRIOR, so warrior passives apply to players who
        // have no class.
        PlayerClassData.ClassType t = PlayerClassData.get(sp);
        return (t == null || t == PlayerClassData.ClassType.NONE) ? PlayerClassData.ClassType.WARRIOR : t;
    }

    /** Checagem rápida equivalente a (getType(sp) == t). */
    public static boolean is(ServerPlayer sp, PlayerClassData.ClassType t) {
        // Goes through getType, so is(sp, WARRIOR) is also true for players with a null or NONE
        // class.
        return getType(sp) == t;
    }

    /* Helpers comuns, opcionais */
    public static boolean isWarrior(ServerPlayer sp)   { return is(sp, PlayerClassData.ClassType.WARRIOR); }
    public static boolean isArcher(ServerPlayer sp)    { return is(sp, PlayerClassData.ClassType.ARCHER); }
    public static boolean isPaladin(ServerPlayer sp)   { return is(sp, PlayerClassData.ClassType.PALADIN); }
    public static boolean isBerserker(ServerPlayer sp) { return is(sp, PlayerClassData.ClassType.BERSERKER); }
    public static boolean isReaper(ServerPlayer sp)    { return is(sp, PlayerClassData.ClassType.REAPER); }
    public static boolean isSorcerer(ServerPlayer sp)  { return is(sp, PlayerClassData.ClassType.SORCERER); }
}
