/*
 * Handles a sorcerer's dash request: a bit mask of directions from the client becomes a 10-block
 * teleport, straight up when the up bit is set, otherwise horizontal and relative to the player's
 * facing. Each dash first checks the destination box, then charges 50 mana through MagicCompat
 * unless the player is in creative mode. After that it draws particles at the start and along the
 * path, moves the player and plays a sound. It also stores a game-time deadline in persistent
 * data, which the nested fall listener reads to cancel one fall within 40 ticks.
 */
package com.example.epicclassmod.network;

import com.example.epicclassmod.data.PlayerClassData;
import com.example.epicclassmod.integration.iss.MagicCompat;

import java.util.function.Supplier;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkEvent;

public class SorcererDashPacket {
    /**
     * Bit4 overrides the four horizontal bits, and bits above bit4 are never read.
     */
    private final int dirMask; // bit0: Forward, bit1: Back, bit2: Left, bit3: Right, bit4: Up
    /**
     * Holds an absolute game time, not a countdown, so nothing has to decrement it each tick.
     */
    private static final String NBT_NOFALL_UNTIL = "ecm_sorc_dash_nofall_until";
    private static final int    NOFALL_TICKS     = 40; // 2.0s
    private static final double MANA_COST        = 50.0; // ダッシュ1回のマナ消費
    public SorcererDashPacket(int dirMask) {
        this.dirMask = dirMask;
    }

