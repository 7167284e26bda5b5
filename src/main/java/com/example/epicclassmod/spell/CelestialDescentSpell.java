/*
 * Schedules a 30-second rain of light-sword entities over the point the caster is looking at.
 * castEffect ray-casts to pick the target and finds the ground under it. It then tells nearby
 * clients to draw a gold circle above the ground, plays sounds and particles, and records a Storm
 * in the shared STORMS list. At the end of each server tick, onServerTick walks that list and
 * spawns a sword every SPAWN_PERIOD ticks per storm. When a storm's end tick is reached, it
 * resends the circle packet with zero duration and drops the storm; onServerStopped empties the
 * list.
 */
package com.example.epicclassmod.spell;

import com.example.epicclassmod.init.ModEntities;
import com.example.epicclassmod.network.ModNetwork;
import com.example.epicclassmod.network.SpawnMagicCirclePacket;
import com.example.epicclassmod.world.entity.LightSwordEntity;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * [천혜 강림 - MYTHIC 궁극기]
 * 시전 시 지정 위치 위에 빛의 힘이 담긴 거대한 마법진을 생성하고,
 * 30초간 주기적으로 빛의 검을 지정 반경 안에 떨어뜨리는 광역 섬멸 마법. MP 600.
 */
@Mod.EventBusSubscriber(modid = "epicclassmod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CelestialDescentSpell {

    public static final String ID = "celestial_descent";

    private static final float DAMAGE = 12.0f;            // 검 1자루당
    private static final double AREA_RADIUS = 16.0;       // 광역 분포 반경
    private static final double CIRCLE_RADIUS = 19.0;       // 마법진 반경
    /**
     * In ticks, used both as the circle packet lifetime and as the offset from the start tick to
     * the end tick.
     */
    private static final int DURATION = 600;              // 30초
    /**
     * Over a 600-tick storm the modulo check matches at offsets 0, 8, … 592, so up to 75 swords
     * are spawned when every tick is seen.
     */
    private static final int SPAWN_PERIOD = 8;            // 검 생성 주기 (틱)
    private static final int RANGE = 48;                  // 타겟 탐색 사거리
    private static final double CIRCLE_HEIGHT = 25.0;       // 지면 위 마법진 높이
    private static final double SWORD_DROP_H = 23.0;      // 지면 위 검 소환 높이

    private static final int STYLE_GOLD = 1;              // 금빛 ring
    /**
     * The same radius is used for the closing packet, so the clients that were told to draw the
     * circle are also told to drop it.
     */
    private static final double CIRCLE_PKT_RANGE = 192.0; // 클라이언트가 마법진을 그릴 범위

    private CelestialDescentSpell() {
    }

    /**
     * Copy-on-write lets onServerTick call STORMS.remove while iterating without a
     * ConcurrentModificationException. The iterator reads a snapshot, so storms added during a
     * loop are first processed on the next tick.
     */
    private static final List<Storm> STORMS = new CopyOnWriteArrayList<>();

    public static void castEffect(ServerLevel level, LivingEntity caster) {
        // A null caster returns before any packet, sound or storm is created.
        if (caster == null) {
            return;
        }
        Vec3 target = findTarget(level, caster);
        // Both the circle height and every sword spawn height are measured from this ground
        // height, not from the target's own y.
        double groundY = findGroundY(level, target);

        // 마법진 = 타겟 지면 위 CIRCLE_HEIGHT 높이의 광대한 빛 파티클 AoE
        Vec3 circleCenter = new Vec3(target.f_82479_, groundY + CIRCLE_HEIGHT, target.f_82481_);
        // The packet's duration argument is DURATION here; the end-of-storm packet repeats
        // position, radius and style with duration 0.
        ModNetwork.sendToPlayersNear(level, circleCenter, CIRCLE_PKT_RANGE,
                new SpawnMagicCirclePacket(circleCenter.f_82479_, circleCenter.f_82480_, circleCenter.f_82481_,
                        (float) CIRCLE_RADIUS, DURATION, STYLE_GOLD));

        level.m_6263_(null, target.f_82479_, groundY, target.f_82481_,
                SoundEvents.f_11736_, SoundSource.PLAYERS, 1.2f, 1.4f);
        level.m_6263_(null, target.f_82479_, groundY, target.f_82481_,
                SoundEvents.f_144243_, SoundSource.PLAYERS, 1.3f, 1.1f);
        level.m_8767_(ParticleTypes.f_123810_, circleCenter.f_82479_, circleCenter.f_82480_, circleCenter.f_82481_,
                40, AREA_RADIUS * 0.4, 0.6, AREA_RADIUS * 0.4, 0.05);

        // Start and end ticks come from this level's time, and the tick loop compares against the
        // same level's time.
        long now = level.m_46467_();
        STORMS.add(new Storm(level, caster, target.f_82479_, target.f_82481_, groundY, now, now + DURATION));
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase is handled, so each storm advances once per server tick.
        if (event.phase != TickEvent.Phase.END || STORMS.isEmpty()) {
            return;
        }
        Iterator<Storm> it = STORMS.iterator();
        while (it.hasNext()) {
            Storm s = it.next();
            // A level for which this call returns null is dropped without the closing packet and
            // without spawning.
            if (s.level.m_7654_() == null) {
                STORMS.remove(s); // 월드 언로드
                continue;
            }
            long now = s.level.m_46467_();
            // The end check runs before the spawn check, so no sword appears at or after endTick.
            if (now >= s.endTick) {
                // 지속 시간 종료 → 마법진 제거
                Vec3 c = new Vec3(s.cx, s.groundY + CIRCLE_HEIGHT, s.cz);
                ModNetwork.sendToPlayersNear(s.level, c, CIRCLE_PKT_RANGE,
                        new SpawnMagicCirclePacket(c.f_82479_, c.f_82480_, c.f_82481_, (float) CIRCLE_RADIUS, 0,
                                STYLE_GOLD));
                STORMS.remove(s);
                continue;
            }
            // Offsets are measured from each storm's own startTick. For a start of 1000, swords
            // spawn at 1000, 1008, 1016 and so on, while tick 1004 gives 4 % 8 = 4 and spawns
            // nothing.
            if ((now - s.startTick) % SPAWN_PERIOD == 0) {
                spawnSword(s);
            }
        }
    }

    /**
     * Storms hold level and caster references, and clearing them keeps them from outliving the
     * server.
     */
    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // 서버 종료 시 남은 폭풍 정리 (언로드된 월드 참조 해제)
        STORMS.clear();
    }

    private static void spawnSword(Storm s) {
        ServerLevel level = s.level;
        // 지정 위치 반경 안에서 균등 분포(sqrt로 외곽 편향 보정)
        double ang = level.f_46441_.m_188500_() * Math.PI * 2.0;
        // Taking the square root keeps points uniform over the disc's area; a draw of 0.25 gives
        // sqrt(0.25) × 16 = 8 blocks out.
        double rad = Math.sqrt(level.f_46441_.m_188500_()) * AREA_RADIUS;
        double x = s.cx + Math.cos(ang) * rad;
        double z = s.cz + Math.sin(ang) * rad;
        // 지면 위 SWORD_DROP_H 높이에서 약간씩 다른 높이로 소환
        double y = s.groundY + SWORD_DROP_H + level.f_46441_.m_188500_() * 2.5;

        // If the entity type yields no instance, this tick's sword is skipped and the storm
        // continues.
        LightSwordEntity sword = ModEntities.LIGHT_SWORD.get().m_20615_(level);
        if (sword == null) {
            return;
        }
        sword.m_7678_(x, y, z, 0.0f, 0.0f);
        // The sword receives the storm's centre, ground height and area radius rather than its own
        // spawn point, plus DAMAGE of 12 per sword.
        sword.configure(s.caster, s.cx, s.groundY, s.cz, AREA_RADIUS, DAMAGE);
        level.m_7967_(sword);
    }

    private static Vec3 findTarget(Level level, LivingEntity caster) {
        Vec3 eye = caster.m_146892_();
        Vec3 look = caster.m_20154_();
        // The end point is RANGE (48) blocks along the look direction from the eye.
        Vec3 end = eye.m_82549_(look.m_82490_(RANGE));
        BlockHitResult hit = level.m_45547_(new ClipContext(eye, end, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, caster));
        // On a miss the target is the end point in open air, and findGroundY then searches
        // downward from there.
        return hit.m_6662_() == HitResult.Type.MISS ? end : hit.m_82450_();
    }

    /** 타겟 아래로 내려가며 첫 고체 블록 위 y를 찾는다. */
    private static double findGroundY(Level level, Vec3 target) {
        // The scan starts 4 blocks above the target and steps down at most 24 times, covering y
        // offsets +4 to −19. For a target at y 64.3, the scan starts at 68; if 63 is the first
        // block failing the line-146 check, the result is 64.0.
        BlockPos.MutableBlockPos cursor = BlockPos.m_274446_(target.m_82520_(0.0, 4.0, 0.0)).m_122032_();
        for (int i = 0; i < 24; i++) {
            if (!level.m_8055_(cursor).m_60795_()) {
                return cursor.m_123342_() + 1.0;
            }
            cursor.m_122184_(0, -1, 0);
        }
        // If every checked position passes the check, the target's own y is used as the ground.
        return target.f_82480_;
    }

    /**
     * Holds one cast's fixed parameters; the level and caster are kept so swords can be spawned
     * and credited on later ticks.
     */
    private static final class Storm {
        final ServerLevel level;
        final LivingEntity caster;
        final double cx;
        final double cz;
        final double groundY;
        final long startTick;
        final long endTick;

        Storm(ServerLevel level, LivingEntity caster, double cx, double cz, double groundY,
              long startTick, long endTick) {
            this.level = level;
            this.caster = caster;
            this.cx = cx;
            this.cz = cz;
            this.groundY = groundY;
            this.startTick = startTick;
            this.endTick = endTick;
        }
    }
}
