package com.example.epicclassmod.item;

import com.example.epicclassmod.integration.epicfight.EfCombat;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Slide state: the slide window stored on the held revolver, and the
 * per-player target lock used by locked shots.
 */
public final class RevolverSlide {
	private RevolverSlide() {}

	/** Extra ticks the slide window stays open after the slide ends. */
	private static final long GRACE_TICKS = 10;

	/** True for a revolver holder sprinting on the ground or in water, not riding. */
	public static boolean isGunDashAttack(Player p) {
		return p != null
				&& p.m_21205_().m_41720_() instanceof WesternRevolverItem
				&& !p.m_20159_() && p.m_20142_()
				&& (p.m_20096_() || p.m_20069_());
	}

	/** Sets the slide window on the held revolver, counted from now (server). */
	public static void begin(ServerPlayer player) {
		if (player == null) return;
		ItemStack gun = player.m_21205_();
		if (!(gun.m_41720_() instanceof WesternRevolverItem)) return;
		long now = player.m_9236_().m_46467_();
		// The window opens slideOpenTicks after now and closes GRACE_TICKS past the slide's total
		// length.
		RevolverAmmo.setSlideWindow(gun,
				now + EfCombat.slideOpenTicks(), now + EfCombat.slideTotalTicks() + GRACE_TICKS);
	}

	/**
	 * Consumes the slide window: {@code true} if it is open at the current
	 * game time. The window is cleared either way.
	 */
	public static boolean consume(ServerPlayer player) {
		if (player == null) return false;
		ItemStack gun = player.m_21205_();
		if (!(gun.m_41720_() instanceof WesternRevolverItem)) return false;
		// Both branches clear the window, so a slide can grant at most one open check.
		if (!RevolverAmmo.inSlideWindow(gun, player.m_9236_().m_46467_())) {
			RevolverAmmo.clearSlide(gun);
			return false;
		}
		RevolverAmmo.clearSlide(gun);
		return true;
	}

	/** Drops this player's target lock. */
	public static void clearLock(ServerPlayer player) {
		if (player != null) LOCKS.remove(player.m_20148_());
	}

	// ---- TARGET LOCK ----
	// Target picked by a locked shot, kept for LOCK_TICKS game ticks.
	private static final long LOCK_TICKS = 40;
	/**
	 * Keyed by player UUID. Entries are removed only by clearLock or by an expired read, so an
	 * entry whose lock is never read again stays in the map.
	 */
	private static final Map<UUID, Lock> LOCKS = new HashMap<>();

	private static final class Lock {
		final LivingEntity target;
		final long until;

		Lock(LivingEntity target, long until) {
			this.target = target;
			this.until = until;
		}
	}

	/** Locks {@code target} for this player (server). */
	public static void lockTarget(ServerPlayer player, LivingEntity target) {
		if (player == null || target == null) return;
		LOCKS.put(player.m_20148_(),
				new Lock(target, player.m_9236_().m_46467_() + LOCK_TICKS));
	}

	/** True while this player's lock is alive (target may have died mid-window). */
	public static boolean hasLock(ServerPlayer player) {
		if (player == null) return false;
		Lock l = LOCKS.get(player.m_20148_());
		if (l == null) return false;
		// A lock is still live on the exact tick equal to until and expires on the next one. A
		// lock read after its expiry is removed from the map.
		if (player.m_9236_().m_46467_() > l.until) {
			LOCKS.remove(player.m_20148_());
			return false;
		}
		return true;
	}

	/** The locked target if still valid (null = absent or dead). */
	public static LivingEntity lockedTarget(ServerPlayer player) {
		if (!hasLock(player)) return null;
		LivingEntity t = LOCKS.get(player.m_20148_()).target;
		// A lock whose target has died still counts as live for hasLock, but this returns null.
		return t.m_6084_() ? t : null;
	}

}
