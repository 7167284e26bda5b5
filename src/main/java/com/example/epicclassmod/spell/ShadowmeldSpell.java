/*
 * Runs a timed vanish for a server player. Casting records an end time in ACTIVE, adds a
 * movement-speed modifier, tells tracking clients to hide the caster and strips mob aggro nearby.
 * The player-tick handler then keeps clearing aggro, spawns veil particles and rebroadcasts the
 * hidden state until the end time passes or the player dies. Event handlers block mob targeting
 * and mob damage, and end the vanish early when the player attacks or deals damage. endVanish and
 * the logout handler undo the speed modifier and the hidden state.
 */
package com.example.epicclassmod.spell;

import com.example.epicclassmod.network.ModNetwork;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * SHADOWMELD — short vanish + instant aggro clear.
 *
 * While active:
 * - +20% movement speed via permanent attribute modifier (fixed UUID).
 * - Periodic aggro reset around the player so passing mobs don't lock onto us.
 * - Damage from non-player living attackers is cancelled.
 * - "Vanish render" packet to tracking clients, plus navy smoke FX.
 *
 * Auto-end conditions:
 * - Timer expires or the player dies.
 * - Player attacks or damages anything.
 */
@Mod.EventBusSubscriber(modid = "epicclassmod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ShadowmeldSpell {

    /**
     * Key passed to EcmSpell.byId to read this spell's configured duration.
     */
    public static final String ID = "shadowmeld";

    /**
     * Horizontal half-widths in blocks of the aggro-clearing box: the wider one is used once at
     * cast, the narrower one every 5 ticks while active.
     */
    private static final double AGGRO_CLEAR_RADIUS_ON_CAST = 28.0;
    private static final double AGGRO_CLEAR_RADIUS_DURING = 22.0;
    /**
     * Fraction used with MULTIPLY_TOTAL, so final speed is scaled by 1.2; a speed of 0.10 becomes
     * 0.12.
     */
    private static final double SPEED_MULT = 0.20;

    private ShadowmeldSpell() {}

    /**
     * A fixed id lets applySpeed and removeSpeed find the same modifier across casts, ends and
     * logouts.
     */
    private static final UUID SPEED_UUID =
            UUID.fromString("9f3a2b71-6c4d-4e88-a1f2-3d5e7c9b0a44");

    /** Server-side authoritative shadowmeld tracker. */
    private static final Map<UUID, Long> ACTIVE = new ConcurrentHashMap<>();

    /** Vanish FX colors — kept here for quick tuning. */
    private static final net.minecraft.core.particles.ParticleOptions NAVY =
            new DustParticleOptions(new org.joml.Vector3f(0.08f, 0.10f, 0.35f), 1.25f);

    /**
     * Falls back to 140 ticks when no definition exists for ID. Putting a new end time overwrites
     * any earlier one, so recasting while hidden restarts the window instead of stacking.
     */
    public static void castEffect(ServerLevel level, LivingEntity caster) {
        if (!(caster instanceof ServerPlayer sp)) return;
        EcmSpell def = EcmSpell.byId(ID);
        int duration = def != null ? def.durationTicks : 140;

        // Activate.
        ACTIVE.put(sp.m_20148_(), level.m_46467_() + duration);

        // Speed bonus.
        applySpeed(sp);

        // Vanish visual remote.
        broadcastVanish(sp, true);

        // Snap aggro from nearby mobs.
        clearAggroAround(level, sp, AGGRO_CLEAR_RADIUS_ON_CAST);

        // Start effect particle.
        spawnVanishFx(level, sp);

        // The second argument true shows the message as an overlay rather than in chat.
        sp.m_5661_(Component.m_237115_("message.epicclassmod.shadowmeld.on"), true);
    }

    /** True while the player is currently shadowmelded. */
    public static boolean isVanished(LivingEntity living) {
        // The time check makes the vanish stop counting once the end time is reached, even before
        // the tick handler removes the entry. A missing entry also yields false.
        Long until = ACTIVE.get(living.m_20148_());
        return until != null && living.m_9236_().m_46467_() < until;
    }

    /**
     * Removing the entry first means the cleanup runs at most once per vanish: if both the hurt
     * and attack handlers fire for one hit, the second call finds no entry and returns. The attack
     * flag picks which message key the player sees.
     */
    private static void endVanish(ServerPlayer sp, boolean attack) {
        if (ACTIVE.remove(sp.m_20148_()) == null) return;
        removeSpeed(sp);
        broadcastVanish(sp, false);
        if (sp.m_9236_() instanceof ServerLevel level) spawnReappearFx(level, sp);
        sp.m_5661_(Component.m_237115_(
                attack ? "message.epicclassmod.shadowmeld.attack"
                        : "message.epicclassmod.shadowmeld.off"), true);
    }

    // ---------------- Per-tick ----------------

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent e) {
        // Only the END phase of server players in a server level is handled, so each player is
        // processed once per tick.
        if (e.phase != TickEvent.Phase.END) return;
        if (!(e.player instanceof ServerPlayer sp)) return;
        if (!(sp.m_9236_() instanceof ServerLevel level)) return;
        Long until = ACTIVE.get(sp.m_20148_());
        if (until == null) return;
        long now = level.m_46467_();
        // Death or reaching the end time both end the vanish with the off message.
        if (!sp.m_6084_() || now >= until) {
            endVanish(sp, false);
            return;
        }
        // Keep aggro clear while hidden.
        if (now % 5 == 0) clearAggroAround(level, sp, AGGRO_CLEAR_RADIUS_DURING);
        // Particle veil around the body.
        if (now % 2 == 0) spawnVeilBodyFx(level, sp, now);
        // These cadences use world game time, not time since cast, so the first rebroadcast may
        // come up to 20 ticks after casting. It also reaches clients that start tracking later.
        // leftSec rounds up: 21 ticks left gives 1.05, shown as 2.
        if (now % 20 == 0) {
            broadcastVanish(sp, true);
            int leftSec = (int) Math.ceil((until - now) / 20.0);
            sp.m_5661_(
                    Component.m_237110_("message.epicclassmod.shadowmeld.timer", leftSec), true);
        }
    }

    /** Drop any mob aggro that targeted us during the vanish window. */
    @SubscribeEvent
    public static void onLivingChangeTarget(LivingChangeTargetEvent e) {
        // Cancelling the change keeps a vanished player from becoming a new target. The mob is
        // also reset, so any pursuit state it already holds is dropped.
        if (!(e.getNewTarget() instanceof ServerPlayer sp)) return;
        if (!isVanished(sp)) return;
        e.setCanceled(true);
        if (e.getEntity() instanceof Mob m) hardResetMobAggro(m, sp);
    }

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent e) {
        // Only damage whose causing entity is a living non-player is cancelled; hits from other
        // players, or with no living cause, still land.
        if (e.getEntity() instanceof ServerPlayer sp && isVanished(sp)
                && e.getSource().m_7639_() instanceof LivingEntity attacker
                && !(attacker instanceof Player)) {
            e.setCanceled(true);
            return;
        }
        // Any damage the vanished player causes ends the vanish and shows the attack message.
        if (e.getSource().m_7639_() instanceof ServerPlayer attacker && isVanished(attacker)) {
            // Dealing damage ends the vanish.
            endVanish(attacker, true);
        }
    }

    @SubscribeEvent
    public static void onAttackEntity(net.minecraftforge.event.entity.player.AttackEntityEvent e) {
        // This ends the vanish on the swing itself, so an attack that deals no damage still
        // reveals the player.
        if (!(e.getEntity() instanceof ServerPlayer sp)) return;
        if (isVanished(sp)) endVanish(sp, true);
    }

    @SubscribeEvent
    public static void onLogout(net.minecraftforge.event.entity.player.PlayerEvent.PlayerLoggedOutEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer sp)) return;
        // On logout the speed and hidden state are undone without effects or a message. The entry
        // is removed, so a later login does not resume the vanish.
        if (ACTIVE.remove(sp.m_20148_()) != null) {
            removeSpeed(sp);
            broadcastVanish(sp, false);
        }
    }

    // ---------------- Helpers ----------------

    private static void applySpeed(ServerPlayer sp) {
        AttributeInstance attr = sp.m_21051_(Attributes.f_22279_);
        if (attr == null) return;
        // Any existing modifier is removed first, so a recast replaces it instead of adding the
        // same UUID twice.
        if (attr.m_22111_(SPEED_UUID) != null) attr.m_22120_(SPEED_UUID);
        attr.m_22118_(new AttributeModifier(
                SPEED_UUID, "shadowmeld_speed", SPEED_MULT, AttributeModifier.Operation.MULTIPLY_TOTAL));
    }

    private static void removeSpeed(ServerPlayer sp) {
        AttributeInstance attr = sp.m_21051_(Attributes.f_22279_);
        if (attr != null && attr.m_22111_(SPEED_UUID) != null) {
            attr.m_22120_(SPEED_UUID);
        }
    }

    /**
     * TRACKING_ENTITY reaches clients that track sp, not sp's own client.
     */
    private static void broadcastVanish(ServerPlayer sp, boolean hidden) {
        if (!(sp.m_9236_() instanceof ServerLevel)) return;
        ModNetwork.CHANNEL.send(
                net.minecraftforge.network.PacketDistributor.TRACKING_ENTITY.with(() -> sp),
                new com.example.epicclassmod.network.reaper.SyncReaperVanishRenderPacket(
                        sp.m_19879_(), hidden));
    }

    private static void clearAggroAround(ServerLevel level, ServerPlayer sp, double radius) {
        // The box grows by radius on both horizontal axes but only 6 blocks up and down; with
        // radius 22 it spans 44 blocks plus the player's width across.
        AABB bb = sp.m_20191_().m_82377_(radius, 6.0, radius);
        List<Mob> mobs = level.m_6443_(Mob.class, bb, m -> m.m_6084_());
        for (Mob m : mobs) {
            hardResetMobAggro(m, sp);
        }
    }

    /**
     * The three direct references are cleared only when they point at this player. The path stop
     * and brain memory erasure below apply to every mob passed in. Each later step has its own try
     * block, so one failing call does not skip the rest.
     */
    private static void hardResetMobAggro(Mob mob, ServerPlayer target) {
        if (mob.m_5448_() == target) mob.m_6710_(null);
        if (mob.m_21188_() == target) mob.m_6703_(null);
        if (mob.m_21214_() == target) mob.m_21335_(null);

        // Drop nav path + brain memories; failures are ignored.
        try {
            PathNavigation nav = mob.m_21573_();
            if (nav != null) nav.m_26573_();
        } catch (Throwable ignored) {}
        try {
            Brain<?> brain = mob.m_6274_();
            brain.m_21936_(MemoryModuleType.f_26372_);
            brain.m_21936_(MemoryModuleType.f_26334_);
            brain.m_21936_(MemoryModuleType.f_26370_);
            brain.m_21936_(MemoryModuleType.f_26371_);
        } catch (Throwable ignored) {}
        try {
            mob.m_21561_(false);
        } catch (Throwable ignored) {}
        try {
            // Neutral mobs also lose their remembered anger target, and their anger time is set to
            // zero.
            if (mob instanceof NeutralMob nm) {
                nm.m_6925_(null);
                nm.m_7870_(0);
            }
        } catch (Throwable ignored) {}
    }

    /**
     * All effects are centred 0.9 blocks above the feet, near the middle of the body.
     */
    private static void spawnVanishFx(ServerLevel level, ServerPlayer sp) {
        double x = sp.m_20185_(), y = sp.m_20186_() + 0.9, z = sp.m_20189_();
        sp.m_5496_(SoundEvents.f_12317_, 0.55F, 1.75F);
        sp.m_5496_(SoundEvents.f_11874_, 0.45F, 1.25F);
        sp.m_5496_(SoundEvents.f_12437_, 0.40F, 1.55F);
        sp.m_5496_(SoundEvents.f_11852_, 0.35F, 1.35F);

        // Layered particle bloom.
        level.m_8767_(ParticleTypes.f_123796_, x, y, z, 28, 0.35, 0.45, 0.35, 0.03);
        level.m_8767_(ParticleTypes.f_123759_, x, y, z, 22, 0.30, 0.42, 0.30, 0.04);
        level.m_8767_(ParticleTypes.f_123755_, x, y, z, 10, 0.25, 0.30, 0.25, 0.01);
        level.m_8767_(ParticleTypes.f_123762_, x, y, z, 18, 0.35, 0.35, 0.35, 0.01);
        // A failure spawning this one particle type is ignored, so the remaining layers still
        // spawn.
        try {
            level.m_8767_(ParticleTypes.f_123765_, x, y, z, 12, 0.28, 0.25, 0.28, 0.02);
        } catch (Throwable ignored) {}

        level.m_8767_(NAVY, x, y, z, 18, 0.30, 0.35, 0.30, 0.0);
        level.m_8767_(ParticleTypes.f_123810_, x, y, z, 6, 0.22, 0.30, 0.22, 0.01);
    }

    /**
     * A smaller burst at the same body height, played when the vanish ends.
     */
    private static void spawnReappearFx(ServerLevel level, ServerPlayer sp) {
        double x = sp.m_20185_(), y = sp.m_20186_() + 0.9, z = sp.m_20189_();
        sp.m_5496_(SoundEvents.f_11934_, 0.55F, 1.35F);
        level.m_8767_(ParticleTypes.f_123759_, x, y, z, 14, 0.24, 0.30, 0.24, 0.03);
        level.m_8767_(ParticleTypes.f_123762_, x, y, z, 10, 0.24, 0.25, 0.24, 0.01);
        level.m_8767_(NAVY, x, y, z, 10, 0.22, 0.28, 0.22, 0.0);
    }

    /**
     * Called only on even ticks, so the now % 6 and now % 10 layers appear every 6 and every 10
     * ticks.
     */
    private static void spawnVeilBodyFx(ServerLevel level, ServerPlayer sp, long now) {
        double x = sp.m_20185_(), y = sp.m_20186_() + 0.9, z = sp.m_20189_();
        level.m_8767_(NAVY, x, y, z, 20, 0.38, 0.60, 0.38, 0.0);
        level.m_8767_(ParticleTypes.f_123762_, x, y, z, 12, 0.30, 0.48, 0.30, 0.01);
        level.m_8767_(ParticleTypes.f_123759_, x, y, z, 7, 0.24, 0.36, 0.24, 0.02);
        if (now % 6 == 0) level.m_8767_(ParticleTypes.f_123810_, x, y + 0.15, z, 4, 0.22, 0.28, 0.22, 0.01);
        if (now % 10 == 0) {
            try { level.m_8767_(ParticleTypes.f_123765_, x, y, z, 6, 0.26, 0.30, 0.26, 0.02); }
            catch (Throwable ignored) {}
        }
    }
}
