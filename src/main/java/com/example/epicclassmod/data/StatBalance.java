package com.example.epicclassmod.data;

/**
 * 모든 스탯 적용 비율/상한.
 */
public final class StatBalance {
    private StatBalance() {}

    /* ── 베이스 게인 (1포인트당) ── */
    /** 공격력: 포인트당 +6%. */
    public static final double PER_ATK = 0.06;
    /** 방어력: 포인트당 +0.45 armor. */
    public static final double PER_DEF = 0.45;
    /** 공속: 포인트당 +1%. */
    public static final double PER_ASPD = 0.010;
    /** 이속: 포인트당 +0.9%. */
    public static final double PER_MSPD = 0.009;
    /** 쿨타임 감소: 포인트당 +0.6%. */
    public static final double PER_COOLDOWN_REDUCTION = 0.006;
    /** 회복력: 포인트당 초당 +0.005 하트 회복. */
    public static final double PER_REGEN_HEARTS_PER_SEC = 0.005;
    /** 원거리 피해: 포인트당 +2%. */
    public static final double PER_RANGED_DMG = 0.020;

    /* ── 상한 ── */
    public static final double CAP_ARMOR                 = 30.0;  // 66포인트에서 도달
    public static final double CAP_ASPD                  = 0.5;   // 50포인트에서 도달
    public static final double CAP_MSPD                  = 0.3;   // 33포인트에서 도달
    public static final double CAP_COOLDOWN              = 0.5;   // 83포인트에서 도달
    /** 회복력 캡: 초당 0.2 하트. 40포인트에서 도달. */
    public static final double CAP_REGEN_HEARTS_PER_SEC  = 0.2;
    // ATK 캡 없음.

    /* ── 포인트 → 보너스 환산 ── */

    /** 스탯별 투자 상한 포인트. ATK는 캡 없음 → Integer.MAX_VALUE. */
    public static int maxAlloc(PlayerLevelData.Stat stat) {
        return switch (stat) {
            case ATK      -> Integer.MAX_VALUE;
            case DEF      -> maxAllocByCap(CAP_ARMOR,                PER_DEF);
            case ASPD     -> maxAllocByCap(CAP_ASPD,                 PER_ASPD);
            case MSPD     -> maxAllocByCap(CAP_MSPD,                 PER_MSPD);
            case COOLDOWN -> maxAllocByCap(CAP_COOLDOWN,             PER_COOLDOWN_REDUCTION);
            case REGEN    -> maxAllocByCap(CAP_REGEN_HEARTS_PER_SEC, PER_REGEN_HEARTS_PER_SEC);
        };
    }

    /**
     * For example DEF gives 30.0 / 0.45 = 66.67, floored to 66 points.
     */
    private static int maxAllocByCap(double cap, double perPoint) {
        // A zero or negative per-point gain would divide badly, so it is treated as no investable
        // points.
        if (perPoint <= 0) return 0;
        // The small epsilon keeps exact quotients such as 0.5 / 0.010 from flooring to 49 through
        // rounding error.
        return (int) Math.floor(cap / perPoint + 1e-9);
    }

    /** 공격력 추가치. */
    public static double atkAdd(int allocAtk) { return allocAtk * PER_ATK; }

    /** 방어 armor 추가치 (상한 적용). */
    public static double armorAdd(int allocDef) {
        // Only an upper bound is applied; a negative allocation gives negative armor here.
        return Math.min(CAP_ARMOR, allocDef * PER_DEF);
    }

    /** 공속 배율 (상한 적용). */
    public static double aspdMul(int allocAspd) {
        return Math.min(CAP_ASPD, allocAspd * PER_ASPD);
    }

    /** 이속 배율 (상한 적용). */
    public static double mspdMul(int allocMspd) {
        return Math.min(CAP_MSPD, allocMspd * PER_MSPD);
    }

    /** 쿨타임 감소 비율 (상한 적용). */
    public static double cooldownMul(int allocCd) {
        return Math.min(CAP_COOLDOWN, allocCd * PER_COOLDOWN_REDUCTION);
    }

    /** 원거리 피해 배율. ATK 투자 포인트를 사용하며 음수는 0으로 취급. */
    public static double rangedDmgMul(int allocAtk) {
        // No cap applies; 50 ATK points give 50 * 0.020 = 1.0, a +100% bonus.
        return Math.max(0, allocAtk) * PER_RANGED_DMG;
    }

    /** 활 당김 속도 배율. 공속 배율과 동일. */
    public static double drawSpeedMul(int allocAspd) { return aspdMul(allocAspd); }

    /** 회복력 환산: 초당 회복 하트 수. 상한 적용. 0 이하면 0 반환. */
    public static double regenHeartsPerSec(int allocRegen) {
        if (allocRegen <= 0) return 0.0;
        return Math.min(CAP_REGEN_HEARTS_PER_SEC, allocRegen * PER_REGEN_HEARTS_PER_SEC);
    }

    /** 해당 스탯이 투자 상한에 도달했는지. 캡 없는 ATK는 항상 false. */
    public static boolean isCapped(PlayerLevelData.Stat stat, int alloc) {
        int max = maxAlloc(stat);
        // ATK's Integer.MAX_VALUE sentinel is excluded so it is never reported as capped.
        return max != Integer.MAX_VALUE && alloc >= max;
    }
}
