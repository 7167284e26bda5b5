package com.example.epicclassmod.client;

import com.example.epicclassmod.network.ModNetwork;
import com.example.epicclassmod.network.SkywardLeapChargePacket;
import com.example.epicclassmod.network.SkywardLeapPlungePacket;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-side state for Skyward Leap:
 *  - Press the cast key  -> start charging (tell the server).
 *  - Release it          -> leap (tell the server the charge ended).
 *  - While you are IN THE AIR after the leap, attack = plunge (slam down).
 *
 * While charging, plunging or frozen on the landing, player movement is locked.
 */
@Mod.EventBusSubscriber(value = Dist.CLIENT, modid = "epicclassmod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SkywardLeapClientCharge {
    /** Safety cap: after this long airborne, force-end any leap so movement can never stick. */
    private static final int MID_AIR_TIMEOUT_TICKS = 200;
    /** Landing-freeze window in ticks. */
    private static final int PLUNGE_FROZEN_TICKS = 34;

    /**
     * Set on the server's ack, not on key press, so the charge bar and the release-to-leap both
     * wait for the server.
     */
    private static boolean charging = false;
    private static long chargeStart = 0L;
    // True between key-press and the server's first ack (chargeStart not yet set).
    private static boolean pending = false;
    /**
     * Game time of the key press; after 20 ticks with no ack, pending is dropped in onClientTick.
     */
    private static long pendingStart = 0L;
    // True from the release of a charge until that jump LANDS (or the safety timeout).
    private static boolean leaping = false;
    /**
     * Game time of the release; the landing check ignores the first 5 ticks, when the player may
     * still be on the ground.
     */
    private static long leapStart = 0L;
    // Plunge state — true while slamming down after an attack during a leap.
    private static boolean plunging = false;
    /**
     * Game time the plunge began; after 200 ticks it is cleared even if the player never lands.
     */
    private static long plungeStart = 0L;
    // Game-time timestamp until which the player is still frozen on the landing frame.
    private static long landedUntil = 0L;

    private SkywardLeapClientCharge() {}

    /** Called when the player presses the cast key. */
    public static void begin() {
        // Idempotent across hold-frames and the pending phase, so the server packet fires once.
        if (charging || pending) return;
        pending = true;
        Minecraft mc = Minecraft.m_91087_();
        pendingStart = mc.f_91073_ != null ? mc.f_91073_.m_46467_() : 0L;
        ModNetwork.sendToServer(new SkywardLeapChargePacket(true));
    }

    /** Called when the server acks the charge start; the charge is timed from here. */
    public static void onServerAck() {
        if (!pending) return;
        pending = false;
        charging = true;
        Minecraft mc = Minecraft.m_91087_();
        chargeStart = mc.f_91073_ != null ? mc.f_91073_.m_46467_() : 0L;
    }

    public static boolean isCharging() {
        return charging;
    }

    /** Whole ticks the charge has lasted — drives the on-screen charge bar. 0 when idle. */
    public static int elapsedTicks() {
        if (!charging) return 0;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return 0;
        return (int) Math.max(0, mc.f_91073_.m_46467_() - chargeStart);
    }

    /** Detect release / mid-air timeout on the client. Driven by client ticks. */
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent e) {
        // Runs once per tick, on the END phase, so START is skipped and the state is not advanced
        // twice.
        if (e.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        // With no player or a dead one, charge and leap are reset. Pending and plunging are left
        // as they are.
        if (mc.f_91074_ == null || !mc.f_91074_.m_6084_()) {
            charging = false;
            leaping = false;
            return;
        }
        // Safety: a leap/plunge that has been airborne too long hands movement back,
        // so nothing can stay frozen forever.
        if (leaping && mc.f_91073_ != null) {
            long air = mc.f_91073_.m_46467_() - leapStart;
            // Needs more than 5 ticks in the air before ground contact ends the leap, so the
            // take-off tick does not end it.
            if (air > MID_AIR_TIMEOUT_TICKS || (air > 5 && mc.f_91074_.m_20096_())) {
                leaping = false;
            }
        }
        if (plunging && mc.f_91073_ != null) {
            long now = mc.f_91073_.m_46467_();
            // Water cancels the plunge without the landing freeze. Only ground contact starts the
            // freeze.
            if (mc.f_91074_.m_20069_() || now - plungeStart > MID_AIR_TIMEOUT_TICKS) {
                plunging = false;
            } else if (mc.f_91074_.m_20096_()) {
                // Touched down — start the landing freeze. Movement continues to be locked
                // below so the player rests on the impact frame for a beat.
                plunging = false;
                // The freeze lasts 34 ticks from touchdown, so landing at game time 1000 locks
                // movement until 1034.
                landedUntil = now + PLUNGE_FROZEN_TICKS;
            }
        }
        // Release is only checked while charging or waiting for the ack.
        if (!charging && !pending) return;
        // The charge counts as held while no screen is open and the use key, the Cast Active
        // Spell key or the hold-use handler reports it down.
        boolean held = mc.f_91080_ == null && (mc.f_91066_.f_92095_.m_90857_()
                || castActiveKeyDown(mc)
                || HoldUseKeyHandler.isKeyHeld());
        // Letting go sends charge=false even while still pending, so the server can end a charge
        // it has not yet acked.
        if (!held) {
            // A leap starts only if the ack had arrived. A release while pending just cancels.
            if (charging) {
                leaping = true;
                leapStart = mc.f_91073_ != null ? mc.f_91073_.m_46467_() : 0L;
            }
            charging = false;
            pending = false;
            ModNetwork.sendToServer(new SkywardLeapChargePacket(false));
            return;
        }
        // Pending timeout — the server didn't ack within a second; drop the pending state.
        if (pending && mc.f_91073_ != null && mc.f_91073_.m_46467_() - pendingStart > 20L) {
            pending = false;
        }
    }

    /** True while the post-landing freeze window is in effect. */
    private static boolean isLandedHold(Minecraft mc) {
        // The freeze ends on the first tick where game time reaches landedUntil.
        return mc.f_91073_ != null && mc.f_91073_.m_46467_() < landedUntil;
    }

    /** Attacks and uses during a plunge, the landing freeze or mid-leap are cancelled;
     *  an attack mid-leap starts the plunge. */
    @SubscribeEvent
    public static void onAttackKey(InputEvent.InteractionKeyMappingTriggered e) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        boolean hold = isLandedHold(mc);
        if (e.isAttack()) {
            // Attacks during the plunge or landing freeze are swallowed and do not start another
            // plunge.
            if (plunging || hold) {
                e.setCanceled(true);
                return;
            }
            // A mid-leap attack becomes a plunge only while airborne; once grounded the attack
            // goes through as normal.
            if (leaping && !mc.f_91074_.m_20096_()) {
                e.setCanceled(true);
                triggerPlunge(mc);
            }
        } else if (e.isUseItem() && (plunging || hold || (leaping && !mc.f_91074_.m_20096_()))) {
            e.setCanceled(true);
        }
    }

    /** Same handling for raw mouse presses on the buttons bound to attack or use. */
    @SubscribeEvent
    public static void onMouseButton(InputEvent.MouseButton.Pre e) {
        // Action 1 is a press; releases and repeats pass through.
        if (e.getAction() != 1) return; // press
        Minecraft mc = Minecraft.m_91087_();
        // Skipped while a screen is open, so clicks in menus are never cancelled.
        if (mc.f_91074_ == null || mc.f_91080_ != null) return;

        boolean attackBtn = boundToMouse(mc.f_91066_.f_92096_, e.getButton());
        boolean useBtn = boundToMouse(mc.f_91066_.f_92095_, e.getButton());
        if (!attackBtn && !useBtn) return;

        boolean hold = isLandedHold(mc);
        if (plunging || hold || (leaping && !mc.f_91074_.m_20096_())) {
            // Cancel synchronously so the press never reaches the swing animation, even
            // when we're already grounded but still in the landing-freeze window.
            e.setCanceled(true);
            // Only the attack button starts a plunge. The use button and clicks during the freeze
            // are only cancelled.
            if (!plunging && !hold && attackBtn) {
                // mid-air attack → slam
                triggerPlunge(mc);
            }
        }
    }

    /** True iff {@code km} is currently bound to mouse button {@code button}. */
    private static boolean boundToMouse(KeyMapping km, int button) {
        InputConstants.Key key = km.getKey();
        return key.m_84868_() == InputConstants.Type.MOUSE && key.m_84873_() == button;
    }

    private static void triggerPlunge(Minecraft mc) {
        // Clearing leaping first stops the landing check in onClientTick and a second attack from
        // triggering again.
        leaping = false;
        plunging = true;
        plungeStart = mc.f_91073_ != null ? mc.f_91073_.m_46467_() : 0L;
        ModNetwork.sendToServer(new SkywardLeapPlungePacket());
    }

    /** True while the Cast Active Spell key is physically held (keyboard), regardless of context. */
    private static boolean castActiveKeyDown(Minecraft mc) {
        if (ModKeys.CAST_ACTIVE_SPELL == null) return false;
        InputConstants.Key key = ModKeys.CAST_ACTIVE_SPELL.getKey();
        // An unbound key or a non-keyboard binding falls back to the mapping's own down state.
        // Only keyboard keys are polled on the window.
        if (key.m_84868_() != InputConstants.Type.KEYSYM || key.m_84873_() == -1) {
            return ModKeys.CAST_ACTIVE_SPELL.m_90857_();
        }
        return InputConstants.m_84830_(mc.m_91268_().m_85439_(), key.m_84873_());
    }

    /** Lock movement input while charging, plunging or frozen on the landing. */
    @SubscribeEvent
    public static void onMovementInput(MovementInputUpdateEvent e) {
        // Same test as isLandedHold, done inline.
        boolean landedHold = Minecraft.m_91087_().f_91073_ != null
                && Minecraft.m_91087_().f_91073_.m_46467_() < landedUntil;
        if (!charging && !plunging && !landedHold) return;
        // Only the local player's input is zeroed, so other entities firing this event are left
        // alone.
        if (!(e.getEntity() instanceof LocalPlayer)) return;
        // Zeroes both movement axes and clears the five input flags each input update, so held
        // keys cannot move the player.
        Input in = e.getInput();
        in.f_108567_ = 0.0F;
        in.f_108566_ = 0.0F;
        in.f_108568_ = false;
        in.f_108569_ = false;
        in.f_108570_ = false;
        in.f_108571_ = false;
        in.f_108572_ = false;
    }
}
