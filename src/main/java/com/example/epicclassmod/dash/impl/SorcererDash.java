/*
 * Sorcerer dash checks the target spot and mana, starts the dash animation, then teleports the
 * player a tick later from the player tick handler. tryActivate picks a point 10 blocks straight
 * up (mask bit 16) or 10 blocks horizontally along the WASD bits relative to facing. It rejects
 * the point if the moved hitbox collides, charges mana unless isCreative, and stores a Pending
 * entry keyed by player UUID. The tick handler counts down and calls finishTeleport, which draws
 * particles, moves the player and opens a 40-tick window that makes one fall harmless.
 */
package com.example.epicclassmod.dash.impl;

import com.example.epicclassmod.dash.DashAbility;
import com.example.epicclassmod.data.PlayerClassData;
import com.example.epicclassmod.integration.epicfight.EfCombat;
import com.example.epicclassmod.integration.iss.MagicCompat;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

public final class SorcererDash implements DashAbility {

    /**
     * Holds the game time up to which the next fall is cancelled; 0 or absent means there is no
     * window.
     */
    private static final String NBT_NOFALL_UNTIL = "ecm_sorc_dash_nofall_until";

    // === 튜닝 값 ===
    private static final int NOFALL_TICKS = 40;       // 2.0초
    private static final double MANA_COST = 50.0;       // 대시 1회 마나 비용
    private static final int TELEPORT_DELAY_TICKS = 1;  // 이펙트 후 1틱 뒤 순간이동

    // === 예약된 순간이동 정보 ===
    private static final class Pending {
        final double tx, ty, tz;
        /**
         * This mutable countdown is decremented once per player tick, while the target coordinates
         * stay fixed from scheduling.
         */
        int ticks;
        Pending(double tx, double ty, double tz, int ticks) {
            this.tx = tx; this.ty = ty; this.tz = tz; this.ticks = ticks;
        }
    }

    /**
     * Shared by tryActivate and the tick handler; an entry lives from scheduling until the
     * teleport fires, the player fails the alive check or the player logs out.
     */
    private static final Map<UUID, Pending> PENDING = new ConcurrentHashMap<>();

