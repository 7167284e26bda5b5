/*
 * Implements a server-side meteor spell. castEffect casts a ray from the caster's eyes up to 64
 * blocks, plays the cast effects and builds a rough sphere of falling block entities centred 58
 * blocks above the hit point. It also sends a magic-circle packet to players near a point 46
 * blocks above that hit point. Each meteor goes into a shared static list that the END phase of
 * each server tick advances until a block is about to strike terrain, falls into the target's
 * height band, or the meteor's age limit runs out. Detonation plays the blast, clears the circle,
 * optionally carves and burns terrain, hurts mobs and queues a particle shockwave, which a second
 * list animates over the following ticks.
 */
package com.example.epicclassmod.spell;

import com.example.epicclassmod.data.ModSettings;
import com.example.epicclassmod.network.ModNetwork;
import com.example.epicclassmod.network.SpawnMagicCirclePacket;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "epicclassmod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class MeteorSpell {
    /**
     * Reach of the aiming ray in blocks; a cast that hits nothing lands exactly this far along the
     * look direction.
     */
    private static final int RANGE = 64;

    private static final double METEOR_SPAWN_HEIGHT = 90.0;
    /**
     * Blocks per tick; both the velocity given to every meteor block and the step used to predict
     * its next position, so the collision look-ahead stays in step with the motion.
     */
    private static final double METEOR_FALL_SPEED = 0.72;
    /**
     * Height above the target at which a falling block counts as landed even without a ray hit.
     * With a 55 to 60 block drop, the lowest block reaches it after about 74 ticks.
     */
    private static final double METEOR_IMPACT_PADDING = 1.8;
    /**
     * 240 ticks, or 12 seconds at 20 ticks per second; a meteor still falling at that age
     * detonates at its target anyway.
     */
    private static final int METEOR_MAX_LIFE = 20 * 12;

    private static final double MAGIC_CIRCLE_RADIUS = 10.0;
    /**
     * Lifetime passed to clients in the spawn packet; the clear packet sends 0 in this slot
     * instead.
     */
    private static final int MAGIC_CIRCLE_MAX_AGE = 20 * 12;
    private static final float EXPLOSION_POWER_VISUAL = 7.0F;

    private static final double CRATER_RADIUS = 7.5;

    /**
     * Radius of the sphere in which mobs are hurt, the final radius of the shockwave rings, and
     * the base for the burn radius (0.7 times this).
     */
    private static final double DAMAGE_RADIUS = 15.0;
    private static final float BASE_DAMAGE = 100.0F;

    // 空中魔法陣與隕石起始點。
    private static final double SKY_MAGIC_CIRCLE_HEIGHT = 46.0;
    private static final double METEOR_ABOVE_CIRCLE_HEIGHT = 12.0;

    // 魔法陣同步只送給附近玩家，避免整個服務器的玩家同時收大量粒子。
    private static final double MAGIC_CIRCLE_PACKET_RANGE = 192.0;

    /**
     * Copy-on-write lists let the tick loops remove entries by value while iterating a snapshot,
     * which the iterator itself does not support; entries added during a pass are first seen on
     * the next pass.
     */
    private static final List<ActiveMeteor> ACTIVE_METEORS = new CopyOnWriteArrayList<>();
    private static final List<ActiveShockwave> ACTIVE_SHOCKWAVES = new CopyOnWriteArrayList<>();

    /**
     * Entry point for a finished cast. A null caster does nothing, and every meteor is created
     * with spell level 1.
     */
    public static void castEffect(ServerLevel level, LivingEntity caster) {
        if (caster == null) {
            return;
        }

        Vec3 target = findTarget(level, caster);

        spawnCastFinishVfx(level, caster);
        spawnMeteor(level, caster, target, 1);
    }

    /**
     * Returns the first collider block hit along the eye ray, ignoring fluids and the caster
     * itself, or the ray's end point 64 blocks out when nothing is hit.
     */
    private static Vec3 findTarget(Level level, LivingEntity caster) {
        Vec3 eye = caster.m_146892_();
        Vec3 look = PlayerAim.look(caster, eye);
        Vec3 end = eye.m_82549_(look.m_82490_(RANGE));

        BlockHitResult blockHit = level.m_45547_(new ClipContext(
                eye,
                end,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                caster
        ));

        if (blockHit.m_6662_() == HitResult.Type.MISS) {
            return end;
        }

        return blockHit.m_82450_();
    }

    private static void spawnCastFinishVfx(ServerLevel level, LivingEntity caster) {
        // Effects are centred at 60% of the caster's height above their position.
        Vec3 pos = caster.m_20182_().m_82520_(0.0, caster.m_20206_() * 0.6, 0.0);

        level.m_5594_(null, caster.m_20183_(), SoundEvents.f_11705_, SoundSource.PLAYERS, 1.4F, 0.55F);

        // Three stacked rings, with radius 1.0, 1.45 and 1.9 at heights +0, +0.25 and +0.5.
        for (int r = 0; r < 3; r++) {
            spawnCircleParticles(
                    level,
                    pos.f_82479_,
                    pos.f_82480_ + r * 0.25,
                    pos.f_82481_,
                    1.0 + r * 0.45,
                    44,
                    ParticleTypes.f_123744_
            );
        }

        level.m_8767_(ParticleTypes.f_123756_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 35, 0.7, 0.5, 0.7, 0.02);
    }

    /**
     * Builds the meteor's blocks, announces the sky circle and registers the meteor for ticking.
     * Creation order matters only in that the meteor is added last, so the next tick already sees
     * all of its blocks.
     */
    private static void spawnMeteor(ServerLevel level, LivingEntity caster, Vec3 target, int spellLevel) {
        Vec3 circleCenter = target.m_82520_(0.0, SKY_MAGIC_CIRCLE_HEIGHT, 0.0);
        Vec3 spawnCenter = circleCenter.m_82520_(0.0, METEOR_ABOVE_CIRCLE_HEIGHT, 0.0);

        List<FallingBlockEntity> falling = new ArrayList<>();

        // 用 FallingBlockEntity 組成隕石，方塊種類由中心距離決定。
        List<MeteorOffset> offsets = buildMeteorOffsets();

        for (MeteorOffset offset : offsets) {
            BlockState state = chooseMeteorBlock(offset.distance);
            double x = spawnCenter.f_82479_ + offset.x;
            double y = spawnCenter.f_82480_ + offset.y;
            double z = spawnCenter.f_82481_ + offset.z;

            // The cell is floored to a block position; if the world block there fails the m_60795_
            // check, which findGround also uses to detect ground, no block is made for that
            // offset, so a meteor may have gaps.
            BlockPos fallingStart = BlockPos.m_274561_(x, y, z);
            if (!level.m_8055_(fallingStart).m_60795_()) {
                continue;
            }
            FallingBlockEntity entity = FallingBlockEntity.m_201971_(level, fallingStart, state);

            entity.m_20242_(true);
            entity.f_31943_ = false;
            // The entity is moved to the unrounded offset coordinate plus half a block on x and z,
            // with y left as computed.
            entity.m_7678_(x + 0.5, y, z + 0.5, 0.0F, 0.0F);
            // Starts each block moving straight down at the fall speed; tickMeteors reapplies the
            // same velocity every tick.
            entity.m_20334_(0.0, -METEOR_FALL_SPEED, 0.0);
            entity.f_19812_ = true;
            falling.add(entity);
        }

        level.m_6263_(null, target.f_82479_, target.f_82480_, target.f_82481_, SoundEvents.f_12563_, SoundSource.PLAYERS, 1.2F, 0.45F);

        ModNetwork.sendToPlayersNear(
                level,
                circleCenter,
                MAGIC_CIRCLE_PACKET_RANGE,
                new SpawnMagicCirclePacket(
                        circleCenter.f_82479_,
                        circleCenter.f_82480_,
                        circleCenter.f_82481_,
                        (float) MAGIC_CIRCLE_RADIUS,
                        MAGIC_CIRCLE_MAX_AGE
                )
        );

        // The list holds only the entities actually created, so skipped cells leave no null
        // entries here.
        ACTIVE_METEORS.add(new ActiveMeteor(level, caster, target, falling, spellLevel));
    }

    /**
     * Offsets run from -3 to 2 on each axis and are measured from cell centres (+0.5), so the
     * shape is symmetric about the spawn point. Cells whose centre lies beyond 2.9 are dropped,
     * for example (2,1,0) at about 2.96. Only the eight central cells lie within 1.15; those with
     * an even coordinate sum, such as (0,0,0) and (-1,-1,0), are removed, leaving a checkerboard
     * core of four.
     */
    private static List<MeteorOffset> buildMeteorOffsets() {
        List<MeteorOffset> offsets = new ArrayList<>();

        for (int x = -3; x <= 2; x++) {
            for (int y = -3; y <= 2; y++) {
                for (int z = -3; z <= 2; z++) {
                    double centeredX = x + 0.5;
                    double centeredY = y + 0.5;
                    double centeredZ = z + 0.5;
                    double distance = Math.sqrt(centeredX * centeredX + centeredY * centeredY + centeredZ * centeredZ);

                    if (distance > 2.9) {
                        continue;
                    }

                    if (distance < 1.15 && Math.abs(x + y + z) % 2 == 0) {
                        continue;
                    }

                    offsets.add(new MeteorOffset(x, y, z, distance));
                }
            }
        }

        return offsets;
    }

    /**
     * Picks a layer by centre distance, outermost first: above 2.55 (corner-side cells such as
     * (2,0,0) at about 2.60), above 1.8, above 1.2, and the core for everything else.
     */
    private static BlockState chooseMeteorBlock(double distance) {
        if (distance > 2.55) {
            return Blocks.f_50134_.m_49966_();
        }

        if (distance > 1.8) {
            return Blocks.f_50450_.m_49966_();
        }

        if (distance > 1.2) {
            return Blocks.f_50730_.m_49966_();
        }

        return Blocks.f_50080_.m_49966_();
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Running only in the END phase advances meteors and shockwaves once per server tick, not
        // twice.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        // Meteors run before shockwaves, so a shockwave queued by a detonation this tick is drawn
        // for the first time in this same tick, at age 1.
        tickMeteors();
        tickShockwaves();
    }

    private static void tickMeteors() {
        Iterator<ActiveMeteor> iterator = ACTIVE_METEORS.iterator();

        while (iterator.hasNext()) {
            ActiveMeteor meteor = iterator.next();
            // A meteor whose level or its m_7654_ result is null is dropped without exploding.
            if (meteor.level == null || meteor.level.m_7654_() == null) {
                ACTIVE_METEORS.remove(meteor);
                continue;
            }

            // Age rises before the blocks are checked, so the limit on METEOR_MAX_LIFE counts the
            // current tick.
            meteor.age++;

            boolean shouldExplode = false;
            int aliveCount = 0;

            for (FallingBlockEntity block : meteor.blocks) {
                // Null or dead blocks are skipped but stay in the list; only the living ones count
                // toward aliveCount.
                if (block == null || !block.m_6084_()) {
                    continue;
                }

                aliveCount++;
                block.m_20242_(true);
                block.m_20334_(0.0, -METEOR_FALL_SPEED, 0.0);
                block.f_19812_ = true;
                spawnFallingFireVfx(meteor.level, block);

                double blockY = block.m_20186_();
                double nextY = blockY - METEOR_FALL_SPEED;

                // The first block predicted to hit ends the loop, so later blocks are not pushed
                // or given particles this tick; they are removed just below anyway.
                if (willMeteorBlockHitGround(meteor.level, block, blockY, nextY, meteor.target)) {
                    shouldExplode = true;
                    break;
                }
            }

            // If every block is gone without any predicted impact, the meteor is removed silently,
            // with no explosion.
            if (aliveCount <= 0) {
                ACTIVE_METEORS.remove(meteor);
                continue;
            }

            if (meteor.age >= METEOR_MAX_LIFE) {
                shouldExplode = true;
            }

            if (shouldExplode) {
                // Living blocks are removed before the blast so none lands and settles as a placed
                // block.
                for (FallingBlockEntity block : meteor.blocks) {
                    if (block != null && block.m_6084_()) {
                        block.m_146870_();
                    }
                }

                // The blast is centred on the stored target, not on where the blocks actually are.
                detonateMeteor(meteor);
                ACTIVE_METEORS.remove(meteor);
            }
        }
    }

    /**
     * Returns true when the ray from just above the block down to its next-tick height hits any
     * collider block, with the falling entity itself passed as the ray's context. Otherwise it
     * returns true once that next height is within the padding of the target's height, so a meteor
     * aimed at open air still lands at the aimed point.
     */
    private static boolean willMeteorBlockHitGround(
            ServerLevel level,
            FallingBlockEntity block,
            double blockY,
            double nextY,
            Vec3 target
    ) {
        // The ray is cast from the block's centre height, half a block above its feet, down to
        // where its feet will be next tick.
        Vec3 start = new Vec3(block.m_20185_(), blockY + 0.5, block.m_20189_());
        Vec3 end = new Vec3(block.m_20185_(), nextY, block.m_20189_());

        BlockHitResult hit = level.m_45547_(new ClipContext(
                start,
                end,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                block
        ));

        if (hit.m_6662_() != HitResult.Type.MISS) {
            return true;
        }

        return nextY <= target.f_82480_ + METEOR_IMPACT_PADDING;
    }

    private static Vec3 findMagicCircleCenter(ServerLevel level, Vec3 target) {
        BlockPos start = BlockPos.m_274446_(target.m_82520_(0.0, 8.0, 0.0));
        BlockPos ground = findGround(level, start);

        if (ground != null) {
            return new Vec3(target.f_82479_, ground.m_123342_() + 1.08, target.f_82481_);
        }

        return target.m_82520_(0.0, 0.12, 0.0);
    }

    /**
     * Sends the same kind of packet the spawn uses, but with a lifetime of 0, to players within
     * range of the given centre.
     */
    private static void clearMagicCirclesAt(ServerLevel level, Vec3 center) {
        // 隕石墜毀時，同目標位置相關的魔法陣一齊清走。
        ModNetwork.sendToPlayersNear(
                level,
                center,
                MAGIC_CIRCLE_PACKET_RANGE,
                new SpawnMagicCirclePacket(
                        center.f_82479_,
                        center.f_82480_,
                        center.f_82481_,
                        (float) MAGIC_CIRCLE_RADIUS,
                        0
                )
        );
    }

    private static void spawnFallingFireVfx(ServerLevel level, FallingBlockEntity block) {
        double x = block.m_20185_();
        double y = block.m_20186_() + 0.5;
        double z = block.m_20189_();

        level.m_8767_(ParticleTypes.f_123744_, x, y, z, 4, 0.35, 0.35, 0.35, 0.015);
        level.m_8767_(ParticleTypes.f_123762_, x, y, z, 2, 0.45, 0.45, 0.45, 0.01);

        // Adds one extra particle only when the entity's f_19797_ counter is a multiple of 4,
        // thinning that effect to every fourth tick.
        if (block.f_19797_ % 4 == 0) {
            level.m_8767_(ParticleTypes.f_123756_, x, y, z, 1, 0.18, 0.18, 0.18, 0.0);
        }
    }

    /**
     * Impact order: sounds, the visual explosion, circle removal and particles first; terrain
     * changes only when ModSettings allows them; then damage and knockback; finally the shockwave
     * is queued.
     */
    private static void detonateMeteor(ActiveMeteor meteor) {
        ServerLevel level = meteor.level;
        Vec3 center = meteor.target;

        level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_, SoundEvents.f_11913_, SoundSource.PLAYERS, 4.0F, 0.45F);
        level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_, SoundEvents.f_11892_, SoundSource.PLAYERS, 3.0F, 0.6F);

        // 真正炸出的爆炸坑交俾 crater system 做；這裡先用安全爆炸做主要視覺。
        level.m_254849_(meteor.caster, center.f_82479_, center.f_82480_, center.f_82481_, EXPLOSION_POWER_VISUAL, Level.ExplosionInteraction.NONE);

        // 魔法陣消失要同隕石墜地、爆炸同一刻發生。
        clearMagicCirclesAt(level, center);

        spawnImpactBurst(level, center);

        if (ModSettings.isSpellTerrainDamageEnabled()) {
            carveCrater(level, center, meteor.caster);
            burnImpactGround(level, center);
        }

        damageAndKnockbackMobs(meteor, center);
        ACTIVE_SHOCKWAVES.add(new ActiveShockwave(level, center));
    }

    private static void spawnImpactBurst(ServerLevel level, Vec3 center) {
        // 不畫橫向魔法陣，只做爆點、灰煙同向外散開嘅火星。
        // 除咗 delta 隨機噴，仲由中心逐層畫圓形火星環。
        level.m_8767_(ParticleTypes.f_123812_, center.f_82479_, center.f_82480_ + 0.5, center.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
        level.m_8767_(ParticleTypes.f_123744_, center.f_82479_, center.f_82480_ + 1.0, center.f_82481_, 220, 4.2, 1.6, 4.2, 0.12);
        level.m_8767_(ParticleTypes.f_123756_, center.f_82479_, center.f_82480_ + 1.0, center.f_82481_, 90, 3.2, 1.2, 3.2, 0.04);
        level.m_8767_(ParticleTypes.f_123755_, center.f_82479_, center.f_82480_ + 1.2, center.f_82481_, 120, 4.5, 1.5, 4.5, 0.04);

        // 由內到外嘅圓形火星環。
        for (int ring = 0; ring < 4; ring++) {
            // Four rings at radius 2.2, 3.45, 4.7 and 5.95, each 0.08 higher than the last; even
            // rings use one particle type and odd rings the other.
            double radius = 2.2 + ring * 1.25;
            spawnCircleParticles(level, center.f_82479_, center.f_82480_ + 0.12 + ring * 0.08, center.f_82481_, radius, 96, ring % 2 == 0 ? ParticleTypes.f_123744_ : ParticleTypes.f_123809_);
        }
    }

    /**
     * Each wave lives for ages 1 to 24 and is removed when it reaches 25. The radius grows
     * linearly to DAMAGE_RADIUS, for example 7.5 at age 12. The point count is 16 per block of
     * radius with a floor of 48: 48 at age 1 (radius 0.625) and 120 at age 12.
     */
    private static void tickShockwaves() {
        Iterator<ActiveShockwave> iterator = ACTIVE_SHOCKWAVES.iterator();

        while (iterator.hasNext()) {
            ActiveShockwave wave = iterator.next();
            wave.age++;

            if (wave.age > wave.maxAge) {
                ACTIVE_SHOCKWAVES.remove(wave);
                continue;
            }

            double t = wave.age / (double) wave.maxAge;
            double radius = t * DAMAGE_RADIUS;
            int points = Math.max(48, (int) (radius * 16.0));

            spawnCircleParticles(wave.level, wave.center.f_82479_, wave.center.f_82480_ + 0.16, wave.center.f_82481_, radius, points, ParticleTypes.f_123744_);
            spawnCircleParticles(wave.level, wave.center.f_82479_, wave.center.f_82480_ + 0.22, wave.center.f_82481_, radius * 0.96, points, ParticleTypes.f_123809_);

            // The inner ring at 72% of the radius is drawn only on even ages, with half as many
            // points but no fewer than 32.
            if (wave.age % 2 == 0) {
                spawnCircleParticles(wave.level, wave.center.f_82479_, wave.center.f_82480_ + 0.1, wave.center.f_82481_, radius * 0.72, Math.max(32, points / 2), ParticleTypes.f_123762_);
            }
        }
    }

    /**
     * Spreads points evenly around a horizontal circle, one particle per point. A radius of 0.05
     * or less draws nothing, which also covers zero and negative values.
     */
    private static void spawnCircleParticles(ServerLevel level, double cx, double cy, double cz, double radius, int points, net.minecraft.core.particles.ParticleOptions particle) {
        if (radius <= 0.05) {
            return;
        }

        for (int i = 0; i < points; i++) {
            double angle = Math.PI * 2.0 * i / points;
            double x = cx + Math.cos(angle) * radius;
            double z = cz + Math.sin(angle) * radius;

            // delta 沿圓周向外方向略作擾動。
            double dx = Math.cos(angle) * 0.08;
            double dz = Math.sin(angle) * 0.08;
            level.m_8767_(particle, x, cy, z, 1, dx, 0.02, dz, 0.02);
        }
    }

    /**
     * Clears a bowl under the impact within a 7.5 radius, scanning a square of half-width
     * ceil(7.5) = 8. Depth below the centre is round(4 × (1 − d/7.5)), at least 1: 4 at the
     * centre, 2 at d = 3.75, and 1 at the edge. Each column is cleared from 2 above the centre
     * down to that depth.
     */
    private static void carveCrater(ServerLevel level, Vec3 center, LivingEntity caster) {
        BlockPos origin = BlockPos.m_274446_(center);
        int radius = (int) Math.ceil(CRATER_RADIUS);

        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                double distance = Math.sqrt(x * x + z * z);
                if (distance > CRATER_RADIUS) {
                    continue;
                }

                double normalized = distance / CRATER_RADIUS;
                int depth = (int) Math.round(4.0 * (1.0 - normalized));
                depth = Math.max(1, depth);

                for (int y = 2; y >= -depth; y--) {
                    BlockPos pos = origin.m_7918_(x, y, z);
                    BlockState state = level.m_8055_(pos);

                    if (state.m_60795_()) {
                        continue;
                    }

                    float hardness = state.m_60800_(level, pos);
                    // Blocks with negative hardness are left in place.
                    if (hardness < 0.0F) {
                        continue;
                    }

                    // In the rim (d above 5.4) at or below centre height, two separate random
                    // draws give 40% for the first block, 0.6 × 0.55 = 33% for the second, and 27%
                    // destroyed; everywhere else the block is simply destroyed.
                    if (normalized > 0.72 && y <= 0) {
                        if (level.f_46441_.m_188501_() < 0.4F) {
                            level.m_7731_(pos, Blocks.f_50730_.m_49966_(), 3);
                        } else if (level.f_46441_.m_188501_() < 0.55F) {
                            level.m_7731_(pos, Blocks.f_50450_.m_49966_(), 3);
                        } else {
                            level.m_46961_(pos, false);
                        }
                    } else {
                        level.m_46961_(pos, false);
                    }
                }
            }
        }
    }

    /**
     * Scorches columns within 10.5 blocks, scanning a half-width of ceil(10.5) = 11. Each column
     * is tried with a 38% chance; its ground is searched from 4 above the centre, fire goes on
     * top, and separately there is an 18% chance the ground block itself is replaced.
     */
    private static void burnImpactGround(ServerLevel level, Vec3 center) {
        BlockPos origin = BlockPos.m_274446_(center);
        int radius = (int) Math.ceil(DAMAGE_RADIUS * 0.7);

        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                double distance = Math.sqrt(x * x + z * z);
                if (distance > DAMAGE_RADIUS * 0.7 || level.f_46441_.m_188501_() > 0.38F) {
                    continue;
                }

                BlockPos topSearchStart = origin.m_7918_(x, 4, z);
                BlockPos ground = findGround(level, topSearchStart);
                if (ground == null) {
                    continue;
                }

                BlockPos firePos = ground.m_7494_();
                if (level.m_8055_(firePos).m_60795_()) {
                    BlockState fire = Blocks.f_50083_.m_49966_();
                    // Fire is placed only where its state passes the m_60710_ check at that
                    // position and the cell there passes m_60795_.
                    if (fire.m_60710_(level, firePos)) {
                        level.m_7731_(firePos, fire, 3);
                    }
                }

                if (level.f_46441_.m_188501_() < 0.18F) {
                    BlockState groundState = level.m_8055_(ground);
                    // The ground swap skips blocks that pass m_60795_ and blocks with negative
                    // hardness, the same guard the crater uses.
                    if (!groundState.m_60795_() && groundState.m_60800_(level, ground) >= 0.0F) {
                        level.m_7731_(ground, Blocks.f_50134_.m_49966_(), 3);
                    }
                }
            }
        }
    }

    /**
     * Scans down 12 cells, from start to 11 below it, and returns the first position that fails
     * the m_60795_ check, or null if none does. The result comes from m_7949_ on the cursor rather
     * than the cursor itself, which is still being moved.
     */
    private static BlockPos findGround(ServerLevel level, BlockPos start) {
        BlockPos.MutableBlockPos cursor = start.m_122032_();
        for (int i = 0; i < 12; i++) {
            if (!level.m_8055_(cursor).m_60795_()) {
                return cursor.m_7949_();
            }
            cursor.m_122184_(0, -1, 0);
        }

        return null;
    }

    private static void damageAndKnockbackMobs(ActiveMeteor meteor, Vec3 center) {
        ServerLevel level = meteor.level;
        // The box is only a coarse query; the exact spherical distance check below decides who is
        // hit.
        AABB area = new AABB(
                center.f_82479_ - DAMAGE_RADIUS,
                center.f_82480_ - DAMAGE_RADIUS,
                center.f_82481_ - DAMAGE_RADIUS,
                center.f_82479_ + DAMAGE_RADIUS,
                center.f_82480_ + DAMAGE_RADIUS,
                center.f_82481_ + DAMAGE_RADIUS
        );

        // Only living Mob instances are collected, so players are not included.
        List<Mob> targets = level.m_6443_(Mob.class, area, LivingEntity::m_6084_);

        for (Mob mob : targets) {
            double distance = mob.m_20182_().m_82554_(center);
            if (distance > DAMAGE_RADIUS) {
                continue;
            }

            // Efficiency falls from 1 at the centre to 0 at 15 blocks. Damage is 100 × (0.6 +
            // efficiency): 160 at the centre, 110 at 7.5 blocks and 60 at the edge.
            double efficiency = 1.0 - (distance / DAMAGE_RADIUS);
            float damage = (float) (BASE_DAMAGE * (0.6 + efficiency));
            mob.m_6469_(meteor.level.m_269111_().m_269104_(meteor.caster, meteor.caster), damage);
            mob.m_20254_(10);

            Vec3 direction = mob.m_20182_().m_82546_(center);
            // A mob standing exactly on the centre has no direction to normalise, so a random
            // horizontal one is used instead.
            if (direction.m_82556_() < 0.001) {
                direction = new Vec3(level.f_46441_.m_188500_() - 0.5, 0.0, level.f_46441_.m_188500_() - 0.5);
            }
            direction = direction.m_82541_();

            // Horizontal push runs from 2.65 at the centre to 0.45 at the edge, and upward push
            // from 1.4 to 0.65.
            double knockbackPower = 2.2 * efficiency + 0.45;
            mob.m_5997_(direction.f_82479_ * knockbackPower, 0.65 + efficiency * 0.75, direction.f_82481_ * knockbackPower);
            mob.f_19864_ = true;
        }
    }

    /**
     * Per-meteor state shared between spawnMeteor, the tick loop and detonation; age counts the
     * ticks since the spawn.
     */
    private static final class ActiveMeteor {
        final ServerLevel level;
        final LivingEntity caster;
        final Vec3 target;
        final List<FallingBlockEntity> blocks;
        final int spellLevel;
        int age = 0;

        ActiveMeteor(ServerLevel level, LivingEntity caster, Vec3 target, List<FallingBlockEntity> blocks, int spellLevel) {
            this.level = level;
            this.caster = caster;
            this.target = target;
            this.blocks = blocks;
            this.spellLevel = spellLevel;
        }
    }

    /**
     * Per-shockwave state; the center is the meteor's target, and each wave lasts 24 ticks.
     */
    private static final class ActiveShockwave {
        final ServerLevel level;
        final Vec3 center;
        final int maxAge = 24;
        int age = 0;

        ActiveShockwave(ServerLevel level, Vec3 center) {
            this.level = level;
            this.center = center;
        }
    }

    /**
     * One cell of the meteor shape: its integer offset from the spawn centre, plus the cell-centre
     * distance that chooseMeteorBlock uses to pick its block.
     */
    private static final class MeteorOffset {
        final int x;
        final int y;
        final int z;
        final double distance;

        MeteorOffset(int x, int y, int z, double distance) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.distance = distance;
        }
    }
}
