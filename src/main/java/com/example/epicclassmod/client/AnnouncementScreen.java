/*
 * Shows title and subtitle cards one at a time as a full screen that dims the world, pops the card
 * in, fades it over its last 600 ms and closes it when its duration runs out. Enqueue methods
 * append to a static queue and call kick, which opens the head only when no card is showing and no
 * other kind of screen is open. m_7379_ runs the card's callback, clears showing and kicks again,
 * so cards chain. If another screen replaces a card first, m_7861_ puts the card back at the queue
 * head.
 */
package com.example.epicclassmod.client;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;

public class AnnouncementScreen extends Screen {
    /* =================== Simple static queue (title/subtitle popups) =================== */

    private record Msg(Component title, Component subtitle, long durationMs, boolean playSound,
                       Runnable onDone, boolean noDraw) {}
    /**
     * New cards join the tail; openKeys and m_7861_ push to the head so their card comes next.
     */
    private static final Deque<Msg> QUEUE = new ArrayDeque<>();
    /**
     * True from the moment a card screen is opened until it closes or is replaced; it stops kick from
     * opening two at once.
     */
    private static boolean showing = false;

    public static boolean isShowing() { return showing; }
    public static boolean hasQueue() { return !QUEUE.isEmpty(); }

    /**
     * Adds an invisible entry behind everything already queued, so onDone runs only after those
     * cards close. Its 1 ms duration never matters, because render closes noDraw cards at once.
     */
    public static void runAfterQueue(Runnable onDone) {
        QUEUE.offer(new Msg(Component.m_237119_(), Component.m_237119_(), 1L, false, onDone, true));
        kick();
    }

    /**
     * Level-up and quest cards use a fixed 3600 ms with sound and skip the 1200 ms floor that the
     * keyed and component variants apply.
     */
    public static void enqueueLevelUp(int oldLv, int newLv) {
        QUEUE.offer(new Msg(
                Component.m_237115_("notice.level_up.title"),
                Component.m_237110_("notice.level_up.subtitle", oldLv, newLv),
                3600L, true, null, false));
        kick();
    }
    public static void enqueueXpGain(int gain) {
        // A zero or negative gain queues nothing.
        if (gain <= 0) return;
        QUEUE.offer(new Msg(
                Component.m_237115_("notice.xp_gained.title"),
                Component.m_237110_("notice.xp_gained.subtitle", gain),
                3000L, false, null, false));
        kick();
    }
    public static void enqueueQuestComplete(Component questTitle) {
        // A null title becomes an empty line, so render can call getString on it.
        if (questTitle == null) questTitle = Component.m_237119_();
        QUEUE.offer(new Msg(
                Component.m_237115_("notice.quest_complete.title"),
                questTitle,
                3600L, true, null, false));
        kick();
    }
    public static void enqueueKeys(String titleKey, String subtitleKey, long durationMs) {
        // Duration is floored at 1200 ms, so 500 becomes 1200; sound is always requested.
        QUEUE.offer(new Msg(Component.m_237115_(titleKey), Component.m_237115_(subtitleKey),
                Math.max(1200L, durationMs), true, null, false));
        kick();
    }
    public static void enqueueKeys(String titleKey, String subtitleKey, long durationMs, Runnable onDone) {
        QUEUE.offer(new Msg(Component.m_237115_(titleKey), Component.m_237115_(subtitleKey),
                Math.max(1200L, durationMs), true, onDone, false));
        kick();
    }
    public static void enqueueComponents(Component title, Component subtitle, long durationMs, boolean playSound) {
        QUEUE.offer(new Msg(title, subtitle, Math.max(1200L, durationMs), playSound, null, false));
        kick();
    }
    public static void enqueueComponents(Component title, Component subtitle, long durationMs, boolean playSound, Runnable onDone) {
        QUEUE.offer(new Msg(title, subtitle, Math.max(1200L, durationMs), playSound, onDone, false));
        kick();
    }

