package com.example.epicclassmod.client.render;

import com.example.epicclassmod.world.entity.LightSwordEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/** Renderer for {@link LightSwordEntity}: a sword-shaped core + layered glow
 *  blade. Built from double-sided triangles and quads oriented along the
 *  entity's motion direction. Uses the lightning render type so it ignores
 *  the lightmap and stays as a clean energy blade. */
public class LightSwordRenderer extends EntityRenderer<LightSwordEntity> {
    private static final double SCALE = 1.4;
    private static final double BLADE_LEN = SCALE * 1.2;  // blade length
    private static final double HANDLE_LEN = SCALE * 0.32; // handle length
    private static final double BLADE_HALF = 0.10 * SCALE; // blade half-width
    private static final double GUARD_HALF = 0.30 * SCALE; // guard half-width

    public LightSwordRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public void m_7392_(LightSwordEntity sword, float yaw, float partialTick,
                       PoseStack pose, MultiBufferSource buffers, int packedLight) {
        Vec3 v = sword.m_20184_();
        // A near-zero velocity falls back to pointing straight down, so normalizing never divides
        // by zero.
        Vec3 dir = v.m_82556_() > 1e-4 ? v.m_82541_() : new Vec3(0, -1, 0);

        // Build a stable orthonormal frame: the blade's width axes lie
        // perpendicular to the motion direction.
        Vec3 up0 = Math.abs(dir.f_82480_) > 0.98 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        Vec3 right = dir.m_82537_(up0).m_82541_();
        Vec3 up    = right.m_82537_(dir).m_82541_();

        float age   = sword.f_19797_ + partialTick;
        // Pulse varies the width by 6 percent; aMul keeps alpha between 0.6 and 1.0 of the base
        // value.
        float pulse = 1.0f + Mth.m_14031_(age * 0.30f) * 0.06f;
        float aMul  = 0.8f + Mth.m_14031_(age * 0.40f) * 0.2f;

        Matrix4f m = pose.m_85850_().m_252922_();
        VertexConsumer vc = buffers.m_6299_(RenderType.m_110502_());

        // Outer glow shell (wide, translucent, vivid orange-gold).
        drawSword(vc, m, dir, right, up, pulse * 2.0, 0xFF, 0xC4, 0x14, (int) (120 * aMul));
        // Inner bright energy blade.
        drawSword(vc, m, dir, right, up, pulse,        0xFF, 0xEE, 0x4E, (int) (235 * aMul));
    }

    /** Sword geometry (local axes, widths scaled by widthMul):
     *   - blade     : two crossed triangles from the origin to the tip
     *   - guard     : a cross-piece at the origin, perpendicular to the blade
     *   - pommel    : small end pieces behind the handle
     */
    private static void drawSword(VertexConsumer vc, Matrix4f m, Vec3 dir, Vec3 right, Vec3 up,
                                  double widthMul, int r, int g, int b, int a) {
        if (a <= 0) return;
        final double bw    = BLADE_HALF * widthMul;                   // blade half-width
        // Example: with widthMul 2.0 the guard half-width is 0.42 times 1.3, about 0.55, instead
        // of 0.84.
        final double gw    = GUARD_HALF * Math.min(widthMul, 1.3);    // guard half-width
        final double gh    = 0.045 * SCALE * widthMul;                // guard half-thickness
        final double ph    = 0.07 * SCALE * widthMul;                 // pommel half

        Vec3 tip   = dir.m_82490_(BLADE_LEN);
        // The handle extends backward from the origin, so base lies behind the guard and the tip
        // ahead of it.
        Vec3 base  = dir.m_82490_(-HANDLE_LEN);

        // ---- Blade: two large triangles (right-half and up-half) ----
        // Each: left, right, tip — wide flat wedge from the origin to the tip.
        tri(vc, m, right.m_82490_(-bw), right.m_82490_(bw), tip, r, g, b, a);     // right-half
        tri(vc, m, up.m_82490_(-bw),    up.m_82490_(bw),    tip, r, g, b, a);     // up-half

        // ---- Guard: a quad at the origin, perpendicular to dir ----
        Vec3 gA = right.m_82490_(-gw).m_82549_(up.m_82490_(-gh));
        Vec3 gB = right.m_82490_(gw).m_82549_(up.m_82490_(-gh));
        Vec3 gC = right.m_82490_(gw).m_82549_(up.m_82490_(gh));
        Vec3 gD = right.m_82490_(-gw).m_82549_(up.m_82490_(gh));
        quad(vc, m, gA, gB, gC, gD, r, g, b, a);

        // ---- Pommel: two small triangles at the very tail end ----
        Vec3 tailA = base.m_82549_(right.m_82490_(-ph));
        Vec3 tailB = base.m_82549_(right.m_82490_(ph));
        // Both pommel triangles end 0.1 blocks further back along dir, forming a small point
        // behind base.
        tri(vc, m, tailA, tailB, base.m_82549_(dir.m_82490_(-0.1)), r, g, b, a);
        tri(vc, m, base.m_82549_(up.m_82490_(-ph)), base.m_82549_(up.m_82490_(ph)),
                   base.m_82549_(dir.m_82490_(-0.1)), r, g, b, a);
    }

    /**
     * Emits eight vertices as two quads: the first repeats C to fill the fourth corner, the second
     * replays the points in reverse winding so the back face also shows.
     */
    private static void tri(VertexConsumer vc, Matrix4f m, Vec3 A, Vec3 B, Vec3 C,
                            int r, int g, int b, int a) {
        // Degenerate quads (front and back), so the triangle is visible from both sides.
        v(vc, m, A, r, g, b, a); v(vc, m, B, r, g, b, a); v(vc, m, C, r, g, b, a);
        v(vc, m, C, r, g, b, a); v(vc, m, C, r, g, b, a); v(vc, m, C, r, g, b, a);
        v(vc, m, B, r, g, b, a); v(vc, m, A, r, g, b, a);
    }

    /**
     * The second quad reverses the vertex order so the back side faces the camera with the
     * opposite winding.
     */
    private static void quad(VertexConsumer vc, Matrix4f m,
                             Vec3 A, Vec3 B, Vec3 C, Vec3 D, int r, int g, int b, int a) {
        // Front and back faces, double sided.
        v(vc, m, A, r, g, b, a); v(vc, m, B, r, g, b, a); v(vc, m, C, r, g, b, a);
        v(vc, m, D, r, g, b, a); v(vc, m, D, r, g, b, a); v(vc, m, C, r, g, b, a);
        v(vc, m, B, r, g, b, a); v(vc, m, A, r, g, b, a);
    }

    private static void v(VertexConsumer vc, Matrix4f m, Vec3 p, int r, int g, int b, int a) {
        vc.m_252986_(m, (float) p.f_82479_, (float) p.f_82480_, (float) p.f_82481_).m_6122_(r, g, b, a).m_5752_();
    }

    private static final ResourceLocation TEX =
            ResourceLocation.fromNamespaceAndPath("epicclassmod", "textures/effect/zoldrak_beam.png");

    @Override
    public ResourceLocation m_5478_(LightSwordEntity entity) {
        return TEX;
    }
}
