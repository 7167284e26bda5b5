/*
 * Draws a set of spinning textured circles in front of each caster the server reports as active.
 * update records the client tick of the latest report per entity id, and the client-tick handler
 * advances a shared tick counter and spin angle and drops ids that have not been refreshed
 * recently. The render handler draws during the after-particles stage, asks MultiZoldrakSpell
 * where the circles go, and turns them to face the caster's look direction. Each circle is drawn
 * as three immediate-mode quads: one normally blended and two additive glow layers.
 */
package com.example.epicclassmod.client.render;

import com.example.epicclassmod.spell.MultiZoldrakSpell;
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

/**
 * Renders the Multi Zoldrak's spinning "magic circles" for every active caster,
 * each circle facing along the caster's look direction. Client-only.
 */
@Mod.EventBusSubscriber(modid = "epicclassmod", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class MultiZoldrakRenderer {

    private MultiZoldrakRenderer() {}

    private static final ResourceLocation CIRCLE_TEX = ResourceLocation.fromNamespaceAndPath("epicclassmod", "textures/effect/zoldrak_circle.png");
    /**
     * Measured in client ticks; an entry is pruned once more than 4 ticks pass without an update,
     * so a caster must be refreshed at least every 5 ticks to stay visible.
     */
    private static final int TIMEOUT = 4;
    private static int clientTick = 0;
    /**
     * Grows by 3.2 degrees per tick without wrapping; it feeds both the rotation angle and the
     * glow pulse.
     */
    private static float spin = 0f;

    /** entityId -> last client tick the multi-zoldrak vfx was refreshed. */
    private static final Map<Integer, Integer> ACTIVE = new ConcurrentHashMap<>();

    /**
     * Stores the current tick as a timestamp rather than a flag, so a later refresh only moves the
     * timestamp forward.
     */
    public static void update(int casterId, boolean active) {
        if (active) ACTIVE.put(casterId, clientTick); else ACTIVE.remove(casterId);
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        clientTick++;
        spin += 3.2f;
        Iterator<Map.Entry<Integer, Integer>> it = ACTIVE.entrySet().iterator();
        while (it.hasNext()) if (clientTick - it.next().getValue() > TIMEOUT) it.remove();
    }

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        if (ACTIVE.isEmpty()) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        Vec3 cam = event.getCamera().m_90583_();
        float pt = event.getPartialTick();
        Matrix4f matrix = event.getPoseStack().m_85850_().m_252922_();

        RenderSystem.enableBlend();
        RenderSystem.disableCull();
        // Depth writes are off so overlapping translucent circles do not hide each other, while
        // depth testing stays on so terrain still hides them.
        RenderSystem.depthMask(false);
        RenderSystem.enableDepthTest();
        RenderSystem.setShader(GameRenderer::m_172820_);
        RenderSystem.setShaderTexture(0, CIRCLE_TEX);

        // Interpolates between ticks. For example, spin 32 with partial tick 0.5 gives 33.6
        // degrees.
        float angle = spin + pt * 3.2f;
        // The sine term keeps the pulse between 0.72 and 1.0, which scales the alpha of both glow
        // passes.
        float glowPulse = 0.86f + Mth.m_14031_(spin * 0.06f) * 0.14f;

        for (Integer id : ACTIVE.keySet()) {
            Entity ent = mc.f_91073_.m_6815_(id);
            if (ent == null) continue;
            Vec3 look = ent.m_20252_(pt).m_82541_();
            // Circle positions are laid out by the spell from the caster's eye and look direction.
            Vec3 eye = ent.m_20299_(pt);
            Vec3[] centers = MultiZoldrakSpell.circleCenters(eye, look);

            // Rotating this fixed basis by angle spins every circle of one caster about the look
            // axis by the same amount.
            Vec3[] ru = basis(look);
            double cs = Math.cos(Math.toRadians(angle)), sn = Math.sin(Math.toRadians(angle));
            Vec3 right = ru[0].m_82490_(cs).m_82549_(ru[1].m_82490_(sn));
            Vec3 up    = ru[0].m_82490_(-sn).m_82549_(ru[1].m_82490_(cs));
            double rad = MultiZoldrakSpell.CIRCLE_R;
            for (Vec3 o : centers) {
                // base pass with normal blending, then two additive glow passes.
                RenderSystem.defaultBlendFunc();
                texQuad(matrix, cam, o, right, up, rad, 255, 255, 255, 235);
                // SRC_ALPHA with ONE adds colour to what is already drawn, so the two glow passes
                // brighten the circle instead of covering it.
                RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
                texQuad(matrix, cam, o, right, up, rad, 150, 255, 240, (int) (130 * glowPulse));
                // The wider halo is 14% larger than the base circle so its edge spreads past it.
                texQuad(matrix, cam, o, right, up, rad * 1.14, 120, 240, 235, (int) (80 * glowPulse));
            }
        }

        RenderSystem.depthMask(true);
        RenderSystem.enableCull();
        RenderSystem.defaultBlendFunc();
        // Restores the depth, cull and blend state changed above so later rendering is unaffected.
        RenderSystem.disableBlend();
    }

    /** Orthonormal (right, up) basis whose plane is perpendicular to {@code axis}. */
    private static Vec3[] basis(Vec3 axis) {
        // When the axis is almost vertical, a cross product with world up would be near zero, so
        // the X axis is used as the reference instead.
        Vec3 up0 = Math.abs(axis.f_82480_) > 0.98 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        Vec3 right = axis.m_82537_(up0).m_82541_();
        // Crossing the normalized right with the axis yields an up vector perpendicular to both,
        // completing the in-plane basis.
        Vec3 up = right.m_82537_(axis).m_82541_();
        return new Vec3[]{ right, up };
    }

    private static void texQuad(Matrix4f m, Vec3 cam, Vec3 o, Vec3 right, Vec3 up, double rad, int r, int g, int b, int a) {
        BufferBuilder buf = Tesselator.m_85913_().m_85915_();
        // A fresh buffer is begun and submitted for every quad, so each circle pass costs its own
        // draw.
        buf.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85819_);
        Vec3 rr = right.m_82490_(rad), uu = up.m_82490_(rad);
        tv(buf, m, cam, o.m_82546_(rr).m_82546_(uu), 0f, 0f, r, g, b, a);
        tv(buf, m, cam, o.m_82546_(rr).m_82549_(uu), 0f, 1f, r, g, b, a);
        tv(buf, m, cam, o.m_82549_(rr).m_82549_(uu), 1f, 1f, r, g, b, a);
        tv(buf, m, cam, o.m_82549_(rr).m_82546_(uu), 1f, 0f, r, g, b, a);
        BufferUploader.m_231202_(buf.m_231175_());
    }

    private static void tv(BufferBuilder buf, Matrix4f m, Vec3 cam, Vec3 p, float u, float v, int r, int g, int b, int a) {
        buf.m_252986_(m, (float) (p.f_82479_ - cam.f_82479_), (float) (p.f_82480_ - cam.f_82480_), (float) (p.f_82481_ - cam.f_82481_))
           .m_7421_(u, v).m_6122_(r, g, b, a).m_5752_();
    }
}
