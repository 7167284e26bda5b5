/*
 * Draws a spinning rune circle and five chains around entities flagged by update, as a client-only
 * level effect. update records each entity id with a radius and the client tick of that call.
 * onClientTick advances that tick and a shared spin angle, and drops entries not refreshed within
 * TIMEOUT ticks, so callers must keep calling update while the effect lasts. onRenderLevelStage
 * walks the map after particles. For each loaded entity it draws three textured circle quads, then
 * one batched buffer of chain quads built by chain, link and tv.
 */
package com.example.epicclassmod.client.render;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

@Mod.EventBusSubscriber(modid = "epicclassmod", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class BindRenderer {
    private BindRenderer() {}

    private static final ResourceLocation CIRCLE_TEX =
            ResourceLocation.fromNamespaceAndPath("epicclassmod", "textures/effect/bind_circle.png");
    private static final ResourceLocation CHAIN_TEX = ResourceLocation.withDefaultNamespace("textures/block/chain.png");

    /**
     * The ground circle's half-width is fx.radius times this, so a radius of 2 gives a square quad
     * 10.2 blocks across.
     */
    private static final double CIRCLE_SCALE = 2.55;
    /**
     * An entry survives while clientTick - lastSeen is at most 12: refreshed at tick 100, it is
     * still drawn at tick 112 and removed at tick 113.
     */
    private static final int TIMEOUT = 12;
    private static final int N_CHAINS = 5;
    private static final double LINK_LEN = 0.34;
    private static final double CHAIN_W = 0.30;

    /**
     * Per-entity state: radius is the value from the latest update, and lastSeen is the clientTick
     * of that call, read by the expiry check in onClientTick.
     */
    private static final class Fx {
        float radius = 1f;
        int lastSeen = 0;
    }

    /**
     * clientTick is advanced only in onClientTick and stamped into Fx.lastSeen by update. spin
     * grows 1.1 degrees per tick without wrapping and feeds both rotation angles and the glow
     * pulse.
     */
    private static int clientTick = 0;
    private static float spin = 0f;
    /**
     * A concurrent map, so onClientTick can remove entries through its iterator while update and
     * the render loop use the same map.
     */
    private static final Map<Integer, Fx> ACTIVE = new ConcurrentHashMap<>();

    public static void update(int id, boolean active, float radius) {
        if (active) {
            // computeIfAbsent keeps an existing Fx, so repeated updates only refresh radius and
            // lastSeen.
            Fx fx = ACTIVE.computeIfAbsent(id, k -> new Fx());
            fx.radius = radius;
            fx.lastSeen = clientTick;
        } else {
            ACTIVE.remove(id);
        }
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase counts, so clientTick and spin advance once per client tick.
        if (event.phase != TickEvent.Phase.END) return;
        clientTick++;
        spin += 1.1f;
        for (Iterator<Map.Entry<Integer, Fx>> it = ACTIVE.entrySet().iterator(); it.hasNext();) {
            Map.Entry<Integer, Fx> en = it.next();
            if (clientTick - en.getValue().lastSeen > TIMEOUT) it.remove();
        }
    }

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        if (ACTIVE.isEmpty()) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        Camera cam = event.getCamera();
        Vec3 camPos = cam.m_90583_();
        float pt = event.getPartialTick();
        Matrix4f pose = event.getPoseStack().m_85850_().m_252922_();

        RenderSystem.enableBlend();
        RenderSystem.disableCull();
        RenderSystem.enableDepthTest();
        RenderSystem.setShader(GameRenderer::m_172820_);

        // Adding pt * 1.1 interpolates between whole-tick spin steps, so rotation stays smooth
        // between ticks; the chains turn at a quarter of this rate.
        double circleSpin = Math.toRadians(spin + pt * 1.1f);
        double chainSpin = Math.toRadians((spin + pt * 1.1f) * 0.25f); // very slow drift for the chains
        float glow = 0.82f + Mth.m_14031_(spin * 0.06f) * 0.18f; // pulsing glow strength

        for (Map.Entry<Integer, Fx> en : ACTIVE.entrySet()) {
            Entity e = mc.f_91073_.m_6815_(en.getKey());
            if (e == null) continue; // only drawn while the target is loaded in the world
            Fx fx = en.getValue();

            Vec3 foot = e.m_20318_(pt);
            // The circle sits 0.04 above the foot y so it does not share a depth with a surface at
            // exactly foot height.
            double cx = foot.f_82479_, gy = foot.f_82480_ + 0.04, cz = foot.f_82481_;
            double rad = fx.radius;
            double h = e.m_20206_();
            double w = e.m_20205_();

            // ---- rune circle on the ground ----
            RenderSystem.setShaderTexture(0, CIRCLE_TEX);
            // Depth writes stay off for the three translucent circle layers so they do not block
            // each other or later geometry through the depth buffer; they are switched back on
            // before the chains.
            RenderSystem.depthMask(false);
            // right and fwd are perpendicular unit vectors in the horizontal plane, rotated by
            // circleSpin, giving the quad corners center ± right*crad ± fwd*crad.
            double cs = Math.cos(circleSpin), sn = Math.sin(circleSpin);
            Vec3 right = new Vec3(cs, 0, sn);
            Vec3 fwd = new Vec3(-sn, 0, cs);
            Vec3 center = new Vec3(cx, gy, cz);
            double crad = rad * CIRCLE_SCALE;

            // The base layer uses normal alpha blending at alpha 220; the next two layers switch
            // to additive blending so they brighten what lies beneath.
            RenderSystem.defaultBlendFunc();
            circleQuad(pose, camPos, center, right, fwd, crad, 255, 255, 255, 220);
            RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA,
                    GlStateManager.DestFactor.ONE); // additive glow
            // Both additive rings scale their alpha by glow; at a glow of 1.0 they reach 130 and
            // 80.
            circleQuad(pose, camPos, center, right, fwd, crad, 255, 120, 150, (int) (130 * glow));
            // The outer glow ring is 12% wider, for example 5.712 instead of 5.1 for a radius of
            // 2.
            circleQuad(pose, camPos, center, right, fwd, crad * 1.12, 255, 90, 130, (int) (80 * glow));
            RenderSystem.depthMask(true);

            // ---- chains from the circle edge to the target's body ----
            RenderSystem.setShaderTexture(0, CHAIN_TEX);
            // Blending returns to normal for the opaque white chains. All five chains go into this
            // one buffer, which is uploaded once after the loop.
            RenderSystem.defaultBlendFunc();
            BufferBuilder buf = Tesselator.m_85913_().m_85915_();
            buf.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85819_);
            // Chains end on a small ring around the body, at 55% of the entity height. A width of
            // 0.6 gives innerR 0.15, and the 0.05 floor keeps very thin entities from collapsing
            // the ring to a point.
            double innerR = Math.max(0.05, w * 0.25);
            double bodyY = foot.f_82480_ + h * 0.55;
            for (int i = 0; i < N_CHAINS; i++) {
                // Chains are spaced 72 degrees apart and start at fx.radius from the center,
                // inside the drawn circle whose half-width is fx.radius * CIRCLE_SCALE.
                double a = chainSpin + i * (Math.PI * 2.0 / N_CHAINS);
                double ca = Math.cos(a), sa = Math.sin(a);
                Vec3 edge = new Vec3(cx + ca * rad, foot.f_82480_ + 0.06, cz + sa * rad);
                Vec3 attach = new Vec3(cx + ca * innerR, bodyY, cz + sa * innerR);
                chain(buf, pose, camPos, edge, attach);
            }
            BufferUploader.m_231202_(buf.m_231175_());
        }

        // Restores the blend, cull and depth-write state changed above before later rendering in
        // the frame.
        RenderSystem.depthMask(true);
        RenderSystem.enableCull();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
    }

    /**
     * Builds and uploads one quad on its own buffer with the full 0..1 texture range, so each call
     * is a separate draw using whatever blend function is current.
     */
    private static void circleQuad(Matrix4f pose, Vec3 cam, Vec3 c, Vec3 right, Vec3 fwd, double rad, int r, int g, int b, int a) {
        Vec3 rr = right.m_82490_(rad), ff = fwd.m_82490_(rad);
        BufferBuilder square = Tesselator.m_85913_().m_85915_();
        square.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85819_);
        tv(square, pose, cam, c.m_82546_(rr).m_82546_(ff), 0f, 0f, r, g, b, a);
        tv(square, pose, cam, c.m_82546_(rr).m_82549_(ff), 0f, 1f, r, g, b, a);
        tv(square, pose, cam, c.m_82549_(rr).m_82549_(ff), 1f, 1f, r, g, b, a);
        tv(square, pose, cam, c.m_82549_(rr).m_82546_(ff), 1f, 0f, r, g, b, a);
        BufferUploader.m_231202_(square.m_231175_());
    }

    private static void chain(BufferBuilder buf, Matrix4f pose, Vec3 cam, Vec3 from, Vec3 to) {
        Vec3 d = to.m_82546_(from);
        double len = d.m_82553_();
        // Endpoints closer than 0.001 produce no chain, which also avoids dividing by a near-zero
        // length on the next line.
        if (len < 0.001) return;
        Vec3 axis = d.m_82490_(1.0 / len);
        // The reference vector switches to x when the direction is within about 18 degrees of
        // vertical (|y| > 0.95), keeping it away from axis before p1 and p2 are derived from them.
        Vec3 ref = Math.abs(axis.f_82480_) > 0.95 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        Vec3 p1 = axis.m_82537_(ref).m_82541_();
        Vec3 p2 = axis.m_82537_(p1).m_82541_();
        // There are at least two links. A length of 1.7 gives round(1.7 / 0.34) = 5 links with
        // step 0.34, and each quad spans 0.34 along the chain and 0.30 across.
        int links = Math.max(2, (int) Math.round(len / LINK_LEN));
        double step = len / links, half = step * 0.5, hw = CHAIN_W * 0.5;
        for (int k = 0; k < links; k++) {
            Vec3 c = from.m_82549_(axis.m_82490_((k + 0.5) * step));
            // Each link is two quads through the same center, one spread along p1 and one along
            // p2, so the chain shows from more than one side.
            link(buf, pose, cam, c, axis.m_82490_(half), p1.m_82490_(hw));
            link(buf, pose, cam, c, axis.m_82490_(half), p2.m_82490_(hw));
        }
    }

    private static void link(BufferBuilder buf, Matrix4f pose, Vec3 cam, Vec3 c, Vec3 ax, Vec3 side) {
        tv(buf, pose, cam, c.m_82546_(ax).m_82546_(side), 0f, 0f, 255, 255, 255, 255);
        tv(buf, pose, cam, c.m_82549_(ax).m_82546_(side), 0f, 1f, 255, 255, 255, 255);
        tv(buf, pose, cam, c.m_82549_(ax).m_82549_(side), 1f, 1f, 255, 255, 255, 255);
        tv(buf, pose, cam, c.m_82546_(ax).m_82549_(side), 1f, 0f, 255, 255, 255, 255);
    }

    /**
     * Positions are written relative to the camera, matching the camera-relative pose of the level
     * stage event; subtracting in double before the float cast keeps precision far from the world
     * origin.
     */
    private static void tv(BufferBuilder buf, Matrix4f pose, Vec3 cam, Vec3 p, float u, float v, int r, int g, int b, int a) {
        buf.m_252986_(pose, (float) (p.f_82479_ - cam.f_82479_), (float) (p.f_82480_ - cam.f_82480_), (float) (p.f_82481_ - cam.f_82481_))
                .m_7421_(u, v).m_6122_(r, g, b, a).m_5752_();
    }
}
