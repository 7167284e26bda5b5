/*
 * Skeleton renderer for the summoned archer that sinks the model below its true position while the
 * archer's rise progress is below 1. The offset shrinks linearly to 0 as the rise completes. The
 * three Entity, Mob and LivingEntity render overloads all cast their argument and funnel into
 * render(), so the offset applies whichever one the engine calls.
 */
package com.example.epicclassmod.client.render;

import com.example.epicclassmod.world.entity.SummonedArcherEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.SkeletonRenderer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.AbstractSkeleton;

/** Skeleton renderer for the archer minion; while it is still rising, the model is drawn sunk into the ground. */
public class SummonedArcherRenderer extends SkeletonRenderer {
    /**
     * Depth in blocks of the model at rise progress 0.
     */
    private static final float RISE_HEIGHT = 2.1F;

    public SummonedArcherRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    public void render(AbstractSkeleton entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        if (entity instanceof SummonedArcherEntity archer) {
            // p is read with the partial tick, so the climb moves smoothly between ticks.
            float p = archer.getRiseProgress(partialTick);
            if (p < 1.0F) {
                poseStack.m_85836_();
                // Offset = -(1 - p) * 2.1; for example, p = 0.25 draws the model 1.575 blocks
                // down. The push and pop keep the offset out of anything rendered later.
                poseStack.m_85837_(0.0, -(1.0F - p) * RISE_HEIGHT, 0.0);
                super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
                poseStack.m_85849_();
                return;
            }
        }
        // A fully risen archer, or any other skeleton, renders with no offset.
        super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    @Override
    public void m_7392_(Mob mob, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // Each overload routes here, so the rise offset is applied in one place.
        render((AbstractSkeleton) mob, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    public void m_7392_(LivingEntity livingEntity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        render((AbstractSkeleton) livingEntity, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    @Override
    public void m_7392_(Entity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        render((AbstractSkeleton) entity, entityYaw, partialTick, poseStack, buffer, packedLight);
    }
}
