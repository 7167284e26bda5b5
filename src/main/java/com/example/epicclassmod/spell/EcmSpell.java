/*
 * Enum table of every spell, where each constant binds an id, rarity, mana cost, cooldown, cast
 * time, GUI display strings, duration, staff and charge flags, and an Effect method reference.
 * cast forwards to that effect. byId maps an id string to a constant by linear search, and
 * isChargeSpell builds on byId. cooldownDisplay turns cooldownTicks into a GUI string.
 */
package com.example.epicclassmod.spell;

import com.example.epicclassmod.item.EcmRarity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

/**
 * [ECM 스펠 레지스트리]
 * 모든 마법의 정의. 시전 시 여기 정의된 효과(effect)를 실행하고,
 * GUI는 여기 정의된 메타데이터(이름·등급·마나비용·쿨타임·데미지)를 표시한다.
 * 새 마법 추가 = enum 한 줄 + 효과 클래스 작성으로 끝난다.
 */
public enum EcmSpell {

    /**
     * Argument order is id, tier, manaCost, cooldownTicks, castTimeTicks, damageDisplay,
     * durationTicks, requiresStaff, charge, manaDisplay, castDisplay, effect. Here 800 cooldown
     * ticks display as "40s".
     */
    METEOR("meteor", EcmRarity.MYTHIC, 600, 800, 120, "100", 0, true, false,
            "600", "6.0s", MeteorSpell::castEffect),
    /**
     * A 6000-tick cooldown is 300 seconds, an exact multiple of 60, so cooldownDisplay returns
     * "5분". The 600 duration matches the spell's DURATION constant.
     */
    CELESTIAL_DESCENT("celestial_descent", EcmRarity.MYTHIC, 600, 6000, 200, "12 x120", 600, true, false,
            "600", "10.0s", CelestialDescentSpell::castEffect),
    ORBITAL_BEAM("orbital_beam", EcmRarity.MYTHIC, 1400, 12000, 400, "20 / 95", 0, true, false,
            "1400", "20s", OrbitalBeamSpell::castEffect),
    LEVITATION("levitation", EcmRarity.EPIC, 300, 4800, 0, "-", 1600, true, false,
            "300", "없음", LevitationSpell::castEffect),
    TAUNT("taunt", EcmRarity.COMMON, 75, 240, 0, "-", 0, false, false,
            "75", "없음", TauntSpell::castEffect),
    /**
     * A cooldown of 0 displays as "없음", and charge = true makes isChargeSpell return true for this
     * id. manaCost holds 75 while the GUI shows the "75~350" range.
     */
    ZOLDRAK("zoldrak", EcmRarity.EPIC, 75, 0, 0, "20~300", 0, true, true,
            "75~350", "차지", ZoldrakSpell::castEffect),
    MULTI_ZOLDRAK("multi_zoldrak", EcmRarity.MYTHIC, 430, 0, 0, "90 x5", 0, true, false,
            "430+200/s", "연발", MultiZoldrakSpell::castEffect),
    BIND("bind", EcmRarity.RARE, 50, 160, 0, "-", 80, true, false,
            "50", "없음", BindSpell::castEffect),
    /**
     * Four volley constants share one class and differ only in which static method they reference.
     */
    FLAME_VOLLEY("flame_volley", EcmRarity.COMMON, 25, 60, 0, "6 x3", 0, true, false,
            "25", "연발", FlameVolleySpell::castFlame),
    ICE_VOLLEY("ice_volley", EcmRarity.COMMON, 25, 60, 0, "6 x3", 0, true, false,
            "25", "연발", FlameVolleySpell::castIce),
    POISON_VOLLEY("poison_volley", EcmRarity.COMMON, 25, 60, 0, "5 x3", 0, true, false,
            "25", "연발", FlameVolleySpell::castPoison),
    DARK_VOLLEY("dark_volley", EcmRarity.EPIC, 40, 80, 0, "9 x3", 0, true, false,
            "40", "연발", FlameVolleySpell::castDark),
    UPHEAVAL("upheaval", EcmRarity.RARE, 50, 200, 40, "-", 0, true, false,
            "50", "2.0s", UpheavalSpell::castEffect),
    GUARDIAN_WARD("guardian_ward", EcmRarity.RARE, 80, 500, 30, "-", 400, true, false,
            "80", "1.5s", GuardianWardSpell::castEffect),
    MAGIC_SHIELD("magic_shield", EcmRarity.RARE, 120, 3000, 0, "-", 2400, false, false,
            "120", "유지", MagicShieldSpell::castEffect),

