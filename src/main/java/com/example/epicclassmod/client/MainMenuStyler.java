package com.example.epicclassmod.client;

import com.example.epicclassmod.data.ModSettings;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.ImageButton;
import net.minecraft.client.gui.components.SplashRenderer;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.ConfirmLinkScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Restyles the title screen: a custom background and logo, Single/Multiplayer
 * as centred icon + text buttons, the remaining buttons packed into a
 * top-right icon row next to a lobby music toggle, and a Ko-fi support link.
 */
@Mod.EventBusSubscriber(modid = "epicclassmod", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class MainMenuStyler {
    private MainMenuStyler() {}

    // Single/Multiplayer button layout. SM_SCALE scales the icon and the
    // label together; SM_BTN_H must fit the scaled text.
    private static final float SM_SCALE = 1.2f;    // 20% bigger
    private static final int SM_ICON = 16;         // icon size before scale
    private static final int SM_GAP = 4;
    private static final int SM_BTN_W = 210, SM_BTN_H = 26, SM_BTN_VGAP = 8;
    // shifts the SP/MP pair down from the vertical centre
    private static final int SM_DOWN = 20;

    // ─── roh_background.png — draw-only full-screen backdrop behind the
    // menu (logo/title/icons drawn over it). Source is 1672×941, scaled
    // "cover" to fill + centred so it is never stretched.
    // Drawn in renderBackgroundBehind. ─────
    private static final ResourceLocation BG =
        ResourceLocation.fromNamespaceAndPath("epicclassmod", "textures/gui/roh_background.png");
    private static final int IMG_W = 1672;
    private static final int IMG_H = 941;
    // The scale/offset actually used to draw the background, cached so the
    // menu buttons can blit the matching region back over themselves
    // (hides the vanilla button chrome). Set in renderBackgroundBehind,
    // read by blitBg.
    private static int BG_OX = 0, BG_OY = 0;
    private static float BG_SCALE = 0f;

    // ─── menu_title.png — the logo on a transparent background (866×288
    // source), scaled with the screen width. ──────────────────────────
    private static final ResourceLocation TITLE =
        ResourceLocation.fromNamespaceAndPath("epicclassmod", "textures/gui/menu_title.png");
    private static final int TITLE_W = 866, TITLE_H = 288;

    // ─── Menu button icons — a top-right row with the music toggle in
    // slot 0. Square glyphs on transparent backgrounds, tinted by a colour.
    // Each source image is 500×500. ────────────
    private static final int ICON_SRC = 500;

    // The top-right row uses 6 FIXED slots — mods, realms, language, a11y,
    // options, quit at 1..6 — so each icon always sits in the same place
    // whether or not a button is present.
    private static ResourceLocation icon(String w) {
        return ResourceLocation.fromNamespaceAndPath("epicclassmod", "textures/gui/menu/" + w + ".png");
    }
    private static final ResourceLocation[] SLOT_ICONS = {
        icon("mods"), icon("realms"), icon("language"), icon("accessibility"), icon("options"), icon("quit"),
    };
    // Music toggle icon — drawn in slot 0 of the top-right row; it has no
    // widget, clicks are handled in onMouseClick.
    private static final ResourceLocation IC_MUSIC = icon("music");
    // Glyph icons drawn left of the Single/Multiplayer labels.
    private static final ResourceLocation IC_SINGLE = icon("single");
    private static final ResourceLocation IC_MULTI = icon("multi");

    private static final int BOX = 20;          // slot size
    private static final int GAP = 3;           // space between slots
    private static final int TOP_Y = 4;
    private static final int RIGHT_MARGIN = 6;
    private static final int SLOTS = 7;         // music + 6 buttons

    // Layout rect {x, y, w, h} of a top-right slot; slot 0 is the music toggle.
    private static int[] rSlot(int slot, int w) {
        // The row of SLOTS boxes with GAP between them, right-aligned
        // RIGHT_MARGIN from the screen edge: 7 * 20 + 6 * 3 = 158.
        final int total = SLOTS * BOX + (SLOTS - 1) * GAP;   // 158 for 7 slots
        final int startX = w - RIGHT_MARGIN - total;       // left edge of slot 0
        // The stride is BOX + GAP (20 + 3). On a 427-wide screen slot 0 starts at 427 - 6 -
        // 158 = 263, and slot 6 starts at 263 + 138 = 401.
        return new int[]{ startX + slot * (BOX + GAP), TOP_Y, BOX, BOX };
    }

    private static String kSingle() { return Component.m_237115_("menu.singleplayer").getString(); }
    private static String kMulti() { return Component.m_237115_("menu.multiplayer").getString(); }
    private static String kMods() { return Component.m_237115_("fml.menu.mods").getString(); }
    private static String kRealms() { return Component.m_237115_("menu.online").getString(); }
    private static String kOptions() { return Component.m_237115_("menu.options").getString(); }
    private static String kQuit() { return Component.m_237115_("menu.quit").getString(); }

    // top-right icon widgets in slot order (null where a button is missing)
    private static final List<AbstractWidget> ICON_WIDGETS = new ArrayList<>();
    private static AbstractWidget SINGLE_W = null, MULTI_W = null;
    // Ko-fi support link under the button block — hover-tracked + click-opened
    // without a widget.
    private static final String KOFI_URL = "https://ko-fi.com/sampleauthor";
    // {x, y, w, h} hit rect, set each frame by drawKofi
    private static final int[] KOFI_BOUNDS = {0, 0, 0, 0};
    private static boolean KOFI_VISIBLE = false;

    private static String kKofi() { return Component.m_237115_("gui.epicclassmod.menu.kofi").getString(); }

    // TitleScreen keeps its splash text in a SplashRenderer field and has no
    // public way to hide it. Null that field via reflection so it's never
    // drawn. Runs every init; tiny cost.
    private static void hideVanillaSplash(TitleScreen screen) {
        try {
            // Fields are matched by type, not by name, so this keeps working whatever the field is
            // called. Every SplashRenderer field on the screen is cleared.
            for (Field f : TitleScreen.class.getDeclaredFields()) {
                if (f.getType() == SplashRenderer.class) {
                    f.setAccessible(true);
                    f.set(screen, null);
                }
            }
        } catch (Throwable ignored) {
            // field missing or inaccessible — leave the splash visible
            // rather than crash the menu
        }
    }

    // Re-lays out the title screen's buttons: Single/Multiplayer as a
    // centred block, the rest into the top-right icon row.
    @SubscribeEvent
    public static void onInit(ScreenEvent.Init.Post e) {
        if (!ModSettings.isMainMenuStyled()) return; // styling toggled off
        if (!(e.getScreen() instanceof TitleScreen screen)) return;
        hideVanillaSplash(screen);
        // Width and height are read after vanilla init, so the layout follows the current
        // GUI-scaled screen size.
        int w = screen.f_96543_, h = screen.f_96544_;
        AbstractWidget mods = null, realms = null, options = null, quit = null;
        List<AbstractWidget> imageButtons = new ArrayList<>();
        // These are reset each init so a widget from an earlier TitleScreen instance is never
        // drawn or positioned.
        SINGLE_W = null; MULTI_W = null;
        for (GuiEventListener l : e.getListenersList()) {
            if (!(l instanceof AbstractWidget wd)) continue;
            // Buttons are identified by their translated label, so the comparison strings must
            // come from the same keys and the same language. This runs before the labels are
            // cleared further down. Re-running init on the same screen would find empty labels and
            // leave these widgets unmatched.
            String m = wd.m_6035_().getString();
            if (m.equals(kSingle())) SINGLE_W = wd;
            else if (m.equals(kMulti())) MULTI_W = wd;
            else if (m.equals(kMods())) mods = wd;
            else if (m.equals(kRealms())) realms = wd;
            else if (m.equals(kOptions())) options = wd;
            else if (m.equals(kQuit())) quit = wd;
            else if (wd instanceof ImageButton) imageButtons.add(wd);
        }
        // Single / Multiplayer as a centred block, moved down by SM_DOWN.
        // Their labels are cleared; drawMenuButton draws icon + text instead.
        int smX = (w - SM_BTN_W) / 2;
        int blockH = SM_BTN_H * 2 + SM_BTN_VGAP;
        // The block is 26 * 2 + 8 = 60 tall. On a 240-high screen Singleplayer sits at y 110 and
        // Multiplayer at y 144.
        int smStartY = (h - blockH) / 2 + SM_DOWN;
        if (SINGLE_W != null) {
            SINGLE_W.m_93666_(Component.m_237119_()); // we draw our own centered label
            SINGLE_W.m_252865_(smX); SINGLE_W.m_253211_(smStartY);
            SINGLE_W.m_93674_(SM_BTN_W); SINGLE_W.setHeight(SM_BTN_H);
        }
        if (MULTI_W != null) {
            MULTI_W.m_93666_(Component.m_237119_()); // we draw our own centered label
            MULTI_W.m_252865_(smX); MULTI_W.m_253211_(smStartY + SM_BTN_H + SM_BTN_VGAP);
            MULTI_W.m_93674_(SM_BTN_W); MULTI_W.setHeight(SM_BTN_H);
        }
        // language/accessibility are the unlabelled image buttons; left to
        // right they come in that order
        imageButtons.sort(Comparator.comparingInt(AbstractWidget::m_252754_));
        AbstractWidget language = imageButtons.size() > 0 ? imageButtons.get(0) : null;
        AbstractWidget access   = imageButtons.size() > 1 ? imageButtons.get(1) : null;
        ICON_WIDGETS.clear();
        // Slot by identity, not sort position: a missing button leaves an
        // empty slot instead of shifting everything. Fixed order left→right:
        // mods, realms, language, accessibility, options, quit — each on its
        // own BOX-wide rect at slot 1..6 (slot 0 = music, drawn by the
        // render hook). The buttons keep working but show no label.
        AbstractWidget[] order = {mods, realms, language, access, options, quit};
        for (int slot = 0; slot < order.length; slot++) {
            AbstractWidget wd = order[slot];
            // The null is added deliberately, so ICON_WIDGETS index i always corresponds to slot i
            // + 1.
            ICON_WIDGETS.add(wd);
            if (wd == null) continue;
            wd.m_93666_(Component.m_237119_());
            int[] r = rSlot(slot + 1, w); // slot+1: slot 0 is the music icon
            // Only the width is set here. The height stays vanilla's, while hover and drawing use
            // a BOX-square rect.
            wd.m_252865_(r[0]); wd.m_253211_(r[1]); wd.m_93674_(r[2]);
        }
    }

    // Draw-only full-screen backdrop at the very bottom — logo/title/icons
    // draw over it. "Cover" scale so it fills the screen without distorting;
    // centred, overflow cropped.
    public static void renderBackgroundBehind(TitleScreen screen, GuiGraphics g) {
        if (!ModSettings.isMainMenuStyled()) return; // styling toggled off
        int w = screen.f_96543_, h = screen.f_96544_;
        // The larger of the two ratios makes the image cover both axes. At 854×480, width gives
        // 0.511 and height gives 0.510, so 0.511 wins and the height overflows by about one pixel,
        // which is then cropped.
        float scale = Math.max(w / (float) IMG_W, h / (float) IMG_H);
        int dw = Math.round(IMG_W * scale), dh = Math.round(IMG_H * scale);
        // The offsets are zero or negative, so the overflow is split evenly off both edges and the
        // image stays centred.
        int ox = (w - dw) / 2, oy = (h - dh) / 2;
        // These are cached every frame so that blitBg maps screen pixels to the same texels that
        // were just drawn. If this ran after the buttons, their patches would use the previous
        // frame's layout.
        BG_OX = ox; BG_OY = oy; BG_SCALE = scale; // for blitBg's button-area redraw
        g.m_280411_(BG, ox, oy, dw, dh, 0f, 0f, IMG_W, IMG_H, IMG_W, IMG_H);
    }

    /** Redraw the background directly on top of an area, so the
     *  buttons there look like the image painted behind them (the
     *  vanilla button chrome is hidden). The screen rect is mapped back
     *  to background texel coords via the cached cover offset/scale.
     *  No-op until renderBackgroundBehind has run. */
    private static void blitBg(GuiGraphics g, int x, int y, int w, int h) {
        // The scale stays 0 until the first background draw, so a render hook firing earlier draws
        // nothing instead of dividing by zero.
        if (BG_SCALE <= 0f) return;
        // This inverts the cover transform: screen x = BG_OX + u * BG_SCALE. With offset -10 and
        // scale 0.5, screen x 40 maps to texel u 100.
        float u = (x - BG_OX) / BG_SCALE, v = (y - BG_OY) / BG_SCALE;
        // This clamps to at least one texel so a tiny rect on a small scale never asks for a
        // zero-sized region.
        int uw = Math.max(1, Math.round(w / BG_SCALE)), vh = Math.max(1, Math.round(h / BG_SCALE));
        g.m_280411_(BG, x, y, w, h, u, v, uw, vh, IMG_W, IMG_H);
    }

    @SubscribeEvent
    public static void onRender(ScreenEvent.Render.Post e) {
        if (!ModSettings.isMainMenuStyled()) return; // styling toggled off
        if (!(e.getScreen() instanceof TitleScreen screen)) return;
        GuiGraphics g = e.getGuiGraphics();
        int w = screen.f_96543_, h = screen.f_96544_;
        int mx = e.getMouseX(), my = e.getMouseY();
        // Font and text sizes here are in GUI-scaled units, the same space as the widget
        // coordinates.
        Font font = Minecraft.m_91087_().f_91062_;
        drawTitle(g, font, w, h);
        drawMenuButton(g, font, SINGLE_W, kSingle(), IC_SINGLE, mx, my);
        drawMenuButton(g, font, MULTI_W, kMulti(), IC_MULTI, mx, my);
        drawKofi(g, font, w, h, mx, my);
        // Icons are drawn in all seven slots even when a button is missing, so an empty slot still
        // shows its glyph but has no click target.
        drawMusicIcon(g, rSlot(0, w), mx, my);
        for (int i = 0; i < SLOT_ICONS.length; i++) {
            drawIcon(g, SLOT_ICONS[i], rSlot(i+1, w), mx, my); // slot 0 = music
        }
    }

    // menu_title.png, top-centre, 45% of the screen width.
    private static void drawTitle(GuiGraphics g, Font font, int w, int h) {
        // At a width of 427 the title is 192×64 (192 * 288 / 866 ≈ 63.9 rounded). The fixed top of
        // 24 means tall titles can reach into the button block on short screens.
        final int titleW = Math.round(w * 0.45f);
        final int titleH = Math.round(titleW * (float)TITLE_H / TITLE_W); // keep aspect
        int tx = (w - titleW) / 2, ty = 24;
        // Redraw just the background under the title's bounding box (at least
        // 300 wide), so any button chrome behind the logo's transparent
        // pixels is covered. Must run before the logo blit so the logo
        // lands on top.
        int maskW = Math.max(titleW, 300);
        // The patch starts at y 8, so its height is the 16-pixel gap above the logo plus the
        // logo's own height.
        blitBg(g, (w - maskW) / 2, 8, maskW, ty - 8 + titleH);
        g.m_280411_(TITLE, tx, ty, titleW, titleH, 0f, 0f, TITLE_W, TITLE_H, TITLE_W, TITLE_H);
    }

    // A single/multiplayer button: an icon + text centred as one group, both
    // scaled by SM_SCALE, the matching glyph icon left of the text. Icon and
    // text turn pale gold on hover. The button's area is first covered with
    // the background so the vanilla chrome doesn't show.
    private static void drawMenuButton(GuiGraphics g, Font font, AbstractWidget wd, String label, ResourceLocation iconTex, int mx, int my) {
        if (wd == null) return;
        // Position and size are read at draw time, so any later move of the widget is followed.
        int x = wd.m_252754_(), y = wd.m_252907_(), w = wd.m_5711_(), h = wd.m_93694_();
        boolean hov = mx >= x && mx < x + w && my >= y && my < y + h;
        blitBg(g, x, y, w, h);
        // iconSize/textW/textH are post-scale sizes; the text is drawn by
        // scaling the PoseStack by SM_SCALE and rendering at local origin.
        float scale = SM_SCALE;
        // At scale 1.2 the 16-pixel icon becomes 19. A 60-wide label becomes 72, so the group is
        // 19 + 4 + 72 = 95 and starts 57 into a 210-wide button.
        int iconSize = Math.round(SM_ICON * scale);
        int textW = Math.round(font.m_92895_(label) * scale);
        // The 9-pixel line height scales to 11, which fits the 26-high button with 7 pixels of
        // margin on each side.
        int textH = Math.round(font.f_92710_ * scale);
        int groupW = iconSize + SM_GAP + textW;
        int groupLeft = x + (w - groupW) / 2;                 // icon+text centred as one
        int iconX = groupLeft;
        int iconY = y + (h - iconSize) / 2;
        int textLeft = groupLeft + iconSize + SM_GAP;
        int textTop = y + (h - textH) / 2;
        // Glyph icon: pale gold tint on hover, untinted otherwise.
        if (hov) g.m_280246_(1f, 0.91f, 0.66f, 1f);
        else     g.m_280246_(1f, 1f, 1f, 1f);
        g.m_280411_(iconTex, iconX, iconY, iconSize, iconSize, 0f, 0f, ICON_SRC, ICON_SRC, ICON_SRC, ICON_SRC);
        // The shader colour is global state, so it is reset here or every later blit would inherit
        // the tint.
        g.m_280246_(1f, 1f, 1f, 1f);
        // text: translate to the text's top-left, scale, then draw
        // at the LOCAL origin
        int textColor = hov ? 0xFFFFE9A8 : 0xFFFFFFFF;                    // pale gold on hover, white off
        // The push and pop pair limits the scale to this label. Because of the translate, text at
        // local (0,0) lands on textLeft and textTop.
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(textLeft, textTop, 0);
        g.m_280168_().m_85841_(scale, scale, 1f);
        g.m_280056_(font, label, 0, 0, textColor, true);
        g.m_280168_().m_85849_();
    }

    // Clickable support line under the button block (no widget). Drawn with
    // the plain font at 1:1, so the hit rect recorded in KOFI_BOUNDS is the
    // drawn bounds plus padding; onMouseClick tests against it.
    private static void drawKofi(GuiGraphics g, Font font, int w, int h, int mx, int my) {
        String label = kKofi();
        // This assumes the vanilla line height of 9. The underline and the hit rect depend on it.
        int lh = 9; // font line height
        // 12px below the Multiplayer button, or a fixed offset from the
        // screen centre if that button wasn't found.
        int baseY;
        if (MULTI_W != null) {
            // The offset of 12 places the line just below Multiplayer. The fallback of h/2 + 44
            // roughly matches that spot when the widget is absent.
            baseY = MULTI_W.m_252907_() + MULTI_W.m_93694_() + 12;
        } else {
            baseY = h / 2 + 44;
        }
        // Centre the text's pixel width on w/2, like the buttons above.
        int tw = font.m_92895_(label);
        int cx = w / 2;
        // Integer halving shifts odd-width text half a pixel left.
        int textLeft = cx - tw / 2;
        int textTop = baseY;
        int pad = 5; // invisible slack so hovering right at the text edges still reads as hover
        KOFI_BOUNDS[0] = textLeft - pad; KOFI_BOUNDS[1] = textTop - pad;
        KOFI_BOUNDS[2] = tw + pad * 2;   KOFI_BOUNDS[3] = lh + pad * 2;
        // The hit rect is valid only after the first render. Clicks before then are ignored.
        KOFI_VISIBLE = true;
        boolean hov = mx >= KOFI_BOUNDS[0] && mx < KOFI_BOUNDS[0] + KOFI_BOUNDS[2]
                   && my >= KOFI_BOUNDS[1] && my < KOFI_BOUNDS[1] + KOFI_BOUNDS[3];
        // pale peach, coral with an underline on hover
        int col = hov ? 0xFFFF7A70 : 0xFFFFD9C0;
        g.m_280056_(font, label, textLeft, textTop, col, true);
        if (hov) g.m_280509_(textLeft, textTop + lh, textLeft + tw, textTop + lh + 1, 0xFFFF7A70);
    }

    @SubscribeEvent
    public static void onMouseClick(ScreenEvent.MouseButtonPressed.Pre e) {
        if (!ModSettings.isMainMenuStyled()) return; // styling toggled off
        if (!(e.getScreen() instanceof TitleScreen screen)) return;
        // Only the left button is handled. Other buttons fall through to vanilla.
        if (e.getButton() != 0) return;
        double cmx = e.getMouseX(), cmy = e.getMouseY();
        // the music toggle owns slot 0, just left of the 6 button slots
        int[] m = rSlot(0, screen.f_96543_);
        if (cmx >= m[0] && cmx < m[0] + m[2] && cmy >= m[1] && cmy < m[1] + m[3]) {
            ModSettings.setLobbyMusicEnabled(!ModSettings.isLobbyMusicEnabled());
            Minecraft.m_91087_().m_91106_().m_120367_(
                SimpleSoundInstance.m_263171_(SoundEvents.f_12490_, 1.0f));
            // Cancelling stops the press from reaching a vanilla widget that may still overlap
            // slot 0.
            e.setCanceled(true); // don't let it hit widgets underneath
            return;
        }
        // Ko-fi link — open in the browser via vanilla's ConfirmLinkScreen
        // (the same prompt chat links get), then restore the menu. Uses the
        // hit rect drawKofi recorded.
        if (!KOFI_VISIBLE) return;
        if (cmx >= KOFI_BOUNDS[0] && cmx < KOFI_BOUNDS[0] + KOFI_BOUNDS[2]
                && cmy >= KOFI_BOUNDS[1] && cmy < KOFI_BOUNDS[1] + KOFI_BOUNDS[3]) {
            Minecraft mc = Minecraft.m_91087_();
            // The current screen is captured so that both confirm and cancel return to this same
            // TitleScreen instance.
            Screen prev = mc.f_91080_;
            mc.m_91152_(new ConfirmLinkScreen(confirmed -> {
                // The browser is opened only after the user confirms.
                if (confirmed) Util.m_137581_().m_137646_(KOFI_URL);
                mc.m_91152_(prev);
            }, KOFI_URL, true));
            e.setCanceled(true);
        }
    }

    // Square glyph icon over a background patch; gold tint and a dark
    // square frame on hover.
    private static void drawIcon(GuiGraphics g, ResourceLocation tex, int[] r, int mx, int my) {
        int x = r[0], y = r[1], s = r[2];
        boolean hov = mx >= x && mx < x + s && my >= y && my < y + s;
        blitBg(g, x, y, s, s);
        if (hov) {
            // The semi-transparent black frame extends one pixel beyond the icon on every side.
            g.m_280509_(x - 1, y - 1, x + s + 1, y + s + 1, 0x55000000);
            g.m_280246_(1f, 0.84f, 0.32f, 1f);
        } else {
            g.m_280246_(1f, 1f, 1f, 1f);
        }
        g.m_280411_(tex, x, y, s, s, 0f, 0f, ICON_SRC, ICON_SRC, ICON_SRC, ICON_SRC);
        // The tint is reset so later draws use plain white.
        g.m_280246_(1f, 1f, 1f, 1f);
    }

    // Music toggle: draws only the music icon, with a dark frame on hover.
    // Dim red (0.78,0.4,0.4,0.8) when muted, gold when on and hovered,
    // otherwise white.
    private static void drawMusicIcon(GuiGraphics g, int[] r, int mx, int my) {
        int x = r[0], y = r[1], s = r[2];
        boolean hov = mx >= x && mx < x + s && my >= y && my < y + s;
        boolean on = ModSettings.isLobbyMusicEnabled();
        if (hov) g.m_280509_(x - 1, y - 1, x + s + 1, y + s + 1, 0x55000000); // hover frame
        // Muted takes priority over hover, so a muted icon stays red under the cursor.
        if (!on) g.m_280246_(0.78f, 0.4f, 0.4f, 0.8f); // muted = dim red
        else if (hov) g.m_280246_(1f, 0.84f, 0.32f, 1f); // on + hover = gold
        else g.m_280246_(1f, 1f, 1f, 1f); // on + idle = white
        g.m_280411_(IC_MUSIC, x, y, s, s, 0f, 0f, ICON_SRC, ICON_SRC, ICON_SRC, ICON_SRC);
        g.m_280246_(1f, 1f, 1f, 1f);
    }
}
