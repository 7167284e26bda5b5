/*
 * Removes every harmful status effect from one living target and plays cleansing visuals there.
 * The target is the entity picked by BindSpell. If nothing is picked, it is the entity whose UUID
 * an earlier cast stored in the caster's persistent data, as long as that entity is loaded and
 * alive. Otherwise it is the caster.
 */
package com.example.epicclassmod.spell;

import com.example.epicclassmod.network.ModNetwork;
import com.example.epicclassmod.network.SpawnMagicCirclePacket;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * PURIFY. Cleanses every debuff (harmful MobEffect) from the picked target; if none is
 * picked, from the last remembered purify target if still alive, otherwise from the
 * caster themselves.
 */
public class PurifySpell {
    /**
     * Persistent-data key that holds the UUID of the last picked target, so the choice carries
     * over to later casts.
     */
    private static final String K_TARGET = "ecm_purify_target";

    public static void castEffect(ServerLevel level, LivingEntity caster) {
        if (!(caster instanceof ServerPlayer sp)) return;
        CompoundTag pd = sp.getPersistentData();

        LivingEntity target = BindSpell.pickTarget(level, sp);
        // Only a fresh pick overwrites the stored id. The fallback lookup never clears it, so a
        // dead or unloaded target stays stored and the cast simply falls through to the caster.
        if (target != null) pd.m_128362_(K_TARGET, target.m_20148_());
        else if (pd.m_128403_(K_TARGET)) {
            Entity e = level.m_8791_(pd.m_128342_(K_TARGET));
            if (e instanceof LivingEntity le && le.m_6084_()) target = le;
        }
        if (target == null) target = sp;

        // Effects are collected first and removed in a second loop, so the active-effect
        // collection is not modified while it is being iterated.
        List<MobEffect> bad = new ArrayList<>();
        for (MobEffectInstance mei : target.m_21220_()) {
            if (mei.m_19544_().m_19483_() == MobEffectCategory.HARMFUL) {
                bad.add(mei.m_19544_());
            }
        }
        for (MobEffect me : bad) target.m_21195_(me);

        purifyVfx(level, target);
    }

    /** Magic circle, particles and sounds at the target. */
    private static void purifyVfx(ServerLevel level, LivingEntity target) {
        double x = target.m_20185_(), z = target.m_20189_();
        double cyMid = target.m_20186_() + target.m_20206_() * 0.5;
        // The circle radius is 0.85 of the target's width but never below 0.5: width 0.6 gives
        // 0.51, and width 0.5 gives 0.425, which is raised to 0.5.
        float r = Math.max(0.5f, target.m_20205_() * 0.85f);
        // The circle sits 0.25 above the top of the target, while particles and sounds use
        // mid-height.
        double cyTop = target.m_20186_() + target.m_20206_() + 0.25;

        // Magic circle above the target, sent to tracking clients and the target.
        ModNetwork.sendToTrackingEntityAndSelf(target,
                new SpawnMagicCirclePacket(x, cyTop, z, r, 24, 1));

        level.m_8767_(ParticleTypes.f_123810_, x, cyMid, z, 24, 0.35, 0.6, 0.35, 0.02);
        level.m_8767_(ParticleTypes.f_175827_, x, cyMid, z, 16, 0.4, 0.6, 0.4, 0.01);
        level.m_8767_(ParticleTypes.f_175828_, x, cyMid, z, 12, 0.4, 0.6, 0.4, 0.0);
        level.m_6263_(null, x, cyMid, z, SoundEvents.f_144243_, SoundSource.PLAYERS, 1.0f, 1.6f);
        level.m_6263_(null, x, cyMid, z, SoundEvents.f_11736_, SoundSource.PLAYERS, 0.25f, 2.0f);
    }
}
