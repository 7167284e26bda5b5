/*
 * Spawns a heal field entity where the caster's line of sight meets a block, with particle bursts
 * and two sounds at that spot.
 */
package com.example.epicclassmod.spell;

import com.example.epicclassmod.init.ModEntities;
import com.example.epicclassmod.world.entity.HealFieldEntity;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class HealFieldSpell {

    private static final double RANGE = 40.0;

    /**
     * A null caster or a null from entity creation returns before anything is spawned. The field
     * sits 0.02 above the point, with zero rotation.
     */
    public static void castEffect(ServerLevel level, LivingEntity caster) {
        if (caster == null) {
            return;
        }
        Vec3 p = groundTarget(level, caster);
        HealFieldEntity field = ModEntities.HEAL_FIELD.get().m_20615_(level);
        if (field == null) {
            return;
        }
        field.m_7678_(p.f_82479_, p.f_82480_ + 0.02, p.f_82481_, 0f, 0f);
        level.m_7967_(field);
        level.m_8767_(ParticleTypes.f_123810_,
                p.f_82479_, p.f_82480_ + 0.2, p.f_82481_,
                60, 3.0, 0.1, 3.0, 0.02);
        level.m_8767_(ParticleTypes.f_175827_,
                p.f_82479_, p.f_82480_ + 0.4, p.f_82481_,
                40, 2.8, 0.3, 2.8, 0.01);
        level.m_6263_(null, p.f_82479_, p.f_82480_, p.f_82481_,
                SoundEvents.f_11736_, SoundSource.PLAYERS, 1.0F, 1.6F);
        level.m_6263_(null, p.f_82479_, p.f_82480_, p.f_82481_,
                SoundEvents.f_144243_, SoundSource.PLAYERS, 1.0F, 1.2F);
    }

    /**
     * The ray ignores fluids. With no block hit it returns the far end, so the field can appear in
     * mid-air 40 blocks out.
     */
    private static Vec3 groundTarget(ServerLevel level, LivingEntity caster) {
        Vec3 eye = caster.m_146892_();
        Vec3 end = eye.m_82549_(caster.m_20154_().m_82490_(RANGE));
        BlockHitResult hit = level.m_45547_(new ClipContext(eye, end,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster));
        return hit.m_6662_() == HitResult.Type.MISS ? end : hit.m_82450_();
    }
}
