package com.example.epicclassmod.spell;

import com.example.epicclassmod.network.ModNetwork;
import com.example.epicclassmod.network.ZoldrakBeamPacket;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Zoldrak - a charged dark-energy beam. Damage follows the charge
 * (minimum at the instant of cast, maximum at a full 120-tick hold).
 * Range follows the charge, too - a tap fires a ~30 block beam, a full
 * hold fires a ~300 block beam.
 *
 * Shape: a long, thin directed beam (not an AoE), drawn client-side
 * from a {@link ZoldrakBeamPacket}.
 *
 * Charging uses a global server-tick handler with a liveness timestamp -
 * when no update has been seen for {@link #RELEASE_GAP} ticks the charge
 * auto-fires.
 */
@Mod.EventBusSubscriber(modid = "epicclassmod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class ZoldrakSpell {

    /** Ticks of charge for a full-strength beam. */
    private static final int MAX_CHARGE_TICKS = 120;

    /** A charge fires after 3 ticks without an update. */
    private static final long RELEASE_GAP = 3L;

    /** Per-player charging state. */
    private static final class ChargeState {
        final ServerLevel level;
        final LivingEntity caster;
        double charge = 0D;
        long lastSeen;

        ChargeState(ServerLevel level, LivingEntity caster, long now) {
            this.level = level;
            this.caster = caster;
            this.lastSeen = now;
        }
    }

    private static final Map<UUID, ChargeState> CHARGE = new ConcurrentHashMap<>();
    /** Game time of each player's last release. */
    private static final Map<UUID, Long> LAST_FIRED = new ConcurrentHashMap<>();
    /** Suppression window after a release, in ticks (5 ticks = 250 ms). */
    private static final long SUPPRESS_TICKS = 5;

    public static int maxChargeTicks() { return MAX_CHARGE_TICKS; }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (CHARGE.isEmpty()) return;
        Iterator<Map.Entry<UUID, ChargeState>> it = CHARGE.entrySet().iterator();
        while (it.hasNext()) {
            ChargeState st = it.next().getValue();
            // Entries with no level or caster cannot fire, so they are dropped.
            if (st.level == null || st.caster == null) { it.remove(); continue; }
            long now = st.level.m_46467_();
            // No recent update? treat it as a release and fire.
            if (now - st.lastSeen >= RELEASE_GAP) {
                // A dead caster, or one with zero charge, is cleared without firing.
                if (st.caster.m_6084_() && st.charge > 0D) {
                    double full = maxChargeTicks();
                    // Charge 60 of 120 gives ratio 0.5; values above 120 are clamped to 1.
                    float ratio = Mth.m_14036_((float)(st.charge / full), 0f, 1f);
                    fireBeam(st.level, st.caster, ratio);
                }
                it.remove();
                continue;
            }
        }
    }

    /** Called when the client releases the charge. Fires immediately if
     *  there is any charge and records the release time. */
    public static void onClientRelease(ServerPlayer player) {
        // Removing before firing ensures the tick handler cannot fire the same charge a second
        // time.
        ChargeState st = CHARGE.remove(player.m_20148_());
        long now = player.m_9236_().m_46467_();
        // The release time is recorded even when nothing fires.
        LAST_FIRED.put(player.m_20148_(), now);
        if (st == null || st.charge <= 0D || st.caster == null
                || !st.caster.m_6084_()) return;
        double full = maxChargeTicks();
        float ratio = Mth.m_14036_((float)(st.charge / full), 0f, 1f);
        fireBeam(st.level, st.caster, ratio);
    }

    private static void fireBeam(ServerLevel level, LivingEntity caster, float ratio) {
        DamageSource source =
                level.m_269111_().m_269104_(caster, caster);
        castBeam(level, caster, ratio, source);
    }

    /** Non-charged cast - fires one beam at the given strength,
     *  no charging involved. */
    public static void fireStaffBeam(ServerLevel level, LivingEntity caster, float ratio) {
        DamageSource source =
                level.m_269111_().m_269104_(caster, caster);
        castBeam(level, caster, ratio, source);
    }

    /** Fires an instant full-strength beam. */
    public static void castEffect(ServerLevel level, LivingEntity caster) {
        fireStaffBeam(level, caster, 1.0f);
    }

    private static void castBeam(ServerLevel level, LivingEntity caster, float ratio,
                                      DamageSource source) {
        Vec3 eye = caster.m_146892_();
        Vec3 look = PlayerAim.look(caster, eye);
        // Start the beam a short distance in front of the caster's eyes.
        Vec3 origin = eye.m_82549_(look.m_82490_(ORIGIN_DIST));
        // Length is interpolated linearly: ratio 0.5 gives 30 + 0.5·270 = 165 blocks.
        double length = Mth.m_14139_(ratio, MIN_LEN, MAX_LEN);
        Vec3 far = origin.m_82549_(look.m_82490_(length));
        BlockHitResult hit = level.m_45547_(new ClipContext(origin, far,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster));
        // The beam stops at the first block it hits.
        Vec3 end = hit.m_6662_() == HitResult.Type.MISS ? far : hit.m_82450_();
        double thickness = Mth.m_14139_(ratio, MIN_THICK, MAX_THICK);
        float damage = Mth.m_14179_(ratio, MIN_DMG, MAX_DMG);
        // The box is padded by thickness+1 so that entities whose centre lies within thickness of
        // the segment are inside the box before the exact test.
        AABB box = new AABB(origin, end).m_82400_(thickness + 1.0);
        List<LivingEntity> targets = level.m_6443_(LivingEntity.class, box,
                e -> e != caster && e.m_6084_() && !e.m_5833_());
        for (LivingEntity t : targets) {
            Vec3 center = t.m_20182_().m_82520_(0, t.m_20206_() * 0.5, 0);
            double d = distPointToSegment(center, origin, end);
            if (d <= thickness) {
                // Clearing invulnerability time lets the hit land even if the target was hurt
                // moments before.
                t.f_19802_ = 0;
                boolean hurtOk = t.m_6469_(source, damage);
                // If the first hit is refused, it is retried with a player-attack source when the
                // caster is a player.
                if (!hurtOk && caster instanceof Player pl) {
                    // If the hit was rejected, retry with a player
                    // attack source.
                    t.f_19802_ = 0;
                    t.m_6469_(level.m_269111_().m_269075_(pl), damage);
                }
                // Knock the target back along the beam direction.
                t.f_19802_ = 0;
                // Knockback grows with charge: from 0.35 at a tap to 1.15 at full, plus a fixed
                // 0.12 upward.
                Vec3 kb = look.m_82490_(0.35 + ratio * 0.8);
                t.m_5997_(kb.f_82479_, 0.12, kb.f_82481_);
                t.f_19864_ = true;
            }
        }
        ZoldrakBeamPacket beamPacket = new ZoldrakBeamPacket(
                origin.f_82479_, origin.f_82480_, origin.f_82481_,
                end.f_82479_, end.f_82480_, end.f_82481_,
                (float) thickness, BEAM_LIFE_TICKS, ratio);
        // Deliver to the caster's own client and everyone tracking it.
        Entity anchor = level.m_8791_(caster.m_20148_());
        if (anchor == null) anchor = caster;
        ModNetwork.sendToTrackingEntityAndSelf(
                anchor, beamPacket);
        // Two layered cast sounds; pitch rises with the charge.
        level.m_6263_(null, origin.f_82479_, origin.f_82480_, origin.f_82481_,
                SoundEvents.f_12090_, SoundSource.PLAYERS,
                2.2f, 1f + ratio * 0.3f);
        level.m_6263_(null, origin.f_82479_, origin.f_82480_, origin.f_82481_,
                SoundEvents.f_12089_, SoundSource.PLAYERS,
                1.8f, 1.2f + ratio * 0.4f);
        // Server-side particles along the beam path.
        Vec3 beamVec = end.m_82546_(origin);
        // Two particles per block with at least 6 steps; i runs to steps inclusive, so both ends
        // get a particle.
        int steps = (int) Math.max(6, beamVec.m_82553_() * 2);
        for (int i = 0; i <= steps; i++) {
            Vec3 p = origin.m_82549_(beamVec.m_82490_((double) i / steps));
            level.m_8767_(ParticleTypes.f_123810_, p.f_82479_, p.f_82480_, p.f_82481_,
                    1, 0.05, 0.05, 0.05, 0.0);
        }
        // Impact particles at the end point.
        level.m_8767_(ParticleTypes.f_123813_, end.f_82479_, end.f_82480_, end.f_82481_,
                1, 0, 0, 0, 0);
        level.m_8767_(ParticleTypes.f_123810_, end.f_82479_, end.f_82480_, end.f_82481_,
                (int)(16 + ratio * 48), 0.4, 0.4, 0.4, 0.06);
    }

    private static double distPointToSegment(Vec3 p, Vec3 a, Vec3 b) {
        Vec3 ab = b.m_82546_(a);
        double lenSq = ab.m_82556_();
        // A zero-length segment reduces to the point-to-point distance, which avoids dividing by
        // zero.
        if (lenSq < 1e-6) return p.m_82554_(a);
        // The projection is clamped to 0..1 so points beyond either end measure to the nearest
        // endpoint.
        double t = Mth.m_14008_((p.m_82546_(a).m_82526_(ab)) / lenSq, 0, 1);
        return p.m_82554_(a.m_82549_(ab.m_82490_(t)));
    }

    // Origin distance in front of the eyes.
    private static final double ORIGIN_DIST = 2.6;
    // Beam length range (blocks).
    private static final double MIN_LEN = 30.0;
    private static final double MAX_LEN = 300.0;
    // Beam thickness range (blocks).
    private static final double MIN_THICK = 0.3;
    private static final double MAX_THICK = 4.0;
    // Damage range.
    private static final float  MIN_DMG = 15f;
    private static final float  MAX_DMG = 75f;
    // Beam lifetime sent in the packet (ticks).
    private static final int    BEAM_LIFE_TICKS = 36;
    private static final double PACKET_RANGE = 220.0;
}