    @Override
    public boolean tryActivate(ServerPlayer sp, ServerLevel level, int dirMask) {

        // 0) 내 직업 확인
        if (PlayerClassData.get(sp) != PlayerClassData.ClassType.SORCERER) return false;

        // 이미 예약 중이면 중복 입력 무시
        if (PENDING.containsKey(sp.m_20148_())) return true;

        // isCreative skips the mana charge in both branches; the blocked and out-of-mana cases
        // still return true, so the input counts as handled even though nothing moves.
        boolean isCreative = sp.m_7500_();

        // 0.1) 거리 설정
        final double HORIZONTAL_DIST = 10.0;
        final double VERTICAL_DIST   = 10.0;

        // 1) 목표 좌표 계산
        Vec3 from = sp.m_20182_();

        // Bit 16 takes precedence: when set, the WASD bits are ignored and the target is 10 blocks
        // straight up from the current feet position.
        if ((dirMask & 16) != 0) {
            // 수직 상승
            double tx = sp.m_20185_();
            double ty = sp.m_20186_() + VERTICAL_DIST;
            double tz = sp.m_20189_();
            Vec3 to   = new Vec3(tx, ty, tz);

            // 충돌 검사 (목표 위치로 옮긴 히트박스가 비어 있는지)
            if (!level.m_45756_(sp, sp.m_20191_().m_82383_(to.m_82546_(from)))) {
                sp.m_5661_(Component.m_237115_("msg.epicclassmod.sorc_dash_blocked"), true);
                return true;
            }

            if (!isCreative) {
                // The vertical dash charges through tryConsumeManaRaw, while the horizontal path
                // below uses tryConsumeMana; on failure nothing is scheduled.
                if (!MagicCompat.tryConsumeManaRaw(sp, MANA_COST)) {
                    sp.m_5661_(Component.m_237115_("msg.epicclassmod.sorc_dash_failed"), true);
                    return true;
                }
            }

            // 딜레이 뒤 순간이동 예약
            scheduleTeleport(sp, tx, ty, tz, dashDir(dirMask));
            return true;
        }

        // WASD 입력 해석
        boolean forward = (dirMask & 1) != 0;
        boolean back    = (dirMask & 2) != 0;
        boolean left    = (dirMask & 4) != 0;
        boolean right   = (dirMask & 8) != 0;

        // Calculate movement vector based on WASD input
        Vec3 look = sp.m_20154_();
        double fx = look.f_82479_;
        double fz = look.f_82481_;
        double lenF = Math.sqrt(fx * fx + fz * fz);
        
        // Looking straight up or down leaves almost no horizontal component, so forward falls back
        // to +Z and the division below stays defined.
        if (lenF < 1e-4) {
            fx = 0;
            fz = 1;
            lenF = 1;
        }
        
        fx /= lenF;
        fz /= lenF;
        
        // Strafe (left) direction: (fx, fz) -> (fz, -fx)
        double sx = fz;
        double sz = -fx;
        
        // Calculate movement vector based on WASD input
        double dx = 0.0;
        double dz = 0.0;
        
        if (forward) {
            dx += fx;
            dz += fz;
        }
        if (back) {
            // For back, we want to go opposite to forward direction
            dx -= fx;
            dz -= fz;
        }
        if (left) {
            dx += sx;
            dz += sz;
        }
        if (right) {
            // Right strafe should be opposite to left strafe
            dx -= sx;
            dz -= sz;
        }
        
        // Opposite keys cancel: forward with back, or no keys at all, leaves zero and falls back
        // to forward, while forward, back and left together give pure left.
        if (dx == 0.0 && dz == 0.0) {
            dx = fx;
            dz = fz;
        }
        
        // Normalize and scale to get exactly 10 blocks horizontal distance
        double len = Math.sqrt(dx * dx + dz * dz);
        if (len < 1e-4) {
            return true;
        }
        
        // Diagonal input is normalised rather than summed: forward (0.6, 0.8) plus left (0.8,
        // -0.6) gives (1.4, 0.2), length about 1.414, scaled to about (9.90, 1.41).
        dx = (dx / len) * HORIZONTAL_DIST;
        dz = (dz / len) * HORIZONTAL_DIST;
        
        // 목표 좌표
        double tx = sp.m_20185_() + dx;
        // The horizontal target keeps the current feet height with no ground snapping, so the
        // player may arrive in mid-air.
        double ty = sp.m_20186_();
        double tz = sp.m_20189_() + dz;
        Vec3 to   = new Vec3(tx, ty, tz);

        // 충돌 검사 (목표 위치로 옮긴 히트박스가 비어 있는지)
        if (!level.m_45756_(sp, sp.m_20191_().m_82383_(to.m_82546_(from)))) {
            sp.m_5661_(Component.m_237115_("msg.epicclassmod.sorc_dash_blocked"), true);
            return true;
        }
        
        // 마나 소모
        if (!isCreative) {
            if (!MagicCompat.tryConsumeMana(sp, MANA_COST)) {
                sp.m_5661_(Component.m_237115_("msg.epicclassmod.sorc_dash_failed"), true);
                return true;
            }
     }
            // Mana is already spent here; if the entry is dropped before the tick handler fires,
            // the mana is not returned.
            scheduleTeleport(sp, tx, ty, tz, dashDir(dirMask));
     return true;
 }

    /** EF dash 애니메이션 트리거 + 예약 등록 */
    private static void scheduleTeleport(ServerPlayer sp, double tx, double ty, double tz, int dir) {
        // Any Throwable from the animation call is swallowed so the entry is still stored; put
        // replaces an earlier entry for the same player.
        try {
            EfCombat.playDash(sp, dir);
        } catch (Throwable ignored) {
            // 애니메이션 실패해도 로직은 진행
        }
        PENDING.put(sp.m_20148_(), new Pending(tx, ty, tz, TELEPORT_DELAY_TICKS));
    }

    /** 예약 순간이동 실행 */
    private static void finishTeleport(ServerPlayer sp, Pending p) {
        // Runs from the tick handler after the entry is removed; the target was checked for
        // collisions only at scheduling and is used as stored.
        if (!(sp.m_9236_() instanceof ServerLevel level)) return;

        // 애니메이션 정지(있다면)
        try { EfCombat.stopDash(sp); } catch (Throwable ignored) {}

        // VFX 및 텔레포트
        Vec3 from = sp.m_20182_();
        Vec3 to = new Vec3(p.tx, p.ty, p.tz);
        
        spawnDashVfx(level, sp, from, to);
        sp.m_6021_(p.tx, p.ty, p.tz);
        playTeleportSound(level, p.tx, p.ty, p.tz);

        // 낙하뎀 2초 무효 부여
        long now = level.m_46467_();
        // Opens the no-fall window: a teleport at game time 1000 stores 1040, and a fall handled
        // up to and including time 1040 is cancelled.
        sp.getPersistentData().m_128356_(NBT_NOFALL_UNTIL, now + NOFALL_TICKS);

        // 도착 피니셔
        spawnArrivalBurst(level, sp, to);
    }


