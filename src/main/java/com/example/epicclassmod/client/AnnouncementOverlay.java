/*
 * Queues one-line translated notices and draws them one at a time as a fading text line over a row
 * of three textures just above the hotbar, through a GUI overlay placed above the chat panel.
 * Public show methods pass the ModSettings gate, then add to a static FIFO. On each overlay frame,
 * pump promotes the queue head to current and stamps its start time; the render lambda fades it in
 * and out over its life, then clears current so the next one can start. QUEUE, current and startMs
 * are the state shared between the show methods and rendering.
 */
package com.example.epicclassmod.client;

import com.example.epicclassmod.data.ModSettings;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The MOD bus is where Forge delivers the overlay-registration event handled below.
 */
@Mod.EventBusSubscriber(modid = "epicclassmod", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public class AnnouncementOverlay {

    private enum Anchor { TOP, BOTTOM }

    // Only the icon-bar style is rendered
    private enum Style { ICON_BAR }

    /**
     * A single notice; lifeMs is already floored, and the sound plays once when the notice becomes
     * current.
     */
    private record Msg(Component line, long lifeMs, boolean sound, Anchor anchor, Style style) {}
    private static final Deque<Msg> QUEUE = new ArrayDeque<>();
    private static Msg current;
    private static long startMs;

    // Three side-by-side hover icons used for notices
    private static final ResourceLocation HOVER_FIRST =
            ResourceLocation.fromNamespaceAndPath("epicclassmod", "textures/gui/icons/first.png");
    private static final ResourceLocation HOVER_MID =
            ResourceLocation.fromNamespaceAndPath("epicclassmod", "textures/gui/icons/second.png");
    private static final ResourceLocation HOVER_THIRD =
            ResourceLocation.fromNamespaceAndPath("epicclassmod", "textures/gui/icons/third.png");
    // Per-slice offsets (px) for bottom-centered notices
    private static final int FIRST_NUDGE_PX = 2;
    /**
     * The first slice moves 2 px right and the third 2 px left; with x0 = 115 they start at 117
     * and 245 instead of 115 and 247.
     */
    private static final int THIRD_NUDGE_PX = -2;

    /* ============================== HUD anchors ============================== */
    // Always keep ICON_BAR at the early hotbar
    private static final int HOTBAR_HEIGHT_PX = 22; // vanilla hotbar icon height
    private static final int HOTBAR_GAP_PX = 6;     // keep this vertical gap

    private static boolean allowNotices() {
        // Gate purely via ModSettings.
        return ModSettings.isJobWeaponRestrEnabled();
    }

    /** Show an early-bar icon notice (bottom anchor), e.g. weapon or level messages. */
    public static void showIconBarNotice(String translationKey, Object... args) {
        if (!allowNotices()) return;
        Component line = Component.m_237110_(translationKey, args);
        enqueue(line, 3000L, false, Anchor.BOTTOM, Style.ICON_BAR);
    }

    /** One-line icon-bar warning for a non-class weapon. */
    public static void showNonClassWeaponWarning() {
        if (!allowNotices()) return;
        showIconBarNotice("notice.nonclass_weapon_penalty");
    }

    /** Staff misuse warning — one-line, uses same icon-bar queue. */
    public static void showStaffSorcererOnlyWarning() {
        if (!allowNotices()) return;
        showIconBarNotice("notice.staff_sorcerer_only");
    }

    /** XP gained — gated. */
    public static void showXpGain(int gain) {
        if (!allowNotices()) return;
        showIconBarNotice("notice.xp_gained", Integer.valueOf(gain));
    }

    /** Level up — gated. */
    public static void showLevelUp(int oldLv, int newLv) {
        if (!allowNotices()) return;
        showIconBarNotice("notice.level_up", Integer.valueOf(oldLv), Integer.valueOf(newLv));
    }

    /** If user just disabled notices, stop/clear any active/queued ones immediately. */
    public static void flushIfDisabled() {
        // Clearing current ends the visible notice on the next frame, because render returns at
        // once when current is null.
        if (!allowNotices()) {
            QUEUE.clear();
            current = null;
        }
    }

    /** Enqueue a line to be drawn by the overlay. */
    private static void enqueue(Component line, long lifeMs, boolean sound, Anchor anchor, Style style) {
        // Life is floored at 300 ms, so a 100 ms request shows for 300 ms.
        QUEUE.offer(new Msg(line, Math.max(300L, lifeMs), sound, anchor, style));
    }

    private static void pump(Minecraft mc) {
        // A notice is promoted only when none is current, so notices never interrupt one another,
        // and queued ones wait until the overlay next renders.
        if (current == null && !QUEUE.isEmpty()) {
            current = QUEUE.poll();
            // Timing starts at promotion, not at enqueue, so time spent in the queue does not
            // shorten the notice.
            startMs = Util.m_137550_();
            if (current.sound) {
                mc.m_91106_().m_120367_(SimpleSoundInstance.m_119755_(SoundEvents.f_12275_, 1.0f, 1.0f));
            }
        }
    }

    /* ============================== Helpers ============================== */

    private static double guiScale() {
        Minecraft mc = Minecraft.m_91087_();
        return mc != null ? Math.max(1.0, mc.m_91268_().m_85449_()) : 1.0;
    }
    private static float clamp(float v, float mn, float mx){ return v < mn ? mn : (v > mx ? mx : v); }
    private static float clamp01(float v){ return clamp(v, 0f, 1f); }
    /**
     * Cubic ease 3x²−2x³ on a clamped input: 0.25 gives 0.15625 and 0.5 gives 0.5.
     */
    private static float smoothstep(float x){ x = clamp01(x); return x*x*(3f-2f*x); }
    /**
     * Alpha is the lower of a rise over the first fadeFrac of the life and a fall over the last
     * fadeFrac. With 0.18 and 3000 ms, each ramp lasts 540 ms, and at t = 0.09 alpha is 0.5.
     */
    private static float edgeFade(float t, float fadeFrac){
        float aIn  = smoothstep(clamp01(t / fadeFrac));
        float aOut = smoothstep(clamp01((1f - t) / fadeFrac));
        return Math.min(aIn, aOut);
    }

    /* ============================== RENDER ============================== */

    private static final IGuiOverlay OVERLAY = (gui, g, pt, sw, sh) -> {
        Minecraft mc = Minecraft.m_91087_();
        pump(mc);

        if (current == null) {
            return;
        }

        // Timing & alpha
        long now = Util.m_137550_();
        long elapsed = now - startMs;
        long life = current.lifeMs;
        // An expired notice clears current; the next one is promoted on the following frame.
        if (elapsed >= life) { current = null; return; }

        float tNorm = clamp01((float) elapsed / life);
        float alpha = edgeFade(tNorm, 0.18f);

        // Colors (alpha‑aware)
        int a255 = (int)(alpha * 255);
        // Alpha goes in the top byte over the fixed RGB; alpha 0.5 gives 127 (0x7F).
        int yellowDay = (a255 << 24) | 0x00FFE07A;

        /* ============================== Icon row anchored to early hotbar ============================== */
        int ICON_ROW_HEIGHT = 20; // row height
        // On a 240 px tall screen this is 240 − 22 − 6 − 20 = 192, which makes y0 below 158.
        int bottomSafeY = sh - HOTBAR_HEIGHT_PX - HOTBAR_GAP_PX - ICON_ROW_HEIGHT;

        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(0f, 0f, 700f);

        // Bottom-centered: three 64px wide slices with a 2px gap
        int iconW = 64, iconH = 32; // actual texture size (first/second/third)
        int gap = 2;
        int totalW = iconW * 3 + gap * 2; // 196
        // On a 427 px wide screen, x0 = 213 − 98 = 115, which centres the 196 px row.
        int x0 = (sw / 2) - (totalW / 2);
        int y0 = bottomSafeY - iconH - 2; // move up by ~2px

        g.m_280411_(HOVER_FIRST, x0 + FIRST_NUDGE_PX, y0, iconW, iconH, 0, 0, 64, 32, 64, 32);
        g.m_280411_(HOVER_MID, x0 + iconW + gap, y0, iconW, iconH, 0, 0, 64, 32, 64, 32);
        g.m_280411_(HOVER_THIRD, x0 + (iconW + gap) * 2 + THIRD_NUDGE_PX, y0, iconW, iconH, 0, 0, 64, 32, 64, 32);

        // Single centered text line over the iconbar
        Font font = mc.f_91062_;
        float scale = 0.95f; // much smaller to avoid taking over
        int cx = sw / 2;
        int lh = font.f_92710_ - 12;
        int w = font.m_92852_(current.line);
        g.m_280168_().m_85836_();
        // The line is centred on the icon row by translating to the row centre, scaling, then
        // drawing at −w/2, so the unscaled width stays centred.
        g.m_280168_().m_252880_(cx, y0 + iconH*0.5f - lh*0.5f*scale, 0f);
        g.m_280168_().m_85841_(scale, scale, 1f);
        g.m_280614_(font, current.line, -w/2, -lh/2, yellowDay, false);
        g.m_280168_().m_85849_();
        // This second pop balances the outer z push; every push here needs its pop, or the pose
        // leaks into later HUD drawing.
        g.m_280168_().m_85849_();
    };

    @SubscribeEvent
    public static void onRegisterOverlays(RegisterGuiOverlaysEvent event) {
        event.registerAbove(VanillaGuiOverlay.CHAT_PANEL.id(), "announcements", OVERLAY);
    }
}
