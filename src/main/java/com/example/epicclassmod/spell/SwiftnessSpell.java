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
 * Swiftness - a short burst of Speed.
 */
public final class SwiftnessSpell {

    public static final String ID = "swiftness";

    private static final int AMPLIFIER = 0; // Speed I

    private SwiftnessSpell() {
    }

    /** Give the player short-lived Speed plus a cast burst. */
    public static void castEffect(ServerLevel level, LivingEntity caster) {
        // Only players get the effect and the action-bar message; any other caster makes this a
        // no-op.
        if (!(caster instanceof ServerPlayer sp)) return;
        EcmSpell spell = EcmSpell.byId(ID);
        // When no registry entry exists for this ID, the duration falls back to 500 ticks, so the
        // spell still works with a default.
        int dur = spell != null ? spell.durationTicks : 500;
        sp.m_7292_(new MobEffectInstance(MobEffects.f_19596_, dur, AMPLIFIER, false, true, true));
        castBurst(level, sp);
        sp.m_5661_(Component.m_237115_("message.epicclassmod.swiftness.on"), true);
    }

    /** Cast feedback: a ring of particles around the player, extra
     *  particles around the body and underfoot, and two cast sounds. */
    private static void castBurst(ServerLevel level, ServerPlayer sp) {
        double x = sp.m_20185_();
        double y = sp.m_20186_();
        double z = sp.m_20189_();
        // cy is mid-body height: for a standing player about 1.8 tall this is y + 0.9.
        double cy = y + sp.m_20206_() * 0.5;

        // Ring of particles flying outward from the player at mid-height.
        int segs = 32;
        for (int i = 0; i < segs; i++) {
            // Even steps of 2π/32 around the circle; each particle is spawned with count 0, so the
            // dx/dz/0.02 arguments act as a direction and 0.5 as a speed rather than as a random
            // spread.
            double ang = Math.PI * 2.0 * i / segs;
            double dx = Math.cos(ang);
            double dz = Math.sin(ang);
            level.m_8767_(ParticleTypes.f_123796_,
                    x + dx * 0.5, cy, z + dz * 0.5, 0, dx * 0.6, 0.02, dz * 0.6, 0.5);
        }
        // Particles kicked up from the ground underfoot.
        level.m_8767_(ParticleTypes.f_123796_,
                x, y + 0.1, z, 24, 0.35, 0.7, 0.35, 0.12);
        // Particles around the body.
        level.m_8767_(ParticleTypes.f_123759_,
                x, cy, z, 12, 0.4, 0.5, 0.4, 0.05);
        // Low puff at the feet.
        level.m_8767_(ParticleTypes.f_123810_,
                x, y + 0.05, z, 10, 0.4, 0.15, 0.4, 0.06);

        // Two layered cast sounds at a raised pitch.
        level.m_6263_(null, x, y, z, SoundEvents.f_11893_,
                SoundSource.PLAYERS, 0.7F, 1.5F);
        level.m_6263_(null, x, y, z, SoundEvents.f_12317_,
                SoundSource.PLAYERS, 0.7F, 1.6F);
    }
}
