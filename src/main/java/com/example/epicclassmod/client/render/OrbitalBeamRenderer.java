/*
 * Draws a client-side ground-and-beam effect at world positions queued through addEffect, keeping
 * each entry in a shared static list until its age reaches its lifetime. onClientTick ages every
 * entry once per unpaused client tick and drops expired ones, while onRenderLevelStage sets up
 * blended, depth-tested drawing after particles and hands each entry to renderEffect. renderEffect
 * turns the age into alpha and size factors and draws rings, rays, a black dome and vertical
 * columns through the draw helpers; from age 176 it draws only the expanding cylinders of
 * renderFinalBeamOnly. Every helper builds one QUADS batch, writes camera-relative vertices and
 * uploads it before returning.
 */
package com.example.epicclassmod.client.render;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

@Mod.EventBusSubscriber(modid = "epicclassmod", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class OrbitalBeamRenderer {
    /**
     * Shared by addEffect, the tick handler and the render handler; as a CopyOnWriteArrayList each
     * for-each loop walks a snapshot, so onClientTick can remove entries while iterating without a
     * ConcurrentModificationException, and a removal only shows in later loops.
     */
    private static final List<OrbitalBeamEffect> EFFECTS = new CopyOnWriteArrayList<>();

    /**
     * Quads per ground ring; each segment samples the ground height at both of its ends.
     */
    private static final int RING_SEGMENTS = 256;
    /**
     * Latitude bands of the dark hemisphere, spanning zero to ninety degrees of elevation.
     */
    private static final int DOME_STACKS = 14;
    /**
     * Longitude divisions of each dome band, so a dome uses DOME_STACKS times DOME_SLICES quads,
     * 784 in all.
     */
    private static final int DOME_SLICES = 56;

    // From this tick on only the expanding energy beam is drawn; the ground rings stop
    // and the dark dome has already faded out.
    private static final int FINAL_EXPAND_START_TICK = 176;
    /**
     * Ticks over which renderFinalBeamOnly grows the blast from its minimum to the full effect
     * radius; at age 181 the progress is 0.5.
     */
    private static final int FINAL_EXPAND_DURATION_TICKS = 10;

    /**
     * Age at which the dome reaches full size: renderEffect measures growth from age 12 over 154
     * ticks, and 12 plus 154 is 166.
     */
    private static final int DOME_GROW_END_TICK = 166;
    /**
     * Dome fade window: renderEffect divides age minus DOME_FADE_START_TICK by the gap between
     * these two ticks, 10, so the dome is gone by age 176, the tick the final beam phase begins.
     */
    private static final int DOME_FADE_START_TICK = 166;
    private static final int DOME_FADE_END_TICK = 176;

    /**
     * Static-only holder; no instance is ever needed.
     */
    private OrbitalBeamRenderer() {
    }

    /**
     * Queues a new effect at the given position or, when lifeTicks is zero or negative, clears
     * existing effects around x and z instead of adding anything.
     */
    public static void addEffect(double x, double y, double z, float radius, int lifeTicks) {
        if (lifeTicks <= 0) {
            removeNear(x, z, radius);
            return;
        }
        // The effect starts at age 0 and is first aged on the next unpaused client tick.
        EFFECTS.add(new OrbitalBeamEffect(x, y, z, radius, lifeTicks));
    }

    /**
     * Removes every effect whose horizontal distance from x and z is within the clear radius; the
     * y coordinate plays no part.
     */
    private static void removeNear(double x, double z, float radius) {
        // At least 8 blocks, otherwise one and a half times the radius: radius 4 gives 6, raised
        // to 8, while radius 10 gives 15.
        double clearRadius = Math.max(8.0D, radius * 1.5D);
        double clearRadiusSqr = clearRadius * clearRadius;

        // Compares squared distances to avoid a square root; with radius 10 an effect 12 blocks
        // away (144) is removed and one 16 blocks away (256, over 225) stays.
        EFFECTS.removeIf(effect -> {
            double dx = effect.x - x;
            double dz = effect.z - z;
            return dx * dx + dz * dz <= clearRadiusSqr;
        });
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // The event fires for both phases; acting on END only keeps aging at exactly one step per
        // tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        // Aging stops while mc.f_91073_ is null or m_91104_ reports true, so effects are frozen
        // rather than expired during those states.
        if (mc.f_91073_ == null || mc.m_91104_()) {
            return;
        }

        // Runs over a snapshot, so removing the current entry inside the loop is allowed.
        for (OrbitalBeamEffect effect : EFFECTS) {
            effect.age++;
            // With lifeTicks 200 the entry is removed as age reaches 200, so the highest age ever
            // rendered is 199.
            if (effect.age >= effect.lifeTicks) {
                EFFECTS.remove(effect);
            }
        }
    }

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        // Only the AFTER_PARTICLES stage draws, so each effect is drawn once per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            return;
        }

        // Skips the render state changes entirely when nothing is queued.
        if (EFFECTS.isEmpty()) {
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        // Nothing is drawn while mc.f_91073_ or mc.f_91074_ is null.
        if (mc.f_91073_ == null || mc.f_91074_ == null) {
            return;
        }

        // Every vertex writer subtracts this camera position before casting to float, keeping
        // coordinates small so effects far from the origin do not lose precision.
        Vec3 cameraPos = event.getCamera().m_90583_();
        PoseStack poseStack = event.getPoseStack();

        // Blending lets the alpha values passed to each helper take effect.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // With culling off, the single-sided planes, cylinders, dome bands and ground quads show
        // from either side whatever their vertex winding.
        RenderSystem.disableCull();
        // Depth writes are off so overlapping translucent layers of one effect do not hide each
        // other, while depth testing still lets terrain in front cover them.
        RenderSystem.depthMask(false);
        RenderSystem.enableDepthTest();
        // One shader set here serves every helper's batch, since none of them sets its own.
        RenderSystem.setShader(GameRenderer::m_172811_);

        for (OrbitalBeamEffect effect : EFFECTS) {
            renderEffect(poseStack, cameraPos, effect);
        }

        // Returns depth writes, culling and blending to their defaults so later render stages are
        // unaffected.
        RenderSystem.depthMask(true);
        RenderSystem.enableCull();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
    }

    /**
     * Draws one effect for its current age: computes a shared alpha, switches to the final beam
     * from FINAL_EXPAND_START_TICK, and otherwise layers ground rings, rays, satellite rings, the
     * dark dome and the central columns in that order.
     */
    private static void renderEffect(PoseStack poseStack, Vec3 cameraPos, OrbitalBeamEffect effect) {
        // Fade-in over the first 22 ticks: age 11 gives 0.5.
        float fadeIn = Mth.m_14036_(effect.age / 22.0F, 0.0F, 1.0F);
        // Fade-out over the last 40 ticks of life: with lifeTicks 200, age 180 gives 0.5.
        float fadeOut = Mth.m_14036_((effect.lifeTicks - effect.age) / 40.0F, 0.0F, 1.0F);
        // The 1.22 factor lets alpha reach its cap of 1 before fade-in completes: age 18, far from
        // the end, gives 18/22 times 1.22, about 0.998.
        float alpha = Mth.m_14036_(fadeIn * fadeOut * 1.22F, 0.0F, 1.0F);
        // Age 0 gives alpha 0 and draws nothing; the last tick of life still gives 1/40 times
        // 1.22, about 0.03, so the fade-out alone never trips this check.
        if (alpha <= 0.01F) {
            return;
        }

        // Once the final phase is reached, keep only the vertical energy beam.
        if (effect.age >= FINAL_EXPAND_START_TICK) {
            renderFinalBeamOnly(poseStack, cameraPos, effect);
            return;
        }

        // Ground wave growth over the first 58 ticks: age 29 gives 0.5, so the wave sits at 0.18
        // plus 0.41, that is 0.59, of baseRadius.
        float expand = Mth.m_14036_(effect.age / 58.0F, 0.0F, 1.0F);
        // Scales every ring and ray radius below by one plus 0.018 times the m_14031_ value for
        // age times 0.085; the satellite rings and nodes use the unscaled radius instead.
        float pulse = 1.0F + Mth.m_14031_(effect.age * 0.085F) * 0.018F;
        double baseRadius = effect.radius * pulse;

        // Expanding ground wave, drawn only before the final beam.
        drawGroundRing(poseStack, cameraPos, effect, baseRadius * (0.18D + 0.82D * expand), 0.58F, 235, 255, 250, 125);

        // Inner core rings.
        drawGroundRing(poseStack, cameraPos, effect, baseRadius * 0.22D, 0.24F, 200, 240, 255, 110);
        drawGroundRing(poseStack, cameraPos, effect, baseRadius * 0.30D, 0.28F, 235, 255, 245, 118);
        drawGroundRing(poseStack, cameraPos, effect, baseRadius * 0.38D, 0.26F, 140, 225, 255, 102);
        drawGroundRing(poseStack, cameraPos, effect, baseRadius * 0.46D, 0.30F, 235, 255, 248, 110);
        drawGroundRing(poseStack, cameraPos, effect, baseRadius * 0.56D, 0.32F, 125, 220, 255, 110);
        drawGroundRing(poseStack, cameraPos, effect, baseRadius * 0.66D, 0.34F, 235, 255, 248, 115);
        drawGroundRing(poseStack, cameraPos, effect, baseRadius * 0.78D, 0.38F, 115, 215, 255, 125);
        drawGroundRing(poseStack, cameraPos, effect, baseRadius * 0.92D, 0.42F, 235, 255, 250, 135);

        // Bright outer wall rings.
        drawGroundRing(poseStack, cameraPos, effect, baseRadius, 0.82F, 255, 255, 255, 220);
        drawGroundRing(poseStack, cameraPos, effect, baseRadius * 1.04D, 0.20F, 170, 235, 255, 110);
        drawGroundRing(poseStack, cameraPos, effect, baseRadius * 1.10D, 0.18F, 255, 255, 255, 105);
        drawGroundRing(poseStack, cameraPos, effect, baseRadius * 1.16D, 0.18F, 150, 230, 255, 100);
        drawGroundRing(poseStack, cameraPos, effect, baseRadius * 1.22D, 0.18F, 255, 255, 255, 105);
        // Two rings share the 1.28 radius: a wide blue band with a thin pale line drawn over it.
        drawGroundRing(poseStack, cameraPos, effect, baseRadius * 1.28D, 0.90F, 85, 200, 255, 205);
        drawGroundRing(poseStack, cameraPos, effect, baseRadius * 1.28D, 0.20F, 220, 245, 255, 190);

        // Thin rings spread across the whole radius.
        drawGroundRing(poseStack, cameraPos, effect, baseRadius * 0.18D, 0.10F, 255, 255, 255, 108);
        drawGroundRing(poseStack, cameraPos, effect, baseRadius * 0.26D, 0.10F, 190, 238, 255, 92);
        drawGroundRing(poseStack, cameraPos, effect, baseRadius * 0.34D, 0.10F, 255, 255, 255, 100);
        drawGroundRing(poseStack, cameraPos, effect, baseRadius * 0.42D, 0.10F, 170, 235, 255, 86);
        drawGroundRing(poseStack, cameraPos, effect, baseRadius * 0.52D, 0.10F, 255, 255, 255, 92);
        drawGroundRing(poseStack, cameraPos, effect, baseRadius * 0.62D, 0.10F, 170, 235, 255, 82);
        drawGroundRing(poseStack, cameraPos, effect, baseRadius * 0.72D, 0.11F, 255, 255, 255, 92);
        drawGroundRing(poseStack, cameraPos, effect, baseRadius * 0.84D, 0.11F, 170, 235, 255, 84);
        drawGroundRing(poseStack, cameraPos, effect, baseRadius * 0.98D, 0.11F, 255, 255, 255, 98);
        drawGroundRing(poseStack, cameraPos, effect, baseRadius * 1.12D, 0.12F, 180, 236, 255, 88);

        // Dense mixed rays from the center to the outer ring.
        for (int i = 0; i < 40; i++) {
            // Forty rays advancing 0.0022 radians per tick; every fourth one is wider and more
            // opaque, 0.17 and 120 against 0.10 and 74.
            double angle = Math.PI * 2.0D * i / 40.0D + effect.age * 0.0022D;
            drawGroundRay(poseStack, cameraPos, effect, angle, baseRadius * 0.12D, baseRadius * 1.24D,
                    i % 4 == 0 ? 0.17F : 0.10F,
                    235, 255, 248, i % 4 == 0 ? 120 : 74);
        }

        for (int i = 0; i < 24; i++) {
            // Fixed angles with a constant offset, so these 24 shorter blue rays do not turn with
            // age.
            double angle = Math.PI * 2.0D * i / 24.0D + 0.06544984694978735D;
            drawGroundRay(poseStack, cameraPos, effect, angle, baseRadius * 0.36D, baseRadius * 0.82D,
                    0.13F,
                    125, 220, 255, 75);
        }

        // Short rays along the outer edge.
        for (int i = 0; i < 32; i++) {
            // Short, non-rotating rays from the main ring out to the 1.28 ring.
            double angle = Math.PI * 2.0D * i / 32.0D;
            drawGroundRay(poseStack, cameraPos, effect, angle, baseRadius * 1.00D, baseRadius * 1.28D,
                    0.09F,
                    190, 240, 255, 72);
        }

        // Small rotating rings inside the main ring.
        for (int i = 0; i < 8; i++) {
            // Eight ring centres on a circle of 0.42 times the radius, turning 0.004 radians per
            // tick.
            double angle = Math.PI * 2.0D * i / 8.0D + effect.age * 0.004D;
            // Uses effect.radius rather than baseRadius, so these satellite rings do not follow
            // the pulse.
            double rx = effect.x + Math.cos(angle) * effect.radius * 0.42D;
            double rz = effect.z + Math.sin(angle) * effect.radius * 0.42D;
            // Ground height at the satellite centre becomes the fallback height for that ring's
            // own per-vertex sampling.
            double ry = getGroundY(rx, rz, effect.y);
            drawGroundRingAt(poseStack, cameraPos, rx, rz, ry, effect.radius * 0.05D, 0.22F,
                    255, 255, 250, 160);
            drawGroundRingAt(poseStack, cameraPos, rx, rz, ry, effect.radius * 0.08D, 0.11F,
                    140, 225, 255, 95);
        }

        for (int i = 0; i < 12; i++) {
            // The minus sign turns this set of twelve opposite to the inner eight.
            double angle = Math.PI * 2.0D * i / 12.0D - effect.age * 0.003D;
            double rx = effect.x + Math.cos(angle) * effect.radius * 0.72D;
            double rz = effect.z + Math.sin(angle) * effect.radius * 0.72D;
            double ry = getGroundY(rx, rz, effect.y);
            drawGroundRingAt(poseStack, cameraPos, rx, rz, ry, effect.radius * 0.03D, 0.09F,
                    220, 245, 255, 84);
        }

        // Small rings just outside the main ring.
        for (int i = 0; i < 16; i++) {
            // Sixteen small rings at 1.10 of the radius, turning 0.0016 radians per tick.
            double angle = Math.PI * 2.0D * i / 16.0D + effect.age * 0.0016D;
            double rx = effect.x + Math.cos(angle) * effect.radius * 1.10D;
            double rz = effect.z + Math.sin(angle) * effect.radius * 1.10D;
            double ry = getGroundY(rx, rz, effect.y);
            drawGroundRingAt(poseStack, cameraPos, rx, rz, ry, effect.radius * 0.022D, 0.07F,
                    200, 242, 255, 70);
        }

        // Dark skill body grows from the center while fading in and never gets thicker/larger as it fades out.
        float domeAppear = Mth.m_14036_((effect.age - 12) / 24.0F, 0.0F, 1.0F);
        // Dome opacity rises over ticks 12 to 36 while its size grows over ticks 12 to 166; at age
        // 24 domeAppear is 0.5.
        float domeGrowProgress = Mth.m_14036_((effect.age - 12) / 154.0F, 0.0F, 1.0F);
        // Smoothstep eases both ends of the growth: age 89 gives progress 0.5 and a size factor of
        // 0.5, while age 50.5 gives 0.25 and 0.15625.
        float domeGrow = smoothStep(domeGrowProgress);
        // Fades from full to zero over ticks 166-176, matching DOME_FADE_START_TICK to
        // DOME_FADE_END_TICK.
        float domeFade = 1.0F - Mth.m_14036_((effect.age - DOME_FADE_START_TICK) / (float) (DOME_FADE_END_TICK - DOME_FADE_START_TICK), 0.0F, 1.0F);
        // Product of the effect alpha, the appear ramp and the fade, so the dome is never more
        // visible than the whole effect.
        float domeAlpha = alpha * domeAppear * domeFade;
        if (domeAlpha > 0.01F) {
            // One height sample at the centre sets the dome base; the dome does not follow
            // terrain.
            double groundY = getGroundY(effect.x, effect.z, effect.y);
            // At most 0.94 of the effect radius, so the dome stays inside the main 1.0 ring.
            double domeRadius = effect.radius * 0.94D * domeGrow;
            // The dome base sits 0.06 above the sampled ground height.
            drawDarkDome(poseStack, cameraPos, effect.x, groundY + 0.06D, effect.z, domeRadius,
                    (int) (225.0F * domeAlpha));

            // A black ring at the dome's edge, sharing its fade, marks where the dome meets the
            // ground.
            drawGroundRingAt(poseStack, cameraPos, effect.x, effect.z, groundY, domeRadius, 0.18F,
                    0, 0, 0, (int) (160.0F * domeAlpha));
        }

        // Central energy column, drawn until the final beam takes over.
        float beamStart = Mth.m_14036_((effect.age - 8) / 20.0F, 0.0F, 1.0F);
        // Columns appear over ticks 8 to 28, earlier than the dome: age 18 gives half of alpha.
        float beamAlpha = alpha * beamStart;
        if (beamAlpha > 0.01F) {
            double centerGroundY = getGroundY(effect.x, effect.z, effect.y);
            // Three columns of decreasing width share one base and the 84-block height: a white
            // shell, a blue middle and a white core.
            drawVerticalBeam(poseStack, cameraPos, effect.x, centerGroundY, effect.z, 84.0D, 2.55F,
                    255, 255, 250, (int) (255.0F * beamAlpha));
            drawVerticalBeam(poseStack, cameraPos, effect.x, centerGroundY, effect.z, 84.0D, 1.22F,
                    135, 230, 255, (int) (215.0F * beamAlpha));
            drawVerticalBeam(poseStack, cameraPos, effect.x, centerGroundY, effect.z, 84.0D, 0.52F,
                    255, 255, 255, (int) (255.0F * beamAlpha));

            // Bright nodes with smaller columns placed in a ring around the center.
            for (int i = 0; i < 8; i++) {
                // Eight fixed nodes at 0.58 of the radius, each with a ground ring and three
                // shorter 70-block columns; they do not rotate.
                double angle = Math.PI * 2.0D * i / 8.0D;
                double bx = effect.x + Math.cos(angle) * effect.radius * 0.58D;
                double bz = effect.z + Math.sin(angle) * effect.radius * 0.58D;
                // Each node samples its own ground height, so the nodes follow terrain one by one.
                double by = getGroundY(bx, bz, effect.y);
                drawGroundRingAt(poseStack, cameraPos, bx, bz, by, effect.radius * 0.10D, 0.38F,
                        255, 255, 248, (int) (185.0F * beamAlpha));
                drawVerticalBeam(poseStack, cameraPos, bx, by, bz, 70.0D, 1.38F,
                        245, 255, 248, (int) (215.0F * beamAlpha));
                drawVerticalBeam(poseStack, cameraPos, bx, by, bz, 70.0D, 0.62F,
                        125, 225, 255, (int) (160.0F * beamAlpha));
                drawVerticalBeam(poseStack, cameraPos, bx, by, bz, 70.0D, 0.30F,
                        255, 255, 255, (int) (230.0F * beamAlpha));
            }
        }
    }


    /**
     * Draws only the final blast: four nested open cylinders sharing one centre, whose radius
     * expands over FINAL_EXPAND_DURATION_TICKS and whose opacity follows vanish rather than the
     * alpha of renderEffect.
     */
    private static void renderFinalBeamOnly(PoseStack poseStack, Vec3 cameraPos, OrbitalBeamEffect effect) {
        float finalExpand = Mth.m_14036_((effect.age - FINAL_EXPAND_START_TICK) / (float) FINAL_EXPAND_DURATION_TICKS, 0.0F, 1.0F);
        // Ease-out puts most of the expansion early: at age 181, progress 0.5 becomes 0.875.
        float eased = easeOutCubic(finalExpand);
        // Opacity over the last 34 ticks of life: with lifeTicks 200, age 183 gives 0.5.
        float vanish = Mth.m_14036_((effect.lifeTicks - effect.age) / 34.0F, 0.0F, 1.0F);
        double groundY = getGroundY(effect.x, effect.z, effect.y);
        // Never below 0.08 of the radius, so at age 176, where eased is 0, the blast already has a
        // visible width.
        double blastRadius = Math.max(effect.radius * 0.08D, effect.radius * eased);

        // Nested expanding cylinders that fade out towards the end of the effect's life.
        drawVerticalCylinderBeam(poseStack, cameraPos, effect.x, groundY, effect.z, blastRadius, 128.0D,
                238, 255, 255, (int) (245.0F * vanish));
        drawVerticalCylinderBeam(poseStack, cameraPos, effect.x, groundY, effect.z, blastRadius * 0.78D, 128.0D,
                238, 255, 255, (int) (235.0F * vanish));
        drawVerticalCylinderBeam(poseStack, cameraPos, effect.x, groundY, effect.z, blastRadius * 0.48D, 130.0D,
                238, 255, 255, (int) (255.0F * vanish));
        // The innermost cylinder keeps at least 3.2 blocks of radius, which governs until
        // blastRadius exceeds about 17.8.
        drawVerticalCylinderBeam(poseStack, cameraPos, effect.x, groundY, effect.z, Math.max(3.2D, blastRadius * 0.18D), 132.0D,
                238, 255, 255, (int) (255.0F * vanish));
    }

    /**
     * Cubic ease-out after passing t through m_14036_ with bounds 0 and 1: one minus the cube of
     * the remainder, so 0.5 gives 0.875.
     */
    private static float easeOutCubic(float t) {
        t = Mth.m_14036_(t, 0.0F, 1.0F);
        float inv = 1.0F - t;
        return 1.0F - inv * inv * inv;
    }

    /**
     * Smoothstep, three t squared minus two t cubed, flat at both ends: 0.25 gives 0.15625 and 0.5
     * gives 0.5.
     */
    private static float smoothStep(float t) {
        t = Mth.m_14036_(t, 0.0F, 1.0F);
        return t * t * (3.0F - 2.0F * t);
    }

    /**
     * Ring centred on the effect itself, with the effect's stored y as fallback height.
     */
    private static void drawGroundRing(PoseStack poseStack, Vec3 cameraPos, OrbitalBeamEffect effect,
                                       double radius, float width, int red, int green, int blue, int alpha) {
        drawGroundRingAt(poseStack, cameraPos, effect.x, effect.z, effect.y, radius, width, red, green, blue, alpha);
    }

    /**
     * Draws one ring of RING_SEGMENTS flat quads around cx, cz; each vertex follows the terrain,
     * using fallbackY only where getGroundY cannot read the world.
     */
    private static void drawGroundRingAt(PoseStack poseStack, Vec3 cameraPos, double cx, double cz, double fallbackY,
                                         double radius, float width, int red, int green, int blue, int alpha) {
        // Tiny or fully transparent rings return before a buffer is begun, so no empty batch is
        // uploaded.
        if (radius <= 0.05D || alpha <= 0) {
            return;
        }
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        BufferBuilder buffer = Tesselator.m_85913_().m_85915_();

        // Every ring is its own QUADS batch, uploaded at the end of this call.
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);

        for (int i = 0; i < RING_SEGMENTS; i++) {
            double a0 = Math.PI * 2.0D * i / RING_SEGMENTS;
            // The last segment ends at angle 2π, closing the ring onto its first point.
            double a1 = Math.PI * 2.0D * (i + 1) / RING_SEGMENTS;

            // Each shared endpoint is computed twice, once per neighbouring segment, so a ring
            // samples the ground twice RING_SEGMENTS times.
            Vec3 p0 = groundPoint(cx, cz, fallbackY, radius, a0);
            Vec3 p1 = groundPoint(cx, cz, fallbackY, radius, a1);

            addSegmentQuad(buffer, matrix, cameraPos, p0, p1, width, red, green, blue, alpha);
        }

        // Hands the finished batch to BufferUploader within this call, so no batch outlives its
        // helper.
        BufferUploader.m_231202_(buffer.m_231175_());
    }

    /**
     * A single ground strip along one angle between two radii, drawn as its own batch.
     */
    private static void drawGroundRay(PoseStack poseStack, Vec3 cameraPos, OrbitalBeamEffect effect,
                                      double angle, double innerRadius, double outerRadius, float width,
                                      int red, int green, int blue, int alpha) {
        if (alpha <= 0) {
            return;
        }

        // Both ends sample the ground, so a ray spanning a height change slants between the two
        // levels.
        Vec3 p0 = groundPoint(effect.x, effect.z, effect.y, innerRadius, angle);
        Vec3 p1 = groundPoint(effect.x, effect.z, effect.y, outerRadius, angle);

        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        BufferBuilder buffer = Tesselator.m_85913_().m_85915_();

        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        addSegmentQuad(buffer, matrix, cameraPos, p0, p1, width, red, green, blue, alpha);
        BufferUploader.m_231202_(buffer.m_231175_());
    }

    /**
     * Point on a circle around cx, cz, lifted 0.075 above the sampled ground; with the 0.02 from
     * getGroundY this puts ring quads 0.095 above the heightmap value.
     */
    private static Vec3 groundPoint(double cx, double cz, double fallbackY, double radius, double angle) {
        double x = cx + Math.cos(angle) * radius;
        double z = cz + Math.sin(angle) * radius;
        double y = getGroundY(x, z, fallbackY);
        return new Vec3(x, y + 0.075D, z);
    }

    /**
     * Height of the surface at x, z, or fallbackY when mc.f_91073_ is null or m_46805_ reports
     * false for the position at fallbackY.
     */
    private static double getGroundY(double x, double z, double fallbackY) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) {
            return fallbackY;
        }

        BlockPos checkPos = BlockPos.m_274561_(x, fallbackY, z);
        if (!mc.f_91073_.m_46805_(checkPos)) {
            return fallbackY;
        }

        // Reads the WORLD_SURFACE heightmap for the block column holding x and z; every point in a
        // column shares one height, so rings step at block edges.
        int y = mc.f_91073_.m_6924_(Heightmap.Types.WORLD_SURFACE, Mth.m_14107_(x), Mth.m_14107_(z));
        // Adds 0.02 on top of the integer height.
        return y + 0.02D;
    }

    /**
     * Appends one flat quad along the segment p0 to p1, widened sideways in the horizontal plane
     * by width; its corners keep the endpoint heights unchanged.
     */
    private static void addSegmentQuad(BufferBuilder buffer, Matrix4f matrix, Vec3 cameraPos,
                                       Vec3 p0, Vec3 p1, float width,
                                       int red, int green, int blue, int alpha) {
        double dx = p1.f_82479_ - p0.f_82479_;
        double dz = p1.f_82481_ - p0.f_82481_;
        double len = Math.sqrt(dx * dx + dz * dz);

        // Coincident endpoints give no direction to widen along, so the quad is dropped.
        if (len < 0.0001D) {
            return;
        }

        // The horizontal unit direction turned a quarter turn and scaled to half the width: a
        // segment of length 2 along +x with width 0.4 gives nx 0 and nz 0.2, so the strip spans
        // 0.2 on each side.
        double nx = -dz / len * width * 0.5D;
        double nz = dx / len * width * 0.5D;

        // Corners go a, b at p0 then b, a at p1, tracing the quad's edge in order as QUADS mode
        // expects.
        float x0a = (float) (p0.f_82479_ + nx - cameraPos.f_82479_);
        float y0a = (float) (p0.f_82480_ - cameraPos.f_82480_);
        float z0a = (float) (p0.f_82481_ + nz - cameraPos.f_82481_);

        float x0b = (float) (p0.f_82479_ - nx - cameraPos.f_82479_);
        float y0b = (float) (p0.f_82480_ - cameraPos.f_82480_);
        float z0b = (float) (p0.f_82481_ - nz - cameraPos.f_82481_);

        float x1b = (float) (p1.f_82479_ - nx - cameraPos.f_82479_);
        float y1b = (float) (p1.f_82480_ - cameraPos.f_82480_);
        float z1b = (float) (p1.f_82481_ - nz - cameraPos.f_82481_);

        float x1a = (float) (p1.f_82479_ + nx - cameraPos.f_82479_);
        float y1a = (float) (p1.f_82480_ - cameraPos.f_82480_);
        float z1a = (float) (p1.f_82481_ + nz - cameraPos.f_82481_);

        buffer.m_252986_(matrix, x0a, y0a, z0a).m_6122_(red, green, blue, alpha).m_5752_();
        buffer.m_252986_(matrix, x0b, y0b, z0b).m_6122_(red, green, blue, alpha).m_5752_();
        buffer.m_252986_(matrix, x1b, y1b, z1b).m_6122_(red, green, blue, alpha).m_5752_();
        buffer.m_252986_(matrix, x1a, y1a, z1a).m_6122_(red, green, blue, alpha).m_5752_();
    }

    /**
     * Two vertical planes crossed at right angles, one along x and one along z, so the column
     * shows width from any horizontal viewing direction.
     */
    private static void drawVerticalBeam(PoseStack poseStack, Vec3 cameraPos, double x, double y, double z,
                                         double height, float width, int red, int green, int blue, int alpha) {
        // Skips invisible or hairline columns before beginning a batch.
        if (alpha <= 0 || width <= 0.01F) {
            return;
        }

        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);

        double half = width * 0.5D;
        addBeamPlane(buffer, matrix, cameraPos,
                x - half, y, z,
                x + half, y, z,
                x + half, y + height, z,
                x - half, y + height, z,
                red, green, blue, alpha);
        addBeamPlane(buffer, matrix, cameraPos,
                x, y, z - half,
                x, y, z + half,
                x, y + height, z + half,
                x, y + height, z - half,
                red, green, blue, alpha);

        BufferUploader.m_231202_(buffer.m_231175_());
    }

    /**
     * An open vertical tube of 96 wall quads from y to y plus height; it has no top or bottom
     * caps.
     */
    private static void drawVerticalCylinderBeam(PoseStack poseStack, Vec3 cameraPos, double cx, double y, double cz,
                                                 double radius, double height, int red, int green, int blue, int alpha) {
        if (radius <= 0.05D || alpha <= 0) {
            return;
        }

        int segments = 96;
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);

        for (int i = 0; i < segments; i++) {
            double a0 = Math.PI * 2.0D * i / segments;
            double a1 = Math.PI * 2.0D * (i + 1) / segments;

            double x0 = cx + Math.cos(a0) * radius;
            double z0 = cz + Math.sin(a0) * radius;
            double x1 = cx + Math.cos(a1) * radius;
            double z1 = cz + Math.sin(a1) * radius;

            buffer.m_252986_(matrix, (float) (x0 - cameraPos.f_82479_), (float) (y - cameraPos.f_82480_), (float) (z0 - cameraPos.f_82481_))
                    .m_6122_(red, green, blue, alpha).m_5752_();
            buffer.m_252986_(matrix, (float) (x1 - cameraPos.f_82479_), (float) (y - cameraPos.f_82480_), (float) (z1 - cameraPos.f_82481_))
                    .m_6122_(red, green, blue, alpha).m_5752_();
            buffer.m_252986_(matrix, (float) (x1 - cameraPos.f_82479_), (float) (y + height - cameraPos.f_82480_), (float) (z1 - cameraPos.f_82481_))
                    .m_6122_(red, green, blue, alpha).m_5752_();
            buffer.m_252986_(matrix, (float) (x0 - cameraPos.f_82479_), (float) (y + height - cameraPos.f_82480_), (float) (z0 - cameraPos.f_82481_))
                    .m_6122_(red, green, blue, alpha).m_5752_();
        }

        BufferUploader.m_231202_(buffer.m_231175_());
    }

    private static void addBeamPlane(BufferBuilder buffer, Matrix4f matrix, Vec3 cameraPos,
                                     double x0, double y0, double z0,
                                     double x1, double y1, double z1,
                                     double x2, double y2, double z2,
                                     double x3, double y3, double z3,
                                     int red, int green, int blue, int alpha) {
        buffer.m_252986_(matrix, (float) (x0 - cameraPos.f_82479_), (float) (y0 - cameraPos.f_82480_), (float) (z0 - cameraPos.f_82481_))
                .m_6122_(red, green, blue, alpha).m_5752_();
        buffer.m_252986_(matrix, (float) (x1 - cameraPos.f_82479_), (float) (y1 - cameraPos.f_82480_), (float) (z1 - cameraPos.f_82481_))
                .m_6122_(red, green, blue, alpha).m_5752_();
        buffer.m_252986_(matrix, (float) (x2 - cameraPos.f_82479_), (float) (y2 - cameraPos.f_82480_), (float) (z2 - cameraPos.f_82481_))
                .m_6122_(red, green, blue, alpha).m_5752_();
        buffer.m_252986_(matrix, (float) (x3 - cameraPos.f_82479_), (float) (y3 - cameraPos.f_82480_), (float) (z3 - cameraPos.f_82481_))
                .m_6122_(red, green, blue, alpha).m_5752_();
    }

    /**
     * Black hemisphere centred on cx, cy, cz, built from DOME_STACKS bands of DOME_SLICES quads,
     * each band running between two elevation angles.
     */
    private static void drawDarkDome(PoseStack poseStack, Vec3 cameraPos, double cx, double cy, double cz,
                                     double radius, int alpha) {
        if (radius <= 0.05D || alpha <= 0) {
            return;
        }

        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);

        for (int stack = 0; stack < DOME_STACKS; stack++) {
            double t0 = stack / (double) DOME_STACKS;
            double t1 = (stack + 1) / (double) DOME_STACKS;
            // Elevation runs from 0 at the base to π/2 at the top.
            double theta0 = t0 * Math.PI * 0.5D;
            double theta1 = t1 * Math.PI * 0.5D;

            // Band radius shrinks with the cosine of elevation and height rises with its sine; the
            // top band's upper edge uses cos(π/2), close to zero, so its quads close almost to a
            // point at the apex.
            double ringR0 = Math.cos(theta0) * radius;
            double ringR1 = Math.cos(theta1) * radius;
            double y0 = cy + Math.sin(theta0) * radius;
            double y1 = cy + Math.sin(theta1) * radius;

            for (int slice = 0; slice < DOME_SLICES; slice++) {
                double a0 = Math.PI * 2.0D * slice / DOME_SLICES;
                double a1 = Math.PI * 2.0D * (slice + 1) / DOME_SLICES;

                // Corners in order: lower edge at a0 then a1, then upper edge at a1 then a0.
                addDomeVertex(buffer, matrix, cameraPos, cx + Math.cos(a0) * ringR0, y0, cz + Math.sin(a0) * ringR0, alpha);
                addDomeVertex(buffer, matrix, cameraPos, cx + Math.cos(a1) * ringR0, y0, cz + Math.sin(a1) * ringR0, alpha);
                addDomeVertex(buffer, matrix, cameraPos, cx + Math.cos(a1) * ringR1, y1, cz + Math.sin(a1) * ringR1, alpha);
                addDomeVertex(buffer, matrix, cameraPos, cx + Math.cos(a0) * ringR1, y1, cz + Math.sin(a0) * ringR1, alpha);
            }
        }

        BufferUploader.m_231202_(buffer.m_231175_());
    }

    /**
     * Dome vertices are always black; only their alpha varies.
     */
    private static void addDomeVertex(BufferBuilder buffer, Matrix4f matrix, Vec3 cameraPos,
                                      double x, double y, double z, int alpha) {
        buffer.m_252986_(matrix, (float) (x - cameraPos.f_82479_), (float) (y - cameraPos.f_82480_), (float) (z - cameraPos.f_82481_))
                .m_6122_(0, 0, 0, alpha).m_5752_();
    }

    /**
     * One queued effect: centre, radius and lifetime are fixed at creation, and age is the only
     * mutable field, advanced by onClientTick and read by the render methods.
     */
    private static final class OrbitalBeamEffect {
        final double x;
        final double y;
        final double z;
        final float radius;
        final int lifeTicks;

        /**
         * Ticks counted since creation; an effect with lifeTicks N is rendered at ages 0 through N
         * minus 1.
         */
        int age;

        OrbitalBeamEffect(double x, double y, double z, float radius, int lifeTicks) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.radius = radius;
            this.lifeTicks = lifeTicks;
            this.age = 0;
        }
    }
}
