/*
 * Runs a delayed area spell that a caller starts with castEffect and that then advances once per
 * server tick. castEffect aims a ray from the caster (direction from PlayerAim), drops the hit
 * point to the ground surface, plays opening sounds, tells nearby clients to draw the beam, and
 * queues an ActiveOrbitalBeam. tickBeams then drives each queued beam by its age: aura particles,
 * rising rumbles, damage pulses from tick 60, and at tick 186 a heavy damage hit, a knockback and
 * optional terrain carving. The shared ACTIVE_BEAMS list is the only state linking casting and
 * ticking.
 */
package com.example.epicclassmod.spell;

import com.example.epicclassmod.data.ModSettings;
import com.example.epicclassmod.network.ModNetwork;
import com.example.epicclassmod.network.SpawnOrbitalBeamPacket;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "epicclassmod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class OrbitalBeamSpell {
    /**
     * Maximum aim distance in blocks; findTarget uses the ray's end point when nothing is hit
     * within it.
     */
    private static final int RANGE = 72;
    /**
     * Damage and knockback reach; the query box is trimmed to a true 30-block distance from the
     * center.
     */
    private static final double DAMAGE_RADIUS = 30.0D;

    private static final float PULSE_DAMAGE = 20.0F;
    private static final float FINAL_DAMAGE = 95.0F;

    /**
     * Ticks a beam stays queued, also sent to clients as the visual lifetime; the beam is dropped
     * at age 281, well after the blast at 186.
     */
    private static final int EFFECT_LIFE_TICKS = 280;
    /**
     * Outer radius of the collapse particle ring; the damage radius is separate.
     */
    private static final float EFFECT_RADIUS = 32.0F;
    private static final float VISUAL_CIRCLE_RADIUS = 20.0F;
    private static final double PACKET_RANGE = 240.0D;

    private static final int BEAM_AURA_START_TICK = 8;
    private static final double BEAM_AURA_INNER_RADIUS = 3.2D;
    private static final double BEAM_AURA_SPREAD = 2.6D;
    private static final double BEAM_AURA_HEIGHT = 46.0D;
    private static final int BEAM_AURA_STRANDS = 3;
    private static final int BEAM_AURA_PER_STRAND = 5;
    /**
     * Pulses fall on every multiple of 10 from 60 up to 180, so 13 pulses before the final blast.
     */
    private static final int DAMAGE_START_TICK = 60;
    private static final int FINAL_BLAST_TICK = 186;
    private static final double FINAL_HOLE_RADIUS = 32.0D;
    /**
     * The hole spans from 6 blocks above the ground height down to 42 below it, 49 layers in all.
     */
    private static final int FINAL_HOLE_DEPTH = 42;
    private static final int FINAL_HOLE_TOP_CLEAR = 6;

    /**
     * Copy-on-write so the tick loop can remove entries while iterating: its iterator reads a
     * snapshot, and removal goes through the list itself, because such iterators do not support
     * remove.
     */
    private static final List<ActiveOrbitalBeam> ACTIVE_BEAMS = new CopyOnWriteArrayList<>();

    /**
     * Only records the beam and sends the client visuals; all damage comes later from tickBeams. A
     * null caster casts nothing.
     */
    public static void castEffect(ServerLevel level, LivingEntity caster) {
        if (caster == null) {
            return;
        }

        Vec3 target = findTarget(level, caster);
        Vec3 center = findGroundCenter(level, target);
        level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_, SoundEvents.f_11736_,
                SoundSource.PLAYERS, 2.5F, 0.45F);
        level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_, SoundEvents.f_11860_,
                SoundSource.PLAYERS, 1.2F, 0.75F);
        // Players within 240 blocks of the center receive the visual, drawn with radius 20 for 280
        // ticks to match the server lifetime.
        ModNetwork.sendToPlayersNear(level, center, PACKET_RANGE,
                new SpawnOrbitalBeamPacket(center.f_82479_, center.f_82480_, center.f_82481_, VISUAL_CIRCLE_RADIUS,
                        EFFECT_LIFE_TICKS));

        // Age starts at 0, so the first tick sees age 1; the spell level is stored as 1.
        ACTIVE_BEAMS.add(new ActiveOrbitalBeam(level, caster, center, 1));
    }

    /**
     * Uses PlayerAim.look so a fresh client-sent aim point can steer the ray; otherwise the
     * caster's own view direction is used.
     */
    private static Vec3 findTarget(Level level, LivingEntity caster) {
        Vec3 eye = caster.m_146892_();
        Vec3 look = PlayerAim.look(caster, eye);
        Vec3 end = eye.m_82549_(look.m_82490_(RANGE));

        BlockHitResult hit = level.m_45547_(new ClipContext(eye, end, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, caster));
        if (hit.m_6662_() == HitResult.Type.MISS) {
            return end;
        }
        return hit.m_82450_();
    }

    /**
     * Keeps the exact aimed x and z but replaces y with the surface height of the floored column,
     * so a target in the air or inside a wall still lands on top of that column.
     */
    private static Vec3 findGroundCenter(ServerLevel level, Vec3 target) {
        int x = Mth.m_14107_(target.f_82479_);
        int z = Mth.m_14107_(target.f_82481_);
        int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        return new Vec3(target.f_82479_, y + 0.08D, target.f_82481_);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // The tick event fires in two phases; filtering to END advances each beam exactly once per
        // server tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        tickBeams();
    }

    private static void tickBeams() {
        Iterator<ActiveOrbitalBeam> iterator = ACTIVE_BEAMS.iterator();
        while (iterator.hasNext()) {
            ActiveOrbitalBeam beam = iterator.next();
            // Drops any beam whose level, or that level's m_7654_() result, is null, and does
            // nothing else with it that tick.
            if (beam.level == null || beam.level.m_7654_() == null) {
                ACTIVE_BEAMS.remove(beam);
                continue;
            }

            beam.age++;

            if (beam.age == 1) {
                spawnStartParticles(beam.level, beam.center);
            }

            // Rumbles of falling pitch lead up to the final blast
            if (beam.age == FINAL_BLAST_TICK - 45) {
                playPreImpactRumble(beam.level, beam.center, 0.55F);
            }
            if (beam.age == FINAL_BLAST_TICK - 25) {
                playPreImpactRumble(beam.level, beam.center, 0.42F);
            }
            if (beam.age == FINAL_BLAST_TICK - 10) {
                playPreImpactRumble(beam.level, beam.center, 0.32F);
            }

            // Aura shows from age 8 through 185 and stops on the blast tick.
            if (beam.age >= BEAM_AURA_START_TICK && beam.age < FINAL_BLAST_TICK) {
                spawnBeamAuraParticles(beam.level, beam.center, beam.age);
            }

            if (beam.age >= DAMAGE_START_TICK && beam.age < FINAL_BLAST_TICK && beam.age % 10 == 0) {
                pulseDamage(beam, PULSE_DAMAGE);
                spawnPulseParticles(beam.level, beam.center, beam.age);
            }

            if (beam.age == FINAL_BLAST_TICK) {
                finalBlast(beam);
            }

            if (beam.age > EFFECT_LIFE_TICKS) {
                ACTIVE_BEAMS.remove(beam);
            }
        }
    }

    /**
     * One-off burst at age 1: 120 particles spread 5 blocks sideways and 90 more higher up.
     */
    private static void spawnStartParticles(ServerLevel level, Vec3 center) {
        level.m_8767_(ParticleTypes.f_123810_, center.f_82479_, center.f_82480_ + 1.0D, center.f_82481_, 120, 5.0D,
                1.0D, 5.0D, 0.02D);
        level.m_8767_(ParticleTypes.f_123760_, center.f_82479_, center.f_82480_ + 2.0D, center.f_82481_, 90, 4.0D,
                2.0D, 4.0D, 0.04D);
    }

    /**
     * Three strands at 0, 120 and 240 degrees, five particles each. frac grows by 0.013 per tick
     * and wraps at 1, so each particle climbs from the center to 46 blocks up in about 77 ticks
     * while turning three full circles. Its radius widens from 3.2 to 5.8 plus a sine wobble of up
     * to 0.45.
     */
    private static void spawnBeamAuraParticles(ServerLevel level, Vec3 center, int age) {
        for (int strand = 0; strand < BEAM_AURA_STRANDS; strand++) {
            double strandAngle = Math.PI * 2.0D * strand / BEAM_AURA_STRANDS;
            for (int i = 0; i < BEAM_AURA_PER_STRAND; i++) {
                double frac = (i / (double) BEAM_AURA_PER_STRAND + age * 0.013D) % 1.0D;
                double angle = strandAngle + frac * Math.PI * 6.0D + age * 0.055D;
                double radius = BEAM_AURA_INNER_RADIUS + frac * BEAM_AURA_SPREAD
                        + Math.sin(frac * 9.0D + age * 0.08D) * 0.45D;
                double x = center.f_82479_ + Math.cos(angle) * radius;
                double y = center.f_82480_ + frac * BEAM_AURA_HEIGHT;
                double z = center.f_82481_ + Math.sin(angle) * radius;
                // Count 0 makes the three offsets act as the particle's motion, here outward and
                // strongly upward.
                level.m_8767_(ParticleTypes.f_123744_, x, y, z, 0, Math.cos(angle) * 0.15D, 0.55D,
                        Math.sin(angle) * 0.15D, 0.035D);
                // Adds an occasional extra particle, staggered by strand and index, so the sparks
                // do not all appear together.
                if ((age + i + strand * 3) % 7 == 0) {
                    level.m_8767_(ParticleTypes.f_123810_, x, y, z, 1, 0.12D, 0.12D, 0.12D, 0.006D);
                }
            }
        }
    }

    private static void spawnPulseParticles(ServerLevel level, Vec3 center, int age) {
        // The ring grows 0.16 blocks per tick after damage starts: radius 3 at age 60, 12.6 at
        // 120, 22.2 at 180.
        double radius = 3.0D + (age - DAMAGE_START_TICK) * 0.16D;
        int points = 96;
        for (int i = 0; i < points; i++) {
            double angle = Math.PI * 2.0D * i / points;
            double x = center.f_82479_ + Math.cos(angle) * radius;
            double z = center.f_82481_ + Math.sin(angle) * radius;
            level.m_8767_(ParticleTypes.f_123810_, x, center.f_82480_ + 0.18D, z, 1, 0.0D, 0.02D, 0.0D, 0.0D);
        }
    }

    /**
     * Damage falls off linearly from 1.3 times the base at the center to 0.65 at 30 blocks. For 20
     * base: 26 at the center, 19.5 at 15 blocks, 13 at the edge. The box covers 10 below to 24
     * above the center, and only living mobs are queried.
     */
    private static void pulseDamage(ActiveOrbitalBeam beam, float baseDamage) {
        ServerLevel level = beam.level;
        Vec3 center = beam.center;
        AABB box = new AABB(
                center.f_82479_ - DAMAGE_RADIUS,
                center.f_82480_ - 10.0D,
                center.f_82481_ - DAMAGE_RADIUS,
                center.f_82479_ + DAMAGE_RADIUS,
                center.f_82480_ + 24.0D,
                center.f_82481_ + DAMAGE_RADIUS);

        List<Mob> mobs = level.m_6443_(Mob.class, box, LivingEntity::m_6084_);
        for (Mob mob : mobs) {
            double dist = mob.m_20182_().m_82554_(center);
            if (dist > DAMAGE_RADIUS) {
                continue;
            }

            double ratio = 1.0D - dist / DAMAGE_RADIUS;
            float damage = (float) (baseDamage * (0.65D + ratio * 0.65D));
            // The caster is passed as both the direct and indirect source of the damage.
            mob.m_6469_(beam.level.m_269111_().m_269104_(beam.caster, beam.caster), damage);
            mob.m_20254_(2);

            Vec3 pull = center.m_82546_(mob.m_20182_());
            // A mob almost on the center gets no pull, since a near-zero vector has no usable
            // direction to normalize.
            if (pull.m_82556_() > 0.001D) {
                pull = pull.m_82541_();
                // Each pulse nudges mobs 0.12 toward the center and slightly upward.
                mob.m_5997_(pull.f_82479_ * 0.12D, 0.04D, pull.f_82481_ * 0.12D);
                mob.f_19864_ = true;
            }
        }
    }

    /**
     * Order matters: the final damage runs before knockback, so the second query only finds mobs
     * that survived it. Terrain is carved before knockback, and only when the terrain setting
     * allows it.
     */
    private static void finalBlast(ActiveOrbitalBeam beam) {
        ServerLevel level = beam.level;
        Vec3 center = beam.center;

        level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_, SoundEvents.f_11913_,
                SoundSource.PLAYERS, 4.5F, 0.45F);
        level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_, SoundEvents.f_11738_,
                SoundSource.PLAYERS, 2.6F, 0.55F);
        level.m_8767_(ParticleTypes.f_123812_, center.f_82479_, center.f_82480_ + 1.0D, center.f_82481_, 1, 0.0D,
                0.0D, 0.0D, 0.0D);
        level.m_8767_(ParticleTypes.f_123810_, center.f_82479_, center.f_82480_ + 1.0D, center.f_82481_, 320, 9.0D,
                2.4D, 9.0D, 0.09D);

        // With base 95 this deals 123.5 at the center and 61.75 at 30 blocks.
        pulseDamage(beam, FINAL_DAMAGE);

        spawnOrbitalCollapseParticles(level, center);
        if (ModSettings.isSpellTerrainDamageEnabled()) {
            carveOrbitalHole(level, center);
        }

        // This box reaches a bit further vertically than the pulse box, 12 below and 28 above.
        AABB box = new AABB(
                center.f_82479_ - DAMAGE_RADIUS,
                center.f_82480_ - 12.0D,
                center.f_82481_ - DAMAGE_RADIUS,
                center.f_82479_ + DAMAGE_RADIUS,
                center.f_82480_ + 28.0D,
                center.f_82481_ + DAMAGE_RADIUS);

        // Knock surviving mobs outward from the impact point
        List<Mob> mobs = level.m_6443_(Mob.class, box, LivingEntity::m_6084_);
        for (Mob mob : mobs) {
            double dist = mob.m_20182_().m_82554_(center);
            if (dist > DAMAGE_RADIUS) {
                continue;
            }

            Vec3 push = mob.m_20182_().m_82546_(center);
            if (push.m_82556_() < 0.001D) {
                // A mob exactly on the center gets a random horizontal direction, each component
                // in the range -0.5 to 0.5, so it still flies outward.
                push = new Vec3(level.f_46441_.m_188500_() - 0.5D, 0.0D, level.f_46441_.m_188500_() - 0.5D);
            }
            push = push.m_82541_();
            double ratio = 1.0D - dist / DAMAGE_RADIUS;
            // Closer mobs fly harder: horizontal strength runs from 1.4 at the edge to 2.4 at the
            // center, upward from 0.65 to 1.2.
            mob.m_5997_(push.f_82479_ * (1.4D + ratio), 0.65D + ratio * 0.55D, push.f_82481_ * (1.4D + ratio));
            mob.f_19864_ = true;
        }
    }

    /**
     * The third sound's pitch is 0.25 higher but never below 0.45: 0.8, 0.67 and 0.57 for the
     * three rumbles.
     */
    private static void playPreImpactRumble(ServerLevel level, Vec3 center, float pitch) {
        level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_, SoundEvents.f_11737_,
                SoundSource.PLAYERS, 2.2F, pitch);
        level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_, SoundEvents.f_12554_,
                SoundSource.PLAYERS, 1.6F, pitch);
        level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_, SoundEvents.f_12376_,
                SoundSource.PLAYERS, 2.0F, Math.max(0.45F, pitch + 0.25F));
    }

    /**
     * Layers seven loud, low-pitched sounds at the center, pitches 0.35 to 0.62.
     */
    private static void playFinalImpactSounds(ServerLevel level, Vec3 center) {
        level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_, SoundEvents.f_12090_,
                SoundSource.PLAYERS, 5.0F, 0.55F);
        level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_, SoundEvents.f_12089_,
                SoundSource.PLAYERS, 4.8F, 0.62F);
        level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_, SoundEvents.f_11913_,
                SoundSource.PLAYERS, 5.0F, 0.42F);
        level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_, SoundEvents.f_11892_,
                SoundSource.PLAYERS, 4.8F, 0.52F);
        level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_, SoundEvents.f_12555_,
                SoundSource.PLAYERS, 4.5F, 0.48F);
        level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_, SoundEvents.f_11668_,
                SoundSource.PLAYERS, 3.8F, 0.35F);
        level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_, SoundEvents.f_11738_,
                SoundSource.PLAYERS, 3.0F, 0.48F);
    }

    /**
     * 220 evenly spaced angles, each at a random radius from 22 to 100 percent of 32 blocks (7.04
     * to 32). Every fifth point adds one more type, giving 44, and every ninth adds a pair, giving
     * 25 spots.
     */
    private static void spawnOrbitalCollapseParticles(ServerLevel level, Vec3 center) {
        int points = 220;
        for (int i = 0; i < points; i++) {
            double angle = Math.PI * 2.0D * i / points;
            double radius = EFFECT_RADIUS * (0.22D + level.f_46441_.m_188500_() * 0.78D);
            double x = center.f_82479_ + Math.cos(angle) * radius;
            double z = center.f_82481_ + Math.sin(angle) * radius;
            level.m_8767_(ParticleTypes.f_123810_, x, center.f_82480_ + 1.2D + level.f_46441_.m_188500_() * 2.5D, z,
                    1, 0.0D, 0.18D, 0.0D, 0.05D);
            if (i % 5 == 0) {
                level.m_8767_(ParticleTypes.f_123813_, x, center.f_82480_ + 0.45D, z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
            }
            if (i % 9 == 0) {
                level.m_8767_(ParticleTypes.f_123755_, x, center.f_82480_ + 0.6D, z, 2, 0.4D,
                        0.2D, 0.4D, 0.03D);
            }
        }
        level.m_8767_(ParticleTypes.f_123812_, center.f_82479_, center.f_82480_ + 1.0D, center.f_82481_, 1, 0.0D,
                0.0D, 0.0D, 0.0D);
    }

    /**
     * Scans the square from -32 to 32 around the center column and keeps columns within 32 blocks,
     * about 3,200 columns times 49 layers. Ground height is read again from the center column at
     * blast time, so it tracks any terrain change since the cast.
     */
    private static void carveOrbitalHole(ServerLevel level, Vec3 center) {
        int centerX = Mth.m_14107_(center.f_82479_);
        int centerZ = Mth.m_14107_(center.f_82481_);
        int groundY = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, centerX, centerZ);
        int radius = (int) Math.ceil(FINAL_HOLE_RADIUS);
        int minBuildY = level.m_141937_();
        int maxBuildY = level.m_151558_();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();

        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                double distance = Math.sqrt(x * x + z * z);
                if (distance > FINAL_HOLE_RADIUS) {
                    continue;
                }

                for (int y = FINAL_HOLE_TOP_CLEAR; y >= -FINAL_HOLE_DEPTH; y--) {
                    int blockY = groundY + y;
                    // Both build limits are excluded, so the lowest buildable layer is never
                    // touched.
                    if (blockY <= minBuildY || blockY >= maxBuildY) {
                        continue;
                    }

                    cursor.m_122178_(centerX + x, blockY, centerZ + z);
                    BlockState state = level.m_8055_(cursor);
                    // Skip air, bedrock and unbreakable blocks
                    if (state.m_60795_() || state.m_60713_(Blocks.f_50752_) || state.m_60800_(level, cursor) < 0.0F) {
                        continue;
                    }

                    // Flag 3 is passed with the block change; the mutable cursor is reused for
                    // every position, so no new position objects are made.
                    level.m_7731_(cursor, Blocks.f_50016_.m_49966_(), 3);
                }
            }
        }

        level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_, SoundEvents.f_11913_,
                SoundSource.PLAYERS, 5.0F, 0.35F);
    }

    /**
     * Per-cast state read by the tick loop; only age changes, once per server tick in tickBeams.
     */
    private static final class ActiveOrbitalBeam {
        final ServerLevel level;
        final LivingEntity caster;
        final Vec3 center;
        final int spellLevel;
        int age = 0;

        ActiveOrbitalBeam(ServerLevel level, LivingEntity caster, Vec3 center, int spellLevel) {
            this.level = level;
            this.caster = caster;
            this.center = center;
            this.spellLevel = spellLevel;
        }
    }
}
