/*
 * Homing projectile that falls into a circular area set by configure. Each server tick it re-aims
 * toward a living enemy inside the area, or toward the area's ground center if there is none. Each
 * step is tested against blocks first, then against enemies along the path. Either contact, or
 * reaching the configured ground height, calls impact, which damages each living enemy within a
 * 2.5-block sphere and removes the projectile. The target is kept only as a UUID and is re-chosen
 * when it leaves the area or dies. Clients only draw a trail, and the projectile expires after 70
 * ticks.
 */
package com.example.epicclassmod.world.entity;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

import org.joml.Vector3f;

/**
 * 빛의 검 투사체. 장판 안의 적에게 유도되어 떨어지고, 착탄 지점 주변에 광역 피해를 준다.
 */
public class LightSwordEntity extends Entity {

    private static final double SPEED = 0.62;
    private static final DustParticleOptions YELLOW =
            new DustParticleOptions(new Vector3f(1.0f, 0.82f, 0.12f), 1.2f);
    /**
     * The fraction of the gap between the current and desired direction closed each tick, which
     * gives a gradual turn instead of snapping.
     */
    private static final double HOMING = 0.28;
    private static final double HIT_RADIUS = 0.85;
    private static final double SPLASH = 2.5;
    private static final int MAX_LIFE = 70;
    private LivingEntity caster;
    /**
     * Set only by configure. Before that they are all 0, making the area a zero-radius point at
     * the origin.
     */
    private double areaCx, areaCz, areaGroundY, areaRadius;
    /**
     * The default of 12 applies only if configure is never called.
     */
    private float damage = 12.0f;
    private UUID targetUuid;

    public LightSwordEntity(EntityType<? extends LightSwordEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    public void configure(LivingEntity caster, double cx, double groundY, double cz,
                          double radius, float damage) {
        this.caster = caster;
        this.areaCx = cx; this.areaGroundY = groundY; this.areaCz = cz;
        this.areaRadius = radius; this.damage = damage;
        // Starts the projectile falling straight down at SPEED. The first tick then bends it
        // toward the aim point.
        this.m_20334_(0, -SPEED, 0);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().f_46443_) { tickClientTrail(); return; }
        if (this.f_19797_ > MAX_LIFE) { this.m_146870_(); return; }

        Vec3 pos = this.m_20182_();

        // 1) 목표 결정/유지: 이미 정한 목표가 장판 내에서 살아 있으면 고정 유지.
        //    타겟별 조준 지점은 매 틱 최신 위치로 추적(고정 아님).
        LivingEntity target = resolveTarget();
        // Keeps a target only if it is non-null, alive and inside the horizontal circle. Otherwise
        // a fresh search replaces it, and a null result clears the UUID.
        if (target == null || !inArea(target.m_20185_(), target.m_20189_()) || !target.m_6084_()) {
            target = findTargetInArea(pos);
            targetUuid = target != null ? target.m_20148_() : null;
        }

        // 2) 유도: 현재 방향을 조준점 방향으로 HOMING 비율만큼 회전
        Vec3 aim = target != null
                ? target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0)
                : new Vec3(areaCx, areaGroundY, areaCz);
        Vec3 cur = this.m_20184_();
        // A zero-length vector, such as when stationary or already at the aim point, falls back to
        // straight down instead of normalizing zero.
        Vec3 curDir = cur.m_82556_() > 1e-6 ? cur.m_82541_() : new Vec3(0, -1, 0);
        Vec3 want = aim.m_82546_(pos);
        Vec3 wantDir = want.m_82556_() > 1e-6 ? want.m_82541_() : new Vec3(0, -1, 0);
        // Linear blend, then renormalize. For example, curDir (0,-1,0) and wantDir (1,0,0) give
        // (0.28,-0.72,0), which normalizes to about (0.36,-0.93,0).
        Vec3 newDir = curDir.m_82549_(wantDir.m_82546_(curDir).m_82490_(HOMING));
        // Guards against a near-zero blend before normalizing.
        if (newDir.m_82556_() < 1e-6) newDir = new Vec3(0, -1, 0);
        newDir = newDir.m_82541_();

        Vec3 vel = newDir.m_82490_(SPEED);
        this.m_20256_(vel);
        faceMotion(vel);
        Vec3 next = pos.m_82549_(vel);

