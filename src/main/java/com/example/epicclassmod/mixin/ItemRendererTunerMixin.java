/*
 * Injects ItemDisplayTuner's static offsets into ItemRenderer.render at two points, each gated by
 * ItemDisplayTuner.active for the current display context. The position offset goes onto the pose
 * at method entry, before render does any work of its own. Rotation and scale are added just
 * before render's first translate call. The pose stack therefore gets the position offset, then
 * render's own steps up to that call, then the tuner rotation and scale.
 */
package com.example.epicclassmod.mixin;

import com.example.epicclassmod.client.ItemDisplayTuner;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Applies the ItemDisplayTuner's position, rotation and scale offsets inside
 * ItemRenderer.render for the display contexts the tuner is active for.
 */
@Mixin(ItemRenderer.class)
public class ItemRendererTunerMixin {

    @Inject(method = "render", at = @At("HEAD"))
    private void epicclassmod$tunerPosition(ItemStack stack, ItemDisplayContext ctx, boolean leftHand,
                                            PoseStack pose, MultiBufferSource buffer, int light,
                                            int overlay, BakedModel model, CallbackInfo ci) {
        if (!ItemDisplayTuner.active(ctx)) return;
        Vector3f pos = ItemDisplayTuner.posDelta;
        // Values are divided by 16, so a posDelta of (8, 0, 0) shifts 0.5 units along x. An
        // all-zero delta skips the call entirely.
        if (pos.x != 0 || pos.y != 0 || pos.z != 0)
            pose.m_252880_(pos.x / 16.0f, pos.y / 16.0f, pos.z / 16.0f);
    }

    /**
     * ordinal = 0 picks the first PoseStack.translate(FFF) call in render; later translate calls
     * are not targeted.
     */
    @Inject(method = "render", at = @At(value = "INVOKE",
            target = "Lcom/mojang/blaze3d/vertex/PoseStack;translate(FFF)V", ordinal = 0))
    private void epicclassmod$tunerRotationScale(ItemStack stack, ItemDisplayContext ctx, boolean leftHand,
                                                 PoseStack pose, MultiBufferSource buffer, int light,
                                                 int overlay, BakedModel model, CallbackInfo ci) {
        if (!ItemDisplayTuner.active(ctx)) return;
        // applied right before the first PoseStack.translate in render
        Vector3f rot = ItemDisplayTuner.rotDelta;
        // The tuner stores degrees, converted to radians here; for example, rot (90, 0, 0) becomes
        // a quarter turn about X in a single quaternion. A zero rotation skips the call.
        if (rot.x != 0 || rot.y != 0 || rot.z != 0)
            pose.m_252781_(new Quaternionf().rotationXYZ(
                    (float) Math.toRadians(rot.x), (float) Math.toRadians(rot.y), (float) Math.toRadians(rot.z)));
        float scale = ItemDisplayTuner.scaleMul;
        // The same factor is applied on all three axes, so 1.5 enlarges the item by half. A factor
        // of exactly 1.0 skips the call.
        if (scale != 1.0f) pose.m_85841_(scale, scale, scale);
    }
}
