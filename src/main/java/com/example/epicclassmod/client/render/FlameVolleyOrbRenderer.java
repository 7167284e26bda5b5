/*
 * Draws a row of animated orb billboards floating above and behind each caster registered by
 * setOrbs, on the client only. setOrbs creates or updates an OrbState per entity id and fixes the
 * full volley size when the state is created. onClientTick ages kept states each tick and drops
 * those whose entity fails the living checks. onRenderLevelStage runs after particles, skips
 * mc.f_91074_'s orbs in first person, and passes each state to renderOrbs. renderOrbs places one
 * slot per remaining orb; renderBillboard and drawQuad then draw a body quad and a larger additive
 * glow quad from one sprite-sheet frame.
 */
package com.example.epicclassmod.client.render;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Camera;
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

@Mod.EventBusSubscriber(modid = "epicclassmod", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class FlameVolleyOrbRenderer {
    /**
     * Builds an id in the mod's own namespace; it is used for the four orb sheets, whose array
     * index is the variant.
     */
    private static ResourceLocation tex(String path) {
        return ResourceLocation.fromNamespaceAndPath("epicclassmod", path);
    }

    // index = variant: fire, ice, poison, dark
    private static final ResourceLocation[] ORB_TEX = {
        tex("textures/effect/fireball_boiling_sheet_6x64.png"),
        tex("textures/effect/magic_orb_ice_6x64.png"),
        tex("textures/effect/magic_orb_poison_6x64.png"),
        tex("textures/effect/magic_orb_dark_6x64.png")
    };

    // --- sprite sheet layout ---
    private static final int FRAMES = 6; // frames side by side along u
    // --- holding layout ---
    private static final double BACK_DIST = 0.55; // behind the caster's eyes
    /**
     * Every orb starts BASE_RISE above the eye, then adds OUTER_RISE plus up to RISE_PEAK along a
     * parabola, plus a bob of up to BOB_AMP.
     */
    private static final double BASE_RISE = 0.55; // lifts the whole volley above the eyes
    private static final double LAT_STEP = 0.50; // sideways spacing between orbs
    private static final double OUTER_RISE =
            0.10; // extra height of the outermost orbs
    private static final double RISE_PEAK = 0.35;
    /**
     * The bob phase advances 0.10 radians per tick, so a full cycle takes about 63 ticks.
     */
    private static final double BOB_SPEED = 0.10; // rad/tick
    private static final double BOB_AMP = 0.045; // bobbing amplitude (blocks)
    /**
     * Half the quad side: 0.30 gives a 0.6-block body and a 0.708-block glow at the 1.18 scale.
     */
    private static final float ORB_HALF_SIZE = 0.30f;

    /**
     * Keyed by entity id and concurrent, so the tick hook can call removeIf while setOrbs and the
     * render loop use the same map.
     */
    private static final Map<Integer, OrbState> ACTIVE = new ConcurrentHashMap<>();

    private FlameVolleyOrbRenderer() {
    }

    public static void setOrbs(int entityId, int remaining, int variant) {
        // A count of zero or less ends the volley and removes its state.
        if (remaining <= 0) {
            ACTIVE.remove(entityId);
            return;
        }
        OrbState st = ACTIVE.get(entityId);
        if (st == null) {
            ACTIVE.put(entityId, new OrbState(remaining, variant)); // fresh volley starts from frame 0
        } else {
            // Updates keep total and age, so the slot layout and animation phase carry on as orbs
            // are used up; only a new state created after removal resets them.
            st.remaining = remaining;
            st.variant = variant;
        }
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END)
            return;
        Minecraft mc = Minecraft.m_91087_();
        // Nothing ages while there is no level or while mc.m_91104_() is true, so both animation
        // timing and expiry stop.
        if (mc.f_91073_ == null || mc.m_91104_()) {
            return;
        }
        ACTIVE.entrySet().removeIf(en -> {
            Entity e = mc.f_91073_.m_6815_(en.getKey());
            // An entry stays only while its id resolves to a LivingEntity that passes m_6084_ and
            // is not m_213877_. Any other result removes the state, so a later setOrbs starts a
            // new volley from frame 0.
            if (e instanceof LivingEntity le && le.m_6084_() && !le.m_213877_()) {
                en.getValue().age++;
                return false; // alive: keep
            }
            return true; // dead or missing: drop
        });
    }

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES)
            return;
        if (ACTIVE.isEmpty())
            return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null)
            return;

        Camera camera = event.getCamera();
        Vec3 camPos = camera.m_90583_();
        PoseStack poseStack = event.getPoseStack();
        float pt = event.getPartialTick();
        boolean firstPerson = mc.f_91066_.m_92176_().m_90612_();

        RenderSystem.enableBlend();
        RenderSystem.disableCull();
        // Depth writes are off for the whole pass so translucent orbs do not hide one another
        // through the depth buffer, while depth testing still lets world geometry cover them.
        RenderSystem.depthMask(false);
        RenderSystem.enableDepthTest();
        RenderSystem.setShader(GameRenderer::m_172820_);

        for (Map.Entry<Integer, OrbState> en : ACTIVE.entrySet()) {
            Entity e = mc.f_91073_.m_6815_(en.getKey());
            if (!(e instanceof LivingEntity caster))
                continue;
            if (firstPerson && caster == mc.f_91074_)
                continue; // own orbs are hidden in first person
            renderOrbs(poseStack, camera, camPos, caster, en.getValue(), pt);
        }

        RenderSystem.depthMask(true);
        RenderSystem.enableCull();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
    }

    private static void renderOrbs(PoseStack poseStack, Camera camera, Vec3 camPos,
            LivingEntity caster, OrbState state, float pt) {
        // horizontal forward/right vectors from the head yaw
        Vec3 eye = caster.m_20299_(pt);
        // Yaw is interpolated by pt between the two stored head yaw fields; with a yaw of 0,
        // forward is (0, 1) on x/z and right is (-1, 0).
        float yaw = Mth.m_14189_(pt, caster.f_20886_, caster.f_20885_);
        double yawRad = Math.toRadians(yaw);
        double fwdX = -Math.sin(yawRad), fwdZ = Math.cos(yawRad);
        double rightX = -fwdZ, rightZ = fwdX;
        // time uses the state's age plus pt, so bobbing is smooth between ticks and restarts with
        // each new state.
        double time = (state.age + pt) * BOB_SPEED;

        ResourceLocation tex = ORB_TEX[Mth.m_14045_(state.variant, 0, ORB_TEX.length - 1)];
        RenderSystem.setShaderTexture(0, tex);

        int total = Math.max(1, state.total);
        // total is fixed when the state is created, and cIdx is the middle slot, for example 2 for
        // a volley of 5.
        double cIdx = (total - 1) / 2.0;
        // remaining < total: fewer orbs, laid out in the slots of the full volley
        int remaining = Mth.m_14045_(state.remaining, 0, total);

        // Slots are indexed from 0, so as remaining falls, the orbs with the highest i disappear
        // first.
        for (int i = 0; i < remaining; i++) {
            double lat = (i - cIdx) * LAT_STEP;
            // ti maps the slots to -1..1 across the row; for total 5, lat is -1.0, -0.5, 0, 0.5,
            // 1.0 and rise is 0.10, 0.3625, 0.45, 0.3625, 0.10. With a single-orb volley cIdx is 0
            // and ti stays 0, which avoids dividing by zero.
            double ti = (cIdx <= 0) ? 0.0 : (i - cIdx) / cIdx; // -1 .. 1
            double rise = OUTER_RISE + RISE_PEAK * (1.0 - ti * ti); // parabola: middle tallest

            // Each orb sits BACK_DIST behind the eye, against the forward vector, and lat along
            // the right vector; sin(time + i) offsets each orb's bob phase by one radian.
            double px = eye.f_82479_ - fwdX * BACK_DIST + rightX * lat;
            double py = eye.f_82480_ + BASE_RISE + rise + Math.sin(time + i) * BOB_AMP;
            double pz = eye.f_82481_ - fwdZ * BACK_DIST + rightZ * lat;
            // 2 ticks per frame
            int frame = (((state.age / 2 + i * 2) % FRAMES) + FRAMES) % FRAMES;
            // The frame advances every 2 ticks, and each orb is offset by 2 frames: age 7 and i =
            // 1 give (3 + 2) mod 6 = 5, the last column of the sheet.
            renderBillboard(poseStack, camera, camPos, px, py, pz, frame, 255, 255, 255);
        }
    }

    private static void renderBillboard(PoseStack poseStack, Camera camera, Vec3 camPos,
            double x, double y, double z, int frame, int r, int g, int b) {
        poseStack.m_85836_();
        // The translation is camera-relative, matching the level-stage pose stack, and the
        // push/pop pair confines the translation and both rotations to this orb.
        poseStack.m_85837_(x - camPos.f_82479_, y - camPos.f_82480_, z - camPos.f_82481_);
        // faces the camera directly
        poseStack.m_252781_(camera.m_253121_());
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F));

        // u0 and u1 cut one column out of the horizontal sheet: frame 5 maps to 5/6 .. 1.
        float u0 = frame / (float) FRAMES;
        float u1 = (frame + 1) / (float) FRAMES;

        // solid body (normal blend)
        RenderSystem.defaultBlendFunc();
        drawQuad(poseStack, ORB_HALF_SIZE, u0, u1, r, g, b, 235);

        // slightly larger additive glow with the same frame
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
        // The glow reuses the frame's u range and keeps the additive blend until the next
        // defaultBlendFunc call, which comes before the next body quad or at the end of the pass.
        drawQuad(poseStack, ORB_HALF_SIZE * 1.18f, u0, u1, r, g, b, 150);

        poseStack.m_85849_();
    }

    private static void drawQuad(PoseStack poseStack, float hs, float u0, float u1,
            int r, int g, int b, int a) {
        // Each quad takes the current pose matrix and gets its own buffer and upload. v runs from
        // 1 at the -hs edge to 0 at the +hs edge, so the sheet's top row lands on the quad's +y
        // side.
        Matrix4f mat = poseStack.m_85850_().m_252922_();
        BufferBuilder buf = Tesselator.m_85913_().m_85915_();
        buf.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85819_);
        buf.m_252986_(mat, -hs, -hs, 0).m_7421_(u0, 1).m_6122_(r, g, b, a).m_5752_();
        buf.m_252986_(mat, hs, -hs, 0).m_7421_(u1, 1).m_6122_(r, g, b, a).m_5752_();
        buf.m_252986_(mat, hs, hs, 0).m_7421_(u1, 0).m_6122_(r, g, b, a).m_5752_();
        buf.m_252986_(mat, -hs, hs, 0).m_7421_(u0, 0).m_6122_(r, g, b, a).m_5752_();
        BufferUploader.m_231202_(buf.m_231175_());
    }

    /**
     * Mutable per-caster state: remaining and variant follow setOrbs, total records the count at
     * creation, and age counts the kept ticks from onClientTick.
     */
    private static final class OrbState {
        int remaining;
        int total; // full volley size
        int variant;
        int age = 0; // ticks alive; drives the frame animation

        OrbState(int remaining, int variant) {
            this.remaining = remaining;
            this.total = remaining;
            this.variant = variant;
        }
    }
}
