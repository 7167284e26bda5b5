/*
 * Grants a player caster a mob effect for a configured duration, then plays sounds, particles and
 * a message at the player's position; casters that are not players get nothing.
 */
package com.example.epicclassmod.spell;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

/**
 * Gives the caster Water Breathing.
 * The duration is sourced from {@link EcmSpell} (aqua_lung), falling back to 60 seconds.
 */
public final class AquaLungSpell {
    public static final String ID = "aqua_lung";

    private AquaLungSpell() {}

    public static void castEffect(ServerLevel level, LivingEntity caster) {
        if (!(caster instanceof ServerPlayer sp)) return;

        EcmSpell spell = EcmSpell.byId(ID);
        // With no registered aqua_lung entry, 1200 ticks is used, which is 60 seconds at 20 ticks
        // per second.
        int dur = spell != null ? spell.durationTicks : 1200;

        // Amplifier 0 is the effect's first level, and the three false flags make it non-ambient
        // and hidden.
        sp.m_7292_(new MobEffectInstance(MobEffects.f_19608_, dur, 0, false, false, false));

        // Effects are centred 1.0 block above the feet, around the body rather than the ground.
        double x = sp.m_20185_(), y = sp.m_20186_() + 1.0, z = sp.m_20189_();
        level.m_6263_(null, x, y, z, SoundEvents.f_12537_, SoundSource.PLAYERS, 0.9f, 1.1f);
        level.m_6263_(null, x, y, z, SoundEvents.f_144243_, SoundSource.PLAYERS, 0.7f, 1.4f);
        level.m_8767_(ParticleTypes.f_123795_, x, y, z, 36, 0.45, 0.7, 0.45, 0.02);
        level.m_8767_(ParticleTypes.f_123769_, x, y, z, 18, 0.45, 0.5, 0.45, 0.05);
        level.m_8767_(ParticleTypes.f_123804_, x, y, z, 20, 0.45, 0.7, 0.45, 0.0);

        sp.m_5661_(Component.m_237115_("message.epicclassmod.aqua_lung.on"), true);
    }
}
