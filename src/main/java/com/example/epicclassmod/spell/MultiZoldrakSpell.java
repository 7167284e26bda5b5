package com.example.epicclassmod.spell;

import com.example.epicclassmod.data.PlayerMana;
import com.example.epicclassmod.integration.epicfight.EfCasting;
import com.example.epicclassmod.network.ModNetwork;
import com.example.epicclassmod.network.MultiZoldrakStatePacket;
import com.example.epicclassmod.network.SyncManaPacket;
import com.example.epicclassmod.network.ZoldrakBeamPacket;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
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
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * <b>MULTI-ZOL'DRAK BARRAGE — channeled · auto-fire.</b>
 *
 * <p>Five circles float above and ahead of the caster's head. While the channel
 * is held (costing {@link #START_COST 430} mana to start and
 * {@link #DRAIN_PER_TICK} per tick after), each circle fires a 300-block beam on
 * its own staggered phase at the focus point: the nearest block or living body
 * along the caster's aim line.</p>
 *
 * <p>The channel ends on release (no heartbeat), death, a dimension change, or
 * running out of mana. The whole thing is server-authoritative; clients render
 * the beams and circles from {@link ZoldrakBeamPacket} / {@link MultiZoldrakStatePacket}.</p>
 */
@Mod.EventBusSubscriber(modid = "epicclassmod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class MultiZoldrakSpell {
    private MultiZoldrakSpell() {}

    public static final int N_CIRCLES = 5;
    /** Circle radius; also pads the beam's broad-phase sweep box. */
    public static final double CIRCLE_R = 1.55;
    // Per-circle (right, up) offsets from the crown base above and ahead of the head.
    private static final double[][] OFFS = {
            {-3.45,  0.05}, {0.05, -0.10}, {3.35, 0.12}, {-1.70, 2.95}, {1.80, 2.80}
    };
    private static final int BEAM_LIFE = 9;            // beam render lifetime, sent to clients
    private static final float BEAM_RATIO = 0.50f;     // beam render ratio, sent to clients
    public static final int START_COST = 430;
    /**
     * Mana drained per channel tick. The channel ends as soon as the pool can no
     * longer cover this amount.
     */
    public static final int DRAIN_PER_TICK = 10;
    /** Beam hit half-width (blocks) and damage per hit. */
    private static final double BEAM_THICK = 0.55;
    private static final float BEAM_DMG = 90.0f;
    /** Beam reach before block clipping. */
    private static final double BEAM_LEN = 300.0;

    private static final double HEAD_UP = 1.0;         // crown base height above the eyes
    private static final double FWD = 2.2;             // crown base distance ahead of the eyes
    /** Minimum focus distance, used when the focus enemy is right at the eyes. */
    private static final double FOCUS_MIN = 1.0;
    /** Aim / focus range cap — looking at the horizon still lands a finite point. */
    private static final double FOCUS_MAX = 300.0;
    /** Hitbox inflation for the aim line clip. */
    private static final double AIM_PAD = 0.3;

    /** Ticks before the first beam fires after the channel starts. */
    private static final int START_DELAY = 5;
    /** Ticks between two shots of the same circle. */
    private static final int FIRE_PERIOD = 34;
    /** Per-circle tick offset inside the fire period. */
    private static final int[] FIRE_PHASE = {0, 13, 26, 7, 20};

    private static final long RELEASE_GAP = 3;         // a few ticks without heartbeat = released = disengage

    private static final Map<UUID, Channel> CHANNELS = new ConcurrentHashMap<>();

    /** Start channelling: check castability, deduct {@value #START_COST} mana. */
    public static boolean startChannel(ServerPlayer sp) {
        // A second start while a channel is live returns true without charging START_COST again,
        // so a repeated start request is harmless.
        if (CHANNELS.containsKey(sp.m_20148_())) return true; // already
        if (!SpellCaster.canCast(sp, "multi_zoldrak")) return false;
        ServerLevel level = (ServerLevel) sp.m_9236_();
        com.example.epicclassmod.data.PlayerMana.consume(sp, START_COST);
        syncMana(sp);
        // lastSeen starts at the current game time, so the caster gets RELEASE_GAP ticks to send
        // the first heartbeat before the channel ends.
        CHANNELS.put(sp.m_20148_(), new Channel(sp, level, level.m_46467_()));
        ModNetwork.sendToTrackingEntityAndSelf(sp, new MultiZoldrakStatePacket(sp.m_19879_(), true));
        return true;
    }

    /** Hold heartbeat: refreshes the channel's liveness timestamp. */
    public static void heartbeat(ServerPlayer sp) {
        Channel ch = CHANNELS.get(sp.m_20148_());
        if (ch != null) ch.lastSeen = sp.m_9236_().m_46467_();
    }

    /** Stops the channel and tells clients. */
    public static void stop(ServerPlayer sp) {
        Channel ch = CHANNELS.remove(sp.m_20148_());
        if (ch != null) {
            com.example.epicclassmod.integration.epicfight.EfCasting.stop(sp);
            ModNetwork.sendToTrackingEntityAndSelf(sp, new MultiZoldrakStatePacket(sp.m_19879_(), false));
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || CHANNELS.isEmpty()) return;
        Iterator<Map.Entry<UUID, Channel>> it = CHANNELS.entrySet().iterator();
        while (it.hasNext()) {
            Channel ch = it.next().getValue();
            ServerPlayer sp = ch.sp;
            // This check runs before any mana is spent. A dead caster, or one who changed level,
            // ends the channel and never pays this tick's drain.
            if (sp == null || !sp.m_6084_() || sp.m_9236_() != ch.level) { end(ch); it.remove(); continue; }
            long now = ch.level.m_46467_();
            // The channel has no explicit release message here. It counts as released once more
            // than RELEASE_GAP ticks pass with no heartbeat, measured in the channel's own level
            // time.
            if (now - ch.lastSeen > RELEASE_GAP) { end(ch); it.remove(); continue; } // released
            // Reservoir must cover this tick's drain; drain it AND fire.
            if (com.example.epicclassmod.data.PlayerMana.getMana(sp) + 0.001f < DRAIN_PER_TICK) {
                end(ch); it.remove(); continue;
            }
            com.example.epicclassmod.data.PlayerMana.consume(sp, DRAIN_PER_TICK);
            syncMana(sp);

            Vec3 eye = sp.m_146892_();
            Vec3 look = PlayerAim.look(sp, eye);
            Vec3[] centers = circleCenters(eye, look);
            Vec3 focus = focusPoint(ch.level, sp, eye, look);
            DamageSource src = ch.level.m_269111_().m_269104_(sp, sp);

            // Each circle drills the focus repeatedly on its own phase — the loop IS the barrage.
            int t = ch.age - START_DELAY;
            if (t >= 0) {
                // Only the first circle to fire on a tick plays the sound, so overlapping shots
                // don't stack the same sound on one tick.
                boolean playedSound = false;
                for (int i = 0; i < N_CIRCLES; i++) {
                    int ti = t - FIRE_PHASE[i];
                    // Circle i fires on ticks where (t - FIRE_PHASE[i]) is a non-negative multiple
                    // of FIRE_PERIOD. With phases 0, 13, 26, 7, 20 and period 34, the five shots
                    // fall on ticks 0, 7, 13, 20 and 26 of each cycle, no two on the same tick.
                    // Circle 2 first fires at channel age 5 + 26 = 31.
                    if (ti >= 0 && ti % FIRE_PERIOD == 0) {
                        fireBeam(ch.level, sp, centers[i], focus, src, !playedSound);
                        playedSound = true;
                    }
                }
            }
            // The active state is resent every tick, so clients that start tracking the caster
            // mid-channel still show the circles.
            ModNetwork.sendToTrackingEntityAndSelf(sp, new MultiZoldrakStatePacket(sp.m_19879_(), true));
            // Age advances even on ticks where nothing fires. Firing is keyed to age, so a
            // circle's phase stays fixed for the whole channel.
            ch.age++;
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent e) {
        UUID id = e.getEntity().m_20148_();
        // The entry is dropped without end(), so no stop packet is sent on logout.
        CHANNELS.remove(id);
    }

    /** One-shot: every circle fires its beam at the focus point at once. */
    public static void castEffect(ServerLevel level, LivingEntity caster) {
        Vec3 eye = caster.m_146892_();
        Vec3 look = PlayerAim.look(caster, eye);
        Vec3[] c = circleCenters(eye, look);
        Vec3 focus = focusPoint(level, caster, eye, look);
        DamageSource src = level.m_269111_().m_269104_(caster, caster);
        boolean playedSound = false;
        // Unlike the channel, this fires all five circles on the same tick with no phase offset,
        // and only the first beam plays the sound.
        for (Vec3 ci : c) { fireBeam(level, caster, ci, focus, src, !playedSound); playedSound = true; }
    }

    /** Five circle centers above and ahead of the head, laid out from the horizontal look direction. */
    public static Vec3[] circleCenters(Vec3 eye, Vec3 look) {
        Vec3 forward = new Vec3(look.f_82479_, 0, look.f_82481_);
        // When the look is nearly vertical, the horizontal forward vector collapses toward zero
        // and can't be normalized. The layout then falls back to +Z so the crown still has a
        // direction.
        forward = forward.m_82556_() < 1.0E-4 ? new Vec3(0, 0, 1) : forward.m_82541_();
        // This vector is forward rotated a quarter turn in the horizontal plane. Because of that,
        // the OFFS right offsets keep their side relative to the caster's facing.
        Vec3 right = new Vec3(forward.f_82481_, 0, -forward.f_82479_);            // horizontal perpendicular to facing
        Vec3 base = eye.m_82520_(0, HEAD_UP, 0).m_82549_(forward.m_82490_(FWD));
        Vec3[] out = new Vec3[N_CIRCLES];
        for (int i = 0; i < N_CIRCLES; i++)
            out[i] = base.m_82549_(right.m_82490_(OFFS[i][0])).m_82520_(0, OFFS[i][1], 0);
        return out;
    }

    /** The aim point all circles drill: the nearest block or living body along the ray, capped at {@link #FOCUS_MAX}. */
    public static Vec3 focusPoint(ServerLevel level, LivingEntity caster, Vec3 eye, Vec3 look) {
        double d = aimDistance(level, caster, eye, look);
        return eye.m_82549_(look.m_82490_(d));
    }

    /**
     * Distance along the ray to the <b>nearest</b> blocker: solid blocks or a
     * living body's hitbox inflated by {@link #AIM_PAD}. Nothing in the way carries
     * it to {@link #FOCUS_MAX}; the result is clamped to
     * [{@link #FOCUS_MIN}, {@link #FOCUS_MAX}].
     */
    private static double aimDistance(ServerLevel level, LivingEntity caster, Vec3 eye, Vec3 look) {
        Vec3 far = eye.m_82549_(look.m_82490_(FOCUS_MAX));
        BlockHitResult bh = level.m_45547_(new ClipContext(eye, far, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, caster));
        // A block hit sets the starting best distance. Any living hitbox nearer along the ray can
        // only lower it.
        double best = bh.m_6662_() == HitResult.Type.MISS ? FOCUS_MAX : eye.m_82554_(bh.m_82450_());
        AABB sweep = new AABB(eye, far).m_82400_(AIM_PAD);
        for (LivingEntity e : level.m_6443_(LivingEntity.class, sweep,
                x -> x != caster && x.m_6084_() && !x.m_5833_())) {
            AABB box = e.m_20191_().m_82400_(AIM_PAD);
            // If the eye is already inside a padded hitbox, clipping from the eye would find no
            // entry point. The focus snaps to FOCUS_MIN instead.
            if (box.m_82390_(eye)) { best = Math.min(best, FOCUS_MIN); continue; } // eyes inside a hitbox
            Optional<Vec3> seg = box.m_82371_(eye, far);
            if (seg.isPresent()) best = Math.min(best, eye.m_82554_(seg.get()));
        }
        // The clamp keeps the focus at least FOCUS_MIN ahead of the eye, even if a hitbox
        // intersection lands closer.
        return net.minecraft.util.Mth.m_14008_(best, FOCUS_MIN, FOCUS_MAX);
    }

    // ---- beam fire + hit ----

    /**
     * Fire one beam from {@code origin} toward {@code focus}. The server clips it
     * against blocks and deals {@link #BEAM_DMG} to every living target within
     * {@link #BEAM_THICK} of the clipped segment; the segment is then sent to
     * clients for rendering.
     */
    private static void fireBeam(ServerLevel level, LivingEntity caster, Vec3 origin, Vec3 focus,
                                 DamageSource src, boolean playSound) {
        Vec3 dir = focus.m_82546_(origin);
        // A circle sitting on the focus point gives a zero-length direction. The beam then falls
        // back to the caster's view vector rather than normalizing a zero vector.
        if (dir.m_82556_() < 1.0E-4) dir = caster.m_20154_();
        dir = dir.m_82541_();

        Vec3 end = origin.m_82549_(dir.m_82490_(BEAM_LEN));
        BlockHitResult bh = level.m_45547_(new ClipContext(origin, end, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, caster));
        // The beam is cut at the first collider block, so targets behind a wall are outside the
        // hit segment.
        if (bh.m_6662_() != HitResult.Type.MISS) end = bh.m_82450_();

        // broad phase around the segment origin→end, then exact distance to the segment
        AABB sweep = new AABB(origin, end).m_82400_(CIRCLE_R);
        List<LivingEntity> hits = level.m_6443_(LivingEntity.class, sweep,
                e -> e != caster && e.m_6084_() && !e.m_5833_());
        for (LivingEntity t : hits) {
            // The distance is tested from the body's mid-height point, not from its feet, so tall
            // and short targets are judged at their centers.
            Vec3 c = t.m_20182_().m_82520_(0, t.m_20206_() * 0.5, 0);
            if (distPointToSegment(c, origin, end) <= BEAM_THICK) {
                // The reset runs both before and after the hit. That lets several beams on the
                // same tick, or in back-to-back ticks, each deal full damage.
                t.f_19802_ = 0;    // clear invulnerability frames so every beam lands
                t.m_6469_(src, BEAM_DMG);
                t.f_19802_ = 0;
                t.m_5997_(dir.f_82479_ * 0.25, 0.08, dir.f_82481_ * 0.25);
                // The knockback push is applied to the motion directly. This flag makes sure the
                // changed velocity reaches clients.
                t.f_19864_ = true;
            }
        }

        // send the beam to everyone tracking the caster
        Entity anchor = level.m_8791_(caster.m_20148_());
        if (anchor == null) anchor = caster;
        ModNetwork.sendToTrackingEntityAndSelf(anchor,
                new ZoldrakBeamPacket(origin.f_82479_, origin.f_82480_, origin.f_82481_,
                        end.f_82479_, end.f_82480_, end.f_82481_, (float) BEAM_THICK, BEAM_LIFE, BEAM_RATIO));
        level.m_8767_(ParticleTypes.f_123810_, end.f_82479_, end.f_82480_, end.f_82481_,
                8, 0.25, 0.25, 0.25, 0.04);
        if (playSound) {
            level.m_6263_(null, origin.f_82479_, origin.f_82480_, origin.f_82481_,
                    SoundEvents.f_12089_, SoundSource.PLAYERS, 0.9f, 1.5f);
        }
    }

    private static double distPointToSegment(Vec3 p, Vec3 a, Vec3 b) {
        Vec3 ab = b.m_82546_(a);
        double len2 = ab.m_82556_();
        // For a degenerate segment with length under 1e-3, the distance falls back to the distance
        // from the start point.
        if (len2 < 1.0E-6) return p.m_82554_(a);
        // t is the projection of p onto ab, clamped to [0,1] so the nearest point stays on the
        // segment. For example, with a=(0,0,0), b=(10,0,0) and p=(4,3,0), t=0.4 and the distance
        // is 3.
        double t = net.minecraft.util.Mth.m_14008_(p.m_82546_(a).m_82526_(ab) / len2, 0, 1);
        return p.m_82554_(a.m_82549_(ab.m_82490_(t)));
    }

    // ---- channel state ----

    private static final class Channel {
        final ServerPlayer sp;
        final ServerLevel level;
        /**
         * This counts channel ticks since the start. It is compared against START_DELAY and the
         * per-circle phases.
         */
        int age = 0;
        long lastSeen;
        Channel(ServerPlayer sp, ServerLevel level, long now) { this.sp = sp; this.level = level; this.lastSeen = now; }
    }

    private static void end(Channel ch) {
        if (ch.sp != null) {
            com.example.epicclassmod.integration.epicfight.EfCasting.stop(ch.sp);
            ModNetwork.sendToTrackingEntityAndSelf(ch.sp, new MultiZoldrakStatePacket(ch.sp.m_19879_(), false));
        }
    }
    private static void syncMana(ServerPlayer sp) {
        ModNetwork.sendTo(sp, new SyncManaPacket(com.example.epicclassmod.data.PlayerMana.getMana(sp),
                com.example.epicclassmod.data.PlayerMana.getMaxMana(sp)));
    }
}
