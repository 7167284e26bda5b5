/*
 * Gives one entry point that re-runs every class's passive refresh for a server player.
 */
package com.example.epicclassmod.passives;

import net.minecraft.server.level.ServerPlayer;

public final class PassiveHooks {
    private PassiveHooks() {}

    /** 클래스 선택/언락 이후, 로그인, 클론(사망리스폰 등)에서 호출 */
    public static void onSelectRefresh(ServerPlayer sp) {
        // All six refreshes run on every call regardless of class, so passive classes the player
        // does not have run their cleanup branch, as the GunslingerPassives one shows.
        WarriorPassives.applyOrCleanup(sp);
        GunslingerPassives.applyOrCleanup(sp);
        PaladinPassives.applyOrCleanup(sp);
        BerserkerPassives.applyOrCleanup(sp);
        ReaperPassives.applyOrCleanup(sp);
        SorcererPassives.applyOrCleanup(sp);
    }
}