    /** WASD 기반 전/후 애니 사용 (F/B만 영향) */
    private static int dashDir(int dirMask) {
        boolean forward = (dirMask & 1) != 0;
        boolean back    = (dirMask & 2) != 0;
        // Only back without forward selects animation 1: masks 2 → 1, 3 → 0, 0 or 1 → 0, and the
        // strafe or vertical bits never change it.
        return (back && !forward) ? 1 : 0;
    }

    /**
     * Plays at the arrival coordinates, called after the player has already been moved.
     */
    private static void playTeleportSound(ServerLevel level, double x, double y, double z) {
        level.m_6263_(
                null,
                x, y, z,
                SoundEvents.f_11852_,
                SoundSource.PLAYERS,
                1.0f,
                1.0f
        );
    }

    // 출발 파티클(Vanilla)
    private static void spawnDashVfx(ServerLevel level, ServerPlayer sp, Vec3 from, Vec3 to) {
        spawnAfterimage(level, sp, from);
        spawnDashTrail(level, from, to);
    }

    /**
     * Draws a silhouette of 11 stacked circles of 24 points at the departure spot, two particles
     * per point, then a 32-point ring at the feet.
     */
    private static void spawnAfterimage(ServerLevel level, ServerPlayer sp, Vec3 pos) {
        // 플레이어 키와 너비를 이용해 대략적인 실루엣을 만든다.
        double halfWidth = sp.m_20205_() / 2.0 + 0.15D; // 살짝 크게
        double height = sp.m_20206_();
        int verticalSteps = 10;  // 위아래 분할
        int circleSteps = 24;    // 한 단 당 둘레 샘플

        for (int iy = 0; iy <= verticalSteps; iy++) {
            double t = (double) iy / verticalSteps; // 0~1
            double y = pos.f_82480_ + t * height;
            // 가운데가 살짝 더 넓게
            double radius = halfWidth * (0.95 + 0.1 * Math.sin(t * Math.PI));
            for (int i = 0; i < circleSteps; i++) {
                double angle = (Math.PI * 2 * i) / circleSteps;
                double x = pos.f_82479_ + Math.cos(angle) * radius;
                double z = pos.f_82481_ + Math.sin(angle) * radius;
                level.m_8767_(ParticleTypes.f_123760_, x, y, z, 1, 0.0, 0.02, 0.0, 0.1);
                level.m_8767_(ParticleTypes.f_123799_, x, y, z, 1, 0.0, 0.01, 0.0, 0.02);
            }
        }
        // 발 주변 링
        int ringPoints = 32;
        double ringY = pos.f_82480_ + 0.05D;
        double ringRadius = halfWidth * 1.1D;
        for (int i = 0; i < ringPoints; i++) {
            double angle = (Math.PI * 2 * i) / ringPoints;
            double x = pos.f_82479_ + Math.cos(angle) * ringRadius;
            double z = pos.f_82481_ + Math.sin(angle) * ringRadius;
            level.m_8767_(ParticleTypes.f_123789_, x, ringY, z, 1, 0.0, 0.02, 0.0, 0.05);
        }
    }

    /**
     * Samples 18 points from 1/18 of the way up to the target itself, so none sits on the
     * departure spot; a move under 0.001 blocks draws nothing.
     */
    private static void spawnDashTrail(ServerLevel level, Vec3 from, Vec3 to) {
        Vec3 diff = to.m_82546_(from);
        double dist = diff.m_82553_();
        if (dist < 1.0E-3) return;
        Vec3 dir = diff.m_82490_(1.0 / dist);
        int steps = 18;
        for (int i = 1; i <= steps; i++) {
            double t = (double) i / steps;
            Vec3 p = from.m_82549_(dir.m_82490_(dist * t));
            double spread = 0.25D;
            // 본체 잔상
            level.m_8767_(ParticleTypes.f_123760_, p.f_82479_, p.f_82480_ + 0.5D, p.f_82481_, 6, spread, 0.3D, spread, 0.2D);
            level.m_8767_(ParticleTypes.f_123799_, p.f_82479_, p.f_82480_ + 0.4D, p.f_82481_, 3, spread * 0.4D, 0.15D, spread * 0.4D, 0.01D);
            level.m_8767_(ParticleTypes.f_123810_, p.f_82479_, p.f_82480_ + 0.6D, p.f_82481_, 1, spread * 0.1D, 0.08D, spread * 0.1D, 0.0D);
        }
    }

