package com.example.epicclassmod.spell;

import com.example.epicclassmod.data.PlayerMana;
import com.example.epicclassmod.data.PlayerSpellCooldowns;
import com.example.epicclassmod.network.FlameVolleyOrbsPacket;
import com.example.epicclassmod.network.ModNetwork;
import com.example.epicclassmod.network.SyncManaPacket;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

/**
 * Elemental volley engine (one class, four elements): Flame, Ice and Poison fire 3 shots,
 * Dark fires 6. Every shot is an instant hitscan with a particle trail.
 *
 * SPELL FLOW:
 *  - First cast: consume mana, start a channel and show the orbs floating in a shallow
 *    arch above and behind the player's head.
 *  - Each further cast while the channel runs fires one orb at the player's current aim
 *    (the nearest living target along the 24-block ray, else the aimed block).
 *  - Each hit deals the element's damage plus its effect: fire has a 50% chance to ignite
 *    for 4 s, the others apply their mob effect.
 *  - The orb packet carries the number of orbs still held, so clients render that many.
 *  - The cooldown arms once the last orb is fired, or after an 8 s timeout.
 */
@Mod.EventBusSubscriber(modid = "epicclassmod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class FlameVolleySpell {

    public static final String ID = "flame_volley";

    private static final int FIRE_SECONDS = 4;        // per-hit burn duration (flame)
    private static final float IGNITE_CHANCE = 0.50f;  // per-hit ignition chance
    private static final double RANGE = 24.0;         // aim ray length
    private static final int FLOAT_TIMEOUT_TICKS = 160; // 8 s failsafe for an unfinished volley

    // Where the orbs hover relative to the player's body: behind and above the eye point.
    private static final double BACK_DIST = 0.55;     // backward from the eye point
    private static final double BASE_RISE = 0.55;     // straight up above the eye point
    private static final double LAT_STEP = 0.5;       // gap between side-by-side orbs
    // Arc curvature: the MIDDLE orb sits highest, the outer orbs lower.
    private static final double RISE_BASE = 0.10;
    private static final double RISE_PEAK = 0.35;
    // Gentle hover bob so the orbs never look welded to the player.
    private static final double BOB_SPEED = 0.10;
    private static final double BOB_AMP = 0.045;

    private FlameVolleySpell() {}

    /** The four elemental volleys. */
    public enum Variant {
        FLAME ("flame_volley",  3, 6.0f, true,  null,               0, 0, 255, 170,  60, ParticleTypes.f_123744_, ParticleTypes.f_175834_),
        ICE   ("ice_volley",    3, 6.0f, false, MobEffects.f_19597_, 60, 1, 120, 210, 255, ParticleTypes.f_123745_, ParticleTypes.f_175821_),
        POISON("poison_volley", 3, 5.0f, false, MobEffects.f_19614_, 80, 0, 130, 225,  90, ParticleTypes.f_123753_, null),
        DARK  ("dark_volley",   6, 9.0f, false, MobEffects.f_19610_, 60, 0, 175, 120, 255, ParticleTypes.f_123762_, null);

        public final String id;
        final int shots; final float damage; final boolean ignite;
        final MobEffect effect; final int effDur; final int effAmp;
        final int r, g, b;
        final ParticleOptions main, sub;
        Variant(String id, int shots, float damage, boolean ignite, MobEffect effect,
                int effDur, int effAmp, int r, int g, int b, ParticleOptions main, ParticleOptions sub) {
            this.id = id; this.shots = shots; this.damage = damage; this.ignite = ignite;
            this.effect = effect; this.effDur = effDur; this.effAmp = effAmp;
            this.r = r; this.g = g; this.b = b; this.main = main; this.sub = sub;
        }
        /** Packed RGB tint. */
        public int tint() { return (r << 16) | (g << 8) | b; }
        /** Flame keeps its vanilla particles; the others add a tinted dust overlay. */
        ParticleOptions dust() {
            // Channel values are divided by 255 to give 0..1 floats; DARK (175,120,255) becomes
            // about (0.69, 0.47, 1.0).
            return this == FLAME ? null
                    : new DustParticleOptions(new Vector3f(r / 255f, g / 255f, b / 255f), 1.1f);
        }
        public static Variant byId(String id) {
            if (id == null) return null;
            for (Variant v : values()) if (v.id.equals(id)) return v;
            return null;
        }
    }

    public static boolean isVolley(String id) { return Variant.byId(id) != null; }

    /** Per-caster live channel — one volley at a time per player. */
    private static final Map<UUID, Channel> CHANNELS = new ConcurrentHashMap<>();

    /**
     * Start the volley — or, if one is already running, fire the next orb at the
     * player's current aim.
     */
    public static boolean startChannel(ServerPlayer sp, String id) {
        // An existing channel takes priority over the requested id: a recast mid-volley fires the
        // running variant's next orb and skips canCast and mana entirely.
        Channel ch = CHANNELS.get(sp.m_20148_());
        if (ch != null) {                                 // mid-volley → launch the next orb
            fireOne(ch, sp);
            return true;
        }
        Variant v = Variant.byId(id);
        if (v == null) return false;
        if (!SpellCaster.canCast(sp, v.id)) return false;
        ServerLevel level = (ServerLevel) sp.m_9236_();
        // Mana is charged once per volley at the opening cast; the follow-up shots are free.
        PlayerMana.consume(sp, manaOf(v));
        syncMana(sp);
        // The channel is registered before the first orb packet, so a recast arriving afterwards
        // is routed to fireOne.
        CHANNELS.put(sp.m_20148_(), new Channel(sp, level, v));
        // Kickoff cast sound.
        level.m_6263_(null, sp.m_20185_(), sp.m_20186_(), sp.m_20189_(),
                SoundEvents.f_11874_, SoundSource.PLAYERS, 0.7f, 1.4f);
        sendOrbs(sp, v.shots, v);
        return true;
    }

    /**
     * Fire the highest-index orb still held, push the reduced orb count, and once the
     * last orb is gone close the channel and arm the cooldown.
     */
    private static void fireOne(Channel ch, ServerPlayer sp) {
        // Guards a fire request on a channel already emptied; nothing is fired, sent or armed in
        // that case.
        if (ch.remaining <= 0) return;
        // Orbs are spent from the highest index down, so the orbs still held always occupy slots
        // 0..remaining-1, which is exactly the range renderOrbs draws.
        int idx = ch.remaining - 1;
        fireShot(ch, sp, idx);
        // Decrement only after fireShot, because fireShot places the trail origin at slot idx,
        // which must still be counted as held.
        ch.remaining--;
        sendOrbs(sp, ch.remaining, ch.variant);
        // Closing the channel here means the next cast starts a fresh volley (with mana and
        // canCast checks) rather than firing into an empty channel.
        if (ch.remaining <= 0) {
            CHANNELS.remove(sp.m_20148_());
            PlayerSpellCooldowns.setCooldown(sp, ch.variant.id,
                    SpellCaster.effectiveCooldown(sp, cooldownOf(ch.variant)));
        }
    }

    /** Push the remaining-orb count and the element to the tracking clients and the caster. */
    private static void sendOrbs(ServerPlayer sp, int remaining, Variant v) {
        // Orb slots are keyed by the caster's entity id, and the element is sent as its ordinal,
        // so reordering the Variant constants changes what clients decode.
        ModNetwork.sendToTrackingAndSelf(sp, new FlameVolleyOrbsPacket(sp.m_19879_(), remaining, v.ordinal()));
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (CHANNELS.isEmpty()) return;
        Iterator<Map.Entry<UUID, Channel>> it = CHANNELS.entrySet().iterator();
        while (it.hasNext()) {
            Channel ch = it.next().getValue();
            ServerPlayer sp = ch.sp;
            // A dead caster, a caster in another level, or a missing caster ends the channel
            // without arming the cooldown; only the timeout below and the last shot arm it.
            if (sp == null || !sp.m_6084_() || sp.m_9236_() != ch.level) {
                if (sp != null) sendOrbs(sp, 0, ch.variant);
                it.remove();
                continue;
            }
            renderOrbs(ch, sp);
            // Age increments after rendering, so the first render sees age 0 (even) and draws.
            ch.age++;

            // 160 ticks after the opening cast, unfired orbs are forfeited and the cooldown is
            // armed as if the volley had finished.
            if (ch.age >= FLOAT_TIMEOUT_TICKS) {
                // Failsafe: hide the orbs and start the cooldown.
                sendOrbs(sp, 0, ch.variant);
                PlayerSpellCooldowns.setCooldown(sp, ch.variant.id,
                        SpellCaster.effectiveCooldown(sp, cooldownOf(ch.variant)));
                it.remove();
            }
        }
    }

    // ── Life-cycle hooks ───────────────────────────────────────────────────

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent e) {
        // Removal happens regardless of entity type; the hide packet is only sent when the leaving
        // entity is a ServerPlayer.
        Channel ch = CHANNELS.remove(e.getEntity().m_20148_());
        if (ch != null && e.getEntity() instanceof ServerPlayer sp) {
            sendOrbs(sp, 0, ch.variant);
        }
    }

    // ── Instant casting ─────────────────────────────────────────────────────

    public static void castFlame(ServerLevel l, LivingEntity c) { castEffect(l, c, Variant.FLAME); }
    public static void castIce(ServerLevel l, LivingEntity c) { castEffect(l, c, Variant.ICE); }
    public static void castPoison(ServerLevel l, LivingEntity c) { castEffect(l, c, Variant.POISON); }
    public static void castDark(ServerLevel l, LivingEntity c) { castEffect(l, c, Variant.DARK); }

    /** Instant volley: resolves every shot at once (player casters only). */
    private static void castEffect(ServerLevel level, LivingEntity caster, Variant v) {
        if (!(caster instanceof ServerPlayer sp)) return;
        // A throwaway channel that is never put in CHANNELS: it costs no mana, arms no cooldown
        // and has age 0, so the hover bob is fixed at its starting phase.
        Channel instantChannel = new Channel(sp, level, v);
        for (int i = 0; i < v.shots; i++) {
            fireShot(instantChannel, sp, i);
        }
    }

    /**
     * Fire ONE instant hitscan toward the player's current aim: clip to a block (range
     * cap otherwise), scan for a living target up to that point, then lay down a particle
     * trail from orb {@code idx} to the point of impact, with the per-hit effect and an
     * impact flash.
     */
    private static void fireShot(Channel ch, ServerPlayer sp, int idx) {
        ServerLevel level = ch.level;
        Variant v = ch.variant;
        Vec3 eye = sp.m_146892_();
        Vec3 look = PlayerAim.look(sp, eye);
        Vec3 end = eye.m_82549_(look.m_82490_(RANGE));

        // Block clip first, so the entity scan never reaches through walls.
        BlockHitResult bhr = level.m_45547_(new ClipContext(eye, end, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, sp));
        // The clipped end point bounds the entity scan below, so a target behind the first solid
        // block is never chosen.
        Vec3 reach = bhr.m_6662_() == HitResult.Type.MISS ? end : bhr.m_82450_();

        // Nearest living target along the ray (box sweep, bounded by the block hit).
        AABB box = sp.m_20191_().m_82369_(look.m_82490_(RANGE)).m_82400_(1.0);
        EntityHitResult ehr = ProjectileUtil.m_37304_(level, sp, eye, reach, box,
                e -> e != sp && e.m_6084_() && e.m_6087_() && e instanceof LivingEntity && !e.m_5833_());

        Vec3 hitPoint = ehr != null ? ehr.m_82450_() : reach;

        // Particle trail from the orb to the point of impact.
        ParticleOptions dust = v.dust();
        Vec3 origin = orbPos(ch, sp, idx);
        Vec3 seg = hitPoint.m_82546_(origin);
        // Roughly two trail points per block with a floor of 6; a 10-block segment gives 20 steps
        // and 21 points, since the loop includes both ends.
        int steps = (int) Math.max(6, seg.m_82553_() * 2.0);
        for (int i = 0; i <= steps; i++) {
            Vec3 pp = origin.m_82549_(seg.m_82490_(i / (double) steps));
            level.m_8767_(v.main, pp.f_82479_, pp.f_82480_, pp.f_82481_, 1, 0.02, 0.02, 0.02, 0.0);
            // Secondary and dust particles go on even points only, halving their count relative to
            // the main trail.
            if ((i & 1) == 0) {
                if (v.sub != null) level.m_8767_(v.sub, pp.f_82479_, pp.f_82480_, pp.f_82481_, 1, 0.03, 0.03, 0.03, 0.0);
                if (dust != null)  level.m_8767_(dust,  pp.f_82479_, pp.f_82480_, pp.f_82481_, 1, 0.03, 0.03, 0.03, 0.0);
            }
        }
        // Launch sound (each orb has a slightly different pitch).
        level.m_6263_(null, origin.f_82479_, origin.f_82480_, origin.f_82481_,
                SoundEvents.f_11705_, SoundSource.PLAYERS, 0.6f, 1.3f + idx * 0.1f);

        // Instant hit: full damage, then the element's own effect.
        if (ehr != null && ehr.m_82443_() instanceof LivingEntity tgt) {
            // Clearing the invulnerability counter on both sides of the damage call lets
            // consecutive shots in the same tick, as from castEffect, each deal full damage
            // instead of being absorbed by hurt immunity.
            tgt.f_19802_ = 0;
            tgt.m_6469_(level.m_269111_().m_269104_(sp, sp), v.damage);
            tgt.f_19802_ = 0;                              // let every shot land full
            // Ignite and effect are mutually exclusive; FLAME has no effect set, so it only ever
            // burns, on a 50% roll.
            if (v.ignite) {
                if (level.f_46441_.m_188501_() < IGNITE_CHANCE) tgt.m_20254_(FIRE_SECONDS);
            } else if (v.effect != null) {
                tgt.m_7292_(new MobEffectInstance(v.effect, v.effDur, v.effAmp));
            }
            // Knockback follows the horizontal look direction at 0.2 strength with a small fixed
            // upward push; the flag after it pushes the velocity change to clients.
            Vec3 kb = look.m_82490_(0.20);
            tgt.m_5997_(kb.f_82479_, 0.05, kb.f_82481_);
            tgt.f_19864_ = true;
            if (v == Variant.FLAME) level.m_8767_(ParticleTypes.f_123756_,
                    hitPoint.f_82479_, hitPoint.f_82480_, hitPoint.f_82481_, 3, 0.1, 0.1, 0.1, 0.0);
        }

        // Impact flash.
        level.m_8767_(v.main, hitPoint.f_82479_, hitPoint.f_82480_, hitPoint.f_82481_, 8, 0.1, 0.1, 0.1, 0.02);
        if (dust != null) level.m_8767_(dust, hitPoint.f_82479_, hitPoint.f_82480_, hitPoint.f_82481_, 6, 0.12, 0.12, 0.12, 0.0);
    }

    /**
     * World position of orb {@code idx}: a lateral slot in a symmetric arch behind and
     * above the eye point, with a small hover bob.
     */
    private static Vec3 orbPos(Channel ch, ServerPlayer sp, int idx) {
        Vec3 eye = sp.m_146892_();
        // Horizontal (yaw-only) forward + lateral axes, so the arc stays level.
        double yaw = Math.toRadians(sp.m_6080_());
        // Forward unit vector from yaw alone, so looking up or down does not tilt the arch.
        double fx = -Math.sin(yaw), fz = Math.cos(yaw);   // forward (XZ)
        // The lateral axis is forward rotated 90° in the XZ plane.
        double rx = -fz,            rz = fx;              // lateral (XZ)
        int n = ch.variant.shots;
        // Lateral slot: centred so the arc is symmetric.
        double half = (n - 1) / 2.0;
        double lat = (idx - half) * LAT_STEP;
        // Arch: middle orb highest, outer orbs lower.
        double t = half <= 0 ? 0 : (idx - half) / half;
        // Rise is a parabola: 0.45 at the centre and 0.10 at t = ±1. With 3 shots the slots rise
        // 0.10, 0.45 and 0.10.
        double rise = RISE_BASE + RISE_PEAK * (1 - t * t);
        // Adding idx to the phase keeps neighbouring orbs from bobbing in step.
        double bob = Math.sin(ch.age * BOB_SPEED + idx) * BOB_AMP;
        double px = eye.f_82479_ - fx * BACK_DIST + rx * lat;
        double py = eye.f_82480_ + BASE_RISE + rise + bob;
        double pz = eye.f_82481_ - fz * BACK_DIST + rz * lat;
        return new Vec3(px, py, pz);
    }

    /** Every other tick, draw one particle at each orb still held. */
    private static void renderOrbs(Channel ch, ServerPlayer sp) {
        // Draws on even ages only, roughly halving the particle traffic while the orbs float.
        if ((ch.age & 1) != 0) return;
        // The secondary particle is used where one exists; POISON and DARK, which have none, fall
        // back to their main particle.
        ParticleOptions p = ch.variant.sub != null ? ch.variant.sub : ch.variant.main;
        for (int i = 0; i < ch.remaining; i++) {
            Vec3 pos = orbPos(ch, sp, i);
            ch.level.m_8767_(p, pos.f_82479_, pos.f_82480_, pos.f_82481_, 1, 0.04, 0.04, 0.04, 0.0);
        }
    }

    // ── Cast helpers ───────────────────────────────────────────────────────

    private static int manaOf(Variant v) {
        EcmSpell s = EcmSpell.byId(v.id);
        // When no EcmSpell is registered under this id, the volley costs 25 mana.
        return s != null ? s.manaCost : 25;
    }

    private static int cooldownOf(Variant v) {
        EcmSpell s = EcmSpell.byId(v.id);
        // When no EcmSpell is registered under this id, the cooldown falls back to 60 ticks, which
        // is 3 s.
        return s != null ? s.cooldownTicks : 60;
    }

    private static void syncMana(ServerPlayer sp) {
        ModNetwork.sendTo(sp, new SyncManaPacket(PlayerMana.getMana(sp), PlayerMana.getMaxMana(sp)));
    }

    /** One in-progress volley: which caster, what element, and how many orbs are still held. */
    private static final class Channel {
        final ServerPlayer sp;
        final ServerLevel level;
        final Variant variant;
        int age = 0;
        /**
         * Always between 0 and variant.shots; fireOne lowers it by one per shot.
         */
        int remaining;                                    // orbs still held

        Channel(ServerPlayer sp, ServerLevel level, Variant variant) {
            this.sp = sp;
            this.level = level;
            this.variant = variant;
            remaining = variant.shots;
        }
    }
}
