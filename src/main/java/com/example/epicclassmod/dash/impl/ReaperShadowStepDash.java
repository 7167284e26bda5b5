/*
 * Reaper dash ignores the level and direction mask and returns the result of the passive shadow
 * step behind a target as the handled flag.
 */
package com.example.epicclassmod.dash.impl;

import com.example.epicclassmod.dash.DashAbility;
import com.example.epicclassmod.passives.ReaperPassives;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public final class ReaperShadowStepDash implements DashAbility {
    @Override
    public boolean tryActivate(ServerPlayer sp, ServerLevel level, int dirMask) {
        // 그림자 스텝 로직 재사용
        return ReaperPassives.tryShadowStepBehindTarget(sp);
    }
}
