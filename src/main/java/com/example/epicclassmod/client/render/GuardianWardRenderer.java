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
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Client-side visuals for the Guardian's ward: a translucent, slowly spinning sphere around each warded
 * entity, tinted by the ward's remaining HP fraction, plus a short impact flash and ring on each hit.
 *
 * State is pushed in through {@link #update}; a ward that gets no snapshot for {@code TIMEOUT} client
 * ticks is dropped.
 */
@Mod.EventBusSubscriber(modid = "epicclassmod", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class GuardianWardRenderer {
    private GuardianWardRenderer() {}

    // ---- Geometry constants ----
    /** Full radius of the ward sphere around the entity's centre (blocks). */
    private static final double RADIUS = 1.35;
    /** Latitude bands (vertical) of the sphere mesh. */
    private static final int LAT = 16;
    /** Longitude slices (horizontal) of the sphere mesh. */
    private static final int LON = 24;
    /** Peak alpha of the sphere surface — translucent, so the entity stays visible inside it. */
    private static final int FACE_ALPHA = 170;
    /** Near-full-bright light so the ward glows regardless of world light. */
    private static final int LIGHT = LightTexture.m_109885_(14, 14);

    /** Ticks for the sphere to grow in after it appears. */
    private static final int SPAWN_TICKS = 8;
    /** Ticks a hit flash and impact ring last. */
    private static final int HIT_DURATION = 8;
    /** Client ticks without a snapshot before a ward is dropped. */
    private static final int TIMEOUT = 30;

    /**
     * At 0.004 per tick the texture wraps once every 250 client ticks; spin is not reduced modulo
     * 1, so U grows without bound and relies on the texture repeating.
     */
    private static final double SPIN_SPEED = 0.004; // surface texture U offset per client tick

    /** Texture wrapped over the ward sphere. */
    private static final ResourceLocation SPHERE_TEX =
            ResourceLocation.fromNamespaceAndPath("epicclassmod", "textures/effect/ward_sphere.png");

    /** Impact-ring texture drawn at the hit point. */
    private static final ResourceLocation RING =
            ResourceLocation.fromNamespaceAndPath("epicclassmod", "textures/effect/magic_shield/particle_shield_impact_ring.png");

    // ---- Client state ----
    private static int clientTick = 0;
    /**
     * Concurrent map because update may run off the tick thread while onClientTick and rendering
     * iterate it; its iterators tolerate concurrent removal without throwing.
     */
    private static final Map<Integer, Fx> ACTIVE = new ConcurrentHashMap<>();

    /**
     * HP fraction (0–1) of the ward on the local player, or -1 if they have none right now.
     */
    public static float localHpFrac() {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.m_91087_();
        if (mc.f_91074_ == null) return -1f;
        // Keyed by entity id, so this only finds a ward while update keeps the local player's
        // entry alive.
        Fx f = ACTIVE.get(mc.f_91074_.m_19879_());
        return f == null ? -1f : net.minecraft.util.Mth.m_14036_(f.hpFrac, 0f, 1f);
    }

    /** Server snapshot. hpFrac drives the sphere's tint. hit=true starts an impact flash and a ring at
     *  the direction (hdx,hdy,hdz) from the ward centre (all zero for a camera-facing ring). */
    public static void update(int entityId, boolean active, float hpFrac, boolean hit,
                              float hdx, float hdy, float hdz) {
        if (active) {
            // The first snapshot for an entity creates its Fx with age 0, so the grow-in starts
            // from the moment the client first hears of the ward.
            Fx f = ACTIVE.computeIfAbsent(entityId, k -> new Fx());
            f.hpFrac = hpFrac;
            f.lastSeen = clientTick;
            // A snapshot without a hit leaves any running flash and the previous hit direction
            // untouched.
            if (hit) {
                f.hitTicks = HIT_DURATION;
                f.hdx = hdx; f.hdy = hdy; f.hdz = hdz;
            }
        } else {
            // An explicit inactive snapshot drops the ward at once, without waiting for TIMEOUT.
            ACTIVE.remove(entityId);
        }
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Ticks fire in START and END phases; counting only END keeps clientTick at one step per
        // client tick.
        if (event.phase != TickEvent.Phase.END) return;
        clientTick++;
        Iterator<Map.Entry<Integer, Fx>> it = ACTIVE.entrySet().iterator();
        while (it.hasNext()) {
            Fx f = it.next().getValue();
            f.age++;
            if (f.hitTicks > 0) f.hitTicks--;
            // lastSeen is compared against the shared counter, so a ward survives up to TIMEOUT +
            // 1 ticks after its last snapshot, e.g. last seen at 100, removed on tick 131.
            if (clientTick - f.lastSeen > TIMEOUT) it.remove();
        }
    }

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        // Drawing after particles lets the translucent shell blend over what is already in the
        // world.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        if (ACTIVE.isEmpty()) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;

        Vec3 cam = event.getCamera().m_90583_();
        float pt = event.getPartialTick();
        PoseStack ps = event.getPoseStack();
        // Balanced by the pop at the end; every early return above happens before this push.
        ps.m_85836_();
        // Vertices are emitted in world coordinates; shift by the camera position once here.
        ps.m_85837_(-cam.f_82479_, -cam.f_82480_, -cam.f_82481_);
        com.mojang.blaze3d.vertex.PoseStack.Pose pose = ps.m_85850_();
        Matrix4f mat = pose.m_252922_();
        Matrix3f nm = pose.m_252943_();
        // A private immediate buffer over the shared tesselator builder, flushed once after all
        // wards are drawn.
        MultiBufferSource.BufferSource buffers =
                MultiBufferSource.m_109898_(Tesselator.m_85913_().m_85915_());
        // Texture spin, applied as an offset on the U (longitude) coordinate.
        double spin = (clientTick + pt) * SPIN_SPEED;

        // Camera-facing basis for the impact ring when no hit direction was sent.
        Vector3f camLeft = event.getCamera().m_252775_();
        Vector3f camUp   = event.getCamera().m_253028_();
        // The camera's left vector is negated to get the right axis for the billboard ring.
        Vec3 billRight = new Vec3(-camLeft.x(), -camLeft.y(), -camLeft.z());
        Vec3 billUp    = new Vec3(camUp.x(), camUp.y(), camUp.z());

        for (Map.Entry<Integer, Fx> en : ACTIVE.entrySet()) {
            Entity e = mc.f_91073_.m_6815_(en.getKey());
            // Wards for entities not loaded in the client level are skipped but stay in the map
            // until they time out.
            if (e == null) continue;
            Fx f = en.getValue();

            // Sphere grows in over SPAWN_TICKS so it never pops into view.
            float grow = Mth.m_14036_((f.age + pt) / SPAWN_TICKS, 0f, 1f);
            // Radius spans 0.27 to 1.35 blocks; at age 4 with pt 0, grow is 0.5 and rad is 1.35 ×
            // 0.6 = 0.81.
            double rad = RADIUS * (0.2 + 0.8 * grow);   // from 20% out to full size
            // Centred halfway up the entity.
            Vec3 c = e.m_20318_(pt).m_82520_(0, e.m_20206_() * 0.5, 0);

            // ---- Sphere tint: reddish at low HP, blue-white at full. ----
            float frac = Mth.m_14036_(f.hpFrac, 0f, 1f);
            // Lerp from the zero-HP colour to the full-HP colour; at frac 0.5 this gives roughly
            // (225, 164, 172).
            int r = (int) Mth.m_14179_(frac, 235f, 215f);   // 235 → 215
            int g = (int) Mth.m_14179_(frac, 80f, 248f);    // 80 → 248
            int b = (int) Mth.m_14179_(frac, 90f, 255f);    // 90 → 255
            int a = (int) (FACE_ALPHA * grow);

            VertexConsumer vc = buffers.m_6299_(RenderType.m_110473_(SPHERE_TEX));
            sphere(vc, mat, nm, c, rad, spin, r, g, b, a);

            // ---- Hit feedback: a white flash over the sphere plus an expanding ring at the impact point.
            if (f.hitTicks > 0) {
                // With HIT_DURATION 8, the first rendered frame after a hit has hitTicks 8 so ht
                // is 0; ht reaches 0.875 on the last visible tick.
                float ht = (HIT_DURATION - f.hitTicks) / (float) HIT_DURATION; // 0 → 1 over the hit
                // Quick flash over the whole sphere as it takes the hit.
                int flashA = (int) (70f * (1f - ht) * grow);
                // Scaling by grow keeps the flash from outshining a sphere that is still growing
                // in.
                if (flashA > 0) {
                    VertexConsumer vf = buffers.m_6299_(RenderType.m_110473_(SPHERE_TEX));
                    // 1% larger than the tinted shell so the flash does not z-fight with it.
                    sphere(vf, mat, nm, c, rad * 1.01, spin, 255, 255, 255, flashA);
                }
                // Ring laid flat on the sphere at the hit direction, growing as it fades. Falls back to a
                // camera-facing ring at the centre if no direction was sent.
                double rs  = rad * (0.35 + 0.9 * ht);      // grows over the hit
                // At ht 0 the ring is 0.35 × rad wide at alpha 180; by ht 0.875 it is about 1.14 ×
                // rad at alpha 22.
                int ringA  = (int) (180f * (1f - ht));     // fades as it grows
                VertexConsumer vr = buffers.m_6299_(RenderType.m_110473_(RING));
                Vec3 hd = f.hitDir();
                if (hd != null) {
                    // hd is used as sent; it is not normalised here, so the ring sits at rad ×
                    // 1.02 only for a unit-length direction.
                    Vec3 surf = c.m_82549_(hd.m_82490_(rad * 1.02)); // just outside the shell
                    Vec3 tx = tangent(hd);
                    // Cross product of the hit direction and its tangent, normalised, so tx and ty
                    // span the plane tangent to the sphere at the impact.
                    Vec3 ty = hd.m_82537_(tx).m_82541_();            // second in-plane axis
                    ring(vr, mat, nm, surf, tx.m_82490_(rs), ty.m_82490_(rs), 255, 240, 220, ringA);
                } else {
                    ring(vr, mat, nm, c, billRight.m_82490_(rs), billUp.m_82490_(rs), 255, 240, 220, ringA);
                }
            }
        }
        // Flushes every batch in one call; must run before the pose is popped because vertices
        // were already transformed by mat.
        buffers.m_109911_();
        ps.m_85849_();
    }

    // ---- Sphere geometry ----

    /** A two-sided UV sphere of LAT x LON quads around c, with outward normals and the U coordinate
     *  offset by spin. */
    private static void sphere(VertexConsumer vc, Matrix4f mat, Matrix3f nm, Vec3 c,
                               double rad, double spin, int r, int g, int b, int a) {
        for (int i = 0; i < LAT; i++) {
            double th0 = Math.PI * i / LAT;
            double th1 = Math.PI * (i + 1) / LAT;
            // V runs 0 at the top pole to 1 at the bottom; poles collapse each top or bottom quad
            // into a triangle.
            float v0 = (float) i / LAT;
            float v1 = (float) (i + 1) / LAT;
            for (int j = 0; j < LON; j++) {
                double ph0 = 2 * Math.PI * j / LON;
                double ph1 = 2 * Math.PI * (j + 1) / LON;
                // Each of the 24 slices covers 1/24 of U, shifted by spin so the texture slides
                // around the vertical axis.
                float u0 = (float) ((double) j / LON + spin);
                float u1 = (float) ((j + 1) / (double) LON + spin);
                Vec3 p00 = onSphere(c, rad, th0, ph0);
                Vec3 p01 = onSphere(c, rad, th0, ph1);
                Vec3 p11 = onSphere(c, rad, th1, ph1);
                Vec3 p10 = onSphere(c, rad, th1, ph0);
                vert(vc, mat, nm, c, p00, u0, v0, r, g, b, a);
                vert(vc, mat, nm, c, p01, u1, v0, r, g, b, a);
                vert(vc, mat, nm, c, p11, u1, v1, r, g, b, a);
                vert(vc, mat, nm, c, p10, u0, v1, r, g, b, a);
                // Same quad with reversed winding so the surface shows from both sides.
                vert(vc, mat, nm, c, p00, u0, v0, r, g, b, a);
                vert(vc, mat, nm, c, p10, u0, v1, r, g, b, a);
                vert(vc, mat, nm, c, p11, u1, v1, r, g, b, a);
                vert(vc, mat, nm, c, p01, u1, v0, r, g, b, a);
            }
        }
    }

    /** A flat two-sided quad (impact ring) spanning c ± rx ± uy. UVs map the ring texture 0–1 across the
     *  quad; the back face is reverse-wound with a flipped normal. */
    private static void ring(VertexConsumer vc, Matrix4f mat, Matrix3f nm, Vec3 c,
                             Vec3 rx, Vec3 uy, int r, int g, int b, int a) {
        // Corners bl,br,tr,tl: U runs along rx, V runs from 1 at −uy to 0 at +uy; centre = c.
        Vec3 bl = c.m_82546_(rx).m_82546_(uy);
        Vec3 br = c.m_82549_(rx).m_82546_(uy);
        Vec3 tr = c.m_82549_(rx).m_82549_(uy);
        Vec3 tl = c.m_82546_(rx).m_82549_(uy);
        Vec3 n = rx.m_82537_(uy);
        // Only normalises a non-degenerate normal; parallel or zero axes leave n at zero length.
        if (n.m_82556_() > 1e-8) n = n.m_82541_();
        float nx = (float) n.f_82479_, ny = (float) n.f_82480_, nz = (float) n.f_82481_;
        // Front face.
        ringVert(vc, mat, nm, bl, 0f, 1f, r, g, b, a, nx, ny, nz);
        ringVert(vc, mat, nm, br, 1f, 1f, r, g, b, a, nx, ny, nz);
        ringVert(vc, mat, nm, tr, 1f, 0f, r, g, b, a, nx, ny, nz);
        ringVert(vc, mat, nm, tl, 0f, 0f, r, g, b, a, nx, ny, nz);
        // Back face — reverse winding + flipped normal.
        ringVert(vc, mat, nm, bl, 0f, 1f, r, g, b, a, -nx, -ny, -nz);
        ringVert(vc, mat, nm, tl, 0f, 0f, r, g, b, a, -nx, -ny, -nz);
        ringVert(vc, mat, nm, tr, 1f, 0f, r, g, b, a, -nx, -ny, -nz);
        ringVert(vc, mat, nm, br, 1f, 1f, r, g, b, a, -nx, -ny, -nz);
    }

    /** Emit one ring vertex: position, color, UV, overlay, light, normal. */
    private static void ringVert(VertexConsumer vc, Matrix4f mat, Matrix3f nm, Vec3 p,
                                 float u, float v, int r, int g, int b, int a, float nx, float ny, float nz) {
        vc.m_252986_(mat, (float) p.f_82479_, (float) p.f_82480_, (float) p.f_82481_)
                .m_6122_(r, g, b, a).m_7421_(u, v).m_86008_(OverlayTexture.f_118083_)
                .m_85969_(LIGHT).m_252939_(nm, nx, ny, nz).m_5752_();
    }

    /** A unit vector perpendicular to the unit normal n (cross(n, up), falling back to another axis when n
     *  is near-vertical) — gives the ring's in-plane U axis. */
    private static Vec3 tangent(Vec3 n) {
        // Near the poles cross with up is close to zero, so the x axis is used as reference
        // instead.
        Vec3 ref = Math.abs(n.f_82480_) < 0.99 ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0);
        Vec3 t = n.m_82537_(ref);
        double l2 = t.m_82556_();
        return l2 < 1e-8 ? new Vec3(1, 0, 0) : t.m_82490_(1.0 / Math.sqrt(l2));
    }

    /** A point on the sphere of radius rad about c for angles theta (0=top → π=bottom) and phi (longitude). */
    private static Vec3 onSphere(Vec3 c, double rad, double theta, double phi) {
        double sinT = Math.sin(theta);
        return new Vec3(
                c.f_82479_ + rad * sinT * Math.cos(phi),
                c.f_82480_ + rad * Math.cos(theta),
                c.f_82481_ + rad * sinT * Math.sin(phi));
    }

    /** Emit one sphere vertex with the outward normal from c to p, at the fixed light level. */
    private static void vert(VertexConsumer vc, Matrix4f mat, Matrix3f nm, Vec3 c, Vec3 p, float u, float v,
                             int r, int g, int b, int a) {
        float nx = (float) (p.f_82479_ - c.f_82479_);
        float ny = (float) (p.f_82480_ - c.f_82480_);
        float nz = (float) (p.f_82481_ - c.f_82481_);
        float len = Mth.m_14116_(nx * nx + ny * ny + nz * nz);
        // Guards the divide when a vertex coincides with the centre, as at zero radius.
        if (len > 1e-4f) { nx /= len; ny /= len; nz /= len; }
        vc.m_252986_(mat, (float) p.f_82479_, (float) p.f_82480_, (float) p.f_82481_)
                .m_6122_(r, g, b, a)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(LIGHT)
                .m_252939_(nm, nx, ny, nz).m_5752_();
    }

    private static final class Fx {
        float hpFrac = 1f;    // ward HP as a fraction of max → sphere tint
        /**
         * Compared with clientTick for the timeout; age drives the grow-in, hitTicks counts the
         * flash down to 0.
         */
        int   lastSeen = 0;
        int   age = 0;
        int   hitTicks = 0;
        // Direction centre→impact of the most recent hit (0,0,0 = none, camera-facing ring).
        float hdx, hdy, hdz;

        /** The current hit's centre→impact direction, or null if none. */
        Vec3 hitDir() {
            // An all-zero direction is reserved as the no-direction marker, so a real hit can't be
            // sent as exactly zero.
            return (hdx == 0 && hdy == 0 && hdz == 0) ? null : new Vec3(hdx, hdy, hdz);
        }
    }
}
