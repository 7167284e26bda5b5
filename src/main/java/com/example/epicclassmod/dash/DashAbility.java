package com.example.epicclassmod.dash;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * 클래스별 대시 스킬 인터페이스.
 */
public interface DashAbility {
    /**
     * @param sp       입력을 보낸 서버 플레이어
     * @param level    서버 레벨
     * @param dirMask  방향 입력 비트마스크 (해석은 각 클래스 구현에서 함)
     * @return 입력을 처리했으면 true, 해당 없으면 false
     */
    boolean tryActivate(ServerPlayer sp, ServerLevel level, int dirMask);
}
