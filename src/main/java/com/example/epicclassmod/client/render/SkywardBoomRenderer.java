/*
 * Keeps a list of short-lived ring effects: add() turns each SkywardBoomPacket into a Boom, the
 * client tick ages every Boom and drops the expired ones, and each frame draws every active Boom
 * after particles as two textured squares lying in the plane perpendicular to its direction.
 * ACTIVE is the only shared state; the packet path writes to it, and both the tick and the render
 * read it. The packet's power, clamped to 0..1, widens the rings, and age plus partial tick drives
 * their growth and fade.
 */
package com.example.epicclassmod.client.render;

import com.example.epicclassmod.network.SkywardBoomPacket;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Client: Skyward Boom effect — flat rings expanding perpendicular to the
 * packet's direction from its origin point, driven by SkywardBoomPacket.
 */
@Mod.EventBusSubscriber(modid = "epicclassmod", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SkywardBoomRenderer {
    private SkywardBoomRenderer() {}

    /**
     * onClientTick removes a Boom only once age exceeds LIFE, so it lives through ages 0..14; at
     * age 14 the render's t reaches 1, both alphas hit 0, and ring() draws nothing.
     */
    private static final int LIFE = 14;
    /**
     * maxR = RADIUS_BASE + power * RADIUS_BONUS, so power 0 gives 2.6 and power 1 gives 4.4.
     */
    private static final double RADIUS_BASE = 2.6;
    private static final double RADIUS_BONUS = 1.8;
    /**
     * Full block and sky light, so the rings ignore world lighting.
     */
    private static final int LIGHT = LightTexture.m_109885_(15, 15);
    private static final ResourceLocation TEX = ResourceLocation.fromNamespaceAndPath("epicclassmod", "textures/effect/skyward_boom_ring.png");
    /**
     * Iterators of a CopyOnWriteArrayList work on a snapshot, so an add() arriving while the tick
     * or render loop runs does not throw ConcurrentModificationException.
     */
    private static final List<Boom> ACTIVE = new CopyOnWriteArrayList<>();

    public static void add(SkywardBoomPacket p) {
        Vec3 dir = new Vec3(p.dx(), p.dy(), p.dz());
        // A zero-length direction cannot be normalized, so straight up is used instead.
        if (dir.m_82556_() < 1.0e-6) {
            dir = new Vec3(0, 1, 0);
        }
        // The direction is stored normalized so tangent() and the cross product below yield unit
        // axes; power is clamped to 0..1.
        ACTIVE.add(new Boom(new Vec3(p.x(), p.y(), p.z()), dir.m_82541_(), Mth.m_14036_(p.power(), 0.0F, 1.0F)));
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END || ACTIVE.isEmpty()) {
            return;
        }
        for (Boom b : ACTIVE) {
            b.age++;
        }
        // Removal runs after the whole age pass, so every Boom ages exactly once per tick.
        ACTIVE.removeIf(b -> b.age > LIFE);
    }

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            return;
        }
        if (ACTIVE.isEmpty()) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) {
            return;
        }

        Vec3 cam = event.getCamera().m_90583_();
        float pt = event.getPartialTick();
        PoseStack ps = event.getPoseStack();
        // Pushed here and popped at the end; translating by the negative camera position lets the
        // vertices use world coordinates directly.
        ps.m_85836_();
        ps.m_85837_(-cam.f_82479_, -cam.f_82480_, -cam.f_82481_);
        Matrix4f mat = ps.m_85850_().m_252922_();
        Matrix3f nm = ps.m_85850_().m_252943_();

        // Vertices are queued on the shared tesselator builder and only drawn by the endBatch call
        // after the loop.
        MultiBufferSource.BufferSource buffers = MultiBufferSource.m_109898_(Tesselator.m_85913_().m_85915_());
        VertexConsumer vc = buffers.m_6299_(RenderType.m_110473_(TEX));

        for (Boom b : ACTIVE) {
            // t runs 0..1 over the lifetime; ease = 1 - (1 - t)^2, so at t = 0.5 the ring has
            // covered 0.75 of its growth while alpha has only halved.
            float t = Mth.m_14036_((b.age + pt) / LIFE, 0.0F, 1.0F);
            float ease = 1.0F - (1.0F - t) * (1.0F - t); // ease-out
            double maxR = RADIUS_BASE + b.power * RADIUS_BONUS;

            // tx and ty are orthogonal unit vectors spanning the plane perpendicular to dir, and
            // they become the ring's half-axes.
            Vec3 tx = tangent(b.dir);
            Vec3 ty = b.dir.m_82537_(tx).m_82541_();

            // main shockwave ring
            double r1 = maxR * (0.18 + 0.82 * ease);
            // Example: power 1 at t = 0.5 gives maxR 4.4, r1 = 4.4 * (0.18 + 0.82 * 0.75) ≈ 3.5
            // and a1 = 117.
            int a1 = (int) (235 * (1.0F - t));
            ring(vc, mat, nm, b.pos, tx.m_82490_(r1), ty.m_82490_(r1), 255, 255, 255, a1);

            // smaller secondary ring, pushed forward along the direction
            double r2 = maxR * 0.55 * (0.2 + 0.8 * ease);
            // At full ease the secondary ring's centre sits 0.9 blocks ahead of pos along dir.
            Vec3 c2 = b.pos.m_82549_(b.dir.m_82490_(0.9 * ease));
            int a2 = (int) (150 * (1.0F - t));
            ring(vc, mat, nm, c2, tx.m_82490_(r2), ty.m_82490_(r2), 220, 240, 255, a2);
        }

        buffers.m_109911_();
        ps.m_85849_();
    }

    /**
     * Draws one square with corners c ± rx ± uy; the ring shape comes from the texture. The quad
     * is emitted twice with opposite winding and flipped normals, and alpha 0 (the final frame)
     * skips it.
     */
    private static void ring(VertexConsumer vc, Matrix4f mat, Matrix3f nm, Vec3 c, Vec3 rx, Vec3 uy, int r, int g, int b, int a) {
        if (a <= 0) {
            return;
        }
        Vec3 bl = c.m_82546_(rx).m_82546_(uy);
        Vec3 br = c.m_82549_(rx).m_82546_(uy);
        Vec3 tr = c.m_82549_(rx).m_82549_(uy);
        Vec3 tl = c.m_82546_(rx).m_82549_(uy);
        Vec3 n = rx.m_82537_(uy);
        // A near-zero normal is left unnormalized rather than divided by almost nothing.
        if (n.m_82556_() > 1.0e-8) {
            n = n.m_82541_();
        }
        float nx = (float) n.f_82479_, ny = (float) n.f_82480_, nz = (float) n.f_82481_;
        vert(vc, mat, nm, bl, 0, 1, r, g, b, a, nx, ny, nz);
        vert(vc, mat, nm, br, 1, 1, r, g, b, a, nx, ny, nz);
        vert(vc, mat, nm, tr, 1, 0, r, g, b, a, nx, ny, nz);
        vert(vc, mat, nm, tl, 0, 0, r, g, b, a, nx, ny, nz);
        // back face too — the ring stays visible from both sides
        vert(vc, mat, nm, bl, 0, 1, r, g, b, a, -nx, -ny, -nz);
        vert(vc, mat, nm, tl, 0, 0, r, g, b, a, -nx, -ny, -nz);
        vert(vc, mat, nm, tr, 1, 0, r, g, b, a, -nx, -ny, -nz);
        vert(vc, mat, nm, br, 1, 1, r, g, b, a, -nx, -ny, -nz);
    }

    private static void vert(VertexConsumer vc, Matrix4f mat, Matrix3f nm, Vec3 p, float u, float v, int r, int g, int b, int a, float nx, float ny, float nz) {
        vc.m_252986_(mat, (float) p.f_82479_, (float) p.f_82480_, (float) p.f_82481_)
                .m_6122_(r, g, b, a).m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(LIGHT)
                .m_252939_(nm, nx, ny, nz)
                .m_5752_();
    }

    /**
     * Crosses n with up, or with +X when n is within about 8 degrees of vertical, so the two are
     * never near-parallel. For n = (0,1,0) this gives (0,0,-1), and a degenerate result falls back
     * to +X.
     */
    private static Vec3 tangent(Vec3 n) {
        Vec3 ref = Math.abs(n.f_82480_) < 0.99 ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0);
        Vec3 t = n.m_82537_(ref);
        double l2 = t.m_82556_();
        return l2 < 1.0e-8 ? new Vec3(1, 0, 0) : t.m_82490_(1.0 / Math.sqrt(l2));
    }

    /**
     * pos, dir and power are fixed at creation; only age changes, once per client tick.
     */
    private static final class Boom {
        final Vec3 pos;
        final Vec3 dir;
        final float power;
        int age = 0;

        Boom(Vec3 pos, Vec3 dir, float power) {
            this.pos = pos;
            this.dir = dir;
            this.power = power;
        }
    }
}
