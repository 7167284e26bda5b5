/*
 * Registers the mod's biped Epic Fight clips with their timing, play-speed, no-gravity and client
 * layer properties, and wires their server-side animation events into the shot, slide, throw, kick
 * and staff-bolt code. It also registers three weapon capability presets whose combos use those
 * clips. Both registrations run from static @SubscribeEvent handlers on the mod event bus.
 * buildAnimations fills the public accessor fields, which stay null until then, and the preset
 * lambdas read those fields when they run. The play and stop methods are server entry points that
 * step a player's ServerPlayerPatch through sequences such as ready, hold loop, then shots or
 * put-away, and the ...Ticks methods turn clip lengths into ticks for timing each switch.
 */
package com.example.epicclassmod.integration.epicfight;

import com.example.epicclassmod.data.PlayerMana;
import com.example.epicclassmod.event.StaffSwingBolt;
import com.example.epicclassmod.init.ModSkills;
import com.example.epicclassmod.item.GunslingerSidekick;
import com.example.epicclassmod.item.RevolverShot;
import com.example.epicclassmod.item.RevolverSlide;
import com.example.epicclassmod.item.RevolverThrow;
import com.example.epicclassmod.item.RevolverVolleyTargets;
import com.example.epicclassmod.network.ModNetwork;
import com.example.epicclassmod.network.SyncManaPacket;
import com.example.epicclassmod.passives.GunslingerPassives;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLEnvironment;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.property.AnimationEvent;
import yesman.epicfight.api.animation.property.AnimationProperty;
import yesman.epicfight.api.animation.types.BasicAttackAnimation;
import yesman.epicfight.api.animation.types.DashAttackAnimation;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.client.animation.Layer;
import yesman.epicfight.api.client.animation.property.ClientAnimationProperties;
import yesman.epicfight.api.client.animation.property.JointMaskEntry;
import yesman.epicfight.api.forgeevent.WeaponCapabilityPresetRegistryEvent;
import yesman.epicfight.api.utils.TimePairList;
import yesman.epicfight.gameasset.Animations;
import yesman.epicfight.gameasset.Armatures;
import yesman.epicfight.gameasset.ColliderPreset;
import yesman.epicfight.model.armature.HumanoidArmature;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;
import yesman.epicfight.world.capabilities.item.CapabilityItem;
import yesman.epicfight.world.capabilities.item.WeaponCapability;

/**
 * Epic Fight animations of the mod's classes (biped), their server-side
 * animation events, and the weapon capability presets that use them.
 */
