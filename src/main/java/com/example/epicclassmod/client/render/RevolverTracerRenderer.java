package com.example.epicclassmod.client.render;

import com.example.epicclassmod.network.RevolverTracerPacket;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/**
 * Client: ribbon-style revolver tracers. Each shot is rendered as a flat
 * camera-facing ribbon whose width scales with distance, so the tracer occupies a
 * stable on-screen size regardless of range.
 *
 * <p>Each tracer renders in two passes — a white core and a wider, additively
 * blended halo — and its alpha fades out over its brief lifetime.
 *
 * <p>The tracer's origin is taken from the shooter's muzzle (via
 * {@link RevolverMuzzle}) for the held / left-hand gun. If the shooter entity
 * can't be found it falls back to the server-sent muzzle point.
 */
@Mod.EventBusSubscriber(modid = "epicclassmod", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class RevolverTracerRenderer {
    private RevolverTracerRenderer() {}

    private static final ResourceLocation BEAM_TEX = ResourceLocation.fromNamespaceAndPath("epicclassmod", "textures/effect/revolver_tracer.png");

    /**
     * Lifetime in client ticks; the tick handler drops a tracer once its age reaches this, so it
     * is drawn for at most six ticks.
     */
    private static final int LIFE_TICKS = 6;

    /** Core half-width scales with distance (stable apparent size); clamped for top/close views. */
    private static final double CORE_WIDTH_PER_BLOCK = 0.005;
    /**
     * Example: at 10 blocks the half-width is 0.05; below about 4.4 blocks it holds at 0.022 and
     * past 52 blocks it holds at 0.26.
     */
    private static final double CORE_MIN_HALF = 0.022;
    private static final double CORE_MAX_HALF = 0.26;
    /** The blur halo is this many times wider than the core. */
    private static final double GLOW_SCALE = 2.0;

    /** Tracer beam colour — white. */
    private static final int TINT_R = 255, TINT_G = 255, TINT_B = 255;

    /** Peak alpha of the blurred halo (kept well below the core's full opacity). */
    private static final int GLOW_ALPHA = 90;

    /**
     * Cap on live tracers; once full, the oldest entry is evicted before a new one is added.
     */
    private static final int MAX_TRACERS = 64;
    /**
     * Copy-on-write so the tick and render handlers can walk the list while entries are removed,
     * without a ConcurrentModificationException.
     */
    private static final List<Tracer> TRACERS = new CopyOnWriteArrayList<>();

    /**
     * Adds one tracer from a packet; the packet's origin becomes only the fallback, since the
     * drawn origin is resolved from the shooter at first render.
     */
    public static void add(RevolverTracerPacket p) {
        // Index 0 is the oldest entry because tracers are only ever appended.
        if (TRACERS.size() >= MAX_TRACERS) {
            TRACERS.remove(0);
        }
        TRACERS.add(new Tracer(p.shooter(), p.leftHand(), new Vec3(p.ox(), p.oy(), p.oz()), new Vec3(p.ex(), p.ey(), p.ez())));
    }

    /** Resolve the tracer's muzzle origin from the shooter's model hand, or the fallback point. */
    private static Vec3 originOf(Minecraft mc, Tracer t, float partialTicks) {
        if (mc.f_91073_ == null) {
            return t.fallback;
        }
        // The shooter may have left the world or be out of range; then the lookup yields no living
        // entity and the fallback point is used.
        Entity shooter = mc.f_91073_.m_6815_(t.shooter);
        if (shooter instanceof LivingEntity living) {
            Vec3 muzzle = RevolverMuzzle.of(living, t.leftHand, partialTicks);
            return (muzzle != null) ? muzzle : t.fallback;
        }
        return t.fallback;
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Ageing once per tick in the END phase keeps the lifetime in whole ticks; partial ticks
        // are added only when rendering.
        if (event.phase != TickEvent.Phase.END || TRACERS.isEmpty()) {
            return;
        }
        Iterator<Tracer> it = TRACERS.iterator();
        while (it.hasNext()) {
            Tracer t = it.next();
            t.age++;
            if (t.age >= LIFE_TICKS) {
                // Removing by object is allowed here because the copy-on-write iterator walks a
                // snapshot and does not see the change.
                TRACERS.remove(t);
            }
        }
    }

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        // Drawn after particles so the ribbon blends over world and particle geometry already in
        // the depth buffer.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            return;
        }
        if (TRACERS.isEmpty()) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) {
            return;
        }

        Vec3 cam = event.getCamera().m_90583_();
        float pt = event.getPartialTick();
        Matrix4f matrix = event.getPoseStack().m_85850_().m_252922_();

        RenderSystem.enableBlend();
        RenderSystem.disableCull();
        // Depth writes are off so the translucent core and halo do not hide each other or later
        // translucent geometry, while depth testing still lets terrain hide the beam.
        RenderSystem.depthMask(false);
        RenderSystem.enableDepthTest();
        RenderSystem.setShader(GameRenderer::m_172820_);
        RenderSystem.setShaderTexture(0, BEAM_TEX);

        for (Tracer t : TRACERS) {
            // The origin is resolved only once, so the tracer stays put even if the shooter moves
            // during its short life.
            if (t.origin == null) {
                t.origin = originOf(mc, t, pt);
            }
            float age = t.age + pt;
            // Example with LIFE_TICKS 6: age 4.5 gives t01 0.75 and fade (0.5)^1.4, about 0.38.
            float t01 = Math.min(1.0F, age / LIFE_TICKS);
            // hold full brightness ~first half, then fade out the rest
            float fade = (t01 < 0.5F) ? 1.0F : (float) Math.pow(1.0F - (t01 - 0.5F) * 2.0F, 1.4);
            // Skips tracers that are almost invisible instead of drawing near-zero alpha.
            if (fade <= 0.02F) {
                continue;
            }

            Vec3 axis = t.end.m_82546_(t.origin);
            // A zero-length beam has no direction to normalize, so it is skipped.
            if (axis.m_82556_() < 1.0e-6) {
                continue;
            }
            axis = axis.m_82541_();

            // camera-facing side directions perpendicular to the beam
            Vec3 sa = ribbonSide(axis, cam, t.origin);
            Vec3 sb = ribbonSide(axis, cam, t.end);
            // Null means the camera lies on the beam line at that end, so there is no usable side
            // direction.
            if (sa == null || sb == null) {
                continue;
            }

            double wa = halfWidthAt(cam, t.origin);
            double wb = halfWidthAt(cam, t.end);

            // The core uses normal alpha blending; the halo below switches to additive (SRC_ALPHA,
            // ONE) so it brightens whatever is behind it.
            RenderSystem.defaultBlendFunc();
            ribbon(matrix, cam, t.origin, t.end, sa, sb, wa, wb, TINT_R, TINT_G, TINT_B, (int) (255.0F * fade));

            RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
            ribbon(matrix, cam, t.origin, t.end, sa, sb, wa * GLOW_SCALE, wb * GLOW_SCALE, TINT_R, TINT_G, TINT_B, (int) (GLOW_ALPHA * fade));
        }

        // Restores the state changed above so later rendering is not left without depth writes or
        // culling.
        RenderSystem.depthMask(true);
        RenderSystem.enableCull();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
    }

    /** Unit direction perpendicular to the beam, facing the camera, at one beam endpoint. */
    private static Vec3 ribbonSide(Vec3 axis, Vec3 cam, Vec3 point) {
        Vec3 side = axis.m_82537_(cam.m_82546_(point));
        // The cross product vanishes when the view direction is parallel to the beam.
        if (side.m_82556_() < 1.0e-8) {
            return null;
        }
        return side.m_82541_();
    }

    /** Screen-stable half-width at a point: grows with distance so it looks the same size up close and far. */
    private static double halfWidthAt(Vec3 cam, Vec3 point) {
        double d = cam.m_82554_(point);
        return Math.max(CORE_MIN_HALF, Math.min(CORE_MAX_HALF, d * CORE_WIDTH_PER_BLOCK));
    }

    /**
     * Draws one quad from a to b, widened by each endpoint's own side and half-width, so the two
     * ends can differ in width.
     */
    private static void ribbon(Matrix4f m, Vec3 cam, Vec3 a, Vec3 b, Vec3 sideA, Vec3 sideB, double halfA, double halfB, int r, int g, int blue, int alpha) {
        if (alpha <= 0) {
            return;
        }
        // side offsets at each endpoint
        Vec3 wa = sideA.m_82490_(halfA);
        Vec3 wb = sideB.m_82490_(halfB);
        BufferBuilder buf = Tesselator.m_85913_().m_85915_();
        buf.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85819_);
        vert(buf, m, cam, a.m_82546_(wa), 0.0F, 0.0F, r, g, blue, alpha);
        vert(buf, m, cam, a.m_82549_(wa), 0.0F, 1.0F, r, g, blue, alpha);
        vert(buf, m, cam, b.m_82549_(wb), 1.0F, 1.0F, r, g, blue, alpha);
        vert(buf, m, cam, b.m_82546_(wb), 1.0F, 0.0F, r, g, blue, alpha);
        BufferUploader.m_231202_(buf.m_231175_());
    }

    private static void vert(BufferBuilder buf, Matrix4f m, Vec3 cam, Vec3 p, float u, float v, int r, int g, int b, int a) {
        // Positions are made relative to the camera because the pose matrix from the event carries
        // no camera translation.
        buf.m_252986_(m, (float) (p.f_82479_ - cam.f_82479_), (float) (p.f_82480_ - cam.f_82480_), (float) (p.f_82481_ - cam.f_82481_)).m_7421_(u, v).m_6122_(r, g, b, a).m_5752_();
    }

    /** The shooter is kept as an entity id (not a direct reference) and resolved when the tracer is first rendered. */
    private static final class Tracer {
        final int shooter;
        final boolean leftHand;
        /** Server-sent muzzle point — used only if the shooter can't be found. */
        final Vec3 fallback;
        final Vec3 end;
        Vec3 origin; // cached world muzzle origin (resolved on first render)
        int age = 0;

        Tracer(int shooter, boolean leftHand, Vec3 fallback, Vec3 end) {
            this.shooter = shooter;
            this.leftHand = leftHand;
            this.fallback = fallback;
            this.end = end;
        }
    }
}
