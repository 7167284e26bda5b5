package com.example.epicclassmod.item;

import com.example.epicclassmod.init.ModSounds;
import com.example.epicclassmod.network.ModNetwork;
import com.example.epicclassmod.network.RevolverTracerPacket;
import com.example.epicclassmod.passives.GunslingerPassives;
import com.example.epicclassmod.spell.PlayerAim;
import com.example.epicclassmod.world.entity.SummonSpellTags;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/**
 * All revolver firing logic. One round per call, cursor refined in this order:
 * 1) ray vs entity AABBs (exact), 2) aim assist — nearest entity within
 * {@link #AIM_ASSIST_DEG} of the look ray, line-of-sight checked, 3) block
 * impact particle, 4) miss tracer to max range.
 *
 * The {@code leftHand} flag picks which side the shot's visuals originate from.
 */
public final class RevolverShot {
	private RevolverShot() {}

	private static final double RANGE = 20.0;
	private static final double AIM_ASSIST_DEG = 9.0;
	private static final float HEADSHOT_MULT = 3.0f;

	// Muzzle offset from the player: forward, to the side of the firing hand,
	// and up to barrel height.
	private static final double MUZZLE_FWD = 0.95;
	private static final double MUZZLE_SIDE = 0.30;
	private static final double MUZZLE_UP = 1.30;
	private static final double KNOCKBACK = 0.18;
	private static final double SLIDE_LOCK_DEG = 50.0;

	/** Fire one round from the volley. */
	public static void fire(LivingEntityPatch<?> ep, boolean leftHand) {
		// A volley round never reads or sets the slide lock.
		shoot(ep, leftHand, false);
	}

	/**
	 * Fire one round that uses the slide lock: a live lock is kept, otherwise
	 * the target is found by hitscan or aim assist, widening to
	 * {@link #SLIDE_LOCK_DEG} within {@link #RANGE}, and then locked.
	 */
	public static void fireLocked(LivingEntityPatch<?> ep, boolean leftHand) {
		shoot(ep, leftHand, true);
	}

