/*
 * Draws each heal field entity as a textured square laid flat 0.08 blocks above its origin,
 * turning about the vertical axis as it ages. The render method derives an alpha from the entity's
 * age over a 240-tick span, sets up the pose, then quad and vert emit four full-bright vertices
 * with an upward normal.
 */
package com.example.epicclassmod.client.render;

import com.example.epicclassmod.world.entity.HealFieldEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;

/**
 * Heal Field. Draws the ground AoE ({@code spell/heal_field_circle.png}) laid flat just above the
 * ground, slowly spinning, alpha-faded in/out at its lifespan ends.
 */
public class HealFieldRenderer extends EntityRenderer<HealFieldEntity> {

    private static final ResourceLocation TEX =
            ResourceLocation.fromNamespaceAndPath("epicclassmod", "textures/spell/heal_field_circle.png");

    // Half-width of the drawn circle quad (blocks).
    private static final float RADIUS = 6.525f;

    private static final int FULL_BRIGHT =
            LightTexture.m_109885_(15, 15);

    public HealFieldRenderer(EntityRendererProvider.Context ctx) { super(ctx); }

    @Override
    public void m_7392_(HealFieldEntity e, float yaw, float pt, PoseStack ps,
                      MultiBufferSource buf, int packedLight) {
        float age = e.f_19797_ + pt;
        // Over a 240-tick span: fade in over the first ~1 s and out over the last ~1.8 s.
        float t = Mth.m_14036_(age / 240.0f, 0.0f, 1.0f);
        // Trapezoid fade: ramps up until t = 0.08, holds, then ramps down after 0.85, all scaled
        // by 0.85; e.g. age 12 gives t = 0.05 and alpha ≈ 0.53, age 216 gives t = 0.9 and alpha ≈
        // 0.57, and from age 240 on t clamps to 1 so alpha is 0.
        float alpha = (t < 0.08f ? t / 0.08f : (t > 0.85f ? (1.0f - t) / 0.15f : 1.0f)) * 0.85f;
        // Returning here also skips the base renderer call at the end, not just the quad.
        if (alpha <= 0.01f) return;

        ps.m_85836_();
        ps.m_85837_(0.0, 0.08, 0.0);                         // lift to avoid z-fight with ground
        ps.m_252781_(Axis.f_252436_.m_252977_(age * 0.8f));   // slow spin

        Matrix4f m = ps.m_85850_().m_252922_();
        VertexConsumer vc = buf.m_6299_(RenderType.m_234338_(TEX));
        // Alpha peaks at 0.85, so the byte value tops out at 216.
        int a = (int) (alpha * 255);
        quad(vc, m, a);
        ps.m_85849_();
        super.m_7392_(e, yaw, pt, ps, buf, packedLight);
    }

    /**
     * Corners sit at ±RADIUS on x and z, so the square is 13.05 blocks across with UVs running 0–1
     * edge to edge.
     */
    private void quad(VertexConsumer vc, Matrix4f m, int a) {
        float r = RADIUS;
        vert(vc, m, -r, -r, 0f, 0f, a);
        vert(vc, m, -r,  r, 0f, 1f, a);
        vert(vc, m,  r,  r, 1f, 1f, a);
        vert(vc, m,  r, -r, 1f, 0f, a);
    }

    private void vert(VertexConsumer vc, Matrix4f m, float x, float z, float u, float v, int a) {
        vc.m_252986_(m, x, 0f, z)
                .m_6122_(255, 255, 255, a)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(FULL_BRIGHT)
                .m_5601_(0f, 1f, 0f)
                .m_5752_();
    }

    @Override
    public ResourceLocation m_5478_(HealFieldEntity e) { return TEX; }
}
