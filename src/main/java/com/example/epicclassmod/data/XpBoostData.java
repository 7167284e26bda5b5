package com.example.epicclassmod.data;

import com.example.epicclassmod.init.ModEffects;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;

/**
 * 경험치 부스트 — XP_BOOST 이펙트로 관리.
 *  - 효과 종료까지 남은 tick = MobEffectInstance duration.
 *  - 부여 시 잔여 + 추가분 ≤ MAX 으로 cap, 초과분은 폐기.
 *  - 활성 중엔 XP 획득이 ×MULTIPLIER.
 */
public final class XpBoostData {

    /** 기본 부여 지속 시간 (5분). */
    public static final int DURATION_TICKS = 5 * 60 * 20;
    /** 누적 최대 한도 (15분). 초과 시 폐기. */
    public static final int MAX_TICKS      = 15 * 60 * 20;
    /** 활성 중 XP 배율. */
    public static final int MULTIPLIER     = 2;

    private XpBoostData() {}

    /** 플레이어의 XP_BOOST 이펙트 잔여 tick. 이펙트 없음 = 0. */
    public static int getRemaining(ServerPlayer sp) {
        MobEffectInstance inst = sp.m_21124_(ModEffects.XP_BOOST.get());
        // Negative durations are clamped so callers never subtract from a negative remainder.
        return inst == null ? 0 : Math.max(0, inst.m_19557_());
    }

    public static boolean isActive(ServerPlayer sp) {
        return sp.m_21023_(ModEffects.XP_BOOST.get());
    }

    /**
     * 부여 시도. 잔여 + add 가 MAX 넘지 않도록 cap.
     * 이펙트 duration을 새 값으로 설정, amplifier 0 고정.
     *
     * @return 실제로 더해진 tick. 0이면 추가 없음 (MAX 도달 등).
     */
    public static int grant(ServerPlayer sp, int addTicks) {
        if (addTicks <= 0) return 0;
        int cur = getRemaining(sp);
        // For example 12 minutes left plus a 5-minute grant is capped at 15 minutes, so only 3
        // minutes are added.
        int target = Math.min(MAX_TICKS, cur + addTicks);
        int actuallyAdded = target - cur;
        if (actuallyAdded <= 0) return 0;
        // The effect is replaced with the new total, and the flags hide particles while keeping
        // the icon.
        sp.m_7292_(new MobEffectInstance(ModEffects.XP_BOOST.get(),
                target, 0, false, false, true));
        return actuallyAdded;
    }

    /** 부스트 즉시 제거. */
    public static void clear(ServerPlayer sp) {
        sp.m_21195_(ModEffects.XP_BOOST.get());
    }

    /** XP 증폭 헬퍼 — 활성 중이면 MULTIPLIER 곱, 아니면 그대로. int overflow 보호. */
    public static int boost(ServerPlayer sp, int amount) {
        if (amount <= 0 || !isActive(sp)) return amount;
        // The product is done in long and clamped, so large amounts saturate at Integer.MAX_VALUE
        // instead of wrapping negative.
        long boosted = (long) amount * MULTIPLIER;
        return (int) Math.min(Integer.MAX_VALUE, boosted);
    }

    /** "M:SS" 형식 (분은 자릿수 패딩 없음, 초는 올림). */
    public static String formatTime(int ticks) {
        // Adding 19 before dividing rounds up: 21 ticks show as 0:02 rather than 0:01.
        int totalSec = Math.max(0, (ticks + 19) / 20);
        return (totalSec / 60) + ":" + String.format("%02d", totalSec % 60);
    }
}