        // 3) 블록과 닿으면 그 지점에서 착탄
        BlockHitResult bhr = this.m_9236_().m_45547_(new ClipContext(
                pos, next, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        // Blocks are tested before enemies, so a wall between the sword and a mob takes the hit.
        if (bhr.m_6662_() != HitResult.Type.MISS) {
            impact(bhr.m_82450_());
            return;
        }

        // 4) 경로상의 적과 닿으면 그 적의 중심에서 즉시 광역 피해
        LivingEntity struck = firstEnemyAlong(pos, next);
        if (struck != null) {
            // The impact is centered at the struck enemy's mid-height, not at the point of
            // contact.
            impact(struck.m_20182_().m_82520_(0, struck.m_20206_() * 0.5, 0));
            return;
        }

        // The position advances only when neither a block nor an enemy was hit.
        this.m_6034_(next.f_82479_, next.f_82480_, next.f_82481_);

        // 5) 장판 지면까지 내려오면 지면에서 착지
        if (next.f_82480_ <= areaGroundY + 0.2) {
            impact(new Vec3(next.f_82479_, areaGroundY + 0.1, next.f_82481_));
        }
    }

    /** hit 지점 주변 구 광역 데미지. */
    private void impact(Vec3 at) {
        if (this.m_9236_() instanceof ServerLevel sl) {
            // The cube is a prefilter. The loop then keeps only victims whose mid-height lies
            // within the 2.5 sphere.
            AABB box = new AABB(at, at).m_82400_(SPLASH);
            List<LivingEntity> victims = sl.m_6443_(LivingEntity.class, box,
                    e -> e instanceof Enemy && e.m_6084_());
            for (LivingEntity e : victims) {
                if (e.m_20182_().m_82520_(0, e.m_20206_() * 0.5, 0).m_82557_(at) > SPLASH * SPLASH) continue;
                float dmg = damage;
                // Damage is multiplied by 1.5 for this one mob type, so 12 becomes 18.
                if (e.m_6336_() == MobType.f_21641_) dmg *= 1.5f;
                e.m_6469_(sl.m_269111_().m_269104_(caster, caster), dmg);
                e.f_19802_ = 0;
                e.m_5997_(0, 0.12, 0);
            }
            sl.m_8767_(YELLOW, at.f_82479_, at.f_82480_, at.f_82481_, 12, 0.3, 0.3, 0.3, 0);
            sl.m_8767_(ParticleTypes.f_123747_, at.f_82479_, at.f_82480_, at.f_82481_, 1, 0, 0, 0, 0);
            sl.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_,
                    SoundEvents.f_144243_, SoundSource.PLAYERS, 0.35f, 1.7f);
        }
        // Runs outside the server check too, so an impact always ends the projectile.
        this.m_146870_();
    }

    @Nullable
    private LivingEntity resolveTarget() {
        // No stored UUID means no target yet. The lookup needs a server level, so it returns null
        // elsewhere.
        if (targetUuid == null) return null;
        if (this.m_9236_() instanceof ServerLevel sl) {
            if (sl.m_8791_(targetUuid) instanceof LivingEntity le) return le;
        }
        return null;
    }

    @Nullable
    private LivingEntity findTargetInArea(Vec3 from) {
        // Covers the circle's bounding square from 4 below to 24 above the ground height. The
        // inArea test trims it to the circle, and the nearest enemy by squared 3D distance from
        // the projectile wins.
        AABB area = new AABB(areaCx - areaRadius, areaGroundY - 4, areaCz - areaRadius,
                areaCx + areaRadius, areaGroundY + 24, areaCz + areaRadius);
        List<LivingEntity> mobs = this.m_9236_().m_6443_(LivingEntity.class, area,
                e -> e instanceof Enemy && e.m_6084_() && inArea(e.m_20185_(), e.m_20189_()));
        LivingEntity best = null;
        double bestSq = Double.MAX_VALUE;
        for (LivingEntity e : mobs) {
            double d = e.m_20182_().m_82557_(from);
            if (d < bestSq) { bestSq = d; best = e; }
        }
        return best;
    }

    private boolean inArea(double x, double z) {
        // A horizontal-only test on squared values, with Y ignored. For example, radius 5 and
        // offset (3,4) give 25, which is within 25, so the point is inside.
        double dx = x - areaCx, dz = z - areaCz;
        return dx * dx + dz * dz <= areaRadius * areaRadius;
    }

    @Nullable
    private LivingEntity firstEnemyAlong(Vec3 pos, Vec3 next) {
        // The box spans the whole step and is grown by 0.85. Among the enemies it touches, the one
        // whose mid-height is nearest the step's end point is chosen, which is not necessarily the
        // first one along the path.
        AABB sweep = new AABB(pos, next).m_82400_(HIT_RADIUS);
        List<LivingEntity> near = this.m_9236_().m_6443_(LivingEntity.class, sweep,
                e -> e instanceof Enemy && e.m_6084_());
        LivingEntity best = null;
        double bestSq = Double.MAX_VALUE;
        for (LivingEntity e : near) {
            Vec3 c = e.m_20182_().m_82520_(0, e.m_20206_() * 0.5, 0);
            double d = c.m_82557_(next);
            if (d < bestSq) { bestSq = d; best = e; }
        }
        return best;
    }

    private void faceMotion(Vec3 v) {
        // Yaw comes from atan2(-x, z) and pitch from atan2(-y, horizontal length). Straight down,
        // (0,-0.62,0), gives a pitch of 90 degrees.
        double horiz = Math.sqrt(v.f_82479_ * v.f_82479_ + v.f_82481_ * v.f_82481_);
        this.m_146922_((float) Math.toDegrees(Math.atan2(-v.f_82479_, v.f_82481_)));
        this.m_146926_((float) Math.toDegrees(Math.atan2(-v.f_82480_, horiz)));
    }

    private void tickClientTrail() {
        Vec3 p = this.m_20182_();
        // Spawns one particle per client tick at the current position, with zero motion.
        this.m_9236_().m_7106_(YELLOW, p.f_82479_, p.f_82480_, p.f_82481_, 0, 0, 0);
    }

    @Override protected void m_8097_() {}
    @Override protected void m_7378_(CompoundTag tag) {}
    @Override protected void m_7380_(CompoundTag tag) {}
    @Override public boolean m_6087_() { return false; }
    /**
     * Renders within 128 blocks, since 128 squared is 16384.
     */
    @Override public boolean m_6783_(double distanceSq) { return distanceSq < 16384; }
    @Override public boolean m_20068_() { return true; }
    @Override public boolean m_142391_() { return false; }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // Uses the Forge helper to build the spawn packet sent to clients.
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
