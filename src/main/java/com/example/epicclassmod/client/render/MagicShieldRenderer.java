package com.example.epicclassmod.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.ToolActions;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Renders the Magic Shield effect for every entity currently blocking with an
 * off-hand shield item: a curved, animated interior energy panel plus a brief
 * ring on impact.
 *
 * <p>Client-only.
 */
@Mod.EventBusSubscriber(modid = "epicclassmod", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class MagicShieldRenderer {

    private MagicShieldRenderer() {}

    // ---- field tuning (blocks) ----
    private static final float  WIDTH  = 5.4f;   // interior panel width (spans around the sides)
    private static final float  HEIGHT = 2.9f;   // interior panel height
    private static final double DIST    = 1.0;    // forward offset from the entity's position
    private static final double CENTER_Y = 1.65;  // height of the panel centre above the entity's feet
    private static final double CURVE_BULGE = 0.50; // forward arch of the panel
    private static final int CURVE_SEGMENTS = 14;
    private static final int FACE_ALPHA = 205;    // translucent interior (still see through)

    private static final int LIGHT = LightTexture.m_109885_(14, 14);
    private static final int FRAME_TICKS = 3;     // ticks per animation frame
    private static final int HIT_DURATION = 8;
    private static final int TIMEOUT = 30;        // ~1.5s of no updates ⇒ shield gone

    private static ResourceLocation tex(String path) { return ResourceLocation.fromNamespaceAndPath("epicclassmod", path); }
    private static final ResourceLocation[] FRAMES = new ResourceLocation[8];
    static {
        for (int i = 0; i < 8; i++) FRAMES[i] = tex(String.format("textures/effect/magic_shield/magic_shield_frame_%02d.png", i));
    }
    private static final ResourceLocation RING       = tex("textures/effect/magic_shield/particle_shield_impact_ring.png");

    /** Per-entity client state for the shield visual. */
    private static final class Fx {
        float hpFrac = 1f;
        int   lastSeen = 0;   // client tick of last active update
        int   hitTicks = 0;   // remaining flash ticks
        int   brokenSecs = 0; // seconds the off-hand stays broken
    }

    private static int clientTick = 0;
    private static final Map<Integer, Fx> ACTIVE = new ConcurrentHashMap<>();

    /** Updates (or clears) the shield state of an entity. */
    public static void update(int id, boolean active, float hpFrac, boolean hit, int brokenSecs) {
        if (active) {
            // An entry is created on first activation. Each later update refreshes lastSeen so the
            // tick pruning keeps it alive.
            Fx fx = ACTIVE.computeIfAbsent(id, k -> new Fx());
            fx.hpFrac = hpFrac;
            fx.brokenSecs = brokenSecs;
            fx.lastSeen = clientTick;
            // A new hit restarts the flash at full length, even if one is already running.
            if (hit) fx.hitTicks = HIT_DURATION;
        } else {
            // Deactivation removes the entry at once and does not wait for the timeout.
            ACTIVE.remove(id);
        }
    }

    /**
     * The LOCAL player's current magic-shield HP fraction (0..1), or -1f when the shield
     * is not active.
     */
    public static float localHpFrac() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return -1f;
        Fx fx = ACTIVE.get(mc.f_91074_.m_19879_());
        // hpFrac is stored unclamped, so it is clamped here to keep callers in 0..1.
        return fx == null ? -1f : Mth.m_14036_(fx.hpFrac, 0f, 1f);
    }

    /**
     * The LOCAL player's broken-off-hand cooldown in seconds (0 = off-hand usable, or no
     * shield state known).
     */
    public static int localBrokenSecs() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return 0;
        Fx fx = ACTIVE.get(mc.f_91074_.m_19879_());
        return fx == null ? 0 : fx.brokenSecs;
    }

    // ---- tick: advance hit flashes and prune stale entries ----
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Counting only the END phase advances clientTick once per tick, not twice.
        if (event.phase != TickEvent.Phase.END) return;
        clientTick++;
        Iterator<Map.Entry<Integer, Fx>> it = ACTIVE.entrySet().iterator();
        while (it.hasNext()) {
            Fx fx = it.next().getValue();
            if (fx.hitTicks > 0) fx.hitTicks--;
            // Entries not refreshed for more than TIMEOUT ticks are dropped, so a lost "inactive"
            // update cannot leave the shield drawn forever.
            if (clientTick - fx.lastSeen > TIMEOUT) it.remove();
        }
    }

    // ---- render after particles ----
    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        if (ACTIVE.isEmpty()) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;

        Vec3 cam = event.getCamera().m_90583_();
        float pt = event.getPartialTick();
        PoseStack ps = event.getPoseStack();
        ps.m_85836_();
        // Translate world coordinates into camera space once for all emitted vertices.
        ps.m_85837_(-cam.f_82479_, -cam.f_82480_, -cam.f_82481_);
        Matrix4f mat = ps.m_85850_().m_252922_();
        Matrix3f nm  = ps.m_85850_().m_252943_();

        MultiBufferSource.BufferSource buffers = MultiBufferSource.m_109898_(Tesselator.m_85913_().m_85915_());
        // The frame changes every FRAME_TICKS ticks and wraps over the 8 textures. At tick 25 that
        // gives 25 / 3 = 8, and 8 % 8 = 0.
        int frame = (clientTick / FRAME_TICKS) % 8;

        for (Map.Entry<Integer, Fx> en : ACTIVE.entrySet()) {
            Entity e = mc.f_91073_.m_6815_(en.getKey());
            // Entities that are unknown, not living, or not blocking with an off-hand shield are
            // skipped but kept in ACTIVE. The timeout alone removes them.
            if (!(e instanceof LivingEntity le) || !isBlockingOffhandShield(le)) continue;
            Fx fx = en.getValue();
            // Entries are kept even at zero HP so localHpFrac and localBrokenSecs still report
            // them. Only the drawing is skipped.
            if (fx.hpFrac <= 0f) continue;   // visual already collapsed

            Vec3 look = le.m_20252_(pt);
            Vec3 fwd = new Vec3(look.f_82479_, 0, look.f_82481_);
            // If the look is nearly vertical, its horizontal part is near zero and normalising it
            // would be unstable, so a fixed +Z forward is used instead.
            if (fwd.m_82556_() < 1.0e-4) fwd = new Vec3(0, 0, 1); else fwd = fwd.m_82541_();
            // This is the horizontal perpendicular to fwd. Its sign sets which side counts as
            // right, and the curve and the UV direction both follow it.
            Vec3 right = new Vec3(fwd.f_82481_, 0, -fwd.f_82479_);
            Vec3 up = new Vec3(0, 1, 0);
            Vec3 center = le.m_20318_(pt).m_82549_(fwd.m_82490_(DIST)).m_82520_(0, CENTER_Y, 0);

            // Tint shifts from red (low HP) to blue (full HP).
            float frac = Mth.m_14036_(fx.hpFrac, 0f, 1f);
            // Each channel is lerped between its low-HP and full-HP value. For example, at frac
            // 0.5 red is 230 + 0.5 * (90 - 230) = 160.
            int or = (int) Mth.m_14179_(frac, 230, 90);
            int og = (int) Mth.m_14179_(frac, 70, 190);
            int ob = (int) Mth.m_14179_(frac, 80, 235);

            // animated interior panel, cycled each FRAME_TICKS.
            VertexConsumer vc = buffers.m_6299_(RenderType.m_110473_(FRAMES[frame]));
            curvedPanel(vc, mat, nm, center, right, up, fwd, WIDTH / 2f, HEIGHT / 2f, CURVE_BULGE, CURVE_SEGMENTS, or, og, ob, FACE_ALPHA);

            if (fx.hitTicks > 0) {
                // ht runs from 0 to 1 as the flash ticks down, for example 0.5 when 4 of the 8
                // ticks remain. The flash and ring alpha fall linearly while the ring radius grows
                // from 0.4 to 1.5.
                float ht = (HIT_DURATION - fx.hitTicks) / (float) HIT_DURATION;
                // brief white impact flash on the whole interior.
                VertexConsumer vf = buffers.m_6299_(RenderType.m_110473_(FRAMES[frame]));
                curvedPanel(vf, mat, nm, center, right, up, fwd, WIDTH / 2f, HEIGHT / 2f, CURVE_BULGE, CURVE_SEGMENTS, 255, 255, 255,
                        (int) (110 * (1f - ht)));
                // expanding, fading impact ring.
                double rs = 0.4 + ht * 1.1;
                int ringA = (int) (150 * (1f - ht));
                VertexConsumer vr = buffers.m_6299_(RenderType.m_110473_(RING));
                quad(vr, mat, nm, center, right.m_82490_(1.74f * rs), up.m_82490_(1.74f * rs), fwd, 255, 240, 220, ringA);
            }
        }

        // All panels share one immediate buffer source, so everything is drawn here at once while
        // the camera translation is still pushed.
        buffers.m_109911_();   // flush all buffered geometry
        // This pops the matrix pushed above, so the translation does not leak into later stage
        // renderers.
        ps.m_85849_();
    }

    private static boolean isBlockingOffhandShield(LivingEntity le) {
        if (!le.m_6117_()) return false;                              // must be actively using an item
        if (le.m_7655_() != InteractionHand.OFF_HAND) return false; // off-hand only
        ItemStack use = le.m_21211_();
        // Gating on the shield action lets any item that can block trigger the effect, not only
        // one item type.
        return !use.m_41619_() && use.canPerformAction(ToolActions.SHIELD_BLOCK); // gate on shield item, not raw slot
    }

    private static void quad(VertexConsumer vc, Matrix4f mat, Matrix3f nm, Vec3 c, Vec3 rx, Vec3 uy, Vec3 n, int r, int g, int b, int a) {
        Vec3 bl = c.m_82546_(rx).m_82546_(uy);
        Vec3 br = c.m_82549_(rx).m_82546_(uy);
        Vec3 tr = c.m_82549_(rx).m_82549_(uy);
        Vec3 tl = c.m_82546_(rx).m_82549_(uy);
        float nx = (float) n.f_82479_, ny = (float) n.f_82480_, nz = (float) n.f_82481_;
        vert(vc, mat, nm, bl, 0, 1, r, g, b, a, nx, ny, nz);
        vert(vc, mat, nm, br, 1, 1, r, g, b, a, nx, ny, nz);
        vert(vc, mat, nm, tr, 1, 0, r, g, b, a, nx, ny, nz);
        vert(vc, mat, nm, tl, 0, 0, r, g, b, a, nx, ny, nz);
        // The same corners are emitted again in reverse winding with a flipped normal, so the face
        // shows from both sides under back-face culling.
        vert(vc, mat, nm, bl, 0, 1, r, g, b, a, -nx, -ny, -nz);
        vert(vc, mat, nm, tl, 0, 0, r, g, b, a, -nx, -ny, -nz);
        vert(vc, mat, nm, tr, 1, 0, r, g, b, a, -nx, -ny, -nz);
        vert(vc, mat, nm, br, 1, 1, r, g, b, a, -nx, -ny, -nz);
    }

    /** A strip of quads swept along an arc that curves AROUND the player (forward bulge + left/right). */
    private static void curvedPanel(VertexConsumer vc, Matrix4f mat, Matrix3f nm, Vec3 center, Vec3 right, Vec3 up, Vec3 fwd,
                                    double halfWidth, double halfHeight, double bulge, int segments, int r, int g, int b, int a) {
        Vec3 uy = up.m_82490_(halfHeight);
        for (int i = 0; i < segments; i++) {
            double tL = -1 + 2.0 * i / segments;
            double tR = -1 + 2.0 * (i + 1) / segments;
            Vec3 cL = colCenter(center, right, fwd, halfWidth, bulge, tL);
            Vec3 cR = colCenter(center, right, fwd, halfWidth, bulge, tR);
            double tm = (tL + tR) * 0.5;
            // The normal is the derivative of the arc, (halfWidth, 2*bulge*t) in right/forward
            // terms, rotated so it points forward. At the centre (t = 0) it is plain fwd, and
            // toward the edges it leans sideways.
            Vec3 n = right.m_82490_(2.0 * bulge * tm).m_82549_(fwd.m_82490_(halfWidth)).m_82541_();
            float nx = (float) n.f_82479_, ny = (float) n.f_82480_, nz = (float) n.f_82481_;
            float uL = (float) (i / (double) segments), uR = (float) ((i + 1) / (double) segments);
            Vec3 bl = cL.m_82546_(uy), tl = cL.m_82549_(uy), br = cR.m_82546_(uy), tr = cR.m_82549_(uy);
            vert(vc, mat, nm, bl, uL, 1, r, g, b, a, nx, ny, nz);
            vert(vc, mat, nm, br, uR, 1, r, g, b, a, nx, ny, nz);
            vert(vc, mat, nm, tr, uR, 0, r, g, b, a, nx, ny, nz);
            vert(vc, mat, nm, tl, uL, 0, r, g, b, a, nx, ny, nz);
            // The back face repeats the quad in reverse winding with the normal negated, so the
            // panel is visible from inside and outside.
            vert(vc, mat, nm, bl, uL, 1, r, g, b, a, -nx, -ny, -nz);
            vert(vc, mat, nm, tl, uL, 0, r, g, b, a, -nx, -ny, -nz);
            vert(vc, mat, nm, tr, uR, 0, r, g, b, a, -nx, -ny, -nz);
            vert(vc, mat, nm, br, uR, 1, r, g, b, a, -nx, -ny, -nz);
        }
    }

    private static Vec3 colCenter(Vec3 center, Vec3 right, Vec3 fwd, double halfWidth, double bulge, double t) {
        // The arc is a parabola in t over [-1, 1]. The column sits at full bulge when t = 0 and
        // falls back to the centre plane at t = ±1. With halfWidth 2.7 and bulge 0.5, t = 0.5
        // gives 1.35 right and 0.375 forward.
        return center.m_82549_(right.m_82490_(halfWidth * t)).m_82549_(fwd.m_82490_(bulge * (1 - t * t)));
    }

    private static void vert(VertexConsumer vc, Matrix4f mat, Matrix3f nm, Vec3 p, float u, float v, int r, int g, int b, int a, float nx, float ny, float nz) {
        vc.m_252986_(mat, (float) p.f_82479_, (float) p.f_82480_, (float) p.f_82481_).m_6122_(r, g, b, a).m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(LIGHT).m_252939_(nm, nx, ny, nz).m_5752_();
    }
}