    public static void encode(SorcererDashPacket msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.dirMask);
    }

    public static SorcererDashPacket decode(FriendlyByteBuf buf) {
        return new SorcererDashPacket(buf.m_130242_());
    }

    public static void handle(SorcererDashPacket pkt, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer sp = ctx.getSender();
            if (sp == null) return;

            // The dash needs server-level collision checks and particle sends, so any other level
            // type aborts without a message.
            if (!(sp.m_9236_() instanceof ServerLevel level)) return;

            // Only sorcerers may dash; packets from other classes are dropped without feedback.
            if (PlayerClassData.get(sp) != PlayerClassData.ClassType.SORCERER) return;

            final boolean isCreative = sp.m_7500_();

            final int mask = pkt.dirMask;
            final double HORIZONTAL_DIST = 10.0;
            final double VERTICAL_DIST   = 10.0;

            // 共通: 開始点
            Vec3 from = sp.m_20182_();

            // The up bit wins. When it is set the horizontal bits are never read, so mask 0b10001
            // goes straight up 10 blocks.
            if ((mask & 0b10000) != 0) {
                // 上昇ダッシュ
                double tx = sp.m_20185_();
                double ty = sp.m_20186_() + VERTICAL_DIST;
                double tz = sp.m_20189_();

                Vec3 to = new Vec3(tx, ty, tz);

                // 移動先でのプレイヤーAABBの衝突判定
                if (!level.m_45756_(sp, sp.m_20191_().m_82383_(to.m_82546_(from)))) {
                    // The box tested is the player's current box shifted by the dash offset, so it
                    // tests where the player would stand. Only the endpoint is tested, not the
                    // space in between.
                    sp.m_5661_(Component.m_237115_("msg.epicclassmod.sorc_dash_blocked"), true);
                    return;
                }

                // マナ消費
                if (!isCreative) {
                    // Mana is charged only after the destination passed its check, so a blocked
                    // dash costs nothing. If tryConsumeMana refuses, the player gets a failure
                    // message and does not move.
                    if (!MagicCompat.tryConsumeMana(sp, MANA_COST)) {
                        sp.m_5661_(Component.m_237115_("msg.epicclassmod.sorc_dash_failed"), true);
                        return;
                    }
                }

                // --- VFX / SFX ---
                spawnDashVfx(level, sp, from, to);
                // The afterimage and trail were drawn from the saved start point; the sound and
                // the burst use the destination.
                sp.m_6021_(tx, ty, tz);
                playTeleportSound(level, tx, ty, tz);

                long now = level.m_46467_();
                // The deadline is refreshed on every successful dash. A dash at game time 1000
                // covers falls handled up to time 1040.
                sp.getPersistentData().m_128356_(NBT_NOFALL_UNTIL, now + NOFALL_TICKS);
                spawnArrivalBurst(level, sp, to);
                // Returning here keeps the horizontal branch below from also running after an
                // upward dash.
                return;
            }

            // --- 通常の水平ダッシュ ---
            boolean forward = (mask & 0b0001) != 0;
            boolean back    = (mask & 0b0010) != 0;
            boolean left    = (mask & 0b0100) != 0;
            boolean right   = (mask & 0b1000) != 0;

            Vec3 look = sp.m_20154_();
            double fx = look.f_82479_;
            double fz = look.f_82481_;
            double lenF = Math.sqrt(fx * fx + fz * fz);
            // Looking almost straight up or down leaves almost no horizontal component. Forward
            // then falls back to +Z so the division below cannot blow up.
            if (lenF < 1e-4) { fx = 0.0; fz = 1.0; lenF = 1.0; }
            fx /= lenF; fz /= lenF;

            // 左方向ベクトル（前方を Y 軸まわりに 90° 回転）
            double sx = fz;
            // Left is (fz, -fx); facing +Z, that is (0, 1), the left vector is (1, 0).
            double sz = -fx;

            // 入力の合成
            double dx = 0.0, dz = 0.0;
            if (forward) { dx += fx; dz += fz; }
            if (back)    { dx -= fx; dz -= fz; }
            if (left)    { dx += sx; dz += sz; }
            // Opposite keys cancel: forward plus back sums to (0, 0). Forward plus left while
            // facing +Z sums to (1, 1).
            if (right)   { dx -= sx; dz -= sz; }

            // An empty mask, or keys that cancel out, becomes a plain forward dash.
            if (dx == 0.0 && dz == 0.0) { dx = fx; dz = fz; }

            // 正規化してからダッシュ距離を適用
            double len = Math.sqrt(dx * dx + dz * dz);
            // Guards the normalisation below against dividing by a near-zero length.
            if (len < 1e-4) return;
            dx = dx / len * HORIZONTAL_DIST;
            // Normalising first keeps diagonals at full length. (1, 1) has length √2 and becomes
            // about (7.07, 7.07), which is 10 blocks, not 14.1.
            dz = dz / len * HORIZONTAL_DIST;

            double tx = sp.m_20185_() + dx;
            // A horizontal dash keeps the current height, so the collision check alone decides
            // whether the target is free.
            double ty = sp.m_20186_();
            double tz = sp.m_20189_() + dz;

            Vec3 to = new Vec3(tx, ty, tz);

            // 移動先の衝突判定（水平移動）
            if (!level.m_45756_(sp, sp.m_20191_().m_82383_(to.m_82546_(from)))) {
                sp.m_5661_(Component.m_237115_("msg.epicclassmod.sorc_dash_blocked"), true);
                return;
            }

            // Same order as the upward branch: collision first, mana second.
            if (!isCreative) {
                if (!MagicCompat.tryConsumeMana(sp, MANA_COST)) {
                    sp.m_5661_(Component.m_237115_("msg.epicclassmod.sorc_dash_failed"), true);
                    return;
                }
            }

            spawnDashVfx(level, sp, from, to);
            sp.m_6021_(tx, ty, tz);
            playTeleportSound(level, tx, ty, tz);

            long now = level.m_46467_();
            sp.getPersistentData().m_128356_(NBT_NOFALL_UNTIL, now + NOFALL_TICKS);

            spawnArrivalBurst(level, sp, to);
        });
        ctx.setPacketHandled(true);
    }

    private static void playTeleportSound(ServerLevel level, double x, double y, double z) {
        level.m_6263_(null, x, y, z, SoundEvents.f_11852_, SoundSource.PLAYERS, 1.0f, 1.0f);
    }

    private static void spawnDashVfx(ServerLevel level, ServerPlayer sp, Vec3 from, Vec3 to) {
        // 出発位置の残像（アウトライン風）
        spawnAfterimage(level, sp, from);
        // 経路の軌跡
        spawnDashTrail(level, from, to);
    }

    /**
     * Draws 11 rings (iy runs 0 to 10 inclusive) of 24 points each with two particles per point,
     * plus a 32-point ring near the feet. That is 560 particle sends per call.
     */
    private static void spawnAfterimage(ServerLevel level, ServerPlayer sp, Vec3 pos) {
        // Half the width plus a 0.15 margin puts the rings just outside the body.
        double halfWidth = sp.m_20205_() / 2.0 + 0.15;
        double height = sp.m_20206_();
        int verticalSteps = 10;
        int circleSteps = 24;
        // 縦に沿って円状にパーティクルを配置
        for (int iy = 0; iy <= verticalSteps; iy++) {
            double t = (double) iy / verticalSteps;
            double y = pos.f_82480_ + t * height;
            // The radius bulges slightly at mid-height: the factor is 0.95 at t = 0 and t = 1, and
            // 1.05 at t = 0.5, where sin is 1.
            double radius = halfWidth * (0.95 + 0.1 * Math.sin(t * Math.PI));
            for (int i = 0; i < circleSteps; i++) {
                double angle = (Math.PI * 2.0) * i / circleSteps;
                double x = pos.f_82479_ + Math.cos(angle) * radius;
                double z = pos.f_82481_ + Math.sin(angle) * radius;
                level.m_8767_(ParticleTypes.f_123760_, x, y, z, 1, 0.0, 0.02, 0.0, 0.1);
                level.m_8767_(ParticleTypes.f_123799_, x, y, z, 1, 0.0, 0.01, 0.0, 0.02);
            }
        }
        // 足元の薄いリング
        int ringPoints = 32;
        double ringY = pos.f_82480_ + 0.05;
        double ringRadius = halfWidth * 1.1;
        for (int i = 0; i < ringPoints; i++) {
            double angle = (Math.PI * 2.0) * i / ringPoints;
            double x = pos.f_82479_ + Math.cos(angle) * ringRadius;
            double z = pos.f_82481_ + Math.sin(angle) * ringRadius;
            level.m_8767_(ParticleTypes.f_123789_, x, ringY, z, 1, 0.0, 0.02, 0.0, 0.05);
        }
    }

    private static void spawnDashTrail(ServerLevel level, Vec3 from, Vec3 to) {
        Vec3 diff = to.m_82546_(from);
        double dist = diff.m_82553_();
        // Zero-length paths return early because the direction comes from dividing by the
        // distance.
        if (dist < 1e-3) return;
        Vec3 dir = diff.m_82490_(1.0 / dist);
        int steps = 18;
        // Steps start at i = 1, so no group lands on the start point and the last one lands
        // exactly on the target. A 10-block dash spaces them about 0.56 apart.
        for (int i = 1; i <= steps; i++) {
            double t = (double) i / steps;
            Vec3 p = from.m_82549_(dir.m_82490_(dist * t));
            double spread = 0.25;
            // リボン状の発光 + スパーク
            level.m_8767_(ParticleTypes.f_123760_, p.f_82479_, p.f_82480_ + 0.5, p.f_82481_, 6, spread, 0.3, spread, 0.2);
            level.m_8767_(ParticleTypes.f_123799_, p.f_82479_, p.f_82480_ + 0.4, p.f_82481_, 3, spread * 0.4, 0.15, spread * 0.4, 0.01);
            level.m_8767_(ParticleTypes.f_123810_, p.f_82479_, p.f_82480_ + 0.6, p.f_82481_, 1, spread * 0.1, 0.08, spread * 0.1, 0.0);
        }
    }

    private static void spawnArrivalBurst(ServerLevel level, ServerPlayer sp, Vec3 to) {
        double cx = to.f_82479_;
        // The burst is centred halfway up the player's height at the destination, while the two
        // rings sit 0.05 above the feet.
        double cy = to.f_82480_ + sp.m_20206_() * 0.5;
        double cz = to.f_82481_;
        // 到着地点のバースト
        level.m_8767_(ParticleTypes.f_123760_, cx, cy, cz, 60, 0.6, 0.8, 0.6, 0.3);
        level.m_8767_(ParticleTypes.f_123799_, cx, cy, cz, 40, 0.5, 0.4, 0.5, 0.02);
        level.m_8767_(ParticleTypes.f_123810_, cx, cy, cz, 10, 0.2, 0.5, 0.2, 0.0);
        // 地面リング（大小2つ）
        spawnExpandingRing(level, cx, to.f_82480_ + 0.05, cz, 1.2, 32);
        spawnExpandingRing(level, cx, to.f_82480_ + 0.05, cz, 2.0, 40);
    }

    /**
     * Places points evenly by angle on one circle of the given radius at height cy, one particle
     * each with a small upward offset.
     */
    private static void spawnExpandingRing(ServerLevel level, double cx, double cy, double cz, double radius, int points) {
        for (int i = 0; i < points; i++) {
            double angle = (Math.PI * 2.0) * i / points;
            double x = cx + Math.cos(angle) * radius;
            double z = cz + Math.sin(angle) * radius;
            level.m_8767_(ParticleTypes.f_123789_, x, cy, z, 1, 0.0, 0.02, 0.0, 0.08);
        }
    }

    // ダッシュ後の落下ダメージ無効を消費する
    @Mod.EventBusSubscriber(modid = "epicclassmod", bus = Mod.EventBusSubscriber.Bus.FORGE)
    public static class SorcererDashEvents {
        /**
         * Runs for every living fall. Non-players and non-sorcerers return early.
         */
        @SubscribeEvent
        public static void onLivingFall(LivingFallEvent e) {
            if (!(e.getEntity() instanceof ServerPlayer sp)) return;
            if (sp.m_9236_().f_46443_) return;
            if (PlayerClassData.get(sp) != PlayerClassData.ClassType.SORCERER) return;

            long until = sp.getPersistentData().m_128454_(NBT_NOFALL_UNTIL);
            // Zero means no pending protection: either none was ever set or it was already used.
            if (until <= 0L) return;

            long now = sp.m_9236_().m_46467_();
            // Only a fall within the window is cancelled: a deadline of 1040 covers a fall handled
            // at 1040 but not at 1041. An expired deadline stays stored and is simply ignored.
            if (now <= until) {
                e.setDistance(0.0f);
                e.setDamageMultiplier(0.0f);
                // 一度きり
                sp.getPersistentData().m_128356_(NBT_NOFALL_UNTIL, 0L);
            }
        }
    }
}
