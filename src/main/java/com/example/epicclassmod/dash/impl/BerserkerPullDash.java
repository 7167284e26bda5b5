/*
 * Berserker dash ignores the level and direction mask and returns the result of the passive's
 * crosshair pull, so any checks happen in BerserkerPassives.
 */
package com.example.epicclassmod.dash.impl;

import com.example.epicclassmod.dash.DashAbility;
import com.example.epicclassmod.passives.BerserkerPassives;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public final class BerserkerPullDash implements DashAbility {
    @Override
    public boolean tryActivate(ServerPlayer sp, ServerLevel level, int dirMask) {
        return BerserkerPassives.tryPullCrosshairTargetToFront(sp);
    }
}
