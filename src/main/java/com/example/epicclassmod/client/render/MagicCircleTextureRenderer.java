/*
 * Keeps a client-side list of circles anchored at world positions, ages them on each client tick,
 * and draws each one as a rotating textured quad with two additive glow layers. addCircle with a
 * positive lifetime adds a circle. With a non-positive lifetime it instead starts a 30-tick fade
 * on circles within a horizontal radius, while removeNear deletes such circles at once. Only the
 * tick handler drops expired or fully faded circles. The render pass derives alpha from age,
 * remaining life and any fade in progress.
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

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/**
 * Renders magic circles in the actual 3D world, not as screen overlay.
 * Circles are oriented on the XZ plane at saved world coordinates (x,y,z).
 */
@Mod.EventBusSubscriber(modid = "epicclassmod", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class MagicCircleTextureRenderer {
    private static final ResourceLocation MAGIC_CIRCLE_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "epicclassmod",
            "textures/effect/magic_circle.png"
    );

    private static final ResourceLocation CELESTIAL_CIRCLE_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "epicclassmod",
            "textures/effect/celestial_circle.png"
    );

    /** How long a circle takes to fade out once a fade-out is started near it. */
    private static final int FADE_OUT_AFTER_IMPACT_TICKS = 30;

    /** Style 0 = default (magic_circle.png), style 1 = celestial_circle.png. */
    private static net.minecraft.resources.ResourceLocation textureFor(int style) {
        // Any style other than 1, including unknown or negative ids, falls back to the default
        // texture.
        return style == 1 ? CELESTIAL_CIRCLE_TEXTURE : MAGIC_CIRCLE_TEXTURE;
    }

    /**
     * Copy-on-write iteration walks a snapshot, so the tick can call remove inside its loop
     * without a ConcurrentModificationException. Removal matches by identity, since
     * ClientMagicCircle does not override equals.
     */
    private static final List<ClientMagicCircle> CIRCLES = new CopyOnWriteArrayList<>();

    private MagicCircleTextureRenderer() {
    }

    /**
     * Uses style 0.
     */
    public static void addCircle(double x, double y, double z, float radius, int lifeTicks) {
        addCircle(x, y, z, radius, lifeTicks, 0);
    }

    public static void addCircle(double x, double y, double z, float radius, int lifeTicks, int style) {
        // A non-positive lifetime adds no circle and only makes nearby circles begin fading.
        if (lifeTicks <= 0) {
            startFadeOutNear(x, y, z, radius);
            return;
        }
        CIRCLES.add(new ClientMagicCircle(x, y, z, radius, lifeTicks, style));
    }

    private static void startFadeOutNear(double x, double y, double z, float radius) {
        // The radius is at least 4: a radius of 2 gives 2.8, raised to 4, and a radius of 5 gives
        // 7, compared squared as 49. Only X and Z are compared, so y is ignored.
        double clearRadius = Math.max(4.0D, radius * 1.4D);
        double clearRadiusSqr = clearRadius * clearRadius;

        // Nearby circles are not removed at once; they get a short fade-out instead.
        for (ClientMagicCircle circle : CIRCLES) {
            double dx = circle.x - x;
            double dz = circle.z - z;
            if (dx * dx + dz * dz <= clearRadiusSqr) {
                // Assigns rather than adds, so a circle that is already fading restarts its full
                // 30-tick fade.
                circle.impactFadeTicks = FADE_OUT_AFTER_IMPACT_TICKS;
            }
        }
    }

    /**
     * Same horizontal test as startFadeOutNear, but matches are deleted at once with no fade.
     */
    public static void removeNear(double x, double y, double z, float radius) {
        double clearRadius = Math.max(4.0D, radius * 1.4D);
        double clearRadiusSqr = clearRadius * clearRadius;
        CIRCLES.removeIf(circle -> {
            double dx = circle.x - x;
            double dz = circle.z - z;
            return dx * dx + dz * dz <= clearRadiusSqr;
        });
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.m_91104_()) return;

        for (ClientMagicCircle circle : CIRCLES) {
            // Age rises before the checks, so a circle with lifeTicks 1 is removed on its first
            // tick.
            circle.age++;

            // A fading circle is removed when its counter reaches 0, 30 ticks after the fade
            // began, even if lifetime remains.
            if (circle.impactFadeTicks > 0) {
                circle.impactFadeTicks--;
                if (circle.impactFadeTicks <= 0) {
                    CIRCLES.remove(circle);
                    continue;
                }
            }

            if (circle.age >= circle.lifeTicks) {
                CIRCLES.remove(circle);
            }
        }
    }

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        if (CIRCLES.isEmpty()) return;

        Minecraft mc = Minecraft.m_91087_();
        // Unlike the tick handler, this also requires f_91074_.
        if (mc.f_91073_ == null || mc.f_91074_ == null) return;

        Vec3 cameraPos = event.getCamera().m_90583_();
        PoseStack poseStack = event.getPoseStack();

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();
        RenderSystem.depthMask(false);
        RenderSystem.enableDepthTest();
        // The shader is set once; the texture is set per circle in renderCircle because styles can
        // differ.
        RenderSystem.setShader(GameRenderer::m_172820_);

        for (ClientMagicCircle circle : CIRCLES) {
            renderCircle(poseStack, cameraPos, circle);
        }

        RenderSystem.depthMask(true);
        RenderSystem.enableCull();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
    }

    private static void renderCircle(PoseStack poseStack, Vec3 cameraPos, ClientMagicCircle circle) {
        // Fade-in reaches 0.5 at age 5. At age 0, before the first tick, alpha is 0 and the circle
        // is skipped. With lifeTicks 100, age 91 gives a natural fade of 9/18 = 0.5.
        float fadeIn = Mth.m_14036_(circle.age / 10.0F, 0.0F, 1.0F);
        // Natural fade-out over the last 18 ticks of the circle's life.
        float naturalFadeOut = Mth.m_14036_((circle.lifeTicks - circle.age) / 18.0F, 0.0F, 1.0F);

        float impactFade = 1.0F;
        if (circle.impactFadeTicks > 0) {
            impactFade = Mth.m_14036_(circle.impactFadeTicks / (float) FADE_OUT_AFTER_IMPACT_TICKS, 0.0F, 1.0F);
        }

        // For example, fade-in 1, natural fade 0.5 and impact fade 15/30 = 0.5 give 0.25 × 0.85 ≈
        // 0.21.
        float alpha = fadeIn * naturalFadeOut * impactFade * 0.85F;

        // Returns before any texture or pose change, so a skipped circle leaves no state behind.
        if (alpha <= 0.01F) return;

        RenderSystem.setShaderTexture(0, textureFor(circle.style));

        // Slow, subtle pulse and rotation.
        float pulse = 1.0F + Mth.m_14031_(circle.age * 0.12F) * 0.012F;
        float glowPulse = 0.85F + Mth.m_14031_(circle.age * 0.06F) * 0.15F;
        // Uses the integer age with no partial tick, so rotation advances 0.18 per tick in steps.
        float rotation = circle.age * 0.18F;

        // Lift slightly above the saved position.
        double liftY = 0.035D;

        // Translates by the saved position minus the camera position, lifted 0.035 above the saved
        // y.
        poseStack.m_85836_();
        poseStack.m_85837_(
                circle.x - cameraPos.f_82479_,
                circle.y - cameraPos.f_82480_ + liftY,
                circle.z - cameraPos.f_82481_
        );
        poseStack.m_252781_(Axis.f_252436_.m_252977_(rotation));

        // Normal blending for the base layer, reset for each circle since the previous one left
        // additive blending set.
        RenderSystem.defaultBlendFunc();
        drawQuad(poseStack, circle.radius * pulse, alpha);

        // Additive blending for the glow layers; the second layer is 12% wider to form a halo.
        RenderSystem.blendFunc(
                GlStateManager.SourceFactor.SRC_ALPHA,
                GlStateManager.DestFactor.ONE
        );

        drawQuad(poseStack, circle.radius * pulse, alpha * 0.55F * glowPulse);
        drawQuad(poseStack, circle.radius * 1.12F * pulse, alpha * 0.30F * glowPulse);

        poseStack.m_85849_();
    }

    private static void drawQuad(PoseStack poseStack, float halfSize, float alphaFloat) {
        // Truncates to an int, so an alpha of 0.85 gives 216.
        int alpha = Mth.m_14045_((int) (alphaFloat * 255.0F), 0, 255);
        Matrix4f matrix = poseStack.m_85850_().m_252922_();

        BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85819_);

        buffer.m_252986_(matrix, -halfSize, 0.0F, -halfSize).m_7421_(0.0F, 0.0F).m_6122_(255, 255, 255, alpha).m_5752_();
        buffer.m_252986_(matrix, -halfSize, 0.0F,  halfSize).m_7421_(0.0F, 1.0F).m_6122_(255, 255, 255, alpha).m_5752_();
        buffer.m_252986_(matrix,  halfSize, 0.0F,  halfSize).m_7421_(1.0F, 1.0F).m_6122_(255, 255, 255, alpha).m_5752_();
        buffer.m_252986_(matrix,  halfSize, 0.0F, -halfSize).m_7421_(1.0F, 0.0F).m_6122_(255, 255, 255, alpha).m_5752_();

        // Draws at once, so the blend function set just before each call applies to this quad
        // only.
        BufferUploader.m_231202_(buffer.m_231175_());
    }

    /**
     * Position, size, lifetime and style are final. age changes only in the tick handler.
     * impactFadeTicks is set by startFadeOutNear and counted down by the tick.
     */
    private static final class ClientMagicCircle {
        final double x;
        final double y;
        final double z;
        final float radius;
        /** Lifetime in ticks. */
        final int lifeTicks;
        /** Visual style id: 0 default, 1 celestial. */
        final int style;
        /**
         * Counts unpaused client ticks, so circles don't age while the game is paused.
         */
        int age = 0;
        /** When >0, ticks left of the fade-out started by startFadeOutNear. */
        int impactFadeTicks = 0;

        ClientMagicCircle(double x, double y, double z, float radius, int lifeTicks, int style) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.radius = radius;
            this.lifeTicks = lifeTicks;
            this.style = style;
        }
    }
}
