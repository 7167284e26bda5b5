// Stand-in for Epic Fight's RenderItemBase: only what this mod calls.
package yesman.epicfight.client.renderer.patched.item;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import yesman.epicfight.api.animation.Joint;
import yesman.epicfight.api.model.Armature;
import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/** Draws a held item at the hand's tool joint. */
public class RenderItemBase {
    /** Model-space matrix of the hand's tool joint (Tool_R main hand, Tool_L off hand) in the posed skeleton. */
    public OpenMatrix4f getCorrectionMatrix(LivingEntityPatch<?> entitypatch, InteractionHand hand, OpenMatrix4f[] poses) {
        Armature armature = entitypatch.getArmature();
        Joint tool = armature == null ? null
                : armature.searchJointByName(hand == InteractionHand.MAIN_HAND ? "Tool_R" : "Tool_L");
        if (tool == null || poses == null || tool.getId() >= poses.length) return new OpenMatrix4f();
        return new OpenMatrix4f(poses[tool.getId()]);
    }

    /** Rendering does nothing in the stand-in. */
    public void renderItemInHand(ItemStack stack, LivingEntityPatch<?> entitypatch, InteractionHand hand, OpenMatrix4f[] poses,
                                 MultiBufferSource buffer, PoseStack poseStack, int packedLight, float partialTicks) {
    }
}
