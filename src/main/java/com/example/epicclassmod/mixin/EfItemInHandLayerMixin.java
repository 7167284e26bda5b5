/*
 * Hooks the end of Epic Fight's item-in-hand layer render to draw a dual-wield main-hand stack a
 * second time. After the layer finishes, the main-hand stack is handed to Epic Fight's item
 * renderer with OFF_HAND. It reuses the same joint matrices, pose stack, buffer and light, so the
 * copy follows the animated model.
 */
package com.example.epicclassmod.mixin;

import com.example.epicclassmod.client.DualWieldItems;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.client.ClientEngine;
import yesman.epicfight.client.renderer.patched.layer.PatchedItemInHandLayer;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/**
 * Renders a dual-wield main-hand item a second time in the off hand when the off hand is
 * empty. The main-hand render is untouched.
 */
@Mixin(value = PatchedItemInHandLayer.class, remap = false)
public class EfItemInHandLayerMixin {

    /**
     * Injecting at TAIL adds the extra draw after the layer's own pass without cancelling it;
     * require = 0 tolerates a missing target.
     */
    @Inject(method = "renderLayer", at = @At("TAIL"), remap = false, require = 0)
    private void epicclassmod$renderDualWieldOffhand(LivingEntityPatch entitypatch, LivingEntity entity,
                                                     RenderLayer vanillaLayer, PoseStack poseStack, MultiBufferSource buffer,
                                                     int light, OpenMatrix4f[] jointMatrices, float bob, float netHeadYaw,
                                                     float headPitch, float partialTicks, CallbackInfo ci) {
        ItemStack mainHand = entity.m_21205_();
        if (!DualWieldItems.isDualWield(mainHand)) return;
        // Any non-empty off-hand stack stops the copy, so a real off-hand item is never drawn
        // over.
        if (!entity.m_21206_().m_41619_()) return;
        // The renderer is looked up for the main-hand stack, and that same stack is passed with
        // OFF_HAND, so one item appears in both hands.
        ClientEngine.getInstance().renderEngine.getItemRenderer(mainHand)
                .renderItemInHand(mainHand, entitypatch, InteractionHand.OFF_HAND, jointMatrices, buffer, poseStack, light, partialTicks);
    }
}