    /**
     * 2400 ticks is 120 seconds, displayed as "2분".
     */
    SUMMON("summon", EcmRarity.COMMON, 70, 2400, 40, "-", 1200, true, false,
            "70", "2.0s", SummonSpell::castEffect),
    SUMMON_SQUAD("summon_squad", EcmRarity.EPIC, 350, 3600, 80, "-", 1200, true, false,
            "350", "4.0s", SummonSpell::castSquad),
    SUMMON_LEGION("summon_legion", EcmRarity.MYTHIC, 700, 7200, 120, "-", 1200, true, false,
            "700", "6.0s", SummonSpell::castLegion),
    HEAL("heal", EcmRarity.COMMON, 35, 40, 0, "30%", 0, true, false,
            "35", "없음", HealSpell::castEffect),
    HEAL_FIELD("heal_field", EcmRarity.EPIC, 160, 600, 50, "6/s", 240, true, false,
            "160", "2.5s", HealFieldSpell::castEffect),
    PURIFY("purify", EcmRarity.COMMON, 45, 140, 14, "-", 0, true, false,
            "45", "0.7s", PurifySpell::castEffect),
    POLYMORPH("polymorph", EcmRarity.EPIC, 230, 4200, 60, "-", 2400, true, false,
            "230", "3.0s", PolymorphSpell::castEffect),
    SHADOWMELD("shadowmeld", EcmRarity.RARE, 50, 200, 0, "-", 140, false, false,
            "50", "없음", ShadowmeldSpell::castEffect),
    AQUA_LUNG("aqua_lung", EcmRarity.COMMON, 40, 1200, 0, "-", 1200, false, false,
            "40", "없음", AquaLungSpell::castEffect),
    SKYWARD_LEAP("skyward_leap", EcmRarity.COMMON, 40, 200, 0, "-", 0, false, true,
            "40", "차지", SkywardLeapSpell::castEffect),
    BERSERK("berserk", EcmRarity.RARE, 50, 1200, 0, "-", 200, false, false,
            "50", "없음", BerserkSpell::castEffect),
    SWIFTNESS("swiftness", EcmRarity.COMMON, 35, 200, 0, "-", 500, false, false,
            "35", "없음", SwiftnessSpell::castEffect);

    /**
     * byId returns the first constant whose id matches, so ids must stay unique for lookups to be
     * unambiguous.
     */
    public final String id;
    public final EcmRarity tier;
    public final int manaCost;
    /**
     * In ticks at 20 per second; only cooldownDisplay converts it for the GUI.
     */
    public final int cooldownTicks;
    public final int castTimeTicks;   // 영창 시간 (0=즉시, 20=1초)
    public final String damageDisplay; // GUI용 단순 데미지 표기
    public final int durationTicks;   // GUI용 지속 시간 표기 (0=즉발)
    public final boolean requiresStaff; // true = 지팡이 필수
    public final boolean charge;        // true = 충전형(차지) 마법
    public final String manaDisplay;    // GUI용 마나비용 표기 (고정=숫자, 가변=범위)
    public final String castDisplay;    // GUI용 영창 시간 표기 ("없음" = 즉발)
    /**
     * Private, so cast is the only way to run a spell's effect.
     */
    private final Effect effect;

    @FunctionalInterface
    interface Effect {
        void run(ServerLevel level, LivingEntity caster);
    }

    EcmSpell(String id, EcmRarity tier, int manaCost, int cooldownTicks, int castTimeTicks,
             String damageDisplay, int durationTicks, boolean requiresStaff, boolean charge,
             String manaDisplay, String castDisplay, Effect effect) {
        this.id = id;
        this.tier = tier;
        this.manaCost = manaCost;
        this.cooldownTicks = cooldownTicks;
        this.castTimeTicks = castTimeTicks;
        this.damageDisplay = damageDisplay;
        this.durationTicks = durationTicks;
        this.requiresStaff = requiresStaff;
        this.charge = charge;
        this.manaDisplay = manaDisplay;
        this.castDisplay = castDisplay;
        this.effect = effect;
    }

    public String cooldownDisplay() {
        // Zero and negative cooldowns both display as "없음".
        if (cooldownTicks <= 0) {
            return "없음";
        }
        // Integer division truncates: 30 ticks gives "1s", and 1300 ticks gives 65, which is not a
        // multiple of 60, so "65s".
        int sec = cooldownTicks / 20;
        if (sec >= 60 && sec % 60 == 0) {
            return (sec / 60) + "분";
        }
        return sec + "s";
    }

    /** 마법 효과를 실행하는 단일 엔트리포인트. */
    public void cast(ServerLevel level, LivingEntity caster) {
        // Only forwards to the effect; no mana, cooldown or staff check is made here.
        effect.run(level, caster);
    }

    /**
     * A null or unknown id returns null. The search scans values() on each call.
     */
    public static EcmSpell byId(String id) {
        if (id == null) {
            return null;
        }
        for (EcmSpell s : values()) {
            if (s.id.equals(id)) {
                return s;
            }
        }
        return null;
    }

    /** 충전형(차지) 마법 여부. */
    public static boolean isChargeSpell(String id) {
        EcmSpell s = byId(id);
        // False for a null or unknown id, as well as for non-charge spells.
        return s != null && s.charge;
    }
}
