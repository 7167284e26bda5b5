/*
 * Keeps per-caster charge state and short-lived beam effects in two shared static collections, and
 * draws them each frame as camera-relative translucent geometry. updateCharge and addBeam write
 * into those collections, onClientTick ages beams and drops charges that have stopped getting
 * updates, and onRenderLevelStage reads both at the AFTER_PARTICLES stage. Circles are single
 * textured quads in a spinning frame perpendicular to the caster's facing, and beams are three
 * nested open cylinders. The geometry helpers at the bottom build frames and push vertices with
 * the camera position subtracted.
 */
package com.example.epicclassmod.client.render;

import com.example.epicclassmod.network.ZoldrakBeamPacket;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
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
 * Zoldrak — client presentation. Draws the charge circle in front of the
 * caster (radius scales with the charge ratio) and the glowing beam.
 * Both are fed through {@link #updateCharge} / {@link #addBeam} and rendered
 * camera-relative right after particles, so positions stay glued to the caster
 * and the beam stays world-locked even as the camera moves.
 */
@Mod.EventBusSubscriber(modid = "epicclassmod", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ZoldrakRenderer {

    private ZoldrakRenderer() {}

    private static final ResourceLocation CIRCLE_TEX = ResourceLocation.fromNamespaceAndPath(
            "epicclassmod", "textures/effect/zoldrak_circle.png");
    private static final ResourceLocation CELESTIAL_CIRCLE_TEX =
            ResourceLocation.fromNamespaceAndPath("epicclassmod",
                    "textures/effect/celestial_circle.png");
    private static final ResourceLocation BEAM_TEX = ResourceLocation.fromNamespaceAndPath(
            "epicclassmod", "textures/effect/zoldrak_beam.png");

    /** Circle hangs in front of the face, centered on this far along the look vector. */
    private static final double ORIGIN_DIST = 1.9;
    /**
     * Height added to the caster's position before pushing the circle center ORIGIN_DIST along the
     * look vector.
     */
    private static final double CIRCLE_Y    = 1.1;
    /**
     * Half-size bounds of the circle quad, so its full width ranges from 0.6 at ratio 0 up to 12.8
     * at ratio 1.
     */
    private static final double CIRCLE_MIN_R = 0.30;
    private static final double CIRCLE_MAX_R = 6.40;

    /** Charge entries are dropped if no update arrives for this many ticks. */
    private static final int CHARGE_TIMEOUT = 4;

    /**
     * Tint for the two outer beam shells; the CORE values are used for the innermost shell and the
     * circle body.
     */
    private static final int BEAM_R = 210, BEAM_G = 232, BEAM_B = 255;
    private static final int CORE_R = 255, CORE_G = 255, CORE_B = 255;
    private static final String ZOLDRAK_ID = "epicclassmod:zoldrak";

    /**
     * Counts END-phase client ticks and is the clock that charge timeouts are measured against.
     */
    private static int clientTick = 0;
    /**
     * Circle rotation in degrees, advanced 2.6 per tick and grown without bound; only its sine and
     * cosine are used.
     */
    private static float spin = 0f;
    private static boolean sawKeyDown = false;
    private static boolean sentRelease = false;

    /**
     * Keyed by entity id, so each caster has at most one circle and a new update overwrites the
     * previous one.
     */
    private static final Map<Integer, ChargeState> CHARGES = new ConcurrentHashMap<>();
    /**
     * Iterators over this list are snapshots, so onClientTick can remove expired beams from the
     * list while it is still looping over it.
     */
    private static final List<BeamFx> BEAMS = new CopyOnWriteArrayList<>();

    // ── packet inputs ─────────────────────────────────────────────────────────

    public static void updateCharge(int casterId, float ratio, int style) {
        ChargeState s = CHARGES.computeIfAbsent(casterId, k -> new ChargeState());
        s.ratio = Mth.m_14036_(ratio, 0f, 1f);
        s.style = style;
        // Stamps the current tick so onClientTick keeps this entry alive for CHARGE_TIMEOUT more
        // ticks.
        s.lastTick = clientTick;
    }

    public static void addBeam(ZoldrakBeamPacket p) {
        // Copies origin, end and sizing out of the packet; age starts at 0 and the BeamFx
        // constructor raises life to at least 1.
        BEAMS.add(new BeamFx(new Vec3(p.ox(), p.oy(), p.oz()),
                new Vec3(p.ex(), p.ey(), p.ez()), p.thickness(), p.lifeTicks(), p.ratio()));
    }

    // ── tick: spin / expire ───────────────────────────────────────────────────

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Acting on only one phase makes the counter and spin advance once per tick rather than
        // twice.
        if (event.phase != TickEvent.Phase.END) return;
        clientTick++;
        spin += 2.6f;

        Iterator<BeamFx> bit = BEAMS.iterator();
        while (bit.hasNext()) {
            BeamFx b = bit.next();
            // Age goes up before the comparison, so a beam with life 3 is drawn at ages 0, 1 and 2
            // and removed on its third tick.
            if (++b.age >= b.life) BEAMS.remove(b);
        }

        Iterator<Map.Entry<Integer, ChargeState>> cit = CHARGES.entrySet().iterator();
        while (cit.hasNext()) {
            // An entry is dropped once the gap exceeds 4; for example, if it was last updated at
            // tick 10, it survives through tick 14 and is removed at tick 15.
            if (clientTick - cit.next().getValue().lastTick > CHARGE_TIMEOUT) cit.remove();
        }
    }

    // ── render ────────────────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        // Skips all render state changes when there is nothing to draw.
        if (CHARGES.isEmpty() && BEAMS.isEmpty()) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;

        Vec3 cam = event.getCamera().m_90583_();
        float pt = event.getPartialTick();
        Matrix4f matrix = event.getPoseStack().m_85850_().m_252922_();

        // Blending with the depth mask off lets the stacked translucent layers add up without
        // hiding one another, while the depth test still lets world geometry hide them. Culling is
        // off so quads and cylinders show from either side. All four settings are put back at the
        // end of the method.
        RenderSystem.enableBlend();
        RenderSystem.disableCull();
        RenderSystem.depthMask(false);
        RenderSystem.enableDepthTest();

        // ── charge circles ────────────────────────────────────────────────────
        if (!CHARGES.isEmpty()) {
            RenderSystem.setShader(GameRenderer::m_172820_);
            // Adds the fraction of the next tick's 2.6-degree step so the spin looks smooth
            // between ticks.
            float angle = spin + pt * 2.6f;
            float glowPulse = 0.86f + Mth.m_14031_(spin * 0.06f) * 0.14f;

            for (Map.Entry<Integer, ChargeState> e : CHARGES.entrySet()) {
                Entity ent = mc.f_91073_.m_6815_(e.getKey());
                // Entities not present in the client level are skipped, but their entries are
                // still kept until the timeout.
                if (ent == null) continue;
                // Style 1 picks the celestial texture; any other value falls back to the default
                // circle.
                RenderSystem.setShaderTexture(0,
                        e.getValue().style == 1 ? CELESTIAL_CIRCLE_TEX : CIRCLE_TEX);
                float ratio = e.getValue().ratio;

                // Use body yaw so the circle holds orientation when the head
                // looks around — pitch stays head-tracked.
                float bodyYaw = ent instanceof LivingEntity living
                        ? Mth.m_14189_(pt, living.f_20884_, living.f_20883_)
                        : ent.m_5675_(pt);
                double yawRad = Math.toRadians(bodyYaw);
                double pitchRad = Math.toRadians(ent.m_5686_(pt));
                double cosP = Math.cos(pitchRad);
                // Direction from yaw and pitch in degrees; yaw 0 and pitch 0 gives (0, 0, 1), yaw
                // 90 gives (-1, 0, 0), and pitch 90 gives (0, -1, 0).
                Vec3 look = new Vec3(-Math.sin(yawRad) * cosP,
                        -Math.sin(pitchRad), Math.cos(yawRad) * cosP);
                Vec3 origin = ent.m_20318_(pt).m_82520_(0, CIRCLE_Y, 0)
                        .m_82549_(look.m_82490_(ORIGIN_DIST));

                // Perpendicular frame + spin.
                Vec3[] ru = basis(look);
                // Rotates the perpendicular frame in its own plane: at 0 degrees right and up
                // equal ru[0] and ru[1], and at 90 degrees right becomes ru[1] and up becomes
                // -ru[0].
                double cs = Math.cos(Math.toRadians(angle));
                double sn = Math.sin(Math.toRadians(angle));
                Vec3 right = ru[0].m_82490_(cs).m_82549_(ru[1].m_82490_(sn));
                Vec3 up = ru[0].m_82490_(-sn).m_82549_(ru[1].m_82490_(cs));

                // Radius grows with charge.
                double rad = Mth.m_14139_(ratio, CIRCLE_MIN_R, CIRCLE_MAX_R);
                // Body alpha runs from 175 at ratio 0 to 255 at ratio 1.
                int bodyA = (int) (175 + 80 * ratio);
                // The body uses normal alpha blending, and the two glow layers that follow are
                // additive, so they brighten what lies beneath them.
                RenderSystem.defaultBlendFunc();
                texQuad(matrix, cam, origin, right, up, rad, CORE_R, CORE_G, CORE_B, bodyA);
                RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA,
                        GlStateManager.DestFactor.ONE);
                texQuad(matrix, cam, origin, right, up, rad, 150, 255, 240,
                        (int) ((85 + 70 * ratio) * glowPulse));
                // Outer halo is 14% larger; at ratio 1 its alpha is 100 times the pulse, against
                // 155 times the pulse for the inner glow.
                texQuad(matrix, cam, origin, right, up, rad * 1.14, 120, 240, 235,
                        (int) ((50 + 50 * ratio) * glowPulse));
            }
        }

        // ── beams ─────────────────────────────────────────────────────────────
        if (!BEAMS.isEmpty()) {
            RenderSystem.setShader(GameRenderer::m_172820_);
            RenderSystem.setShaderTexture(0, BEAM_TEX);
            RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA,
                    GlStateManager.DestFactor.ONE);
            for (BeamFx b : BEAMS) {
                // Progress includes the partial tick and is capped at 1; with life 10 and age 5 it
                // is 0.5, which gives a fade of about 0.66 and a body shell alpha of about 161.
                float t = Math.min(1f, (b.age + pt) / b.life);
                // Fade out over the beam's life.
                float fade = (float) Math.pow(1f - t, 0.60);
                // Fade is never negative because t is capped at 1, and near-invisible beams are
                // skipped without building any geometry.
                if (fade <= 0.01f) continue;
                Vec3 axis = b.end.m_82546_(b.origin);
                // Beams whose endpoints give a vector below this threshold are skipped, since
                // basis needs a usable direction to build its frame.
                if (axis.m_82556_() < 0.0001) continue;
                axis = axis.m_82541_();
                Vec3[] ru = basis(axis);
                // Envelope radii: glow aura > body > hot core.
                double th = b.thickness;
                // Layers are drawn from the outside in: the aura at 1.25 times the thickness, the
                // body at 1.0 and the white core at 0.5, all sharing one frame.
                beamCylinder(matrix, cam, b.origin, b.end, ru[0], ru[1],
                        th * 1.25, BEAM_R, BEAM_G, BEAM_B, (int) (185 * fade));
                beamCylinder(matrix, cam, b.origin, b.end, ru[0], ru[1],
                        th, BEAM_R, BEAM_G, BEAM_B, (int) (245 * fade));
                beamCylinder(matrix, cam, b.origin, b.end, ru[0], ru[1],
                        th * 0.5, CORE_R, CORE_G, CORE_B, (int) (255 * fade));
            }
        }

        // Restores the blend, cull and depth-mask settings changed above so later rendering is not
        // affected.
        RenderSystem.depthMask(true);
        RenderSystem.enableCull();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
    }

    // ── geometry helpers ──────────────────────────────────────────────────────

    /** Two unit vectors perpendicular to {@code axis} forming an orthonormal frame. */
    private static Vec3[] basis(Vec3 axis) {
        // Switches the helper vector when the axis is nearly vertical in its second component, so
        // the helper is never nearly parallel to the axis and the frame stays well defined.
        Vec3 up0 = Math.abs(axis.f_82480_) > 0.98 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        Vec3 right = axis.m_82537_(up0).m_82541_();
        Vec3 up = right.m_82537_(axis).m_82541_();
        return new Vec3[]{right, up};
    }

    /** Textured quad of half-size {@code rad} at {@code o}, spanned by {@code right} and {@code up}. */
    private static void texQuad(Matrix4f m, Vec3 cam, Vec3 o, Vec3 right, Vec3 up,
                                double rad, int r, int g, int b, int a) {
        BufferBuilder buf = Tesselator.m_85913_().m_85915_();
        buf.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85819_);
        // Corners are o plus or minus rad along right and up, and the UVs cover the whole texture
        // from (0,0) to (1,1).
        Vec3 rr = right.m_82490_(rad), uu = up.m_82490_(rad);
        tv(buf, m, cam, o.m_82546_(rr).m_82546_(uu), 0f, 0f, r, g, b, a);
        tv(buf, m, cam, o.m_82546_(rr).m_82549_(uu), 0f, 1f, r, g, b, a);
        tv(buf, m, cam, o.m_82549_(rr).m_82549_(uu), 1f, 1f, r, g, b, a);
        tv(buf, m, cam, o.m_82549_(rr).m_82546_(uu), 1f, 0f, r, g, b, a);
        BufferUploader.m_231202_(buf.m_231175_());
    }

    private static void tv(BufferBuilder buf, Matrix4f m, Vec3 cam, Vec3 p,
                           float u, float v, int r, int g, int b, int a) {
        // Subtracting the camera position before the cast to float keeps vertex values small,
        // which preserves precision far from the world origin.
        buf.m_252986_(m, (float) (p.f_82479_ - cam.f_82479_), (float) (p.f_82480_ - cam.f_82480_),
                        (float) (p.f_82481_ - cam.f_82481_))
                .m_7421_(u, v).m_6122_(r, g, b, a).m_5752_();
    }

    // 20-sided open cylinder from o to end; all shells share the axis so the
    // layered radii stay concentric.
    private static void beamCylinder(Matrix4f m, Vec3 cam, Vec3 o, Vec3 end,
                                     Vec3 right, Vec3 up, double rad,
                                     int r, int g, int b, int a) {
        // Thin or invisible shells return before a buffer is started.
        if (rad <= 0.01 || a <= 0) return;
        final int seg = 20;
        BufferBuilder buf = Tesselator.m_85913_().m_85915_();
        buf.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85819_);
        for (int i = 0; i < seg; i++) {
            // Each of the 20 segments spans 18 degrees; u runs 0 to 1 across every segment, so the
            // texture repeats around the tube, and v runs from the origin (0) to the end (1).
            double a0 = Math.PI * 2.0 * i / seg, a1 = Math.PI * 2.0 * (i + 1) / seg;
            Vec3 d0 = right.m_82490_(Math.cos(a0) * rad).m_82549_(up.m_82490_(Math.sin(a0) * rad));
            Vec3 d1 = right.m_82490_(Math.cos(a1) * rad).m_82549_(up.m_82490_(Math.sin(a1) * rad));
            cv(buf, m, cam, o.m_82549_(d0), 0f, 0f, r, g, b, a);
            cv(buf, m, cam, o.m_82549_(d1), 1f, 0f, r, g, b, a);
            cv(buf, m, cam, end.m_82549_(d1), 1f, 1f, r, g, b, a);
            cv(buf, m, cam, end.m_82549_(d0), 0f, 1f, r, g, b, a);
        }
        BufferUploader.m_231202_(buf.m_231175_());
    }

    private static void cv(BufferBuilder buf, Matrix4f m, Vec3 cam, Vec3 p,
                           float u, float v, int r, int g, int b, int a) {
        // Same camera-relative vertex write as tv, used for cylinder vertices.
        buf.m_252986_(m, (float) (p.f_82479_ - cam.f_82479_), (float) (p.f_82480_ - cam.f_82480_),
                        (float) (p.f_82481_ - cam.f_82481_))
                .m_7421_(u, v).m_6122_(r, g, b, a).m_5752_();
    }

    /**
     * Mutable per-caster record, updated in place by updateCharge and read by the circle pass.
     */
    private static final class ChargeState {
        float ratio = 0f;
        int style = 0;
        int lastTick = 0;
    }

    private static final class BeamFx {
        final Vec3 origin, end; final double thickness; final int life; final float ratio; int age = 0;
        BeamFx(Vec3 o, Vec3 e, double t, int life, float ratio) {
            // Raising life to at least 1 keeps the progress division in the render pass away from
            // zero and gives a beam sent with life 0 or less a single tick.
            origin = o; end = e; thickness = t; this.life = Math.max(1, life); this.ratio = ratio;
        }
    }
}