    public static void kick() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc == null) return;
        // Any other open screen blocks, so cards wait until it closes and something calls kick
        // again; an open announcement card does not block here, but the showing flag does.
        if (mc.f_91080_ != null && !(mc.f_91080_ instanceof AnnouncementScreen)) return;
        if (!showing && !QUEUE.isEmpty()) {
            Msg m = QUEUE.poll();
            showing = true;
            mc.m_91152_(new AnnouncementScreen(m.title, m.subtitle, m.durationMs, m.playSound, m.onDone, m.noDraw));
        }
    }

    /* ========================= Popup style ========================= */

    private final Component titleC;
    private final Component subC;
    private final long durationMs;
    private final boolean withSound;
    private final Runnable onDone;
    private final boolean noDraw;
    /**
     * Set in m_7856_, so every call of that method restarts this card's timing.
     */
    private long startMs;
    /**
     * Marks that the card has left or been requeued, so m_7861_ requeues it at most once.
     */
    private boolean closed = false;

    /**
     * Lets a requeued copy skip the sound when this instance already played it.
     */
    private boolean playedSound = false;

    // Layout knobs (scale-aware)
    private static final int CARD_PAD_X_BASE = 18;
    private static final int CARD_PAD_Y_BASE = 14;
    private static final int LINE_GAP_BASE  = 10;
    private static final int BOX_BORDER_ALPHA = 0xFF;
    private static final int BOX_FILL_ALPHA   = 0xBE;

    // very visible for "big main" and slightly smaller for subtitle
    private static final float TITLE_BASE_SCALE = 1.6f;
    private static final float SUB_BASE_SCALE   = 1.00f;
    private static final float POP_IN_MULT      = 1.25f;
    /**
     * Sizes are multiplied by 2 / guiScale, so at GUI scale 4 they halve and at scale 1 they
     * double, keeping the card the same pixel size as at scale 2.
     */
    private static final float BASE_LOCK_GUI    = 2.0f;  // widgets locked at GUI scale 2

    public AnnouncementScreen(Component title, Component subtitle) {
        this(title, subtitle, 3000L, true, null, false);
    }
    private AnnouncementScreen(Component title, Component subtitle, long durationMs, boolean withSound, Runnable onDone, boolean noDraw) {
        super(Component.m_237119_());
        this.titleC = title;
        this.subC = subtitle;
        this.durationMs = durationMs;
        this.withSound = withSound;
        this.onDone = onDone;
        this.noDraw = noDraw;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        startMs = Util.m_137550_();
        // The sound plays once per instance and never for noDraw entries.
        if (!noDraw && withSound && !playedSound) {
            Minecraft.m_91087_().m_91106_().m_120367_(
                    SimpleSoundInstance.m_119755_(SoundEvents.f_12275_, 1.0F, 1.0F));
            playedSound = true;
        }
    }

    /**
     * Back-ease curve: 0 maps to 0 and 1 maps to 1, and values in between overshoot, so 0.5 gives
     * about 1.088.
     */
    private static float easeOutBack(float t) {
        float c1 = 1.70158f, c3 = c1 + 1f;
        return 1f + c3 * (float)Math.pow(t - 1f, 3) + c1 * (float)Math.pow(t - 1f, 2);
    }
    private static float guiScaleF() {
        Minecraft mc = Minecraft.m_91087_();
        return mc != null ? Math.max(1f, (float) mc.m_91268_().m_85449_()) : 1f;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTicks) {
        // A noDraw entry closes on its first frame, which runs the callback and kicks the next
        // card.
        if (noDraw) { m_7379_(); return; }

        long now = Util.m_137550_();
        long elapsed = now - startMs;
        if (elapsed >= durationMs) { m_7379_(); return; }

        Font font = this.f_96547_;

        // Dim world slightly
        g.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0x66000000);

        // Pop-in animation
        float t = Math.min(1f, (float)elapsed / durationMs);
        // grow rises from 1 toward about 1.25 over the first quarter of the duration, overshooting
        // slightly, and is 1 afterwards; at t = 0.125 it is about 1.27.
        float grow = (t < 0.25f) ? (1f + 0.25f * easeOutBack(t / 0.25f)) : 1f;

        // Fade-out at the end
        float alpha = (durationMs - elapsed < 600L) ? Math.max(0f, (durationMs - elapsed) / 600f) : 1f;

        // GUI-scale–locked sizes
        float gs = guiScaleF();
        float lockMul = BASE_LOCK_GUI / gs;
        float titleScale = TITLE_BASE_SCALE * grow * lockMul;
        // The subtitle follows the pop at 0.95 of grow but never drops below 0.9.
        float subScale   = SUB_BASE_SCALE * Math.max(0.9f, grow * 0.95f) * lockMul;

        // Padding and border shrink with lockMul but stay at least 1 px; at GUI scale 4, PAD_X is
        // round(18 × 0.5) = 9.
        int PAD_X = Math.max(1, Math.round(CARD_PAD_X_BASE * lockMul));
        int PAD_Y = Math.max(1, Math.round(CARD_PAD_Y_BASE * lockMul));
        int GAP_Y = Math.max(1, Math.round(LINE_GAP_BASE  * lockMul));
        int EDGE_THICK = Math.max(1, Math.round(2f * lockMul));

        // Anchor (upper third)
        int cx = this.f_96543_ / 2;
        int cy = (int)(this.f_96544_ * 0.28f);

        // Text lines
        String titleTxt = titleC.getString();
        String subTxt   = subC.getString();

        // Raw text sizes (unscaled)
        int titleW0 = font.m_92895_(titleTxt);
        int subW0   = font.m_92895_(subTxt);
        int lineH   = font.f_92710_;

        // Scaled sizes
        int contentW = Math.max(Math.round(titleW0 * titleScale), Math.round(subW0 * subScale));
        int contentH = Math.round(lineH * titleScale) + GAP_Y + Math.round(lineH * subScale);

        // Card
        int boxW = contentW + PAD_X * 2;
        int boxH = contentH + PAD_Y * 2;
        int bx = cx - boxW / 2;
        int by = cy - boxH / 2;

        // Each colour scales its own maximum alpha into the top byte, so the fill fades from 0xBE
        // and the subtitle from 230.
        int bg     = ((int)(alpha * BOX_FILL_ALPHA)   << 24) | 0x101010;
        int border = ((int)(alpha * BOX_BORDER_ALPHA) << 24) | 0xFFD35A;
        int titleCol = ((int)(alpha * 255) << 24) | 0xFFE07A;
        int subCol   = ((int)(alpha * 230) << 24) | 0xFFFFFF;

        // Card background & border
        g.m_280168_().m_85836_();
        // z 800 lifts the card above other GUI drawing; the outer pop after the subtitle restores
        // the pose.
        g.m_280168_().m_252880_(0, 0, 800);
        g.m_280509_(bx, by, bx + boxW, by + boxH, bg);
        g.m_280509_(bx, by, bx + boxW, by + EDGE_THICK, border);
        g.m_280509_(bx, by + boxH - EDGE_THICK, bx + boxW, by + boxH, border);
        g.m_280509_(bx, by, bx + EDGE_THICK, by + boxH, border);
        g.m_280509_(bx + boxW - EDGE_THICK, by, bx + boxW, by + boxH, border);

        // Title (scaled). IMPORTANT: false → no drop shadow
        g.m_280168_().m_85836_();
        // After translating to the line's centre, text is drawn at −width/2, −lineH/2 in the
        // scaled pose, so it stays centred at any scale.
        g.m_280168_().m_252880_(cx, by + PAD_Y + Math.round(lineH * titleScale) / 2f, 0);
        g.m_280168_().m_85841_(titleScale, titleScale, 1f);
        g.m_280056_(font, titleTxt, -(titleW0) / 2, -(lineH) / 2, titleCol, false);
        g.m_280168_().m_85849_();

        // Subtitle (scaled). false → no drop shadow
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(cx, by + PAD_Y + Math.round(lineH * titleScale) + GAP_Y + Math.round(lineH * subScale) / 2f, 0);
        g.m_280168_().m_85841_(subScale, subScale, 1f);
        g.m_280056_(font, subTxt, -(subW0) / 2, -(lineH) / 2, subCol, false);
        g.m_280168_().m_85849_();

        g.m_280168_().m_85849_();

        super.m_88315_(g, mouseX, mouseY, partialTicks);
    }

    @Override
    public boolean m_7043_() { return false; }

    /* ======================== One-shot open helper ======================== */

    public static void openKeys(String titleKey, String subtitleKey) {
        Minecraft mc = Minecraft.m_91087_();
        // Opens right away on the client thread, or goes next in the queue while a card shows.
        mc.execute(() -> {
            Msg m = new Msg(Component.m_237115_(titleKey), Component.m_237115_(subtitleKey), 3000L, true, null, false);
            // While a card shows, this one jumps to the queue head; otherwise it opens at once,
            // even over another screen, which kick would not do.
            if (showing) { QUEUE.offerFirst(m); return; }
            showing = true;
            mc.m_91152_(new AnnouncementScreen(m.title, m.subtitle, m.durationMs, m.playSound, m.onDone, m.noDraw));
        });
    }

    @Override
    public void m_7861_() {
        super.m_7861_();
        // Runs on only when the card leaves without m_7379_. The requeued copy keeps its callback,
        // and its new instance gets the full duration again.
        if (closed) return;
        // Replaced by another screen before closing: show this card again later, keeping its callback.
        closed = true;
        QUEUE.offerFirst(new Msg(titleC, subC, durationMs, withSound && !playedSound, onDone, noDraw));
        // There is no kick here, so the requeued card waits for the next kick.
        showing = false;
    }

    /* ========================= Close: run callback, then pump the queue ========================= */
    @Override
    public void m_7379_() {
        // closed goes true before the screen is cleared, so that m_7861_, if it runs during the
        // clear, returns without requeuing this card.
        closed = true;
        Minecraft.m_91087_().m_91152_(null);
        if (onDone != null) {
            // Callback errors are swallowed so that showing still resets and the queue keeps
            // moving.
            try { onDone.run(); } catch (Throwable ignored) {}
        }
        showing = false;
        // kick runs after the callback, so if the callback opens another screen, queued cards wait
        // behind it.
        kick();
    }
}
