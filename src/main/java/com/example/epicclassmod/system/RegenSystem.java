package com.example.epicclassmod.system;

import com.example.epicclassmod.data.PlayerLevelData;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 자동 체력 회복(HP regen). 회복에 할당한 포인트를 초당 회복량으로 환산해 1초마다 누적하고,
 * 누적값이 {@code CHUNK_HP} 이상이면 모자란 체력만큼 회복한다. 누적은 {@code ACCUM_MAX_HP}로 제한한다.
 * 할당이 없거나 체력이 가득/사망 중이면 누적을 0으로 초기화한다.
 */
@Mod.EventBusSubscriber(modid = "epicclassmod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class RegenSystem {

    private RegenSystem() {}

    /** 회복량 누적값(hp). {@code PersistentData}에 둠. */
    private static final String K_REGEN_ACCUM = "ecm_regen_accum";

    /** 누적 상한(hp). */
    private static final double ACCUM_MAX_HP = 2.0;

    /** 이 값 이상 누적되면 회복(hp). */
    private static final double CHUNK_HP = 0.25;

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent e) {
        if (e.side.isClient() || e.phase != TickEvent.Phase.END) return;
        if (!(e.player instanceof ServerPlayer sp)) return;

        // 1초(20틱)마다 한 번 처리.
        if (sp.f_19797_ % 20 != 0) return;

        int regenStars = PlayerLevelData.getAllocRegen(sp);
        if (regenStars <= 0) {
            // 할당이 없으면 누적분도 정리.
            sp.getPersistentData().m_128347_(K_REGEN_ACCUM, 0.0);
            return;
        }

        // 체력이 가득이거나 사망 중이면 누적 초기화.
        float cur = sp.m_21223_();
        float max = sp.m_21233_();
        if (cur >= max || sp.m_21224_()) {
            sp.getPersistentData().m_128347_(K_REGEN_ACCUM, 0.0);
            return;
        }

        // The per-second heart rate is doubled to get HP: e.g. 0.5 hearts/s gives 1.0 HP added
        // each second.
        double hpPerSecond = PlayerLevelData.calcRegenHeartsPerSec(regenStars) * 2.0; // 하트→hp
        // A zero or negative rate leaves the stored value unchanged instead of clearing it.
        if (hpPerSecond <= 0.0) return;

        double acc = sp.getPersistentData().m_128459_(K_REGEN_ACCUM);
        acc += hpPerSecond;
        // The cap stops an unusually high rate from piling up beyond 2 HP: e.g. stored 1.5 plus
        // 1.0 is capped at 2.0.
        if (acc > ACCUM_MAX_HP) acc = ACCUM_MAX_HP;

        if (acc >= CHUNK_HP) {
            float missing = max - cur;
            // Healing never goes past the missing HP, and the unused remainder stays stored: e.g.
            // 2.0 stored with 0.5 missing heals 0.5 and keeps 1.5.
            float healNow = (float) Math.min(acc, missing);
            if (healNow > 0f) sp.m_5634_(healNow);
            acc -= healNow;
        }
        sp.getPersistentData().m_128347_(K_REGEN_ACCUM, acc);
    }
}
