// Stand-in for Minecraft's BakedModel: only what this mod calls.
package net.minecraft.client.resources.model;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.world.item.ItemDisplayContext;

public interface BakedModel {
    // getTransforms
    ItemTransforms m_7442_();

    // Forge's applyTransform: the display transform of the context goes onto the pose
    default BakedModel applyTransform(ItemDisplayContext context, PoseStack pose, boolean leftHand) {
        m_7442_().m_269404_(context).m_111763_(leftHand, pose);
        return this;
    }
}
