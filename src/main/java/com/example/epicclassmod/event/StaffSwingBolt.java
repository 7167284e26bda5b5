/*
 * Runs staff bolts as server-side points stepped along a straight line rather than as spawned
 * entities. fire works out an aim point, turns it into a unit direction from the staff tip and
 * queues a Bolt in the shared static BOLTS list. On each server tick's END phase, onServerTick
 * moves every bolt SPEED blocks. It traces blocks first, then living entities within the shortened
 * step. A hit applies damage, a chance of fire and knockback, while a miss draws a particle trail.
 * A bolt leaves the list on a hit, when its owner is gone or changes level, or after MAX_RANGE
 * blocks.
 */
package com.example.epicclassmod.event;

import com.example.epicclassmod.spell.PlayerAim;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "epicclassmod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class StaffSwingBolt {
    private StaffSwingBolt() {}

    // Tunables
    private static final double SPEED = 2.0;
    /**
     * Particles per step: ceil(2.0 / 0.3) = ceil(6.67) = 7, so trail points sit about 0.29 blocks
     * apart.
     */
    private static final int TRAIL_POINTS = (int)Math.ceil(SPEED / 0.3);
    /**
     * Caps both the fallback aim trace in fire and each bolt's travel; at SPEED 2.0 a bolt lives
     * 12 steps.
     */
    private static final double MAX_RANGE = 24.0;
    private static final float DAMAGE = 6.0f;
    /**
     * Compared against a random float in [0, 1), so 0.5 ignites about half of entity hits.
     */
    private static final float IGNITE_CHANCE = 0.5F;
    private static final int FIRE_SECONDS = 4;

    /**
     * fire appends to this list, and onServerTick walks it and removes finished bolts through its
     * iterator.
     */
    private static final List<Bolt> BOLTS = new ArrayList<>();

    /**
     * level, owner and dir are fixed at launch; only pos and traveled change per tick. dir is
     * normalized in fire, so SPEED is blocks per tick.
     */
    private static final class Bolt {
        final ServerLevel level;
        final ServerPlayer owner;
        final Vec3 dir;
        Vec3 pos;
        double traveled = 0;

        Bolt(ServerLevel level, ServerPlayer owner, Vec3 pos, Vec3 dir) {
            this.level = level;
            this.owner = owner;
            this.pos = pos;
            this.dir = dir;
        }
    }

    /** Launches a bolt from the staff tip toward the player's aim point. */
    public static void fire(ServerPlayer sp, Vec3 tip) {
        ServerLevel level = (ServerLevel) sp.m_9236_();

        // Accurate crosshair endpoint if available; fallback to far look.
        Vec3 target = PlayerAim.target(sp);
        // No aim point: trace from the eye along the look vector for MAX_RANGE against block
        // colliders, ignoring fluids. Use the hit point, or the full-range end on a miss.
        if (target == null) {
            Vec3 eye = sp.m_146892_();
            Vec3 look = sp.m_20252_(1f).m_82541_();
            Vec3 end  = eye.m_82549_(look.m_82490_(MAX_RANGE));
            BlockHitResult bhr = level.m_45547_(new ClipContext(
                    eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, sp));
            target = (bhr.m_6662_() == HitResult.Type.MISS) ? end : bhr.m_82450_();
        }

        // Aiming from the tip rather than the eye makes the bolt converge on the crosshair point.
        Vec3 dir = target.m_82546_(tip);
        // A target within about 0.01 block of the tip (squared length under 1e-4) gives no usable
        // direction, so the look vector is used instead.
        if (dir.m_82556_() < 1.0e-4) dir = sp.m_20252_(1f).m_82541_();
        dir = dir.m_82541_();

        // The bolt starts at the tip and makes its first move at the end of the next server tick.
        BOLTS.add(new Bolt(level, sp, tip, dir));

        // Cast sound at tip
        level.m_6263_(null, tip.f_82479_, tip.f_82480_, tip.f_82481_, SoundEvents.f_11705_, SoundSource.PLAYERS, 0.6f, 1.35f);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // The tick event fires for both START and END; filtering to END moves each bolt once per
        // tick.
        if (event.phase != TickEvent.Phase.END) return;
        if (BOLTS.isEmpty()) return;

        Iterator<Bolt> it = BOLTS.iterator();
        while (it.hasNext()) {
            Bolt b = it.next();
            // The block trace and the damage source both use the owner, so a bolt whose owner is
            // missing, dead or now in another level is dropped.
            if (b.owner == null || !b.owner.m_6084_() || b.owner.m_9236_() != b.level) {
                it.remove();
                continue;
            }

            // Build a vanilla-ish trace segment
            Vec3 from = b.pos;
            Vec3 to   = from.m_82549_(b.dir.m_82490_(SPEED));

            // Blocks first
            BlockHitResult bhr = b.level.m_45547_(new ClipContext(
                    from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, b.owner));
            // Cutting the segment at the block hit keeps entities behind a wall from being struck.
            Vec3 segEnd = (bhr.m_6662_() == HitResult.Type.MISS) ? to : bhr.m_82450_();

            // Entities along this small step
            AABB box = new AABB(from, segEnd).m_82400_(0.30D);
            // The search box is the segment grown by 0.30 on every side. The filter skips the
            // owner, dead, non-pickable and non-living entities, and spectators.
            EntityHitResult ehr = ProjectileUtil.m_37304_(
                    b.level, b.owner, from, segEnd, box,
                    e -> e != b.owner && e.m_6084_() && e.m_6087_() && e instanceof LivingEntity && !e.m_5833_()
            );

            // If we hit an entity, handle impact and remove
            if (ehr != null && ehr.m_82443_() instanceof LivingEntity tgt) {
                Vec3 hit = ehr.m_82450_();
                // Reset i-frames so fast ticks can't be ignored
                tgt.f_19802_ = 0;
                // Clearing invulnerability ticks before the hit lets this damage land, and
                // clearing them after keeps the next bolt from being ignored.
                tgt.m_6469_(b.level.m_269111_().m_269104_(b.owner, b.owner), DAMAGE);
                tgt.f_19802_ = 0;

                if (b.level.f_46441_.m_188501_() < IGNITE_CHANCE) {
                    tgt.m_20254_(FIRE_SECONDS);
                }
                // Small knockback in travel direction
                Vec3 kb = b.dir.m_82490_(0.2);
                // Horizontal push of 0.2 times the travel direction, plus a fixed 0.05 upward.
                tgt.m_5997_(kb.f_82479_, 0.05, kb.f_82481_);
                tgt.f_19864_ = true;

                // Entity hits are handled before block hits, which is fine because segEnd already
                // stops at the block.
                impact(b.level, hit);
                it.remove();
                continue;
            }

            // If we hit a block, pop a spark and stop
            if (bhr.m_6662_() != HitResult.Type.MISS) {
                impact(b.level, segEnd);
                it.remove();
                continue;
            }

            // No hit: small visuals along the step
            for (int i = 1; i <= TRAIL_POINTS; i++) {
                // Point i sits at i/TRAIL_POINTS of the step; i starts at 1, so point 7 lands
                // exactly on 'to'. Even i (2, 4, 6) adds a second particle.
                Vec3 pp = from.m_82549_(to.m_82546_(from).m_82490_((double)i / (double)TRAIL_POINTS));
                b.level.m_8767_(ParticleTypes.f_123744_, pp.f_82479_, pp.f_82480_, pp.f_82481_, 1, 0.02, 0.02, 0.02, 0.0);
                if ((i & 1) == 0) {
                    b.level.m_8767_(ParticleTypes.f_175834_, pp.f_82479_, pp.f_82480_, pp.f_82481_, 1, 0.03, 0.03, 0.03, 0.0);
                }
            }
            // Position advances only on a miss, since every hit path has already removed the bolt.
            b.pos = to;

            // Range limit
            b.traveled += SPEED;
            // traveled grows by the full SPEED each step: 2, 4, and so on up to 24 after 12 steps,
            // when the bolt is removed.
            if (b.traveled >= MAX_RANGE) {
                it.remove();
            }
        }
    }

    /**
     * Shared by entity and block hits: a burst of 8 plus 3 particles and a sound at the hit point.
     */
    private static void impact(ServerLevel level, Vec3 hit) {
        level.m_8767_(ParticleTypes.f_123744_, hit.f_82479_, hit.f_82480_, hit.f_82481_, 8, 0.10, 0.10, 0.10, 0.02);
        level.m_8767_(ParticleTypes.f_123756_, hit.f_82479_, hit.f_82480_, hit.f_82481_, 3, 0.10, 0.10, 0.10, 0.0);
        level.m_6263_(null, hit.f_82479_, hit.f_82480_, hit.f_82481_, SoundEvents.f_11937_, SoundSource.PLAYERS, 0.4f, 1.60f);
    }
}
