// Stand-in for Epic Fight's PatchedItemInHandLayer: only what this mod calls.
package yesman.epicfight.client.renderer.patched.layer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.LivingEntity;

import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/** Draws the held items of a patched entity. */
public class PatchedItemInHandLayer {
    /** Rendering does nothing in the stand-in. */
    @SuppressWarnings("rawtypes")
    public void renderLayer(LivingEntityPatch<?> entitypatch, LivingEntity entity, RenderLayer vanillaLayer, PoseStack poseStack,
                            MultiBufferSource buffer, int packedLight, OpenMatrix4f[] poses, float bob, float yRot, float xRot,
                            float partialTicks) {
    }
}
