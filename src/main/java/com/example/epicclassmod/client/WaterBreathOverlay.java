package com.example.epicclassmod.client;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * HUD -- water breathing gauge. A thin vertical bar left of the crosshair, shown only while the player has the
 * Water Breathing effect; its fill is the remaining duration out of {@link #MAX_TICKS}.
 *
 * <p><b>Low:</b> at 20% or less the fill pulses between red tones and the gauge shakes horizontally.</p>
 *
 * <p>Hidden while the HUD is hidden or any screen is open.</p>
 */
@Mod.EventBusSubscriber(modid = "epicclassmod", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class WaterBreathOverlay {

    /** Effect duration (ticks) that counts as a full gauge. */
    private static final int MAX_TICKS = 1200;
    /** Bar width and height (px). */
    private static final int W = 3;
    private static final int H = 34;
    /** Offset of the bar from the screen center: left by OFF_X, down by OFF_Y. */
    private static final int OFF_X = 42;
    private static final int OFF_Y = 6;
    /** Fill ratio at or below which the gauge pulses and shakes. */
    private static final float LOW = 0.2F;

    private WaterBreathOverlay() {}

    private static final IGuiOverlay GAUGE = (gui, g, pt, sw, sh) -> {
        Minecraft mc = Minecraft.m_91087_();
        // Skips drawing while there is no player or while the HUD is hidden.
        if (mc.f_91074_ == null || mc.f_91066_.f_92062_) return;
        if (mc.f_91080_ != null) return;

        MobEffectInstance eff = mc.f_91074_.m_21124_(MobEffects.f_19608_);
        if (eff == null) return;

        // Durations over MAX_TICKS are clamped to a full bar, so 2400 ticks shows the same as
        // 1200.
        float ratio = Mth.m_14036_(eff.m_19557_() / (float) MAX_TICKS, 0f, 1f);
        // At or below 240 remaining ticks (20% of 1200) the gauge turns to the low style.
        boolean low = ratio <= LOW;
        // Partial ticks are added so the pulse and shake move smoothly between game ticks.
        float time = mc.f_91074_.f_19797_ + pt;
        int cx = sw / 2;
        int cy = sh / 2;
        // The shake swings about 2 px left and right, rounded to whole pixels.
        int shake = low ? (int) Math.round(Math.sin(time * 0.9f) * 1.6f) : 0;
        int gx = cx - OFF_X + shake;
        int top = cy + OFF_Y;
        int bottom = top + H;

        int fill;
        if (low) {
            // Green channel pulses between 40 and 75 over the red base.
            float pulse = 0.5f + 0.5f * (float) Math.sin(time * 0.6f);
            int gC = 40 + (int) (35f * pulse);
            // Red 0xE6 and blue 0x28 are fixed, and only the green byte changes.
            fill = 0xFFE60000 | gC << 8 | 0x28;
        } else {
            fill = 0xFF33C0EE;
        }
        int empty = 0x800A1822;
        int border = 0xFF0A1822;

        // The fill grows from the bottom; a ratio of 0.5 gives 17 of the 34 px.
        int fillH = Math.round(H * ratio);
        int fillTop = bottom - fillH;
        g.m_280509_(gx - 1, top - 1, gx + W + 1, bottom + 1, border);   // frame
        g.m_280509_(gx, top, gx + W, bottom, empty);                     // empty track
        if (fillH > 0)
            g.m_280509_(gx, fillTop, gx + W, bottom, fill);
        // Light line on top of the fill.
        if (fillH > 1)
            g.m_280509_(gx, fillTop, gx + W, fillTop + 1, 0x88FFFFFF);
    };

    @SubscribeEvent
    public static void onRegisterOverlays(RegisterGuiOverlaysEvent event) {
        event.registerAbove(VanillaGuiOverlay.CROSSHAIR.id(), "ecm_water_breath_gauge", GAUGE);
    }
}
