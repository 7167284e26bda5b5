package com.example.epicclassmod.spell;

import java.util.List;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.phys.AABB;

/**
 * Knight Taunt — finds hostile mobs within {@link #TAUNT_RADIUS} blocks of the
 * caster and makes them target the caster. Also applies Slowness III for
 * {@value #SLOW_TICKS} ticks (2 seconds). Plays two cast sounds and draws
 * particle rings.
 */
public class TauntSpell {

    /** Taunt attraction radius. */
    private static final double TAUNT_RADIUS = 8.0;

    /** Duration of the Slowness (40 ticks = 2 seconds). */
    private static final int SLOW_TICKS = 40;

    /** Amplifier for the Slowness (III). */
    private static final int SLOW_AMPLIFIER = 2;

    /** Find enemies in range and force them to target the caster. */
    public static void castEffect(ServerLevel level, LivingEntity caster) {
        // A null caster has no position, so the spell does nothing.
        if (caster == null) return;
        tauntNearbyMobs(level, caster);
        spawnCastVfx(level, caster);
    }

    private static void tauntNearbyMobs(ServerLevel level, LivingEntity caster) {
        AABB box = caster.m_20191_().m_82400_(TAUNT_RADIUS);
        // The box is a square around the caster's bounding box, so the squared-distance check
        // trims its corners down to a true sphere of radius 8 (64 squared).
        List<Mob> mobs = level.m_6443_(Mob.class, box,
                mob -> mob.m_6084_()
                        && mob != caster
                        && mob instanceof Enemy
                        && mob.m_20280_(caster) <= TAUNT_RADIUS * TAUNT_RADIUS);
        for (Mob mob : mobs) {
            // Slowness is applied before retargeting; with amplifier 2 this is Slowness III.
            mob.m_7292_(new MobEffectInstance(MobEffects.f_19597_, SLOW_TICKS,
                    SLOW_AMPLIFIER, false, true, true));
            // Lock the mob's target onto the caster.
            mob.m_6710_(caster);
            // Setting the last attacker as well as the target gives the mob a second reason to
            // keep chasing the caster.
            mob.m_6703_(caster); // also record the caster as the mob's last attacker
        }
    }

    private static void spawnCastVfx(ServerLevel level, LivingEntity caster) {
        double cx = caster.m_20185_();
        double cy = caster.m_20186_() + 0.1;
        double cz = caster.m_20189_();
        level.m_5594_(null, caster.m_20183_(), SoundEvents.f_11867_,
                SoundSource.PLAYERS, 1.2f, 1.0f);
        level.m_5594_(null, caster.m_20183_(), SoundEvents.f_12054_,
                SoundSource.PLAYERS, 1.0f, 1.4f);
        // Outer ring marks the taunt range; the inner ring sits at two thirds of it.
        spawnRing(level, cx, cy, cz, TAUNT_RADIUS, ParticleTypes.f_123810_);
        spawnRing(level, cx, cy, cz, TAUNT_RADIUS * 0.66, ParticleTypes.f_123809_);
        level.m_8767_(ParticleTypes.f_123810_, cx, cy + 1.0, cz, 30, 0.4, 0.6, 0.4, 0.03);
    }

    private static void spawnRing(ServerLevel level, double cx, double cy, double cz,
                                  double radius, ParticleOptions particle) {
        // At least 48 points per ring; a radius of 8 gives 96 points and the inner ring (about
        // 5.28) gives 63, so the spacing stays close to 1/12 block.
        int points = Math.max(48, (int) (radius * 12));
        for (int i = 0; i < points; i++) {
            double angle = 2 * Math.PI * i / points;
            double x = cx + Math.cos(angle) * radius;
            double z = cz + Math.sin(angle) * radius;
            level.m_8767_(particle, x, cy, z, 1, 0, 0.02, 0, 0.01);
        }
    }
}
