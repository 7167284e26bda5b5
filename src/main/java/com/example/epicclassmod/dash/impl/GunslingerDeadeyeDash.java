/*
 * Archer deadeye dash activates deadeye only when passive slot 3 is unlocked, deadeye is not
 * already running and the meter covers DEADEYE_COST. It then spends the meter once and ignores the
 * direction mask.
 */
package com.example.epicclassmod.dash.impl;

import com.example.epicclassmod.dash.DashAbility;
import com.example.epicclassmod.data.PlayerClassData;
import com.example.epicclassmod.item.DeadeyeState;
import com.example.epicclassmod.passives.GunslingerPassives;
import com.example.epicclassmod.passives.common.PassiveUnlocks;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public final class GunslingerDeadeyeDash implements DashAbility {
    private static final int SLOT_DEADEYE = 3;

    @Override
    public boolean tryActivate(ServerPlayer sp, ServerLevel level, int dirMask) {
        if (!PassiveUnlocks.isUnlocked(sp, PlayerClassData.ClassType.ARCHER, SLOT_DEADEYE)) return false;
        // 이미 활성 중이면 무시
        if (DeadeyeState.isActive(sp)) return false;
        // 30 미만이면 발동하지 않음
        int meter = com.example.epicclassmod.passives.GunslingerPassives.deadeyeStack(sp);
        if (meter < GunslingerPassives.DEADEYE_COST) return false;
        // 발동 성공 시에만 1회 소모
        if (!DeadeyeState.begin(sp)) return false;
        com.example.epicclassmod.passives.GunslingerPassives.spendDeadeye(sp);
        return true;
    }
}
