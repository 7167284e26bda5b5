package com.example.epicclassmod.item;

import com.example.epicclassmod.integration.epicfight.EfCombat;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Server-authoritative timer for “Fan the Hammer” rapid fire.
 *
 * <p>Flow:
 * <ol>
 *   <li>A press ({@link #setHeld(ServerPlayer, boolean)} with {@code true}) starts the
 *       windup and creates an {@link Aim} entry; further presses refresh its keep-alive.</li>
 *   <li>A release, or a direct {@link #fire} call, starts the shot-window and the
 *       Rampage cooldown.</li>
 *   <li>{@link #breakOnHit} ends a windup that hasn't fired yet and briefly locks out
 *       a new one.</li>
 *   <li>{@link #onServerTick} counts the shot-window down and releases the fan when
 *       it ends.</li>
 * </ol>
 *
 * <p>Timeout: if no heartbeat is received for {@link #TIMEOUT_TICKS}, the aim
 * ends automatically.
 */
@Mod.EventBusSubscriber(modid = "epicclassmod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class RevolverFanFire {

    /** Ticks without a heartbeat before a windup is released. */
    private static final int TIMEOUT_TICKS = 20;

    /** Play the hold pose this many ticks before {@code fanReadyTicks} expires. */
    private static final int CHAIN_EARLY_TICKS = 2;

    /**
     * Lockout after a fan is broken by a hit (ticks). While it runs, presses are
     * ignored so the fan can't be re-armed immediately.
     */
    private static final int HIT_LOCKOUT_TICKS = 10;

    private static final class Aim {
        final ItemStack stack;
        /** Ticks until the hold pose is played. */
        int chainLeft;
        /** Ticks left before the windup times out without a heartbeat; decremented in {@link #onServerTick}. */
        int keepAlive;
        /** Ticks left in the shot-window. Decremented in {@link #onServerTick}. */
        int shotWindowTicksLeft;
        /** True once the shot-window has started. */
        boolean firing;

        Aim(ItemStack stack, int chainLeft) {
            this.stack = stack;
            this.chainLeft = chainLeft;
            this.keepAlive = TIMEOUT_TICKS;
        }
    }

    private static final Map<UUID, Aim> ACTIVE = new HashMap<>();
    /** gameTime until which presses are ignored after a hit broke the fan. */
    private static final Map<UUID, Long> LOCKOUT = new HashMap<>();

    private RevolverFanFire() {}

    /** A hit broke the fan: end the windup and lock re-arming out briefly (server). */
    public static void breakOnHit(ServerPlayer sp) {
        if (sp == null) return;
        Aim cur = ACTIVE.get(sp.m_20148_());
        // Only a windup can be broken; once the shot-window has started, a hit leaves the fan
        // running to its end.
        if (cur == null || cur.firing) return; // the shot-window can't be cancelled
        Aim aim = ACTIVE.remove(sp.m_20148_());
        if (aim == null) return;
        // The lockout is an absolute gameTime in the player's current level, compared against that
        // level's time in setHeld.
        LOCKOUT.put(sp.m_20148_(), sp.m_9236_().m_46467_() + HIT_LOCKOUT_TICKS);
        release(sp, aim);
    }

    /**
     * Heartbeat / state-change. {@code held=true} starts or refreshes the windup;
     * {@code held=false} starts the shot-window.
     */
    public static void setHeld(ServerPlayer sp, boolean held) {
        if (sp == null) return;
        if (!held) {
            // Releasing the button during an active windup starts the shot-window.
            Aim aim = ACTIVE.get(sp.m_20148_());
            // A release with no active fan is ignored, so a stray release packet starts nothing.
            if (aim != null) fire(sp);
            return;
        }
        // If already tracking, just refresh the keep-alive timeout.
        Aim cur = ACTIVE.get(sp.m_20148_());
        // Repeated presses only reset the timeout; they never restart the windup or replay the
        // ready pose.
        if (cur != null) { cur.keepAlive = TIMEOUT_TICKS; return; }
        // A fan that a hit just broke can't be re-armed until the lockout expires.
        Long until = LOCKOUT.get(sp.m_20148_());
        if (until != null) {
            if (sp.m_9236_().m_46467_() < until) return;
            // An expired lockout is dropped here, on the first press after it ends.
            LOCKOUT.remove(sp.m_20148_());
        }
        // First press: start the hold/windup.
        ItemStack gun = sp.m_21205_();
        if (!(gun.m_41720_() instanceof WesternRevolverItem)) return;
        if (!WesternRevolverItem.canUseGunTechniques(sp)) return;
        // A fresh fan can't start while Rampage is on cooldown.
        if (GunCooldowns.onCooldown(sp, GunCooldowns.Kind.RAMPAGE)) return;
        // Both checks run before any state is written, so a rejected press leaves no fanning flag
        // set.
        if (RevolverAmmo.isReloading(gun) || RevolverAmmo.get(gun) <= 0) return;
        EfCombat.playFanReady(sp);
        RevolverAmmo.setFanning(gun, true);
        // chainLeft = ticks until the windup finishes, minus CHAIN_EARLY_TICKS.
        int ready = EfCombat.fanReadyTicks(sp);
        // The hold pose is played CHAIN_EARLY_TICKS before the windup ends, with at least 1 tick.
        // For example, ready=12 gives chainLeft 10, and ready=2 gives 1.
        ACTIVE.put(sp.m_20148_(), new Aim(gun, Math.max(1, ready - CHAIN_EARLY_TICKS)));
    }

    /** True while the player has a fan in progress. */
    public static boolean isActive(ServerPlayer sp) {
        return sp != null && ACTIVE.containsKey(sp.m_20148_());
    }

    /** Start the fan shot-window, server-side: {@code EfCombat.playFanShots} + the Rampage
     * cooldown. onServerTick ends it once the shot animation has run out. */
    public static void fire(ServerPlayer sp) {
        Aim aim = ACTIVE.get(sp.m_20148_());
        // Firing twice is a no-op, so the Rampage cooldown starts only once per fan.
        if (aim == null || aim.firing) return;
        EfCombat.playFanShots(sp);
        GunCooldowns.start(sp, GunCooldowns.Kind.RAMPAGE);
        aim.firing = true;
        aim.shotWindowTicksLeft = EfCombat.fanShotsTicks(sp);
        aim.chainLeft = 0; // windup done
    }

    private static void release(ServerPlayer sp, Aim aim) {
        if (aim.stack != null) RevolverAmmo.setFanning(aim.stack, false);
        RevolverVolleyTargets.end(sp);
        EfCombat.stopFan(sp); // drop the hold pose the instant the fan ends
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // The event fires in both phases; acting only at END runs this once per tick.
        if (event.phase != TickEvent.Phase.END || event.getServer() == null) return;

        // Clear orphaned fanning flags on players that have no fan in progress.
        for (ServerPlayer p : event.getServer().m_6846_().m_11314_()) {
            // Players with a live fan keep their flag; every other held revolver has a stale flag
            // cleared.
            if (ACTIVE.containsKey(p.m_20148_())) continue;
            ItemStack held = p.m_21205_();
            if (held.m_41720_() instanceof WesternRevolverItem && RevolverAmmo.isFanning(held))
                RevolverAmmo.setFanning(held, false);
        }

        if (ACTIVE.isEmpty()) return;

        Iterator<Map.Entry<UUID, Aim>> it = ACTIVE.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Aim> entry = it.next();
            ServerPlayer sp = event.getServer().m_6846_().m_11259_(entry.getKey());
            Aim aim = entry.getValue();

            // Player gone or dead.
            if (sp == null || sp.m_213877_() || !sp.m_6084_()) {
                // Only the flag is cleared here; there is no player to stop animations or volley
                // targets on.
                it.remove();
                if (aim.stack != null) RevolverAmmo.setFanning(aim.stack, false);
                continue;
            }

            // Keep the body turned with the head while fanning.
            if (!sp.m_20159_()) sp.m_5618_(sp.m_6080_());

            // Shot-window: count down until shotWindowTicksLeft hits zero, then end.
            if (aim.firing) {
                aim.shotWindowTicksLeft--;
                // The countdown starts at fanShotsTicks, so a value of 0 or less ends the fan on
                // the first tick.
                if (aim.shotWindowTicksLeft <= 0) {
                    it.remove();
                    release(sp, aim);
                }
                continue;
            }

            // Bound to the held gun: end if the gun slot changed or any reload started.
            ItemStack gun = sp.m_21205_();
            // The identity comparison ends the fan when a different stack instance is held, even
            // if it is an identical revolver.
            if (gun != aim.stack || !(gun.m_41720_() instanceof WesternRevolverItem)
                    || RevolverAmmo.isReloading(gun)) {
                it.remove();
                release(sp, aim);
                continue;
            }

            // Decremented only during the windup; setHeld(true) resets it, so 20 ticks without a
            // press ends the fan.
            if (--aim.keepAlive <= 0) {
                it.remove();
                release(sp, aim);
                continue;
            }

            // Windup finished: switch to the hold pose.
            if (aim.chainLeft > 0 && --aim.chainLeft == 0) {
                EfCombat.playFanHold(sp);
            }
        }
    }
}