    /**
     * The burst centres at half the player height above the arrival feet, and two flat rings of
     * radius 1.2 and 2.0 sit just above the ground.
     */
    private static void spawnArrivalBurst(ServerLevel level, ServerPlayer sp, Vec3 to) {
        double cx = to.f_82479_;
        double cy = to.f_82480_ + sp.m_20206_() * 0.5D;
        double cz = to.f_82481_;
        level.m_8767_(ParticleTypes.f_123760_, cx, cy, cz, 60, 0.6D, 0.8D, 0.6D, 0.3D);
        level.m_8767_(ParticleTypes.f_123799_, cx, cy, cz, 40, 0.5D, 0.4D, 0.5D, 0.02D);
        level.m_8767_(ParticleTypes.f_123810_, cx, cy, cz, 10, 0.2D, 0.5D, 0.2D, 0.0D);
        // 바닥 확산 링
        spawnExpandingRing(level, cx, to.f_82480_ + 0.05D, cz, 1.2D, 32);
        spawnExpandingRing(level, cx, to.f_82480_ + 0.05D, cz, 2.0D, 40);
    }

    /**
     * Points are spaced evenly around a flat circle, so 32 points give one every 11.25 degrees.
     */
    private static void spawnExpandingRing(ServerLevel level, double cx, double cy, double cz, double radius, int points) {
        for (int i = 0; i < points; i++) {
            double angle = (Math.PI * 2 * i) / points;
            double x = cx + Math.cos(angle) * radius;
            double z = cz + Math.sin(angle) * radius;
            level.m_8767_(ParticleTypes.f_123789_, x, cy, z, 1, 0.0, 0.02, 0.0, 0.08);
        }
    }

    /** 서버 틱에서 예약 순간이동 처리 */
    @Mod.EventBusSubscriber(modid = "epicclassmod", bus = Mod.EventBusSubscriber.Bus.FORGE)
    public static class SorcererDashEvents {

        @SubscribeEvent
        public static void onPlayerTick(TickEvent.PlayerTickEvent e) {
            // Only the END phase counts, so each tick decrements the countdown once; with a delay
            // of 1 the teleport fires on the first tick after scheduling.
            if (e.phase != TickEvent.Phase.END) return;
            if (!(e.player instanceof ServerPlayer sp)) return;

            var p = PENDING.get(sp.m_20148_());
            if (p == null) return;

            // If this check fails, the pending entry is discarded without teleporting and the
            // spent mana is not returned.
            if (!sp.m_6084_()) {
                PENDING.remove(sp.m_20148_());
                return;
            }

            if (--p.ticks > 0) return;

            // The entry is removed before finishing so a new dash can be scheduled right after
            // arrival.
            PENDING.remove(sp.m_20148_());
            finishTeleport(sp, p);
        }

        @SubscribeEvent
        public static void onLogout(PlayerEvent.PlayerLoggedOutEvent e) {
            // Clears a teleport still pending at logout so the map does not keep that player's
            // entry.
            PENDING.remove(e.getEntity().m_20148_());
        }

        /** 대시 후 2초간 낙하 데미지 무효 (1회) */
        @SubscribeEvent
        public static void onLivingFall(LivingFallEvent e) {
            if (!(e.getEntity() instanceof ServerPlayer sp)) return;
            if (sp.m_9236_().f_46443_) return;

            var cls = PlayerClassData.get(sp);
            if (cls != PlayerClassData.ClassType.SORCERER) return;

            long until = sp.getPersistentData().m_128454_(NBT_NOFALL_UNTIL);
            // Zero marks no window, either because it was never set or because an earlier fall
            // already used it.
            if (until <= 0L) return;

            long now = sp.m_9236_().m_46467_();
            // A fall inside the window is zeroed and the window cleared, so only one fall per dash
            // is cancelled; after expiry the fall is left alone and the stale value stays.
            if (now <= until) {
                e.setDistance(0.0F);
                e.setDamageMultiplier(0.0F);
                sp.getPersistentData().m_128356_(NBT_NOFALL_UNTIL, 0L);
            }
        }
    }
}
