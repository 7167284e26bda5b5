/*
 * Heals a target picked by BindSpell.pickTarget, or the casting server player when none is picked,
 * by a fixed share of m_21233_, then plays effects around it.
 */
package com.example.epicclassmod.spell;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;

public class HealSpell {

    private static final float HEAL_FRAC = 0.30F;

    /**
     * Non-player casters do nothing. Example: a target whose m_21233_ is 20 gets 20 × 0.30 = 6
     * through m_5634_.
     */
    public static void castEffect(ServerLevel level, LivingEntity caster) {
        if (!(caster instanceof ServerPlayer sp)) {
            return;
        }
        LivingEntity target = BindSpell.pickTarget(level, sp);
        if (target == null) {
            target = sp;
        }
        float heal = target.m_21233_() * HEAL_FRAC;
        target.m_5634_(heal);
        healVfx(level, target);
    }

    /**
     * The foot ring has 14 particles. Its radius is 0.6 times the entity's width plus 0.2, so
     * width 0.6 gives 0.56. The clouds and both sounds are centred at mid-height.
     */
    private static void healVfx(ServerLevel level, LivingEntity t) {
        double x = t.m_20185_();
        double cy = t.m_20186_() + t.m_20206_() * 0.5;
        double z = t.m_20189_();
        double r = t.m_20205_() * 0.6 + 0.2;
        for (int i = 0; i < 14; i++) {
            double ang = (i / 14.0) * Math.PI * 2.0;
            double px = x + Math.cos(ang) * r;
            double pz = z + Math.sin(ang) * r;
            level.m_8767_(ParticleTypes.f_123810_, px, t.m_20186_() + 0.1, pz,
                    1, 0.0, 0.18, 0.0, 0.04);
        }
        level.m_8767_(ParticleTypes.f_123750_, x, cy + 0.6, z, 6, 0.35, 0.4, 0.35, 0.0);
        level.m_8767_(ParticleTypes.f_175827_, x, cy, z, 14, 0.4, 0.55, 0.4, 0.01);
        level.m_8767_(ParticleTypes.f_123749_, x, cy, z, 18, 0.4, 0.6, 0.4, 0.02);
        level.m_8767_(ParticleTypes.f_175828_, x, cy, z, 10, 0.4, 0.5, 0.4, 0.0);
        level.m_6263_(null, x, cy, z, SoundEvents.f_144243_,
                SoundSource.PLAYERS, 1.0F, 1.4F);
        level.m_6263_(null, x, cy, z, SoundEvents.f_12275_,
                SoundSource.PLAYERS, 0.4F, 2.0F);
    }
}
