/*
 * Entity renderer that draws a summon circle as one textured square lying flat at the entity's
 * feet. It spins the square in place as the entity ages and fades it in and out over a 70-tick
 * envelope. The square is drawn at full brightness and with both windings, so it shows from above
 * and below.
 */
package com.example.epicclassmod.client.render;

import com.example.epicclassmod.world.entity.SummonCircleEntity;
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

/** Renders the summon circle as a flat, slowly spinning quad on the ground. */
public class SummonCircleRenderer extends EntityRenderer<SummonCircleEntity> {
    private static final ResourceLocation TEX = ResourceLocation.fromNamespaceAndPath("epicclassmod", "textures/spell/summon_circle.png");
    /**
     * Half the square's side, so the circle spans 3.4 blocks.
     */
    private static final float RADIUS = 1.7F;
    private static final int FULL_BRIGHT = LightTexture.m_109885_(15, 15);

    public SummonCircleRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public void m_7392_(SummonCircleEntity e, float yaw, float pt, PoseStack ps, MultiBufferSource buf, int packedLight) {
        float age = e.f_19797_ + pt;
        float t = Mth.m_14036_(age / 70.0F, 0.0F, 1.0F);
        // quick fade-in, hold, gentle fade-out near lifetime end
        float alpha = (t < 0.12F ? t / 0.12F : (t > 0.7F ? (1.0F - t) / 0.3F : 1.0F)) * 0.9F;
        if (alpha <= 0.01F) {
            return;
        }

        ps.m_85836_();
        ps.m_85837_(0, 0.03, 0); // tiny lift to avoid z-fighting with the ground
        // The spin angle grows by 1.4 per tick of age, interpolated with the partial tick.
        ps.m_252781_(Axis.f_252436_.m_252977_(age * 1.4F));
        Matrix4f m = ps.m_85850_().m_252922_();
        VertexConsumer vc = buf.m_6299_(RenderType.m_110473_(TEX));
        int a = (int) (alpha * 255.0F);
        quad(vc, m, a);
        ps.m_85849_();
        // Runs after the pop, so the lift and spin do not reach the base renderer.
        super.m_7392_(e, yaw, pt, ps, buf, packedLight);
    }

    /**
     * The same four corners are emitted in reverse order as a second quad, so face culling hides
     * neither side.
     */
    private void quad(VertexConsumer vc, Matrix4f m, int a) {
        float r = RADIUS;
        // facing +Y (up), drawn in both windings
        vert(vc, m, -r, -r, 0, 0, a);
        vert(vc, m, -r, r, 0, 1, a);
        vert(vc, m, r, r, 1, 1, a);
        vert(vc, m, r, -r, 1, 0, a);
        // back face (down)
        vert(vc, m, r, -r, 1, 0, a);
        vert(vc, m, r, r, 1, 1, a);
        vert(vc, m, -r, r, 0, 1, a);
        vert(vc, m, -r, -r, 0, 0, a);
    }

    private void vert(VertexConsumer vc, Matrix4f m, float x, float z, float u, float v, int a) {
        // y is always 0, so the square lies in the entity's horizontal plane, and both windings
        // report an upward normal.
        vc.m_252986_(m, x, 0.0F, z).m_6122_(255, 255, 255, a).m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(FULL_BRIGHT)
                .m_5601_(0.0F, 1.0F, 0.0F).m_5752_();
    }

    @Override
    public ResourceLocation m_5478_(SummonCircleEntity e) {
        return TEX;
    }
}