@Mod.EventBusSubscriber(modid = "epicclassmod", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class EfCombat {

    /**
     * Every accessor field here is assigned only in buildAnimations, so each is null until the
     * animation registry event has run; the play methods and weapon presets read them at call
     * time. These two swings head the magic_staff combo, and each fires a staff bolt mid-swing.
     */
    public static AnimationManager.AnimationAccessor<BasicAttackAnimation> STAFF_COMBO1;
    public static AnimationManager.AnimationAccessor<BasicAttackAnimation> STAFF_COMBO2;
    /**
     * REVOLVER_COMBO1 to 3 are the revolver preset's three basic hits: left, left, then a
     * right-hand finisher.
     */
    public static AnimationManager.AnimationAccessor<BasicAttackAnimation> REVOLVER_COMBO1;
    public static AnimationManager.AnimationAccessor<BasicAttackAnimation> REVOLVER_COMBO2;
    public static AnimationManager.AnimationAccessor<BasicAttackAnimation> REVOLVER_COMBO3;
    /** Reload in two one-shot parts. */
    public static AnimationManager.AnimationAccessor<StaticAnimation> REVOLVER_RELOAD_1;
    /**
     * Second reload part, started separately by playReloadPart2; both parts share the RELOAD_SPEED
     * slowdown and the upper-body layer.
     */
    public static AnimationManager.AnimationAccessor<StaticAnimation> REVOLVER_RELOAD_2;
    /**
     * The revolver preset's dash attack; slideTotalTicks and slideOpenTicks derive their tick
     * counts from this clip's length.
     */
    public static AnimationManager.AnimationAccessor<DashAttackAnimation> REVOLVER_SLIDE;
    /**
     * Follow-up to the slide, started by playSlideShots; its first event clears the slide lock
     * before the four locked shots.
     */
    public static AnimationManager.AnimationAccessor<BasicAttackAnimation> REVOLVER_SLIDE_SHOTS;
    /** Wild Rampage fan volley: ready, hold loop, then the shots. */
    public static AnimationManager.AnimationAccessor<StaticAnimation> WILD_RAMPAGE_READY;
    /**
     * Looping clip (the true flag in buildAnimations) that keeps playing until playFanShots or
     * stopFan stops it.
     */
    public static AnimationManager.AnimationAccessor<StaticAnimation> WILD_RAMPAGE_HOLD;
    /**
     * On-foot volley clip; its first event calls RevolverVolleyTargets.beginFront before the six
     * fan shot events.
     */
    public static AnimationManager.AnimationAccessor<BasicAttackAnimation> WILD_RAMPAGE_SHOTS;

    // Epic Gun basic-attack animations.
    public static AnimationManager.AnimationAccessor<BasicAttackAnimation> EPIC_GUN_COMBO1;
    /**
     * Combos 1 to 3 share EPIC_COMBO_SPEED; together with combo 4 they are the revolver_master
     * preset's basic hits.
     */
    public static AnimationManager.AnimationAccessor<BasicAttackAnimation> EPIC_GUN_COMBO2;
    public static AnimationManager.AnimationAccessor<BasicAttackAnimation> EPIC_GUN_COMBO3;

    /**
     * Gun-throw finisher: a throw event, six timed shots while thrown, then the catch, with its
     * recovery at EPIC_COMBO4_RECOVERY.
     */
    public static AnimationManager.AnimationAccessor<BasicAttackAnimation> EPIC_GUN_COMBO4;
    /** Gunslinger sidekick: a close-range kick. */
    public static AnimationManager.AnimationAccessor<BasicAttackAnimation> GUNSLINGER_SIDEKICK;
    /** Mounted variant of the fan volley: ready, hold loop, then the shots. */
    public static AnimationManager.AnimationAccessor<StaticAnimation> REVOLVER_MOUNT_READY;
    /**
     * Loops like WILD_RAMPAGE_HOLD; playFanHold picks it only when isMounted is true.
     */
    public static AnimationManager.AnimationAccessor<StaticAnimation> REVOLVER_MOUNT_HOLD;

    /**
     * Mounted shots: FAN_BEGIN fires at 0.02 instead of 0.0, and the shots are spaced about 0.133
     * s apart instead of about 0.08 s.
     */
    public static AnimationManager.AnimationAccessor<BasicAttackAnimation> REVOLVER_MOUNT_SHOTS;
    /** Air volley: a launch with alternating shots. */
    public static AnimationManager.AnimationAccessor<DashAttackAnimation> REVOLVER_AIR;
    /** Headshot: aim raise into a hold loop, then the shot. */
    public static AnimationManager.AnimationAccessor<StaticAnimation> REVOLVER_HEADSHOT;
    /**
     * Hold loop after the aim raise; headshotAimTicks measures the raise that comes before this
     * loop.
     */
    public static AnimationManager.AnimationAccessor<StaticAnimation> REVOLVER_HEADSHOT_HOLD;
    /**
     * The shot clip; its HEADSHOT_FIRE event runs at HEADSHOT_FIRE_AT.
     */
    public static AnimationManager.AnimationAccessor<BasicAttackAnimation> REVOLVER_HEADSHOT_2;
    /** Deadeye: raise, hold loop, shots and put-away. */
    public static AnimationManager.AnimationAccessor<StaticAnimation> REVOLVER_DEADEYE;
    /**
     * Loops between the raise and the shots; the raise (REVOLVER_DEADEYE) is slowed by
     * DEADEYE_READY_SPEED, which deadeyeReadyTicks accounts for.
     */
    public static AnimationManager.AnimationAccessor<StaticAnimation> REVOLVER_DEADEYE_HOLD;
    /**
     * Put-away clip, played by stopDeadeye and slowed by DEADEYE_READY_SPEED like the raise.
     */
    public static AnimationManager.AnimationAccessor<StaticAnimation> REVOLVER_DEADEYE_OUT;
    /**
     * Carries no shot events of its own; deadeyeShotsTicks gives its raw length.
     */
    public static AnimationManager.AnimationAccessor<BasicAttackAnimation> REVOLVER_DEADEYE_SHOTS;
    /** Sorcerer casting: intro and hold loop. */
    public static AnimationManager.AnimationAccessor<StaticAnimation> SORCERER_CASTING;
    /**
     * Both casting clips run CASTING_POSE_MODIFIER on the middle-priority upper-body layer, but
     * only the intro is sped up by CAST_SPEED.
     */
    public static AnimationManager.AnimationAccessor<StaticAnimation> SORCERER_CASTING_HOLD;
    /**
     * Intro of the skyward charge; skywardChargeIntroTicks reads its length.
     */
    public static AnimationManager.AnimationAccessor<StaticAnimation> SKYWARD_CHARGE;
    public static AnimationManager.AnimationAccessor<StaticAnimation> SKYWARD_CHARGE_HOLD;
    /** Skyward Dive: descent loop and landing hold loop. */
    public static AnimationManager.AnimationAccessor<StaticAnimation> SKYWARD_DIVE;
    /**
     * Looping landing hold, stopped by stopSkywardLanding.
     */
    public static AnimationManager.AnimationAccessor<StaticAnimation> SKYWARD_LANDING;

    /**
     * Non-looping landing clip registered without client layer properties; no play method in this
     * class starts it.
     */
    public static AnimationManager.AnimationAccessor<StaticAnimation> SKYWARD_LANDING_SRC;
    /** Sorcerer dash, front and back. */
    public static AnimationManager.AnimationAccessor<StaticAnimation> SORCERER_DASH_FRONT;
    /**
     * Both dash clips come from dashAnim; playDash picks one and stopDash stops both.
     */
    public static AnimationManager.AnimationAccessor<StaticAnimation> SORCERER_DASH_BACK;
    /** Berserker activation. */
    public static AnimationManager.AnimationAccessor<StaticAnimation> BERSERKER_ACTIVATE;
    /**
     * Loops with a 0.40 transition, the longest blend-in of the clips built here.
     */
    public static AnimationManager.AnimationAccessor<StaticAnimation> RESET_FLOAT;
    /**
     * Shared factory for the two dash clips: non-looping with a short 0.05 transition and, unlike
     * most clips here, no client layer properties.
     */
    private static StaticAnimation dashAnim(AnimationManager.AnimationAccessor<StaticAnimation> acc) {
        return new StaticAnimation(0.05F, false, acc, Armatures.BIPED);
    }

    /** dir 1 plays the back dash, anything else the front dash. */
    public static void playDash(ServerPlayer sp, int dir) {
        // A player without an Epic Fight patch gets no animation; the same null guard opens every
        // play and stop method.
        ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(sp, ServerPlayerPatch.class);
        if (patch == null) return;
        AnimationManager.AnimationAccessor<StaticAnimation> acc =
                dir == 1 ? SORCERER_DASH_BACK : SORCERER_DASH_FRONT;
        patch.playAnimationSynchronized(acc, 0.0F);
    }

    public static void stopDash(ServerPlayer sp) {
        ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(sp, ServerPlayerPatch.class);
        if (patch == null) return;
        // Stopping both directions means the caller doesn't need to know which one playDash
        // started.
        patch.stopPlaying(SORCERER_DASH_FRONT);
        patch.stopPlaying(SORCERER_DASH_BACK);
    }

    /**
     * First step of the deadeye sequence; deadeyeReadyTicks gives this slowed clip's length in
     * ticks for timing the switch to playDeadeyeHold.
     */
    public static void playDeadeyeReady(ServerPlayer sp) {
        ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(sp, ServerPlayerPatch.class);
        if (patch != null) patch.playAnimationSynchronized(REVOLVER_DEADEYE, 0.0F);
    }

    public static void playDeadeyeHold(ServerPlayer sp) {
        ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(sp, ServerPlayerPatch.class);
        if (patch != null) patch.playAnimationSynchronized(REVOLVER_DEADEYE_HOLD, 0.0F);
    }

    public static void playDeadeyeShots(ServerPlayer sp) {
        ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(sp, ServerPlayerPatch.class);
        if (patch == null) return;
        // The raise and its hold loop are both stopped before the shots, whichever of them is
        // playing.
        patch.stopPlaying(REVOLVER_DEADEYE);
        patch.stopPlaying(REVOLVER_DEADEYE_HOLD);
        patch.playAnimationSynchronized(REVOLVER_DEADEYE_SHOTS, 0.0F);
    }

    public static void stopDeadeye(ServerPlayer sp) {
        ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(sp, ServerPlayerPatch.class);
        if (patch == null) return;
        patch.stopPlaying(REVOLVER_DEADEYE);
        patch.stopPlaying(REVOLVER_DEADEYE_HOLD);
        // Unlike stopFan and stopHeadshotAim, this ends on a put-away clip instead of only
        // stopping.
        patch.playAnimationSynchronized(REVOLVER_DEADEYE_OUT, 0.0F);
    }

    private static boolean isMounted(ServerPlayer sp) {
        // False for a null player; otherwise the result of m_20159_ chooses between the mount and
        // on-foot fan clips and tick counts.
        return sp != null && sp.m_20159_();
    }

    public static void playSidekick(ServerPlayer sp) {
        ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(sp, ServerPlayerPatch.class);
        if (patch != null) patch.playAnimationSynchronized(GUNSLINGER_SIDEKICK, 0.0F);
    }

    // Mounted players get the mount variants of the fan volley clips.
    public static void playFanReady(ServerPlayer sp) {
        ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(sp, ServerPlayerPatch.class);
        // Mounted state is checked again at each call, not remembered from playFanReady;
        // stopAimClips stops both variants either way.
        if (patch != null) patch.playAnimationSynchronized(isMounted(sp) ? REVOLVER_MOUNT_READY : WILD_RAMPAGE_READY, 0.0F);
    }

    public static void playFanHold(ServerPlayer sp) {
        ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(sp, ServerPlayerPatch.class);
        if (patch != null) patch.playAnimationSynchronized(isMounted(sp) ? REVOLVER_MOUNT_HOLD : WILD_RAMPAGE_HOLD, 0.0F);
    }

    /** Stops the ready/hold clips, then plays the shots from time 0. */
    public static void playFanShots(ServerPlayer sp) {
        ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(sp, ServerPlayerPatch.class);
        if (patch == null) return;
        stopAimClips(patch);
        patch.playAnimationSynchronized(isMounted(sp) ? REVOLVER_MOUNT_SHOTS : WILD_RAMPAGE_SHOTS, 0.0F);
    }

    /** Stops the ready/hold clips of both variants. */
    public static void stopFan(ServerPlayer sp) {
        ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(sp, ServerPlayerPatch.class);
        if (patch == null) return;
        stopAimClips(patch);
    }

    /**
     * Stops all four aim clips of both variants, so callers need not know which variant is
     * playing.
     */
    private static void stopAimClips(ServerPlayerPatch patch) {
        patch.stopPlaying(WILD_RAMPAGE_READY);
        patch.stopPlaying(WILD_RAMPAGE_HOLD);
        patch.stopPlaying(REVOLVER_MOUNT_READY);
        patch.stopPlaying(REVOLVER_MOUNT_HOLD);
    }

    /** Ready clip length in ticks. */
    public static int fanReadyTicks(ServerPlayer sp) {
        StaticAnimation anim =
                (isMounted(sp) ? REVOLVER_MOUNT_READY : WILD_RAMPAGE_READY).get();
        // Seconds to ticks at 20 per second, truncated and at least 1: a 0.5 s clip gives 10
        // ticks, a 0.04 s clip gives 0 and is raised to 1. Neither ready clip has a play-speed
        // modifier, so the raw length is used.
        return Math.max(1, (int) (anim.getTotalTime() * 20.0F));
    }

    /** Shots clip length in ticks. */
    public static int fanShotsTicks(ServerPlayer sp) {
        StaticAnimation anim =
                (isMounted(sp) ? REVOLVER_MOUNT_SHOTS : WILD_RAMPAGE_SHOTS).get();
        // Both shot clips set an attack-speed factor of 0 and no play-speed modifier, so the raw
        // length is used: a 0.5 s clip gives 10 ticks.
        return Math.max(1, (int) (anim.getTotalTime() * 20.0F));
    }

    /** Deadeye shots clip length in ticks. */
    public static int deadeyeShotsTicks() {
        // No play-speed modifier is registered on this clip, so the raw length times 20 is used,
        // at least 1.
        return Math.max(1, (int) (REVOLVER_DEADEYE_SHOTS.get().getTotalTime() * 20.0F));
    }

    /** Deadeye ready clip length in ticks. */
    public static int deadeyeReadyTicks() {
        // The ready clip is retimed to a fraction of its authored pace, so its play
        // length divides by the same factor.
        return Math.max(1, (int) (REVOLVER_DEADEYE.get().getTotalTime() * 20.0F / DEADEYE_READY_SPEED));
    }

    /** Raises the gun for the headshot. */
    public static void playHeadshotAim(ServerPlayer sp) {
        ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(sp, ServerPlayerPatch.class);
        if (patch != null) patch.playAnimationSynchronized(REVOLVER_HEADSHOT, 0.0F);
    }

    /** Headshot aim hold loop. */
    public static void playHeadshotHold(ServerPlayer sp) {
        ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(sp, ServerPlayerPatch.class);
        if (patch != null) patch.playAnimationSynchronized(REVOLVER_HEADSHOT_HOLD, 0.0F);
    }

    /** Stops the aim clips and plays the shot. */
    public static void playHeadshotFire(ServerPlayer sp) {
        ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(sp, ServerPlayerPatch.class);
        if (patch == null) return;
        // Same stop-then-play pattern as playDeadeyeShots: the raise or its hold loop is cut, then
        // REVOLVER_HEADSHOT_2 starts and its event fires the shot.
        patch.stopPlaying(REVOLVER_HEADSHOT);
        patch.stopPlaying(REVOLVER_HEADSHOT_HOLD);
        patch.playAnimationSynchronized(REVOLVER_HEADSHOT_2, 0.0F);
    }

    /** Drops the aim clips without firing. */
    public static void stopHeadshotAim(ServerPlayer sp) {
        ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(sp, ServerPlayerPatch.class);
        if (patch == null) return;
        // No put-away clip here, unlike stopDeadeye.
        patch.stopPlaying(REVOLVER_HEADSHOT);
        patch.stopPlaying(REVOLVER_HEADSHOT_HOLD);
    }

    /** Aim raise length in ticks. */
    public static int headshotAimTicks() {
        // REVOLVER_HEADSHOT has no speed modifier, so this is its raw length: 0.6 s gives 12
        // ticks.
        return Math.max(1, (int) (REVOLVER_HEADSHOT.get().getTotalTime() * 20.0F));
    }

    public static void playSlideShots(ServerPlayer sp) {
        ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(sp, ServerPlayerPatch.class);
        if (patch != null) {
            // Nothing here checks that the slide is still running; the caller decides when the
            // follow-up starts.
            patch.playAnimationSynchronized(REVOLVER_SLIDE_SHOTS, 0.0F);
        }
    }

    public static void playReloadPart1(ServerPlayer sp) {
        ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(sp, ServerPlayerPatch.class);
        // Each reload part runs at RELOAD_SPEED (0.85), so one authored second takes about 1.18 s.
        if (patch != null) patch.playAnimationSynchronized(REVOLVER_RELOAD_1, 0.0F);
    }

    public static void playReloadPart2(ServerPlayer sp) {
        ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(sp, ServerPlayerPatch.class);
        if (patch != null) patch.playAnimationSynchronized(REVOLVER_RELOAD_2, 0.0F);
    }

    public static void playBerserkerActivate(ServerPlayer sp) {
        ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(sp, ServerPlayerPatch.class);
        // Full-body, highest-priority clip with a short 0.05 transition.
        if (patch != null) patch.playAnimationSynchronized(BERSERKER_ACTIVATE, 0.0F);
    }

    /** Skyward charge intro. */
    public static void playSkywardCharge(ServerPlayer sp) {
        ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(sp, ServerPlayerPatch.class);
        // Charge intro; skywardChargeIntroTicks gives the tick count for switching to
        // playSkywardChargeHold.
        if (patch != null) patch.playAnimationSynchronized(SKYWARD_CHARGE, 0.0F);
    }

    /** Skyward charge hold loop. */
    public static void playSkywardChargeHold(ServerPlayer sp) {
        ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(sp, ServerPlayerPatch.class);
        if (patch != null) patch.playAnimationSynchronized(SKYWARD_CHARGE_HOLD, 0.0F);
    }

    public static void stopSkywardCharge(ServerPlayer sp) {
        ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(sp, ServerPlayerPatch.class);
        if (patch == null) return;
        // Stops intro and hold together, whichever is playing.
        patch.stopPlaying(SKYWARD_CHARGE);
        patch.stopPlaying(SKYWARD_CHARGE_HOLD);
    }

    /** Skyward descent loop. */
    public static void playSkywardDive(ServerPlayer sp) {
        ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(sp, ServerPlayerPatch.class);
        if (patch != null) patch.playAnimationSynchronized(SKYWARD_DIVE, 0.0F);
    }

    public static void stopSkywardDive(ServerPlayer sp) {
        ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(sp, ServerPlayerPatch.class);
        if (patch != null) patch.stopPlaying(SKYWARD_DIVE);
    }

    /** Landing hold loop. */
    public static void playSkywardLanding(ServerPlayer sp) {
        ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(sp, ServerPlayerPatch.class);
        if (patch != null) patch.playAnimationSynchronized(SKYWARD_LANDING, 0.0F);
    }

    public static void stopSkywardLanding(ServerPlayer sp) {
        ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(sp, ServerPlayerPatch.class);
        if (patch != null) patch.stopPlaying(SKYWARD_LANDING);
    }

    public static void playResetFloat(ServerPlayer sp) {
        ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(sp, ServerPlayerPatch.class);
        // RESET_FLOAT loops until stopResetFloat stops it.
        if (patch != null) patch.playAnimationSynchronized(RESET_FLOAT, 0.0F);
    }

    public static void stopResetFloat(ServerPlayer sp) {
        ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(sp, ServerPlayerPatch.class);
        if (patch != null) patch.stopPlaying(RESET_FLOAT);
    }

    /** Charge intro length in ticks, two ticks short of the clip (at least 1). */
    public static int skywardChargeIntroTicks() {
        float seconds = ((StaticAnimation) SKYWARD_CHARGE.get()).getTotalTime();
        // Subtracts 2 ticks, then clamps to 1: a 0.75 s clip gives 15 − 2 = 13 ticks, and a 0.1 s
        // clip gives 2 − 2 = 0, raised to 1. Unlike the other tick helpers, the clamp comes after
        // the subtraction.
        return Math.max((int) (seconds * 20.0F) - 2, 1);
    }

    // Client-only: composite layer at highest priority.
    private static void addFullBodyClientProperties(StaticAnimation anim) {
        // Called only behind FMLEnvironment.dist.isClient(), which keeps ClientAnimationProperties
        // out of dedicated-server code paths. No joint mask is set, so the whole body is driven.
        anim.addProperty(ClientAnimationProperties.LAYER_TYPE,
                Layer.LayerType.COMPOSITE_LAYER);
        anim.addProperty(ClientAnimationProperties.PRIORITY, Layer.Priority.HIGHEST);
    }

    /** Upper-body composite layer at highest priority. */
    private static void addUpperBodyClientProperties(StaticAnimation anim) {
        anim.addProperty(ClientAnimationProperties.LAYER_TYPE,
                Layer.LayerType.COMPOSITE_LAYER);
        anim.addProperty(ClientAnimationProperties.PRIORITY, Layer.Priority.HIGHEST);
        // The joint mask is the only difference from addFullBodyClientProperties.
        anim.addProperty(ClientAnimationProperties.JOINT_MASK,
                JointMaskEntry.BASIC_ATTACK_MASK);
    }

    /** Upper-body composite layer at middle priority. */
    private static void addCastingClientProperties(StaticAnimation anim) {
        anim.addProperty(ClientAnimationProperties.LAYER_TYPE,
                Layer.LayerType.COMPOSITE_LAYER);
        // MIDDLE instead of HIGHEST is the only difference from addUpperBodyClientProperties.
        anim.addProperty(ClientAnimationProperties.PRIORITY, Layer.Priority.MIDDLE);
        anim.addProperty(ClientAnimationProperties.JOINT_MASK,
                JointMaskEntry.BASIC_ATTACK_MASK);
    }

    /** Staff bolt spawn offset from the player's feet: left, forward and up. */
    private static final double SPAWN_LEFT = 0.45;
    private static final double SPAWN_FWD = 0.3;
    private static final double SPAWN_UP = 1.45;

    /** Play speed of the casting clip. */
    public static final float CAST_SPEED = 1.15F;

    /** Play speed of both reload parts. */
    public static final float RELOAD_SPEED = 0.85F;

    public static final float SPIN_SECONDS = 0.45F;
    /** Play speed of the slide. */
    private static final float SLIDE_SPEED = 0.7F;

    /**
     * Fraction of the slide's travel that slideOpenTicks waits for; 0.45 gives a time fraction of
     * about 0.258.
     */
    private static final float SLIDE_MIN_TRAVEL = 0.45F;

    /** Play speed of the slide shots. */
    private static final float SLIDE_SHOTS_SPEED = 0.55F;

    /** End of the slide shots' no-gravity window. */
    private static final float SLIDE_SHOTS_CLIP = 0.79F;
    /** Target range handed to the front volley. */
    public static final double FAN_RANGE = 20.0;

    /** Play speed of the air volley. */
    private static final float AIR_SPEED = 1.28F;

    /**
     * Recovery time passed to the air volley's DashAttackAnimation.
     */
    private static final float AIR_RECOVERY = 1.7F;

    /** End of the air volley's no-gravity window. */
    private static final float AIR_NO_GRAVITY = 1.28F;
    /** End of epic gun combo 3's no-gravity window. */
    private static final float EPIC_COMBO3_NO_GRAVITY = 0.64F;
    /**
     * Recovery time passed to combo 3's constructor, just after its 0.64 no-gravity window ends.
     */
    private static final float EPIC_COMBO3_RECOVERY = 0.71F;

    /** Play speed shared by epic gun combos 1 to 3. */
    private static final float EPIC_COMBO_SPEED = 0.95F;

    /**
     * Clip time of the throw event; the shots follow from 0.68, and the catch comes at
     * EPIC_COMBO4_CATCH.
     */
    private static final float EPIC_COMBO4_THROW = 0.30F;

    /** Ticks into the slide until it opens for the follow-up. */
    public static long slideOpenTicks() {
        // Treats travel as 1 − (1 − t)², a speed falling linearly to zero, and solves for the time
        // fraction t at which SLIDE_MIN_TRAVEL is covered: 1 − √0.55 ≈ 0.258.
        double tFrac = 1.0 - Math.sqrt(1.0F - SLIDE_MIN_TRAVEL);
        // Scaled by the slide's tick length, truncated and at least 1: 14 total ticks × 0.258 ≈
        // 3.6 gives 3.
        return Math.max(1L, (long) (slideTotalTicks() * tFrac));
    }

    /** Slide length in ticks at its play speed. */
    public static long slideTotalTicks() {
        // Divides by SLIDE_SPEED because the clip plays slower than authored: a 0.5 s clip gives
        // 0.5 × 20 / 0.7 ≈ 14.3, truncated to 14.
        return Math.max(1L, (long) (REVOLVER_SLIDE.get().getTotalTime() * 20.0F / SLIDE_SPEED));
    }

    /** Combo 4 shot times while the guns are thrown. */
    private static final float[] EPIC_COMBO4_SHOTS =
            {0.68F, 0.74F, 0.80F, 0.86F, 0.92F, 0.97F};
    /** Combo 4 throw end. */
    private static final float EPIC_COMBO4_CATCH = 1.25F;

    /** Combo 4 recovery time. */
    private static final float EPIC_COMBO4_RECOVERY = 1.29F;

    /** Mana each staff swing bolt costs. */
    private static final int MANA_PER_SWING = 5;

    /** Applies the tool tune, then the aim pitch. */
    private static final AnimationProperty.PoseModifier CASTING_POSE_MODIFIER =
            (self, pose, entitypatch, time, partialTicks) -> {
                // Both modifiers change the same pose in this order, so the aim pitch is applied
                // after the tool tune.
                EfToolTune.MODIFIER.modify(self, pose, entitypatch, time, partialTicks);
                EfAimPitch.MODIFIER.modify(self, pose, entitypatch, time, partialTicks);
            };

    /**
     * SHOOT_LEFT passes true and SHOOT_RIGHT false; the locked, fan and air shot pairs follow the
     * same pattern.
     */
    private static final AnimationEvent.Event SHOOT_LEFT =
            (entitypatch, animation, params) -> RevolverShot.fire(entitypatch, true);
    private static final AnimationEvent.Event SHOOT_RIGHT =
            (entitypatch, animation, params) -> RevolverShot.fire(entitypatch, false);
    /**
     * Events that need a ServerPlayer check the wielder's type and do nothing for other entities,
     * while the plain shot events hand the patch straight to RevolverShot.
     */
    private static final AnimationEvent.Event SIDEKICK_HIT = (entitypatch, animation, params) -> {
        if (entitypatch.getOriginal() instanceof ServerPlayer sp) GunslingerSidekick.hit(sp);
    };
    private static final AnimationEvent.Event SLIDE_BEGIN = (entitypatch, animation, params) -> {
        if (entitypatch.getOriginal() instanceof ServerPlayer sp) RevolverSlide.begin(sp);
    };
    private static final AnimationEvent.Event THROW_BEGIN = (entitypatch, animation, params) -> {
        if (entitypatch.getOriginal() instanceof ServerPlayer sp) RevolverThrow.begin(sp);
    };
    /** One event per thrown shot, each passing its shot index. */
    private static final AnimationEvent.Event[] THROW_SHOTS = new AnimationEvent.Event[RevolverThrow.SHOTS];

    static {
        // index copies i for each lambda, because a lambda can capture only an effectively final
        // local; each event then calls RevolverThrow.shot with its own number.
        for (int i = 0; i < THROW_SHOTS.length; i++) {
            int index = i;
            THROW_SHOTS[i] = (entitypatch, animation, params) -> {
                if (entitypatch.getOriginal() instanceof ServerPlayer sp) RevolverThrow.shot(sp, index);
            };
        }
    }

    private static final AnimationEvent.Event THROW_END = (entitypatch, animation, params) -> {
        if (entitypatch.getOriginal() instanceof ServerPlayer sp) RevolverThrow.end(sp);
    };
    /**
     * Runs at 0.02 in the slide shots, before the first locked shot at 0.30.
     */
    private static final AnimationEvent.Event SLIDE_SHOTS_BEGIN = (entitypatch, animation, params) -> {
        if (entitypatch.getOriginal() instanceof ServerPlayer sp) RevolverSlide.clearLock(sp);
    };
    private static final AnimationEvent.Event SHOOT_LOCK_LEFT =
            (entitypatch, animation, params) -> RevolverShot.fireLocked(entitypatch, true);
    private static final AnimationEvent.Event SHOOT_LOCK_RIGHT =
            (entitypatch, animation, params) -> RevolverShot.fireLocked(entitypatch, false);
    /**
     * Opens the front volley with a range of FAN_RANGE (20.0).
     */
    private static final AnimationEvent.Event FAN_BEGIN = (entitypatch, animation, params) -> {
        if (entitypatch.getOriginal() instanceof ServerPlayer sp) RevolverVolleyTargets.beginFront(sp, FAN_RANGE);
    };
    private static final AnimationEvent.Event FAN_SHOT_LEFT =
            (entitypatch, animation, params) -> RevolverShot.fireFan(entitypatch, true);
    private static final AnimationEvent.Event FAN_SHOT_RIGHT =
            (entitypatch, animation, params) -> RevolverShot.fireFan(entitypatch, false);
    /**
     * AIR_BEGIN and AIR_END bracket the air volley's six shots.
     */
    private static final AnimationEvent.Event AIR_BEGIN = (entitypatch, animation, params) -> {
        if (entitypatch.getOriginal() instanceof ServerPlayer sp) RevolverVolleyTargets.beginAir(sp);
    };
    private static final AnimationEvent.Event AIR_END = (entitypatch, animation, params) -> {
        if (entitypatch.getOriginal() instanceof ServerPlayer sp) RevolverVolleyTargets.end(sp);
    };
    private static final AnimationEvent.Event AIR_SHOT_LEFT =
            (entitypatch, animation, params) -> RevolverShot.fireAirVolley(entitypatch, true);
    private static final AnimationEvent.Event AIR_SHOT_RIGHT =
            (entitypatch, animation, params) -> RevolverShot.fireAirVolley(entitypatch, false);
    private static final AnimationEvent.Event HEADSHOT_FIRE =
            (entitypatch, animation, params) -> RevolverShot.fireHeadshot(entitypatch);
    private static final AnimationEvent.Event SWING_BOLT =
            (entitypatch, animation, params) -> fireSwingBolt(entitypatch);
    /**
     * Clip time of the headshot event, just before the 0.1 figure passed to REVOLVER_HEADSHOT_2's
     * constructor.
     */
    private static final float HEADSHOT_FIRE_AT = 0.08F;
    /** Play speed of the deadeye ready and put-away clips. */
    private static final float DEADEYE_READY_SPEED = 0.38F;

    /** Spends the swing's mana and fires a staff bolt from beside the player's main hand. */
    private static void fireSwingBolt(LivingEntityPatch<?> entitypatch) {
        // Wielders that aren't a ServerPlayer fire nothing.
        if (!(entitypatch.getOriginal() instanceof ServerPlayer sp)) return;
        // A player with less than MANA_PER_SWING fires no bolt and spends nothing; one with
        // exactly 5 fires and is left with 0.
        if (PlayerMana.getMana(sp) < MANA_PER_SWING) return;
        PlayerMana.consume(sp, MANA_PER_SWING);
        // The client gets the mana read back after consume, together with the max, so its display
        // includes this spend.
        ModNetwork.sendTo(sp, new SyncManaPacket(PlayerMana.getMana(sp), PlayerMana.getMaxMana(sp)));
        // The m_146908_ value is taken as degrees. fwd has no vertical part, so looking up or down
        // doesn't move the spawn point; at yaw 0 fwd is (0, 0, 1).
        double yaw = Math.toRadians(sp.m_146908_());
        Vec3 fwd = new Vec3(-Math.sin(yaw), 0.0, Math.cos(yaw));
        // The sideways vector that SPAWN_LEFT scales is built from two of fwd's components.
        Vec3 left = new Vec3(fwd.f_82481_, 0.0, -fwd.f_82479_);
        // Starts at the player's position, adds SPAWN_FWD (0.3) along fwd and SPAWN_LEFT (0.45)
        // sideways, then raises the point by SPAWN_UP (1.45).
        Vec3 tip = sp.m_20182_().m_82549_(fwd.m_82490_(SPAWN_FWD)).m_82549_(left.m_82490_(SPAWN_LEFT))
                .m_82520_(0.0, SPAWN_UP, 0.0);
        StaffSwingBolt.fire(sp, tip);
    }

    /**
     * Holds only static members; the private constructor blocks instances.
     */
    private EfCombat() {
    }

    /**
     * Static handler on the mod event bus, per the class annotation.
     */
    @SubscribeEvent
    public static void onAnimationRegistry(AnimationManager.AnimationRegistryEvent event) {
        // Passes buildAnimations as the builder callback for the mod's namespace; the accessor
        // fields get their values when it runs.
        event.newBuilder("epicclassmod", EfCombat::buildAnimations);
    }

    /**
     * Each nextAccessor call pairs a resource path with a factory that builds the clip and adds
     * its speed, gravity, event and client properties. Event times are in clip seconds, so a
     * play-speed modifier stretches or shrinks them in real time.
     */
    private static void buildAnimations(AnimationManager.AnimationBuilder builder) {
        // toolR = main hand, toolL = off hand.
        HumanoidArmature biped = Armatures.BIPED.get();
        // Staff swings fire a bolt on the server mid-swing.
        STAFF_COMBO1 = builder.nextAccessor("biped/combat/staff_combo1",
                acc -> { var a = new BasicAttackAnimation(0.1F, 0.42F, 0.64F, 1.19F, null, biped.toolR, acc, Armatures.BIPED);
                    // Bolt at 0.56, between this swing's 0.42 and 0.64 timing figures; SWING_BOLT
                    // runs server-side and spends MANA_PER_SWING.
                    a.addEvents(AnimationEvent.InTimeEvent.create(0.56F, SWING_BOLT, AnimationEvent.Side.SERVER)); return a; });
        STAFF_COMBO2 = builder.nextAccessor("biped/combat/staff_combo2",
                acc -> { var a = new BasicAttackAnimation(0.1F, 0.39F, 0.58F, 0.97F, null, biped.toolR, acc, Armatures.BIPED);
                    // The second swing fires its bolt at 0.50, between its 0.39 and 0.58 figures.
                    a.addEvents(AnimationEvent.InTimeEvent.create(0.50F, SWING_BOLT, AnimationEvent.Side.SERVER)); return a; });
        REVOLVER_COMBO1 = builder.nextAccessor("biped/combat/revolver_combo1",
                acc -> {
                    // Gunslinger passive 0 speeds this hit up.
                    var a = new BasicAttackAnimation(0.08F, 0.25F, 0.45F, 0.58F, null, biped.toolL, acc, Armatures.BIPED);
                    // Receives the current speed and multiplies it only when the wielder is a
                    // Player with the quick-draw passive.
                    a.addProperty(AnimationProperty.StaticAnimationProperty.PLAY_SPEED_MODIFIER,
                            (AnimationProperty.PlaybackSpeedModifier) (self, patch, speed, elapsed, partial) -> {
                                // Non-player wielders give null here, and that null is what
                                // GunslingerPassives.has receives.
                                var p = patch.getOriginal() instanceof Player pl ? pl : null;
                                return GunslingerPassives.has(p, GunslingerPassives.SLOT_QUICK_DRAW) ? speed * GunslingerPassives.QUICK_DRAW_SPEED : speed;
                            });
                    // The shot fires at 0.45, the same clip time as the third timing figure.
                    a.addEvents(AnimationEvent.InTimeEvent.create(0.45F, SHOOT_LEFT, AnimationEvent.Side.SERVER));
                    return a;
                });
        REVOLVER_COMBO2 = builder.nextAccessor("biped/combat/revolver_combo2",
                acc -> {
                    // Shortest revolver hit, with its shot at 0.1667, matching the third timing
                    // figure.
                    var a = new BasicAttackAnimation(0.05F, 0.08F, 0.1667F, 0.3F, null, biped.toolL, acc, Armatures.BIPED);
                    a.addEvents(AnimationEvent.InTimeEvent.create(0.1667F, SHOOT_LEFT, AnimationEvent.Side.SERVER));
                    return a;
                });
        REVOLVER_COMBO3 = builder.nextAccessor("biped/combat/revolver_combo3",
                acc -> {
                    // The finisher, right hand.
                    var a = new BasicAttackAnimation(0.06F, 0.2667F, 0.4167F, 0.52F, null, biped.toolR, acc, Armatures.BIPED);
                    // The right gun fires at 0.4167, matching the third timing figure.
                    a.addEvents(AnimationEvent.InTimeEvent.create(0.4167F, SHOOT_RIGHT, AnimationEvent.Side.SERVER));
                    return a;
                });
        REVOLVER_RELOAD_1 = builder.nextAccessor("biped/combat/revolver_reload",
                acc -> { var a = new StaticAnimation(0.12F, false, acc, Armatures.BIPED);
                    // Slows part 1 to 0.85 speed, so each authored second takes about 1.18 s.
                    a.addProperty(AnimationProperty.StaticAnimationProperty.PLAY_SPEED_MODIFIER, (AnimationProperty.PlaybackSpeedModifier) (self, patch, speed, elapsed, partial) -> speed * RELOAD_SPEED);
                    // Client layer properties are added only on the physical client; a dedicated
                    // server builds the same clip without them.
                    if (FMLEnvironment.dist.isClient()) addUpperBodyClientProperties(a); return a; });
        REVOLVER_RELOAD_2 = builder.nextAccessor("biped/combat/revolver_reload_2",
                acc -> { var a = new StaticAnimation(0.06F, false, acc, Armatures.BIPED);
                    // Same slowdown as part 1, with a shorter 0.06 transition.
                    a.addProperty(AnimationProperty.StaticAnimationProperty.PLAY_SPEED_MODIFIER, (AnimationProperty.PlaybackSpeedModifier) (self, patch, speed, elapsed, partial) -> speed * RELOAD_SPEED);
                    if (FMLEnvironment.dist.isClient()) addUpperBodyClientProperties(a); return a; });
        REVOLVER_SLIDE = builder.nextAccessor("biped/combat/revolver_slide",
                acc -> {
                    var a = new DashAttackAnimation(
                            0.12F, 0.05F, 0.10F, 0.20F, 0.3667F, null, biped.toolL, acc, Armatures.BIPED);
                    // MOVE_ON_LINK keeps the slide's motion applied during the link into the clip.
                    a.addProperty(AnimationProperty.ActionAnimationProperty.MOVE_ON_LINK, true);
                    // At 0.7 speed, the SLIDE_BEGIN event at 0.05 clip seconds arrives after about
                    // 0.07 s.
                    a.addProperty(AnimationProperty.StaticAnimationProperty.PLAY_SPEED_MODIFIER,
                            (AnimationProperty.PlaybackSpeedModifier) (self, patch, speed, elapsed, partial) -> speed * SLIDE_SPEED);
                    a.addEvents(AnimationEvent.InTimeEvent.create(
                            0.05F, SLIDE_BEGIN, AnimationEvent.Side.SERVER));
                    return a;
                });
        // Clears the slide lock, then four locked-on shots with alternating hands.
        REVOLVER_SLIDE_SHOTS = builder.nextAccessor("biped/combat/revolver_slide_shots",
                acc -> {
                    // At 0.55 speed, the locked shots at clip times 0.30 to 0.66 arrive about 0.55
                    // to 1.2 real seconds in.
                    var a = new BasicAttackAnimation(0.05F, 0.1F, 0.2F, 0.75F, null, biped.toolL, acc, Armatures.BIPED);
                    // MOVE_VERTICAL, with gravity off from 0 to SLIDE_SHOTS_CLIP (0.79), lets the
                    // clip carry the player vertically; that window covers every shot event.
                    a.addProperty(AnimationProperty.ActionAnimationProperty.MOVE_VERTICAL, true);
                    a.addProperty(AnimationProperty.ActionAnimationProperty.MOVE_ON_LINK, true);
                    a.addProperty(AnimationProperty.ActionAnimationProperty.NO_GRAVITY_TIME,
                            TimePairList.create(0.0F, SLIDE_SHOTS_CLIP));
                    a.addProperty(AnimationProperty.StaticAnimationProperty.PLAY_SPEED_MODIFIER,
                            (AnimationProperty.PlaybackSpeedModifier) (self, patch, speed, elapsed, partial) -> speed * SLIDE_SHOTS_SPEED);
                    // SLIDE_SHOTS_BEGIN at 0.02 clears the slide lock before the first locked shot
                    // at 0.30; the shots then alternate every 0.12.
                    a.addEvents(
                            AnimationEvent.InTimeEvent.create(0.02F, SLIDE_SHOTS_BEGIN, AnimationEvent.Side.SERVER),
                            AnimationEvent.InTimeEvent.create(0.30F, SHOOT_LOCK_LEFT, AnimationEvent.Side.SERVER),
                            AnimationEvent.InTimeEvent.create(0.42F, SHOOT_LOCK_RIGHT, AnimationEvent.Side.SERVER),
                            AnimationEvent.InTimeEvent.create(0.54F, SHOOT_LOCK_LEFT, AnimationEvent.Side.SERVER),
                            AnimationEvent.InTimeEvent.create(0.66F, SHOOT_LOCK_RIGHT, AnimationEvent.Side.SERVER));
                    return a;
                });
        // Throw, one event per shot while thrown, then the catch.
        EPIC_GUN_COMBO4 = builder.nextAccessor("biped/combat/epic_gun_combo4",
                acc -> { var a = new BasicAttackAnimation(0.1F, 0.2F, 0.3F, 0.38F, EPIC_COMBO4_RECOVERY, null, biped.toolR, acc, Armatures.BIPED);
                    // Sets the attack-speed factor to 0, so the wielder's attack speed doesn't
                    // change this clip's playback.
                    a.addProperty(AnimationProperty.AttackAnimationProperty.ATTACK_SPEED_FACTOR, 0F);
                    // One slot for the throw, one per shot time and one for the catch: 6 + 2 = 8
                    // events.
                    var events = new AnimationEvent.InTimeEvent[EPIC_COMBO4_SHOTS.length + 2];
                    events[0] = AnimationEvent.InTimeEvent.create(EPIC_COMBO4_THROW, THROW_BEGIN, AnimationEvent.Side.SERVER);
                    // THROW_SHOTS is indexed by shot position, so RevolverThrow.SHOTS must be at
                    // least EPIC_COMBO4_SHOTS.length (6), or building this clip throws
                    // ArrayIndexOutOfBoundsException.
                    for (int i = 0; i < EPIC_COMBO4_SHOTS.length; i++)
                        events[i + 1] = AnimationEvent.InTimeEvent.create(EPIC_COMBO4_SHOTS[i], THROW_SHOTS[i], AnimationEvent.Side.SERVER);
                    // The catch at 1.25 comes after the last shot at 0.97 and just before the 1.29
                    // recovery.
                    events[events.length - 1] = AnimationEvent.InTimeEvent.create(EPIC_COMBO4_CATCH, THROW_END, AnimationEvent.Side.SERVER);
                    a.addEvents(events); return a; });
        REVOLVER_HEADSHOT = builder.nextAccessor("biped/combat/revolver_headshot",
                acc -> { var a = new StaticAnimation(0.12F, false, acc, Armatures.BIPED);
                    // Full-body layer for the aim raise, unlike the upper-body deadeye and fan
                    // clips.
                    if (FMLEnvironment.dist.isClient()) addFullBodyClientProperties(a); return a; });
        REVOLVER_HEADSHOT_HOLD = builder.nextAccessor("biped/combat/revolver_headshot_hold",
                acc -> { var a = new StaticAnimation(0.1F, true, acc, Armatures.BIPED);
                    if (FMLEnvironment.dist.isClient()) addFullBodyClientProperties(a); return a; });
        // The shot clip gets no client layer properties, unlike its raise and hold clips.
        REVOLVER_HEADSHOT_2 = builder.nextAccessor("biped/combat/revolver_headshot_2",
                acc -> { var a = new BasicAttackAnimation(0.05F, 0.05F, 0.1F, 0.7F, null, biped.toolL, acc, Armatures.BIPED);
                    a.addEvents(AnimationEvent.InTimeEvent.create(HEADSHOT_FIRE_AT, HEADSHOT_FIRE, AnimationEvent.Side.SERVER)); return a; });
        REVOLVER_DEADEYE = builder.nextAccessor("biped/combat/revolver_deadeye",
                acc -> { var a = new StaticAnimation(0.1F, false, acc, Armatures.BIPED);
                    // At 0.38 speed each authored second takes about 2.63 s, which
                    // deadeyeReadyTicks mirrors by dividing by DEADEYE_READY_SPEED.
                    a.addProperty(AnimationProperty.StaticAnimationProperty.PLAY_SPEED_MODIFIER,
                            (AnimationProperty.PlaybackSpeedModifier) (self, patch, speed, elapsed, partial) -> speed * DEADEYE_READY_SPEED);
                    if (FMLEnvironment.dist.isClient()) addUpperBodyClientProperties(a); return a; });
        REVOLVER_DEADEYE_HOLD = builder.nextAccessor("biped/combat/revolver_deadeye_hold",
                acc -> { var a = new StaticAnimation(0.08F, true, acc, Armatures.BIPED);
                    if (FMLEnvironment.dist.isClient()) addUpperBodyClientProperties(a); return a; });
        REVOLVER_DEADEYE_OUT = builder.nextAccessor("biped/combat/revolver_deadeye_out",
                acc -> { var a = new StaticAnimation(0.06F, false, acc, Armatures.BIPED);
                    // The put-away shares the ready clip's 0.38 slowdown.
                    a.addProperty(AnimationProperty.StaticAnimationProperty.PLAY_SPEED_MODIFIER,
                            (AnimationProperty.PlaybackSpeedModifier) (self, patch, speed, elapsed, partial) -> speed * DEADEYE_READY_SPEED);
                    if (FMLEnvironment.dist.isClient()) addUpperBodyClientProperties(a); return a; });
        // No events are attached here, so this clip fires no shots on its own.
        REVOLVER_DEADEYE_SHOTS = builder.nextAccessor("biped/combat/revolver_deadeye_shots",
                acc -> { var a = new BasicAttackAnimation(0.05F, 0.05F, 0.1F, 0.4F, null, biped.toolL, acc, Armatures.BIPED);
                    if (FMLEnvironment.dist.isClient()) addUpperBodyClientProperties(a); return a; });
        // The fan volley's ready and hold clips run on the upper-body layer, and only the hold
        // loops.
        WILD_RAMPAGE_READY = builder.nextAccessor("biped/combat/wild_rampage_ready",
                acc -> { var a = new StaticAnimation(0.1F, false, acc, Armatures.BIPED);
                    if (FMLEnvironment.dist.isClient()) addUpperBodyClientProperties(a); return a; });
        WILD_RAMPAGE_HOLD = builder.nextAccessor("biped/combat/wild_rampage_hold",
                acc -> { var a = new StaticAnimation(0.08F, true, acc, Armatures.BIPED);
                    if (FMLEnvironment.dist.isClient()) addUpperBodyClientProperties(a); return a; });
        // Picks the front targets, then six fan shots with alternating hands.
        WILD_RAMPAGE_SHOTS = builder.nextAccessor("biped/combat/wild_rampage_shots",
                acc -> { var a = new BasicAttackAnimation(0.05F, 0.05F, 0.08F, 0.4F, null, biped.toolL, acc, Armatures.BIPED);
                    a.addProperty(AnimationProperty.AttackAnimationProperty.ATTACK_SPEED_FACTOR, 0F);
                    if (FMLEnvironment.dist.isClient()) addUpperBodyClientProperties(a);
                    // FAN_BEGIN at 0.0 runs first; the shots then alternate left and right about
                    // every 0.08 s from 0.01 to 0.41, just past the 0.4 recovery figure.
                    a.addEvents(
                            AnimationEvent.InTimeEvent.create(0.0F, FAN_BEGIN, AnimationEvent.Side.SERVER),
                            AnimationEvent.InTimeEvent.create(0.01F, FAN_SHOT_LEFT, AnimationEvent.Side.SERVER),
                            AnimationEvent.InTimeEvent.create(0.083F, FAN_SHOT_RIGHT, AnimationEvent.Side.SERVER),
                            AnimationEvent.InTimeEvent.create(0.167F, FAN_SHOT_LEFT, AnimationEvent.Side.SERVER),
                            AnimationEvent.InTimeEvent.create(0.25F, FAN_SHOT_RIGHT, AnimationEvent.Side.SERVER),
                            AnimationEvent.InTimeEvent.create(0.333F, FAN_SHOT_LEFT, AnimationEvent.Side.SERVER),
                            AnimationEvent.InTimeEvent.create(0.41F, FAN_SHOT_RIGHT, AnimationEvent.Side.SERVER));
                    return a; });
        EPIC_GUN_COMBO1 = builder.nextAccessor("biped/combat/epic_gun_combo1",
                acc -> {
                    // Two left-hand shots.
                    var a = new BasicAttackAnimation(0.08F, 0.17F, 0.2167F, 0.42F, null, biped.toolL, acc, Armatures.BIPED);
                    // At 0.95 speed, clip time 0.3833 arrives about 0.40 s in.
                    a.addProperty(AnimationProperty.StaticAnimationProperty.PLAY_SPEED_MODIFIER,
                            (AnimationProperty.PlaybackSpeedModifier) (self, patch, speed, elapsed, partial) -> speed * EPIC_COMBO_SPEED);
                    a.addEvents(
                            AnimationEvent.InTimeEvent.create(0.2167F, SHOOT_LEFT, AnimationEvent.Side.SERVER),
                            AnimationEvent.InTimeEvent.create(0.3833F, SHOOT_LEFT, AnimationEvent.Side.SERVER));
                    return a;
                });
        EPIC_GUN_COMBO2 = builder.nextAccessor("biped/combat/epic_gun_combo2",
                acc -> {
                    // One right-hand shot.
                    var a = new BasicAttackAnimation(0.05F, 0.19F, 0.25F, 0.32F, null, biped.toolR, acc, Armatures.BIPED);
                    a.addProperty(AnimationProperty.StaticAnimationProperty.PLAY_SPEED_MODIFIER,
                            (AnimationProperty.PlaybackSpeedModifier) (self, patch, speed, elapsed, partial) -> speed * EPIC_COMBO_SPEED);
                    // The right gun fires at 0.25, the third timing figure.
                    a.addEvents(AnimationEvent.InTimeEvent.create(0.25F, SHOOT_RIGHT, AnimationEvent.Side.SERVER));
                    return a;
                });
        EPIC_GUN_COMBO3 = builder.nextAccessor("biped/combat/epic_gun_combo3",
                acc -> {
                    // Airborne finisher: a left-hand, then a right-hand shot.
                    var a = new BasicAttackAnimation(0.08F, 0.22F, 0.2833F, 0.52F, EPIC_COMBO3_RECOVERY, null, biped.toolL, acc, Armatures.BIPED);
                    // Gravity is off from 0 to 0.64, covering both shots at 0.2833 and 0.4667.
                    a.addProperty(AnimationProperty.ActionAnimationProperty.MOVE_VERTICAL, true);
                    a.addProperty(AnimationProperty.ActionAnimationProperty.MOVE_ON_LINK, true);
                    a.addProperty(AnimationProperty.ActionAnimationProperty.NO_GRAVITY_TIME,
                            TimePairList.create(0.0F, EPIC_COMBO3_NO_GRAVITY));
                    a.addProperty(AnimationProperty.AttackAnimationProperty.ATTACK_SPEED_FACTOR, 0F);
                    a.addProperty(AnimationProperty.StaticAnimationProperty.PLAY_SPEED_MODIFIER,
                            (AnimationProperty.PlaybackSpeedModifier) (self, patch, speed, elapsed, partial) -> speed * EPIC_COMBO_SPEED);
                    a.addEvents(
                            AnimationEvent.InTimeEvent.create(0.2833F, SHOOT_LEFT, AnimationEvent.Side.SERVER),
                            AnimationEvent.InTimeEvent.create(0.4667F, SHOOT_RIGHT, AnimationEvent.Side.SERVER));
                    return a;
                });
        // A kick, hitting with the kneeL joint.
        GUNSLINGER_SIDEKICK = builder.nextAccessor("biped/combat/gunslinger_sidekick",
                acc -> { var a = new BasicAttackAnimation(0.06F, 0.13F, 0.20F, 0.30F, null, biped.kneeL, acc, Armatures.BIPED);
                    // Attack-speed factor 0 again; SIDEKICK_HIT at 0.20 matches the third timing
                    // figure and calls GunslingerSidekick.hit on the server.
                    a.addProperty(AnimationProperty.AttackAnimationProperty.ATTACK_SPEED_FACTOR, 0F);
                    a.addEvents(AnimationEvent.InTimeEvent.create(0.20F, SIDEKICK_HIT, AnimationEvent.Side.SERVER)); return a; });
        // The mount ready and hold clips mirror the on-foot pair's transitions (0.1 and 0.08) and
        // layer.
        REVOLVER_MOUNT_READY = builder.nextAccessor("biped/combat/revolver_mount_ready",
                acc -> { var a = new StaticAnimation(0.1F, false, acc, Armatures.BIPED);
                    if (FMLEnvironment.dist.isClient()) addUpperBodyClientProperties(a); return a; });
        REVOLVER_MOUNT_HOLD = builder.nextAccessor("biped/combat/revolver_mount_hold",
                acc -> { var a = new StaticAnimation(0.08F, true, acc, Armatures.BIPED);
                    if (FMLEnvironment.dist.isClient()) addUpperBodyClientProperties(a); return a; });
        REVOLVER_MOUNT_SHOTS = builder.nextAccessor("biped/combat/revolver_mount_shots",
                acc -> { var a = new BasicAttackAnimation(0.05F, 0.05F, 0.1F, 0.74F, null, biped.toolL, acc, Armatures.BIPED);
                    // As on foot, factor 0 and no play-speed modifier, so fanShotsTicks uses the
                    // raw length.
                    a.addProperty(AnimationProperty.AttackAnimationProperty.ATTACK_SPEED_FACTOR, 0F);
                    if (FMLEnvironment.dist.isClient()) addUpperBodyClientProperties(a);
                    // FAN_BEGIN at 0.02 comes before the first shot at 0.067; the shots then come
                    // about every 0.133 s up to 0.733, just under the 0.74 recovery figure.
                    a.addEvents(
                            AnimationEvent.InTimeEvent.create(0.02F, FAN_BEGIN, AnimationEvent.Side.SERVER),
                            AnimationEvent.InTimeEvent.create(0.067F, FAN_SHOT_LEFT, AnimationEvent.Side.SERVER),
                            AnimationEvent.InTimeEvent.create(0.2F, FAN_SHOT_RIGHT, AnimationEvent.Side.SERVER),
                            AnimationEvent.InTimeEvent.create(0.333F, FAN_SHOT_LEFT, AnimationEvent.Side.SERVER),
                            AnimationEvent.InTimeEvent.create(0.467F, FAN_SHOT_RIGHT, AnimationEvent.Side.SERVER),
                            AnimationEvent.InTimeEvent.create(0.6F, FAN_SHOT_LEFT, AnimationEvent.Side.SERVER),
                            AnimationEvent.InTimeEvent.create(0.733F, FAN_SHOT_RIGHT, AnimationEvent.Side.SERVER));
                    return a; });
        REVOLVER_AIR = builder.nextAccessor("biped/combat/revolver_air",
                acc -> {
                    // AIR_RECOVERY (1.7) is the fifth timing value of this dash attack.
                    var a = new DashAttackAnimation(
                            0.10F, 0.05F, 0.25F, 0.35F, AIR_RECOVERY, null, biped.toolL, acc, Armatures.BIPED);
                    a.addProperty(AnimationProperty.ActionAnimationProperty.MOVE_VERTICAL, true);
                    a.addProperty(AnimationProperty.ActionAnimationProperty.MOVE_ON_LINK, true);
                    // Gravity is off until 1.28 clip seconds, past AIR_END at 1.20. AIR_NO_GRAVITY
                    // equals AIR_SPEED in value, but it is a clip time, not a speed.
                    a.addProperty(AnimationProperty.ActionAnimationProperty.NO_GRAVITY_TIME,
                            TimePairList.create(0.0F, AIR_NO_GRAVITY));
                    a.addProperty(AnimationProperty.AttackAnimationProperty.ATTACK_SPEED_FACTOR, 0F);
                    // At 1.28 speed, the 1.28 clip-second gravity window lasts 1.0 real second.
                    a.addProperty(AnimationProperty.StaticAnimationProperty.PLAY_SPEED_MODIFIER,
                            (AnimationProperty.PlaybackSpeedModifier) (self, patch, speed, elapsed, partial) -> speed * AIR_SPEED);
                    // Picks the air targets, six alternating shots, then releases the targets.
                    a.addEvents(
                            AnimationEvent.InTimeEvent.create(0.30F, AIR_BEGIN, AnimationEvent.Side.SERVER),
                            AnimationEvent.InTimeEvent.create(0.40F, AIR_SHOT_LEFT, AnimationEvent.Side.SERVER),
                            AnimationEvent.InTimeEvent.create(0.52F, AIR_SHOT_RIGHT, AnimationEvent.Side.SERVER),
                            AnimationEvent.InTimeEvent.create(0.64F, AIR_SHOT_LEFT, AnimationEvent.Side.SERVER),
                            AnimationEvent.InTimeEvent.create(0.76F, AIR_SHOT_RIGHT, AnimationEvent.Side.SERVER),
                            AnimationEvent.InTimeEvent.create(0.88F, AIR_SHOT_LEFT, AnimationEvent.Side.SERVER),
                            AnimationEvent.InTimeEvent.create(1.00F, AIR_SHOT_RIGHT, AnimationEvent.Side.SERVER),
                            AnimationEvent.InTimeEvent.create(1.20F, AIR_END, AnimationEvent.Side.SERVER));
                    return a; });
        SORCERER_CASTING = builder.nextAccessor("biped/combat/sorcerer_casting",
                acc -> { var a = new StaticAnimation(0.15F, false, acc, Armatures.BIPED);
                    // Both casting clips run CASTING_POSE_MODIFIER, which stacks the tool tune and
                    // the aim pitch.
                    a.addProperty(AnimationProperty.StaticAnimationProperty.POSE_MODIFIER, CASTING_POSE_MODIFIER);
                    // CAST_SPEED (1.15) applies to the intro only; the hold loop keeps its
                    // authored pace.
                    a.addProperty(AnimationProperty.StaticAnimationProperty.PLAY_SPEED_MODIFIER, (AnimationProperty.PlaybackSpeedModifier) (self, patch, speed, elapsed, partial) -> speed * CAST_SPEED);
                    if (FMLEnvironment.dist.isClient()) addCastingClientProperties(a); return a; });
        SORCERER_CASTING_HOLD = builder.nextAccessor("biped/combat/sorcerer_casting_hold",
                acc -> { var a = new StaticAnimation(0.15F, true, acc, Armatures.BIPED);
                    a.addProperty(AnimationProperty.StaticAnimationProperty.POSE_MODIFIER, CASTING_POSE_MODIFIER);
                    if (FMLEnvironment.dist.isClient()) addCastingClientProperties(a); return a; });
        // Charge intro and hold are full-body with a 0.15 transition; the intro's length feeds
        // skywardChargeIntroTicks.
        SKYWARD_CHARGE = builder.nextAccessor("biped/combat/superjump",
                acc -> { var a = new StaticAnimation(0.15F, false, acc, Armatures.BIPED);
                    if (FMLEnvironment.dist.isClient()) addFullBodyClientProperties(a);
                    return a; });
        SKYWARD_CHARGE_HOLD = builder.nextAccessor("biped/combat/superjump_hold",
                acc -> { var a = new StaticAnimation(0.15F, true, acc, Armatures.BIPED);
                    if (FMLEnvironment.dist.isClient()) addFullBodyClientProperties(a);
                    return a; });
        // Descent loop, full body, 0.1 transition.
        SKYWARD_DIVE = builder.nextAccessor("biped/combat/landing_dive",
                acc -> { var a = new StaticAnimation(0.1F, true, acc, Armatures.BIPED);
                    if (FMLEnvironment.dist.isClient()) addFullBodyClientProperties(a);
                    return a; });
        // Bare clip with no client properties; the hold below is the one playSkywardLanding
        // starts.
        SKYWARD_LANDING_SRC = builder.nextAccessor("biped/combat/landing",
                acc -> new StaticAnimation(0.05F, false, acc, Armatures.BIPED));
        SKYWARD_LANDING = builder.nextAccessor("biped/combat/landing_hold",
                acc -> { var a = new StaticAnimation(0.05F, true, acc, Armatures.BIPED);
                    if (FMLEnvironment.dist.isClient()) addFullBodyClientProperties(a);
                    return a; });
        // Both dashes are built by dashAnim.
        SORCERER_DASH_FRONT = builder.nextAccessor("biped/combat/sorcerer_dash_front", EfCombat::dashAnim);
        SORCERER_DASH_BACK = builder.nextAccessor("biped/combat/sorcerer_dash_back", EfCombat::dashAnim);
        BERSERKER_ACTIVATE = builder.nextAccessor("biped/combat/berserker_activate",
                acc -> { var a = new StaticAnimation(0.05F, false, acc, Armatures.BIPED);
                    if (FMLEnvironment.dist.isClient()) addFullBodyClientProperties(a);
                    return a; });
        RESET_FLOAT = builder.nextAccessor("biped/combat/reset_float",
                acc -> { var a = new StaticAnimation(0.40F, true, acc, Armatures.BIPED);
                    if (FMLEnvironment.dist.isClient()) addFullBodyClientProperties(a);
                    return a; });
    }

    // ---- weapon capability presets ----

    @SubscribeEvent
    public static void onWeaponCapabilityPresetRegistry(WeaponCapabilityPresetRegistryEvent event) {
        // Staff: spear category, always two-handed, spear collider, main hand only. By Epic
        // Fight's combo layout the last two entries are the dash and air attacks, so the two staff
        // swings are the only clips of this mod in it.
        event.getTypeEntry().put(new ResourceLocation("epicclassmod", "magic_staff"),
                item -> WeaponCapability.builder()
                        .category(CapabilityItem.WeaponCategories.SPEAR)
                        .styleProvider(patch -> CapabilityItem.Styles.TWO_HAND)
                        .collider(ColliderPreset.SPEAR)
                        .canBePlacedOffhand(false)
                        .newStyleCombo(CapabilityItem.Styles.TWO_HAND,
                                STAFF_COMBO1, STAFF_COMBO2, Animations.SPEAR_DASH, Animations.SPEAR_TWOHAND_AIR_SLASH));
        // Revolver: sword category, one-handed, fist collider, allowed in the off hand, innate
        // skill HEADSHOT. REVOLVER_SLIDE is the dash attack, and the air attack comes from Epic
        // Fight.
        event.getTypeEntry().put(new ResourceLocation("epicclassmod", "revolver"),
                item -> WeaponCapability.builder()
                        .category(CapabilityItem.WeaponCategories.SWORD)
                        .styleProvider(patch -> CapabilityItem.Styles.ONE_HAND)
                        .collider(ColliderPreset.FIST)
                        .canBePlacedOffhand(true)
                        .innateSkill(CapabilityItem.Styles.ONE_HAND, stack -> ModSkills.HEADSHOT)
                        .newStyleCombo(CapabilityItem.Styles.ONE_HAND,
                                REVOLVER_COMBO1, REVOLVER_COMBO2, REVOLVER_COMBO3, REVOLVER_SLIDE, Animations.SWORD_AIR_SLASH));
        // Same setup as the revolver, but with the four epic gun combos and REVOLVER_AIR as its
        // dash attack.
        event.getTypeEntry().put(new ResourceLocation("epicclassmod", "revolver_master"),
                item -> WeaponCapability.builder()
                        .category(CapabilityItem.WeaponCategories.SWORD)
                        .styleProvider(patch -> CapabilityItem.Styles.ONE_HAND)
                        .collider(ColliderPreset.FIST)
                        .canBePlacedOffhand(true)
                        .innateSkill(CapabilityItem.Styles.ONE_HAND, stack -> ModSkills.HEADSHOT)
                        .newStyleCombo(CapabilityItem.Styles.ONE_HAND,
                                EPIC_GUN_COMBO1, EPIC_GUN_COMBO2, EPIC_GUN_COMBO3, EPIC_GUN_COMBO4,
                                REVOLVER_AIR, Animations.SWORD_AIR_SLASH));
    }
}
