/*
 * Zombie renderer for the summoned knight that draws the model lowered into the ground while its
 * rise progress is below 1. The lowering goes linearly from RISE_HEIGHT to 0. The Entity, Mob and
 * LivingEntity render overloads each cast to Zombie and call render(), so every entry point gets
 * the same offset.
 */
package com.example.epicclassmod.client.render;

import com.example.epicclassmod.world.entity.SummonedKnightEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ZombieRenderer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Zombie;

/** Zombie renderer for the knight minion; while it is still rising, the model is drawn sunk into the ground. */
public class SummonedKnightRenderer extends ZombieRenderer {
    /**
     * Depth in blocks of the model at rise progress 0.
     */
    private static final float RISE_HEIGHT = 2.1F;

    public SummonedKnightRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    public void render(Zombie entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        if (entity instanceof SummonedKnightEntity knight) {
            // Sampled with the partial tick for smooth motion between ticks.
            float p = knight.getRiseProgress(partialTick);
            if (p < 1.0F) {
                poseStack.m_85836_();
                // Offset = -(1 - p) * 2.1; for example, p = 0.5 lowers the model 1.05 blocks. The
                // pose is pushed and popped around the draw so the shift stays local.
                poseStack.m_85837_(0.0, -(1.0F - p) * RISE_HEIGHT, 0.0);
                super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
                poseStack.m_85849_();
                return;
            }
        }
        // Once p reaches 1, or for a plain zombie, the model draws at its real position.
        super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    @Override
    public void m_7392_(Mob mob, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // All overloads funnel into render() so the rise offset lives in one method.
        render((Zombie) mob, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    public void m_7392_(LivingEntity livingEntity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        render((Zombie) livingEntity, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    @Override
    public void m_7392_(Entity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        render((Zombie) entity, entityYaw, partialTick, poseStack, buffer, packedLight);
    }
}