	/**
	 * Headshot round at the target taken from {@link HeadshotAim}: uses ammo,
	 * starts the headshot cooldown and deals {@link #HEADSHOT_MULT}x attack damage.
	 */
	public static void fireHeadshot(LivingEntityPatch<?> ep) {
		if (!(ep.getOriginal() instanceof ServerPlayer player)) return;
		ServerLevel level = player.m_284548_();
		ItemStack stack = player.m_21205_();
		if (!(stack.m_41720_() instanceof WesternRevolverItem)) return;
		LivingEntity target = HeadshotAim.consume(player);
		// Aim at the target's head, or along the look when there is no target.
		Vec3 eye = player.m_146892_();
		// Without a target, dir still feeds the muzzle effect and the miss tracer.
		Vec3 dir = target != null
				? HeadshotAim.headOf(target).m_82546_(eye).m_82541_()
				: PlayerAim.look(player, eye);
		if (RevolverAmmo.get(stack) <= 0) {
			level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
					SoundEvents.f_12088_, SoundSource.PLAYERS, 0.4f, 1.9f);
			return;
		}
		RevolverAmmo.consume(stack);
		GunCooldowns.start(player, GunCooldowns.Kind.HEADSHOT);
		Vec3 muzzle = muzzle(player, false);
		muzzleEffect(level, muzzle, dir);
		// Reload starts right after the round that empties the gun, hit or miss.
		if (RevolverAmmo.get(stack) <= 0) RevolverReload.begin(player);
		if (target == null) {
			// A headshot miss does no block trace, so its tracer always runs the full RANGE, even
			// through walls.
			tracer(player, false, muzzle, eye.m_82549_(dir.m_82490_(RANGE)));
			return;
		}
		// The tracer ends at the head point, not the body centre used by other rounds.
		tracer(player, false, muzzle, HeadshotAim.headOf(target));
		float dmg = (float) player.m_21133_(Attributes.f_22281_) * HEADSHOT_MULT;
		// Clear invulnerability ticks around the hit so the shot always connects.
		target.f_19802_ = 0;
		target.m_6469_(level.m_269111_().m_269075_(player), dmg);
		target.f_19802_ = 0;
		target.f_19864_ = true;
		Vec3 p = HeadshotAim.headOf(target);
		level.m_8767_(ParticleTypes.f_123797_, p.f_82479_, p.f_82480_, p.f_82481_, 14, 0.16, 0.16, 0.16, 0.20);
		level.m_6263_(null, p.f_82479_, p.f_82480_, p.f_82481_, SoundEvents.f_12313_, SoundSource.PLAYERS, 0.9f, 1.35f);
	}

	/** Volley round from the air: without a target the round flies straight down. */
	public static void fireAirVolley(LivingEntityPatch<?> ep, boolean leftHand) {
		if (!(ep.getOriginal() instanceof ServerPlayer player)) return;
		volleyShot(player, leftHand, new Vec3(0, -1, 0), null);
	}

	/** Fan round: without a target the round flies along the current look. */
	public static void fireFan(LivingEntityPatch<?> ep, boolean leftHand) {
		if (!(ep.getOriginal() instanceof ServerPlayer player)) return;
		volleyShot(player, leftHand, PlayerAim.look(player, player.m_146892_()), null);
	}

	/**
	 * Radial-throw shot: fired from the thrown gun's position {@code origin};
	 * without a target it flies in world direction {@code miss}.
	 */
	public static void fireThrown(ServerPlayer player, Vec3 origin, boolean leftHand, Vec3 miss) {
		// A null argument drops the shot without using ammo.
		if (player == null || origin == null || miss == null) return;
		volleyShot(player, leftHand, miss, origin);
	}

	/** The shooter's muzzle position for this hand. */
	public static Vec3 muzzleOf(ServerPlayer player, boolean leftHand) {
		return muzzle(player, leftHand);
	}

	/**
	 * One volley round. The target comes from {@link RevolverVolleyTargets};
	 * without one the round flies along {@code miss} to the first block within
	 * {@link #RANGE}. {@code originOverride}, if non-null, replaces the muzzle
	 * and the start of the miss ray (the radial throw fires from the thrown gun).
	 */
	private static void volleyShot(ServerPlayer player, boolean leftHand, Vec3 miss, Vec3 originOverride) {
		ServerLevel level = player.m_284548_();
		ItemStack stack = player.m_21205_();
		if (!(stack.m_41720_() instanceof WesternRevolverItem)) return;
		if (RevolverAmmo.get(stack) <= 0) {
			level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
					SoundEvents.f_12088_, SoundSource.PLAYERS, 0.4f, 1.9f);
			return;
		}
		// The count is read before consume, as in shoot, so the last-round bonus sees the round
		// being fired.
		float mult = GunslingerPassives
				.isLastRound(player, RevolverAmmo.get(stack)) ? GunslingerPassives.LAST_CHAMBER_BONUS : 1.0f;
		RevolverAmmo.consume(stack);
		LivingEntity target = RevolverVolleyTargets.pick(player);
		Vec3 muzzle = originOverride != null ? originOverride : muzzle(player, leftHand);
		// With a target, the round aims from the muzzle (or the thrown origin) at the target's box
		// centre, ignoring miss.
		Vec3 flightDir = target != null
				? target.m_20191_().m_82399_().m_82546_(muzzle).m_82541_()
				: miss;
		muzzleEffect(level, muzzle, flightDir);
		if (RevolverAmmo.get(stack) <= 0) RevolverReload.begin(player);
		if (target != null) {
			tracer(player, leftHand, muzzle, target.m_20191_().m_82399_());
			hit(level, player, target, flightDir, mult);
			return;
		}
		// No target: the round stops at the first block along the miss ray.
		Vec3 from = originOverride != null ? originOverride : player.m_146892_();
		Vec3 to = from.m_82549_(miss.m_82490_(RANGE));
		BlockHitResult wall = level.m_45547_(new ClipContext(from, to,
				ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
		tracer(player, leftHand, muzzle,
				wall.m_6662_() == HitResult.Type.MISS ? to : wall.m_82450_());
		if (wall.m_6662_() != HitResult.Type.MISS) {
			Vec3 p = wall.m_82450_();
			level.m_8767_(ParticleTypes.f_123762_, p.f_82479_, p.f_82480_, p.f_82481_, 4, 0.06, 0.02, 0.06, 0.01);
			level.m_8767_(ParticleTypes.f_123797_, p.f_82479_, p.f_82480_, p.f_82481_, 3, 0.05, 0.02, 0.05, 0.05);
		}
	}

	private static void shoot(LivingEntityPatch<?> ep, boolean leftHand, boolean slideShot) {
		if (!(ep.getOriginal() instanceof ServerPlayer player)) return;
		ServerLevel level = player.m_284548_();
		ItemStack stack = player.m_21205_();
		if (!(stack.m_41720_() instanceof WesternRevolverItem)) return;

		if (RevolverAmmo.get(stack) <= 0) {
			// Out of rounds: dry click.
			level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
					SoundEvents.f_12088_, SoundSource.PLAYERS, 0.4f, 1.9f);
			return;
		}

		// The last-round check must read the count before consume, or the final round would be
		// judged after the chamber is already empty.
		float mult = GunslingerPassives
				.isLastRound(player, RevolverAmmo.get(stack)) ? GunslingerPassives.LAST_CHAMBER_BONUS : 1.0f;
		RevolverAmmo.consume(stack);

		Vec3 eye = player.m_146892_();
		Vec3 dir = PlayerAim.look(player, eye);
		Vec3 muzzle = muzzle(player, leftHand);
		muzzleEffect(level, muzzle, dir);
		Vec3 limit = eye.m_82549_(dir.m_82490_(RANGE));

		// Wall limit for the cursor.
		BlockHitResult hit = level.m_45547_(new ClipContext(eye, limit,
				ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
		Vec3 impact = hit.m_6662_() == HitResult.Type.MISS ? limit : hit.m_82450_();
		// A locked shot keeps a live lock; otherwise it falls back to a wide
		// assist cone over the full range and locks whatever it finds.
		boolean locked = slideShot;
		// A target is used only when the lock is live and its entity is still alive; a live lock
		// whose target has died yields null here.
		LivingEntity target = locked ? RevolverSlide.lockedTarget(player) : null;
		boolean holdLock = locked && RevolverSlide.hasLock(player);
		// While a lock is live, no new target is searched for even when its target is dead, so the
		// round goes to the wall or the limit.
		if (target == null && !holdLock) {
			target = raycast(level, player, eye, impact);
			// Assist reach is the distance to the wall, so with a wall 5 blocks away only entities
			// within 5 blocks are considered.
			if (target == null) target = assist(level, player, eye, dir, eye.m_82554_(impact), AIM_ASSIST_DEG);
			if (locked) {
				// The wide cone searches the full RANGE, not just up to the wall, but each
				// candidate still needs a clear line from the eye.
				if (target == null) target = assist(level, player, eye, dir, RANGE, SLIDE_LOCK_DEG);
				if (target != null) RevolverSlide.lockTarget(player, target);
			}
		}
		if (RevolverAmmo.get(stack) <= 0) RevolverReload.begin(player);
		tracer(player, leftHand, muzzle, target != null
				? target.m_20191_().m_82399_() : impact);
		if (target != null) hit(level, player, target, dir, mult);
		else if (hit.m_6662_() != HitResult.Type.MISS) {
			Vec3 p = hit.m_82450_();
			level.m_8767_(ParticleTypes.f_123762_, p.f_82479_, p.f_82480_, p.f_82481_, 4, 0.05, 0.05, 0.05, 0.01);
			level.m_8767_(ParticleTypes.f_123797_, p.f_82479_, p.f_82480_, p.f_82481_, 3, 0.04, 0.04, 0.04, 0.05);
		}
	}

	/** Exact entity ray-cast, line-of-sight limited by the wall distance. */
	private static LivingEntity raycast(ServerLevel level, ServerPlayer player, Vec3 eye, Vec3 limit) {
		AABB box = new AABB(eye, limit).m_82400_(0.3);
		EntityHitResult ehr = ProjectileUtil.m_37304_(level, player, eye, limit, box,
				e -> e != player && e.m_6084_() && e.m_6087_() && !e.m_5833_()
						&& e instanceof LivingEntity);
		return ehr != null && ehr.m_82443_() instanceof LivingEntity le ? le : null;
	}

	/**
	 * Living entity closest to the look ray within {@code maxAngleDeg},
	 * line-of-sight checked. {@code reach} bounds the search.
	 */
	private static LivingEntity assist(ServerLevel level, ServerPlayer player, Vec3 eye, Vec3 dir,
			double reach, double maxAngleDeg) {
		LivingEntity best = null;
		// The threshold starts at the cone's edge and rises to each accepted dot, so the loop
		// keeps the entity closest to the ray. For 9 degrees, cos is about 0.988.
		double bestDot = Math.cos(Math.toRadians(maxAngleDeg));
		// The box is a cube grown from the player's box, so its corners reach past reach. The
		// distance check below trims those corners to a sphere.
		AABB search = player.m_20191_().m_82400_(reach);
		for (LivingEntity e : level.m_6443_(LivingEntity.class, search,
				e -> e != player && e.m_6084_() && e.m_6087_() && !e.m_5833_()
						&& !SummonSpellTags.isSummon(e)
						&& !(e instanceof TamableAnimal t
								&& player.m_20148_().equals(t.m_21805_())))) { // my summons never steal my shots
			Vec3 to = e.m_20191_().m_82399_().m_82546_(eye);
			double dist = to.m_82553_();
			// Entities whose centre lies almost on the eye are skipped, because normalising a
			// near-zero vector would divide by almost nothing.
			if (dist > reach || dist < 1e-4) continue;
			double dot = to.m_82490_(1.0 / dist).m_82526_(dir);
			// Ties keep the first entity found, because the test uses <=.
			if (dot <= bestDot) continue;
			// No wall between the eye and the target's eyes.
			BlockHitResult blocked = level.m_45547_(new ClipContext(eye, e.m_146892_(),
					ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
			// The wall test goes from the eye to the target's eye height, so a target whose head
			// is visible can still be chosen over a low wall.
			if (blocked.m_6662_() != HitResult.Type.MISS) continue;
			bestDot = dot;
			best = e;
		}
		return best;
	}

	private static void hit(ServerLevel level, ServerPlayer player, LivingEntity target, Vec3 dir) {
		hit(level, player, target, dir, 1.0f);
	}

	private static void hit(ServerLevel level, ServerPlayer player, LivingEntity target, Vec3 dir, float mult) {
		float dmg = (float) player.m_21133_(Attributes.f_22281_) * mult;
		// Invulnerability ticks are cleared before the damage so rapid volley rounds are not
		// absorbed, and after it so the next round also lands.
		target.f_19802_ = 0;
		target.m_6469_(level.m_269111_().m_269075_(player), dmg);
		target.f_19802_ = 0;
		// One Deadeye stack per hit, plus a small knockback along the shot.
		GunslingerPassives.addDeadeyeStack(player, 1);
		Vec3 kb = dir.m_82490_(KNOCKBACK);
		target.m_5997_(kb.f_82479_, 0.05, kb.f_82481_);
		// This flag pushes the knockback velocity change to clients.
		target.f_19864_ = true;
		Vec3 p = target.m_20191_().m_82399_();
		level.m_8767_(ParticleTypes.f_123797_, p.f_82479_, p.f_82480_, p.f_82481_, 6, 0.12, 0.12, 0.12, 0.06);
	}

	/** Muzzle position in world space from the current yaw only. */
	private static Vec3 muzzle(ServerPlayer player, boolean leftHand) {
		double yawRad = Math.toRadians(player.m_146908_());
		Vec3 fwd = new Vec3(-Math.sin(yawRad), 0, Math.cos(yawRad));
		// Rotating the horizontal forward vector by 90 degrees gives the left side. At yaw 0, fwd
		// is (0,0,1) and left is (1,0,0).
		Vec3 left = new Vec3(fwd.f_82481_, 0, -fwd.f_82479_);
		Vec3 side = leftHand ? left : left.m_82490_(-1);
		return player.m_20182_()
				.m_82549_(fwd.m_82490_(MUZZLE_FWD))
				.m_82549_(side.m_82490_(MUZZLE_SIDE))
				.m_82520_(0, MUZZLE_UP, 0);
	}

	/** Tracer broadcast: the muzzle position rides in the packet. */
	private static void tracer(ServerPlayer player, boolean leftHand, Vec3 muzzle, Vec3 end) {
		// Squared distance under 0.25 means the segment is shorter than 0.5 blocks.
		if (muzzle.m_82557_(end) < 0.25) return; // too short to draw
		ModNetwork.sendToTrackingEntityAndSelf(player, new RevolverTracerPacket(
				player.m_19879_(), leftHand,
				muzzle.f_82479_, muzzle.f_82480_, muzzle.f_82481_, end.f_82479_, end.f_82480_, end.f_82481_));
	}

	/** Muzzle particles and the shot sound. */
	private static void muzzleEffect(ServerLevel level, Vec3 muzzle, Vec3 dir) {
		for (int i = 0; i < 3; i++) {
			// Count 0 makes the dx,dy,dz arguments act as a direction and 0.35 as speed, so the
			// smoke flies along the shot.
			level.m_8767_(ParticleTypes.f_175834_, muzzle.f_82479_, muzzle.f_82480_, muzzle.f_82481_,
					0, dir.f_82479_, dir.f_82480_, dir.f_82481_, 0.35);
		}
		level.m_8767_(ParticleTypes.f_123762_, muzzle.f_82479_, muzzle.f_82480_, muzzle.f_82481_, 4,
				0.04, 0.04, 0.04, 0.01);
		// Pitch varies between 0.94 and 1.06 so repeated shots do not sound identical.
		float pitch = 0.94f + level.f_46441_.m_188501_() * 0.12f;
		level.m_6263_(null, muzzle.f_82479_, muzzle.f_82480_, muzzle.f_82481_,
				ModSounds.REVOLVER_SHOT.get(),
				SoundSource.PLAYERS, 0.90f, pitch);
	}
}
