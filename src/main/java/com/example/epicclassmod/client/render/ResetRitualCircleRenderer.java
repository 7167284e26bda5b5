/*
 * Draws a spinning textured circle under each entity flagged through update, fading it in while
 * active and growing and fading it out over POOF_TICKS ticks once cleared. Per-entity Entry
 * records sit in a concurrent map. update writes the flags, and onClientTick advances alpha, the
 * fade-out counter, the shared spin value and removal. onRenderLevelStage reads that state after
 * particles and draws three stacked quads per entity. Entries whose entity the client level cannot
 * find are dropped after MISSING_GRACE ticks.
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

@Mod.EventBusSubscriber(modid = "epicclassmod", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ResetRitualCircleRenderer {

    private ResetRitualCircleRenderer() {}

    private static final ResourceLocation RESET_CIRCLE_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "epicclassmod", "textures/effect/reset_circle.png");

    /**
     * Half-width of the square before pulse and scale, so at scale 1 the circle spans 3.7 blocks.
     */
    private static final float RADIUS = 1.85F;
    /**
     * Added to the interpolated entity y so the quad sits just above that height.
     */
    private static final double Y_OFFSET = 0.02D;
    /**
     * From 0, alpha reaches 0.99 after 18 ticks and is capped at 1.0 on the 19th.
     */
    private static final float FADE_IN_STEP = 0.055F;
    /**
     * By the end of the fade-out the circle is 1 + 1.1 = 2.1 times its active size.
     */
    private static final int POOF_TICKS = 9;
    private static final float POOF_EXPAND = 1.1F;
    /**
     * The check is strictly greater, so an entry goes on the 41st consecutive tick without its
     * entity.
     */
    private static final int MISSING_GRACE = 40;

    /**
     * Shared by all entries and grown by 2.6 per tick while any entry exists; drives both the
     * rotation and the two pulse factors.
     */
    private static float spin = 0.0F;

    /**
     * alpha is the fade-in level, poofTick counts fade-out ticks after deactivation, missingTicks
     * counts consecutive ticks the entity was not found.
     */
    private static final class Entry {
        boolean active = false;
        float alpha = 0.0F;
        int poofTick = 0;
        int missingTicks = 0;
    }

    private static final Map<Integer, Entry> ENTRIES = new ConcurrentHashMap<>();

    /**
     * Activating resets the counters but keeps alpha, so a circle reactivated mid fade-out resumes
     * from its current alpha. Deactivating only clears the flag on an existing entry, leaving
     * fade-out and removal to onClientTick. Unknown IDs are ignored when deactivating.
     */
    public static void update(int entityId, boolean active) {
        if (active) {
            Entry e = ENTRIES.computeIfAbsent(entityId, k -> new Entry());
            e.active = true;
            e.poofTick = 0;
            e.missingTicks = 0;
        } else {
            Entry e = ENTRIES.get(entityId);
            if (e != null && e.active) {
                e.active = false;
            }
        }
    }

    /**
     * Returns false during the fade-out even though the circle is still drawn.
     */
    public static boolean isActive(int entityId) {
        Entry e = ENTRIES.get(entityId);
        return e != null && e.active;
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase is used, so state advances once per client tick.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        // With no level or while m_91104_() is true, nothing advances, so fades and grace counters
        // freeze.
        if (mc.f_91073_ == null || mc.m_91104_()) return;

        if (!ENTRIES.isEmpty()) spin += 2.6F;

        // An explicit iterator lets entries be removed mid-loop.
        Iterator<Map.Entry<Integer, Entry>> it = ENTRIES.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, Entry> me = it.next();
            Entry e = me.getValue();
            Entity ent = mc.f_91073_.m_6815_(me.getKey());

            if (ent == null) {
                e.missingTicks++;
                if (e.missingTicks > MISSING_GRACE) it.remove();
                continue;
            }
            // Any tick where the entity is found restarts the grace count.
            e.missingTicks = 0;

            if (e.active) {
                e.alpha = Math.min(1.0F, e.alpha + FADE_IN_STEP);
            } else {
                // Removal at poofTick 9 matches the render-side ratio (poofTick + partial tick) /
                // 9, which reaches 1 as the entry disappears.
                e.poofTick++;
                if (e.poofTick >= POOF_TICKS) it.remove();
            }
        }
    }

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        // Drawn once per frame at the AFTER_PARTICLES stage; other stages return at once.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        if (ENTRIES.isEmpty()) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;

        float pt = event.getPartialTick();
        Vec3 cameraPos = event.getCamera().m_90583_();
        PoseStack poseStack = event.getPoseStack();

        // Depth writes are off so the translucent layers don't hide each other, and culling is off
        // so the quad shows from below too; both are restored after the loop.
        RenderSystem.enableBlend();
        RenderSystem.disableCull();
        RenderSystem.depthMask(false);
        RenderSystem.enableDepthTest();
        RenderSystem.setShader(GameRenderer::m_172820_);
        RenderSystem.setShaderTexture(0, RESET_CIRCLE_TEXTURE);

        // Both factors are driven by spin at different rates: pulse scales the size around 1.0 and
        // glowPulse scales the glow layers around 0.85.
        float pulse = 1.0F + Mth.m_14031_(spin * 0.1F) * 0.02F;
        float glowPulse = 0.85F + Mth.m_14031_(spin * 0.06F) * 0.15F;

        for (Map.Entry<Integer, Entry> me : ENTRIES.entrySet()) {
            Entry e = me.getValue();
            Entity ent = mc.f_91073_.m_6815_(me.getKey());
            if (ent == null) continue;

            float alpha = e.alpha;
            float scale = 1.0F;

            // Fade-out example: poofTick 4 and partial tick 0.5 give k = 0.5, so alpha halves and
            // scale becomes 1 + 1.1 × 0.5 = 1.55.
            if (!e.active) {
                float k = Mth.m_14036_((e.poofTick + pt) / POOF_TICKS, 0.0F, 1.0F);
                alpha = e.alpha * (1.0F - k);
                scale = 1.0F + POOF_EXPAND * k;
            } else {
                // 활성 중: alpha가 오르는 만큼 서서히 커진다.
                scale = 0.72F + 0.28F * e.alpha;
            }
            // Skips near-invisible circles, such as a fresh entry whose alpha is still 0 before
            // its first tick.
            if (alpha <= 0.01F) continue;

            // Interpolates between the previous and current position by the partial tick so the
            // circle follows the entity smoothly between ticks.
            double px = Mth.m_14139_(pt, ent.f_19854_, ent.m_20185_());
            double py = Mth.m_14139_(pt, ent.f_19855_, ent.m_20186_());
            double pz = Mth.m_14139_(pt, ent.f_19856_, ent.m_20189_());

            poseStack.m_85836_();
            // The translation is made camera-relative because the pose stack is in camera space.
            poseStack.m_85837_(px - cameraPos.f_82479_, py - cameraPos.f_82480_ + Y_OFFSET, pz - cameraPos.f_82481_);
            poseStack.m_252781_(Axis.f_252436_.m_252977_(spin));
            // Example: an active entry at alpha 0.5 has scale 0.86, so half ≈ 1.85 × 0.86 ≈ 1.59
            // before pulse.
            float half = RADIUS * pulse * scale;

            // The base layer uses normal blending at 95% alpha, then two additive (SRC_ALPHA, ONE)
            // glow layers follow, the second 12% wider.
            RenderSystem.defaultBlendFunc();
            drawQuad(poseStack, half, alpha * 0.95F);

            RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
            drawQuad(poseStack, half, alpha * 0.55F * glowPulse);
            drawQuad(poseStack, half * 1.12F, alpha * 0.3F * glowPulse);

            poseStack.m_85849_();
        }

        RenderSystem.depthMask(true);
        RenderSystem.enableCull();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
    }

    /**
     * Builds one white quad in the pose's y = 0 plane spanning ±halfSize in x and z with UVs 0 to
     * 1, and uploads it immediately. Alpha goes to a byte through m_14045_ with bounds 0 and 255,
     * so 0.95 becomes 242.
     */
    private static void drawQuad(PoseStack poseStack, float halfSize, float alphaFloat) {
        int alphaByte = Mth.m_14045_((int) (alphaFloat * 255.0F), 0, 255);
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85819_);
        buffer.m_252986_(matrix, -halfSize, 0.0F, -halfSize).m_7421_(0.0F, 0.0F).m_6122_(255, 255, 255, alphaByte).m_5752_();
        buffer.m_252986_(matrix, -halfSize, 0.0F, halfSize).m_7421_(0.0F, 1.0F).m_6122_(255, 255, 255, alphaByte).m_5752_();
        buffer.m_252986_(matrix, halfSize, 0.0F, halfSize).m_7421_(1.0F, 1.0F).m_6122_(255, 255, 255, alphaByte).m_5752_();
        buffer.m_252986_(matrix, halfSize, 0.0F, -halfSize).m_7421_(1.0F, 0.0F).m_6122_(255, 255, 255, alphaByte).m_5752_();
        BufferUploader.m_231202_(buffer.m_231175_());
    }
}
