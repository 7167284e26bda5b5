package com.example.epicclassmod.dash.impl;

import com.example.epicclassmod.dash.DashAbility;
import com.example.epicclassmod.passives.WarriorPassives;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * The direction mask is ignored; the dash just reuses the Warrior blink-to-crosshair-target logic.
 */
public final class WarriorBlinkDash implements DashAbility {
    @Override
    public boolean tryActivate(ServerPlayer sp, ServerLevel level, int dirMask) {
        // Warrior는 블링크 로직을 그대로 사용
        return WarriorPassives.tryBlinkToCrosshairTarget(sp);
    }
}
