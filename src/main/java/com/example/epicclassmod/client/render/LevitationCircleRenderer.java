/*
 * Tracks per-entity levitation state passed in through update and draws a spinning textured circle
 * under each tracked entity. The client tick handler changes alpha, the blink and missing
 * counters, and removes entries. The render handler only reads the entries and interpolates each
 * entity's position. Entries sit in a concurrent map keyed by entity id, which lets the tick
 * remove them while iterating. One shared spin value drives the rotation and both pulse factors
 * for every circle.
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

/**
 * Renders a levitation magic circle under levitated entities.
 *
 *  - Smooth fade in/out instead of a hard pop.
 *  - Entities that despawn / unload mid-effect are purged after a grace period.
 */
@Mod.EventBusSubscriber(modid = "epicclassmod", value =
        Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class LevitationCircleRenderer {
    private LevitationCircleRenderer() {}

    private static final ResourceLocation MAGIC_CIRCLE_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("epicclassmod",
                    "textures/effect/levitation_circle.png");

    /**
     * Half the quad's side, so at pulse 1 a circle spans 2.7 blocks.
     */
    private static final float RADIUS = 1.35F;
    /**
     * Negative, so the circle sits just below the interpolated entity position.
     */
    private static final double Y_OFFSET = -0.05D;
    /**
     * Compared with a squared distance, so it equals a per-tick movement of about 0.0316 blocks.
     */
    private static final double STILL_SQR = 0.001D;
    /** per-tick alpha change => ~0.5s fade in/out */
    private static final float FADE_STEP = 0.10F;
    /**
     * Ticks BEFORE the effect ends that the circle switches to a fast blink,
     * warning that it's about to stop.
     */
    private static final long WARN_TICKS = 200L;
    /** full blink cycles every N ticks during the warning */
    private static final int BLINK_PERIOD = 10;
    /** keep an entry alive this many ticks after its entity disappears, then purge */
    private static final int MISSING_GRACE = 40;
    /**
     * Shared by every entry, it only grows: by 1.4 per unpaused tick while any entry exists.
     */
    private static float spin = 0.0F;

    /** per-entity render state */
    private static final class Entry {
        boolean active = false;   // latest state passed to update: is it levitated
        long until = 0L;          // game time when the effect ends
        float alpha = 0.0F;       // current displayed alpha
        /**
         * Ticks spent blinking, reset to 0 whenever the warning does not apply, so each warning
         * starts its cycle fresh.
         */
        int blinkTick = 0;
        int missingTicks = 0;     // consecutive ticks the entity wasn't found
    }

    private static final Map<Integer, Entry> ENTRIES = new ConcurrentHashMap<>();

    /**
     * Only an activation creates an entry; it refreshes the end time and clears the missing
     * counter. Deactivating an unknown id does nothing. Deactivation only clears the flag, and the
     * tick then fades the entry out and removes it.
     */
    public static void update(int entityId, boolean active, long until) {
        if (active) {
            Entry e = ENTRIES.computeIfAbsent(entityId, k -> new Entry());
            e.active = true;
            e.until = until;
            e.missingTicks = 0;
        } else {
            Entry e = ENTRIES.get(entityId);
            if (e != null) {
                e.active = false;
            }
        }
    }

    /**
     * Reports only the flag, so an entry still fading out after deactivation returns false.
     */
    public static boolean isActive(int entityId) {
        Entry e = ENTRIES.get(entityId);
        return e != null && e.active;
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        // Nothing advances while m_91104_ is true, so fades and blinks freeze in place.
        if (mc.f_91073_ == null || mc.m_91104_()) {
            return;
        }

        if (!ENTRIES.isEmpty()) {
            spin += 1.4F;
        }

        Iterator<Map.Entry<Integer, Entry>> it = ENTRIES.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, Entry> me = it.next();
            Entry e = me.getValue();
            Entity ent = mc.f_91073_.m_6815_(me.getKey());

            if (ent == null) {
                // entity despawned / unloaded: fade out, then remove after grace period
                e.alpha = Math.max(0.0F, e.alpha - FADE_STEP);
                // Pre-increment removes the entry on the 41st consecutive missing tick. Alpha is
                // already 0 by the 10th, so the remaining ticks only wait for the entity to
                // reappear, which resets the counter below.
                if (++e.missingTicks > MISSING_GRACE) {
                    it.remove();
                }
                continue;
            }
            e.missingTicks = 0;

            // Blink warning: during the last WARN_TICKS before the effect ends, rapidly flash the
            // circle (full on/off alternation) to show it's about to stop.
            boolean warning = false;
            if (e.active) {
                // If the end time has already passed, remaining is negative, no warning is shown
                // and the normal fade path runs.
                long remaining = e.until - mc.f_91073_.m_46467_();
                warning = remaining >= 0L && remaining <= WARN_TICKS;
            }

            if (warning) {
                e.blinkTick++;
                // With period 10 the circle is on while blinkTick % 10 is 0 to 4: ticks 1-4 on,
                // 5-9 off, 10-14 on, switching straight between 0 and 1 with no fade.
                boolean on = (e.blinkTick % BLINK_PERIOD) < (BLINK_PERIOD / 2);
                e.alpha = on ? 1.0F : 0.0F;
            } else {
                e.blinkTick = 0;
                double dx = ent.m_20185_() - ent.f_19854_;
                double dy = ent.m_20186_() - ent.f_19855_;
                double dz = ent.m_20189_() - ent.f_19856_;
                // A move of 0.03 on one axis gives 0.0009, which counts as still; a move of 0.04
                // gives 0.0016, which counts as moving.
                boolean still = (dx * dx + dy * dy + dz * dz) < STILL_SQR;
                // only show while the entity is midair and standing still
                boolean show = e.active && still && !ent.m_20096_();

                float target = show ? 1.0F : 0.0F;
                // Steps toward the target by FADE_STEP and clamps at it, so a full fade takes 10
                // ticks and never overshoots.
                if (e.alpha < target) {
                    e.alpha = Math.min(target, e.alpha + FADE_STEP);
                } else if (e.alpha > target) {
                    e.alpha = Math.max(target, e.alpha - FADE_STEP);
                }
            }

            // Only inactive entries that have fully faded are dropped. An active entry stays at
            // alpha 0 while it is hidden for moving or for the m_20096_ check.
            if (!e.active && e.alpha <= 0.001F) {
                it.remove();
            }
        }
    }

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            return;
        }

        if (ENTRIES.isEmpty()) {
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) {
            return;
        }

        float pt = event.getPartialTick();
        Vec3 cameraPos = event.getCamera().m_90583_();
        PoseStack poseStack = event.getPoseStack();

        // Blending gives translucency. Culling is off so the flat quad shows from both sides.
        // Depth writes are off so stacked translucent layers don't hide one another, while depth
        // testing still lets terrain cover them. All of this is restored after the loop.
        RenderSystem.enableBlend();
        RenderSystem.disableCull();
        RenderSystem.depthMask(false);
        RenderSystem.enableDepthTest();
        RenderSystem.setShader(GameRenderer::m_172820_);
        RenderSystem.setShaderTexture(0, MAGIC_CIRCLE_TEXTURE);

        // Both factors come from the shared spin, so all circles pulse in step; glowPulse scales
        // only the two glow layers.
        float pulse = 1.0F + Mth.m_14031_(spin * 0.10F) * 0.02F;
        float glowPulse = 0.85F + Mth.m_14031_(spin * 0.06F) * 0.15F;

        for (Map.Entry<Integer, Entry> me : ENTRIES.entrySet()) {
            Entry e = me.getValue();
            if (e.alpha <= 0.01F) {
                continue;
            }

            Entity ent = mc.f_91073_.m_6815_(me.getKey());
            if (ent == null) {
                continue;
            }

            // Interpolates by the partial tick so the circle moves smoothly between ticks. The
            // translation then subtracts the camera position.
            double px = Mth.m_14139_(pt, ent.f_19854_, ent.m_20185_());
            double py = Mth.m_14139_(pt, ent.f_19855_, ent.m_20186_());
            double pz = Mth.m_14139_(pt, ent.f_19856_, ent.m_20189_());

            poseStack.m_85836_();
            poseStack.m_85837_(
                    px - cameraPos.f_82479_,
                    py - cameraPos.f_82480_ + Y_OFFSET,
                    pz - cameraPos.f_82481_
            );
            poseStack.m_252781_(Axis.f_252436_.m_252977_(spin));

            // Reset on each entity, because the previous entity left additive blending set.
            RenderSystem.defaultBlendFunc();
            drawQuad(poseStack, RADIUS * pulse, e.alpha * 0.95F);

            // Additive blending, so the two glow passes brighten what lies behind them instead of
            // covering it.
            RenderSystem.blendFunc(
                    GlStateManager.SourceFactor.SRC_ALPHA,
                    GlStateManager.DestFactor.ONE
            );
            drawQuad(poseStack, RADIUS * pulse, e.alpha * 0.55F * glowPulse);
            // The outer glow is 12% wider, a half-size of about 1.51 at pulse 1.
            drawQuad(poseStack, RADIUS * 1.12F * pulse, e.alpha * 0.30F * glowPulse);

            poseStack.m_85849_();
        }

        RenderSystem.depthMask(true);
        RenderSystem.enableCull();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
    }

    private static void drawQuad(PoseStack poseStack, float halfSize, float alphaFloat) {
        // Truncates to an int, so an alpha of 0.95 gives 242, with bounds 0 and 255.
        int alpha = Mth.m_14045_((int) (alphaFloat * 255.0F), 0, 255);
        Matrix4f matrix = poseStack.m_85850_().m_252922_();

        BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
        // Four vertices in the local XZ plane at y 0, with corners at ±halfSize and UVs from 0 to
        // 1. The whole texture maps once onto a flat square, white with the given alpha.
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85819_);
        buffer.m_252986_(matrix, -halfSize, 0.0F, -halfSize)
                .m_7421_(0.0F, 0.0F)
                .m_6122_(255, 255, 255, alpha)
                .m_5752_();
        buffer.m_252986_(matrix, -halfSize, 0.0F, halfSize)
                .m_7421_(0.0F, 1.0F)
                .m_6122_(255, 255, 255, alpha)
                .m_5752_();
        buffer.m_252986_(matrix, halfSize, 0.0F, halfSize)
                .m_7421_(1.0F, 1.0F)
                .m_6122_(255, 255, 255, alpha)
                .m_5752_();
        buffer.m_252986_(matrix, halfSize, 0.0F, -halfSize)
                .m_7421_(1.0F, 0.0F)
                .m_6122_(255, 255, 255, alpha)
                .m_5752_();

        // Each quad is finished and drawn at once, so the blend function set just before the call
        // applies to that quad alone.
        BufferUploader.m_231202_(buffer.m_231175_());
    }
}
