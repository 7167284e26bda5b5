// Stand-in for Minecraft's WardenModel: only what this mod calls.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.model.geom.ModelPart;

public class WardenModel<T extends net.minecraft.world.entity.monster.warden.Warden> extends EntityModel<T> {
    private final ModelPart root;

    public WardenModel(ModelPart root) {
        this.root = root;
    }

    /**
     * Draws nothing in this stub, unlike vanilla, which renders the warden's cubes.
     */
    @Override
    public void m_7695_(PoseStack pose, VertexConsumer buffer, int packedLight, int packedOverlay,
                        float red, float green, float blue, float alpha) {
    }
}
