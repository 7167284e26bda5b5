package com.example.epicclassmod.item;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * Revolver throw: targets in front are picked once on release, then each of
 * the {@link #SHOTS} shots fires from a point ahead of the player in its own
 * radial direction, alternating hands.
 */
public final class RevolverThrow {
	private RevolverThrow() {}

	/** Distance (blocks) ahead of the muzzle that thrown shots start from. */
	private static final double THROW_FWD = 5.66;

	/** Shots per throw. */
	public static final int SHOTS = 6;

	/** Reach (blocks) of the front target scan. */
	private static final double SCAN_RANGE = 16;

	/** Upward pitch (degrees) of even-numbered shots. */
	private static final double PITCH_UP = 14.0;

	/** Downward pitch (degrees) of odd-numbered shots. */
	private static final double PITCH_DOWN = 9.0;

	/** Direction of shot {@code i}: spaced evenly around the yaw, alternating up and down. */
	private static Vec3 radialDir(ServerPlayer player, int i) {
		// Six shots are spaced 60 degrees apart starting at the current yaw, so shot 0 points
		// straight ahead and shot 3 behind.
		double yaw = Math.toRadians(player.m_146908_()) + 2 * Math.PI * i / SHOTS;
		// Minecraft pitch is negative upward, so -PITCH_UP tilts even shots up 14 degrees and
		// PITCH_DOWN tilts odd shots down 9 degrees.
		double pitch = Math.toRadians(i % 2 == 0 ? -PITCH_UP : PITCH_DOWN);
		double cp = Math.cos(pitch);
		// A y of -sin(pitch) follows the look-vector convention, so at pitch -14 degrees y is
		// about +0.24.
		return new Vec3(-Math.sin(yaw) * cp, -Math.sin(pitch), Math.cos(yaw) * cp)
				.m_82541_();
	}

	/** Shot origin: {@link #THROW_FWD} blocks ahead of this hand's muzzle. */
	private static Vec3 muzzleAhead(ServerPlayer player, boolean leftHand) {
		double yawRad = Math.toRadians(player.m_146908_());
		Vec3 fwd = new Vec3(-Math.sin(yawRad), 0, Math.cos(yawRad));
		// Using the same yaw as the muzzle, the start point is 5.66 blocks ahead. The later wall
		// trace starts there, not at the eye.
		return RevolverShot.muzzleOf(player, leftHand).m_82549_(fwd.m_82490_(THROW_FWD));
	}

	/** Release: picks the targets in front once and plays the throw sound. */
	public static void begin(ServerPlayer player) {
		if (player == null || !(player.m_9236_() instanceof ServerLevel level)) return;
		ItemStack stack = player.m_21205_();
		if (!(stack.m_41720_() instanceof WesternRevolverItem)) return;
		// Targets are chosen once on release, and each shot then draws from that set via
		// RevolverVolleyTargets.pick.
		RevolverVolleyTargets.beginFront(player, SCAN_RANGE);
		level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
				SoundEvents.f_12317_, SoundSource.PLAYERS, 0.8f, 1.5f);
	}

	/** Fires shot {@code i} of the throw. */
	public static void shot(ServerPlayer player, int i) {
		if (player == null) return;
		// Alternate hands: even shots come from the left.
		boolean leftHand = i % 2 == 0;
		RevolverShot.fireThrown(player, muzzleAhead(player, leftHand),
				leftHand, radialDir(player, i));
	}

	/** Ends the throw's target selection and plays the closing sound. */
	public static void end(ServerPlayer player) {
		if (player == null) return;
		RevolverVolleyTargets.end(player);
		player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
				SoundEvents.f_12019_, SoundSource.PLAYERS, 0.6f, 0.8f);
	}
}
