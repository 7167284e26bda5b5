// Stand-in for Minecraft's EntityModelSet: only what this mod calls.
package net.minecraft.client.model.geom;

import java.util.Map;

// Bakes model layers. Every layer here is the humanoid skeleton with vanilla's pivots.
public class EntityModelSet {
    // bakeLayer
    public ModelPart m_171103_(ModelLayerLocation layer) {
        // The layer is ignored. Vanilla throws for a layer with no definition.
        return new ModelPart(Map.of(
                "head", part(0f, 0f, 0f),
                "hat", part(0f, 0f, 0f),
                "body", part(0f, 0f, 0f),
                "right_arm", part(-5f, 2f, 0f),
                "left_arm", part(5f, 2f, 0f),
                "right_leg", part(-1.9f, 12f, 0f),
                "left_leg", part(1.9f, 12f, 0f)));
    }

    private static ModelPart part(float x, float y, float z) {
        ModelPart p = new ModelPart(Map.of());
        p.m_104227_(x, y, z);
        return p;
    }
}
