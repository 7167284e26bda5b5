/*
 * Routes a dash input to one handler per player class. A static EnumMap is filled once when the
 * class loads, and tryDash looks up the caller's class and forwards the player, level and
 * direction mask unchanged. The handler's boolean is returned as is, meaning the input was
 * handled.
 */
package com.example.epicclassmod.dash;

import com.example.epicclassmod.dash.impl.BerserkerPullDash;
import com.example.epicclassmod.dash.impl.GunslingerDeadeyeDash;
import com.example.epicclassmod.dash.impl.PaladinSanctuaryDash;
import com.example.epicclassmod.dash.impl.ReaperShadowStepDash;
import com.example.epicclassmod.dash.impl.SorcererDash;
import com.example.epicclassmod.dash.impl.WarriorBlinkDash;
import com.example.epicclassmod.data.PlayerClassData;
import com.example.epicclassmod.passives.common.ClassTypeUtil;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public final class DashRegistry {
    private static final Map<PlayerClassData.ClassType, DashAbility> MAP =
            new EnumMap<>(PlayerClassData.ClassType.class);

    static {
        MAP.put(PlayerClassData.ClassType.SORCERER,   new SorcererDash());
        MAP.put(PlayerClassData.ClassType.WARRIOR,    new WarriorBlinkDash());
        MAP.put(PlayerClassData.ClassType.REAPER,     new ReaperShadowStepDash());
        MAP.put(PlayerClassData.ClassType.BERSERKER,  new BerserkerPullDash());
        MAP.put(PlayerClassData.ClassType.PALADIN,    new PaladinSanctuaryDash());
        // ARCHER is bound to the deadeye dash, and one shared instance serves every player of that
        // class.
        MAP.put(PlayerClassData.ClassType.ARCHER,     new GunslingerDeadeyeDash());
    }

    private DashRegistry() {}

    /**
     * 현재 플레이어 클래스를 조사하고 해당 대시 구현으로 분기.
     */
    public static boolean tryDash(ServerPlayer sp, ServerLevel level, int dirMask) {
        PlayerClassData.ClassType type = ClassTypeUtil.getType(sp);
        DashAbility dash = MAP.get(type);
        // A class with no entry, or a type the map does not hold, reports false, meaning the input
        // was not handled.
        if (dash == null) return false;
        return dash.tryActivate(sp, level, dirMask);
    }
}
