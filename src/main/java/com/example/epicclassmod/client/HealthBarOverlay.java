/*
 * Draws a custom client HUD: a framed player-head portrait with a level label, four rounded
 * gradient bars labelled HP, XP, SP and MP, and a row of armor icons. Two event handlers work
 * together: the pre-overlay handler cancels the stock health and armor overlays, and the
 * post-overlay handler draws the whole HUD after the hotbar overlay, both only while the HUD
 * setting is on. Bar values come from the player and from the client state classes, and three of
 * the ratios are eased across frames through static fields that persist between passes. Rounded
 * shapes are built one pixel row at a time from cached per-row inset tables, so frames, tracks,
 * fills and ticks share the same curved edges.
 */
package com.example.epicclassmod.client;

import com.example.epicclassmod.data.ModSettings;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "epicclassmod", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class HealthBarOverlay {

    private HealthBarOverlay() {}

    // --------------------
    // Layout (baseline + offsets applied in HUD pass)
    // --------------------
    private static final int BASE_X = 10;
    /**
     * Layout origin before user padding; renderHud adds the padding settings and clamps the result
     * to the GUI size.
     */
    private static final int BASE_Y = 10;

    private static final int PORTRAIT = 46;     // outer frame size (px)
    private static final int PORTRAIT_INSET = 3; // inner panel inset (px)
    private static final int LEVEL_GAP = 6;     // space between box and "Lv #"

    private static final int GAP_X = 5;         // gap between portrait block and bars column

    private static final int BAR_H = 12;        // bar height
    /**
     * Bars are 12 px tall on a 14 px pitch, leaving a 2 px gap; with the HP bar at py + 4, the MP
     * bar starts at py + 46.
     */
    private static final int BAR_GAP_Y = 14;    // vertical spacing between bars

    private static final int BAR_W_HP = 230;
    private static final int BAR_W_XP = 180;
    private static final int BAR_W_SP = 130;
    private static final int BAR_W_MP = 130;

    // segment counts per bar
    private static final int SEG_HP = 10;
    /**
     * Tick counts passed to drawRpgBar; the SP bar instead uses its own maximum as the count.
     */
    private static final int SEG_XP = 8;
    private static final int SEG_MP = 10;

    // Overlay after which the HUD is drawn
    private static final ResourceLocation HUD_RENDER_ANCHOR = VanillaGuiOverlay.HOTBAR.id();

    // Palette (ARGB)
    private static final int COL_TEXT = 0xFFF1EBDD;
    private static final int COL_TEXT_SHADOW = 0xFF000000;

    private static final int COL_FRAME_OUT = 0xFF07070A;
    private static final int COL_FRAME_MID = 0xFF251C12;
    private static final int COL_FRAME_HI  = 0xFF6B5626; // warm edge

    private static final int COL_PANEL = 0xD0060608;     // rich panel
    private static final int COL_TRACK_TOP = 0xFF0F0F15;
    private static final int COL_TRACK_BOT = 0xFF050509;
    private static final int COL_EMPTY_MASK = 0xA8000000; // strong empty mask over track
    private static final int COL_TICK = 0x24FFFFFF;
    private static final int COL_TICK_STRONG = 0x34FFFFFF;
    private static final int COL_FRAME_GLEAM = 0x12FFFFFF;

    // Health palettes
    private static final int HP_TOP_DEFAULT = 0xFFC41522; // red
    private static final int HP_BOT_DEFAULT = 0xFF2E0608; // dark red
    private static final int HP_TOP_WITHER  = 0xFF2A2A2A;
    private static final int HP_BOT_WITHER  = 0xFF080808;
    private static final int HP_TOP_POISON  = 0xFF2FCB52; // green tint
    private static final int HP_BOT_POISON  = 0xFF061F12;
    private static final int HP_TOP_ABSORB  = 0xFFD4A14A; // soft gold
    private static final int HP_BOT_ABSORB  = 0xFF3B1C00;
    private static final int[] HP_PAL_DEFAULT = new int[] { HP_TOP_DEFAULT, HP_BOT_DEFAULT };
    private static final int[] HP_PAL_WITHER  = new int[] { HP_TOP_WITHER,  HP_BOT_WITHER };
    private static final int[] HP_PAL_POISON  = new int[] { HP_TOP_POISON,  HP_BOT_POISON };
    private static final int[] HP_PAL_ABSORB  = new int[] { HP_TOP_ABSORB,  HP_BOT_ABSORB };
    private static final float HP_CRITICAL = 0.30f;

    // XP palette (bluish)
    private static final int XP_TOP = 0xFF2C6CFF;
    private static final int XP_BOT = 0xFF07163D;

    // SP palette (green)
    private static final int SP_TOP = 0xFF17C46A;
    private static final int SP_BOT = 0xFF062114;

    // MP palette (blue)
    private static final int MP_TOP = 0xFF2BB3E0;
    private static final int MP_BOT = 0xFF06283D;

    // Smoothed ratios (client-driven animation)
    private static float smoothHp = -1f;
    /**
     * A value of -1 means no value yet, so smoothRatio snaps straight to the real ratio on the
     * first pass instead of animating up from zero.
     */
    private static float smoothXp = -1f;
    private static float smoothSp = -1f;
    private static float smoothMp = -1f;

    // Armor icon (shield)
    private static final ResourceLocation SHIELD_ICON =
            ResourceLocation.fromNamespaceAndPath("epicclassmod", "textures/gui/icons/shield.png");
    /**
     * The source region equals the texture size, so each blit maps the whole 225x225 image onto
     * one small square.
     */
    private static final int SHIELD_SRC_W = 225;
    private static final int SHIELD_SRC_H = 225;

    // Armor row config (replaces hotbar armor bar)
    private static final int ARMOR_ICONS = 10;   // vanilla shows 10 icons
    /**
     * Each icon stands for two armor points, so ten icons cover the 0..20 range that drawArmorRow
     * clamps to.
     */
    private static final int ARMOR_SIZE  = 10;   // icon size on HUD
    private static final int ARMOR_GAP   = 2;
    private static final int ARMOR_PAD_X = 2;   // slight indent
    private static final int ARMOR_OFF_Y = 3;   // px below MP bar

    // --------------------
    // Shape helpers (rounded + capsules)
    // --------------------
    private static final class RowMask {
        /**
         * cap[yy] is how many pixels row yy is pulled in from each side, giving a strip of height
         * h round ends of radius r; for h = 6 and r = 3 the centre is 2.5 and the caps are [2, 1,
         * 1, 1, 1, 2].
         */
        final int h;
        final int r;
        final int[] cap; // per-row inset
        RowMask(int h, int r) {
            this.h = h;
            this.r = r;
            this.cap = new int[h];
            float mid = (h - 1) / 2.0f;
            for (int yy = 0; yy < h; yy++) {
                float dy = Math.abs(yy - mid);
                cap[yy] = capInset(r, dy);
            }
        }
    }

    /**
     * Access-ordered map used as a least-recently-used cache: once it holds more than 48 masks,
     * the one used longest ago is dropped.
     */
    private static final LinkedHashMap<Long, RowMask> ROW_CACHE =
            new LinkedHashMap<Long, RowMask>(48, 0.75f, true) {
                @Override
                protected boolean removeEldestEntry(Map.Entry<Long, RowMask> eldest) {
                    return size() > 48;
                }
            };

    /**
     * Heights below 1 and negative radii are raised first, so degenerate sizes share one valid
     * mask.
     */
    private static RowMask rowMask(int h, int r) {
        if (h <= 0) h = 1;
        if (r < 0) r = 0;
        // Height goes in the upper 32 bits and radius in the lower; r is non-negative here, so it
        // cannot spill into the height bits and each (h, r) pair gets its own key.
        long key = (((long) h) << 32) | r;
        RowMask m = ROW_CACHE.get(key);
        if (m != null) return m;
        m = new RowMask(h, r);
        ROW_CACHE.put(key, m);
        return m;
    }

    // --------------------
    // Vanilla suppression
    // --------------------
    @SubscribeEvent
    public static void onOverlayPre(RenderGuiOverlayEvent.Pre e) {
        // Cancels nothing while the setting is off, so turning it off brings back the stock health
        // and armor overlays.
        if (!ModSettings.isHudHealthbarEnabled()) return;
        var id = e.getOverlay().id();
        if (id.equals(VanillaGuiOverlay.PLAYER_HEALTH.id()) || id.equals(VanillaGuiOverlay.ARMOR_LEVEL.id())) {
            e.setCanceled(true);
        }
    }

    // --------------------
    // Render hook
    // --------------------
    @SubscribeEvent
    public static void onOverlayPost(RenderGuiOverlayEvent.Post e) {
        if (!ModSettings.isHudHealthbarEnabled()) return;

        // Only render once per HUD pass: trigger on the hotbar overlay.
        var id = e.getOverlay().id();
        // The post event fires once per overlay; drawing only after the hotbar overlay limits the
        // HUD to one draw per pass.
        if (!id.equals(HUD_RENDER_ANCHOR)) return;

        Minecraft mc = Minecraft.m_91087_();
        // Skips drawing when the client flag read here is set, and below when there is no local
        // player or the player check returns true.
        if (mc.f_91066_.f_92063_) return;
        Player p = mc.f_91074_;
        if (p == null || p.m_5833_()) return;

        // Depth testing is off so stacked fills at one depth are not rejected, and blending is on
        // because most colours carry partial alpha; both are restored afterwards so later overlays
        // draw as before.
        RenderSystem.disableDepthTest();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        renderHud(e.getGuiGraphics(), mc, p);

        RenderSystem.disableBlend();
        RenderSystem.enableDepthTest();
    }

    // --------------------
    // HUD composition
    // --------------------
    private static void renderHud(GuiGraphics g, Minecraft mc, Player p) {
        // Reads every value first, eases the ratios, then draws the parts in a fixed order inside
        // one pushed stack entry, so later fills paint over earlier ones.
        Font font = mc.f_91062_;
        int guiW = mc.m_91268_().m_85445_();
        int guiH = mc.m_91268_().m_85446_();

        // Apply user scale/offsets, but keep position anchored like the classic HUD.
        float userScale = (float) ModSettings.getHudScale();
        // A setting of 1.5 becomes 1.05, and 0.5 becomes 0.70.
        float scale = clampf(userScale, 0.70f, 1.05f);
        // The upper bound never goes below 0, so the anchor cannot be negative; for example, pad
        // 30 on a 320-wide GUI gives 40, inside 0..310.
        int ax = clamp(BASE_X + ModSettings.getHudPadX(), 0, Math.max(0, guiW - BASE_X));
        int ay = clamp(BASE_Y + ModSettings.getHudPadY(), 0, Math.max(0, guiH - BASE_Y));

        // maxHp is at least 1 so the division is defined, and hp is capped at maxHp so the ratio
        // never exceeds 1; 7.5 of 20 gives 0.375.
        float maxHp = Math.max(1f, p.m_21233_());
        float hp = Math.min(p.m_21223_(), maxHp);
        float hpRatio = hp / maxHp;

        // need is at least 1 to avoid dividing by zero, and XP above need clamps the ratio to 1.
        int need = Math.max(1, ClientLevelState.xpNeeded);
        int cur = Math.max(0, ClientLevelState.xp);
        int lvl = Math.max(0, ClientLevelState.level);
        float xpRatio = clamp01(cur / (float) need);

        int spMax = Math.max(0, ClientDashState.dashMax);
        // With a positive maximum the stack is capped at it, with a zero maximum the stack is kept
        // as is, and negatives become 0; stack 5 with max 3 gives 3 and a ratio of 1.
        int sp = Math.max(0, Math.min(ClientDashState.dashStack, spMax > 0 ? spMax : ClientDashState.dashStack));
        boolean spHudOn = ClientDashState.showDashHud;
        float spRatio = (spHudOn && spMax > 0) ? clamp01(sp / (float) spMax) : 0f;
        // At least one segment; drawRpgBar draws ticks only above one, so a maximum of 0 or 1
        // draws none.
        int spSegments = Math.max(1, spMax);

        float mpMax = Math.max(1f, ClientManaState.maxMana);
        float mp = Math.min(ClientManaState.mana, mpMax);
        // The ratio is zero when the state's own maximum is not positive, even though mpMax was
        // raised to 1 for the value text.
        float mpRatio = (ClientManaState.maxMana > 0f) ? clamp01(mp / mpMax) : 0f;

        smoothHp = smoothRatio(smoothHp, hpRatio);
        smoothXp = smoothRatio(smoothXp, xpRatio);
        smoothMp = smoothRatio(smoothMp, mpRatio);
        // The SP ratio is shown as is each frame, without easing.
        smoothSp = spRatio;

        // Scaled draw (keeps fixed top-left anchor, no BL/TR conversion)
        g.m_280168_().m_85836_();
        // The z offset and scale stay in force until the pop at the end of this method, so the
        // anchor coordinates are scaled along with everything else.
        g.m_280168_().m_252880_(0, 0, 1000);
        g.m_280168_().m_85841_(scale, scale, 1f);

        int px = ax;
        int py = ay;

        // The bars column starts 51 px right of the portrait's left edge.
        int barsX = px + PORTRAIT + GAP_X;
        int hpY = py + 4;
        int xpY = hpY + BAR_GAP_Y;
        int spY = xpY + BAR_GAP_Y;
        int mpY = spY + BAR_GAP_Y;

        drawPortraitBlock(g, font, p, px, py, PORTRAIT, lvl);

        int[] hpPal = pickHpColors(p);
        float pulse = pulsePhase();
        // Uses the eased ratio, so the critical glow starts when the animated bar drops below 30%,
        // not the instant health does.
        boolean hpCritical = smoothHp < HP_CRITICAL;

        // Bars (value support => "8/8")
        drawRpgBar(g, font, "HP", formatOne(hp) + "/" + formatOne(maxHp),
                barsX, hpY, BAR_W_HP, BAR_H, smoothHp, hpPal[0], hpPal[1], SEG_HP, hpCritical, pulse);

        drawRpgBar(g, font, "XP", cur + "/" + need,
                barsX, xpY, BAR_W_XP, BAR_H, smoothXp, XP_TOP, XP_BOT, SEG_XP, false, pulse);

        drawRpgBar(g, font, "SP", spHudOn ? sp + "/" + spMax : "",
                barsX, spY, BAR_W_SP, BAR_H, smoothSp, SP_TOP, SP_BOT, spSegments, false, pulse);
        // With the SP HUD off the bar already has a zero ratio and no value text; this darker
        // capsule and faded label go over it.
        if (!spHudOn) {
            // dimmed overlay when the SP HUD is off
            fillCapsule(g, barsX + 1, spY + 1, BAR_W_SP - 2, BAR_H - 2, BAR_H / 2 - 1, 0x78000000);
            drawShadowText(g, font, "SP", barsX + 10, spY + 2, 0x88FFFFFF);
        }

        // Mana is truncated for display, so 12.9 of 20 shows as "12/20".
        drawRpgBar(g, font, "MP", ((int) mp) + "/" + ((int) mpMax),
                barsX, mpY, BAR_W_MP, BAR_H, smoothMp, MP_TOP, MP_BOT, SEG_MP, false, pulse);

        // Armor: single row under MP (replaces hotbar armor bar)
        drawArmorRow(g, p, barsX, mpY + BAR_H + ARMOR_OFF_Y, ARMOR_SIZE, ARMOR_GAP);

        g.m_280168_().m_85849_();
    }

    // --------------------
    // Portrait block (player head + level label)
    // --------------------
    private static void drawPortraitBlock(GuiGraphics g, Font font, Player p, int x, int y, int size, int lvl) {
        // drop shadow
        fillRoundedRect(g, x + 1, y + 1, size - 1, size - 1, 10, 0x52000000);

        // frame layers
        fillRoundedRect(g, x, y, size, size, 10, COL_FRAME_OUT);
        // Each frame layer is 1 px smaller on every side than the last and is drawn after it,
        // leaving a thin ring of each colour.
        fillRoundedRect(g, x + 1, y + 1, size - 2, size - 2, 9, COL_FRAME_MID);
        fillRoundedRect(g, x + 2, y + 2, size - 4, size - 4, 9, COL_FRAME_HI);

        // inner panel
        int ix = x + PORTRAIT_INSET;
        int iy = y + PORTRAIT_INSET;
        int iw = size - PORTRAIT_INSET * 2;
        int ih = size - PORTRAIT_INSET * 2;
        // The inner panel is 46 - 2 * 3 = 40 px square.
        fillRoundedRect(g, ix, iy, iw, ih, 8, COL_PANEL);

        // player head
        int pad = 6;
        // With 6 px padding the head is 40 - 12 = 28 px, centred in the panel.
        int headSize = Math.max(0, Math.min(iw, ih) - pad * 2);
        int hx = ix + (iw - headSize) / 2;
        int hy = iy + (ih - headSize) / 2;
        drawPlayerHead(g, p, hx, hy, headSize);

        // subtle top gleam
        g.m_280509_(x + 10, y + 6, x + size - 10, y + 7, COL_FRAME_GLEAM);

        // Level label: centered independently of box (uses same screen X as box)
        String t = "Lv " + lvl;
        int tx = x + (size - font.m_92895_(t)) / 2;
        // The label starts y + 46 + 6 + 2 = y + 54 and is centred on the box by text width, so a
        // label wider than the box extends past both sides.
        int ty = y + size + LEVEL_GAP + 2;

        // tiny dividers beside the level label
        int midY = ty + 6;
        int leftX = x + 4;
        int rightX = x + size - 4;
        int textL = tx - 6;
        int textR = tx + font.m_92895_(t) + 6;

        // Each divider is a 1 px shadow offset down-right, then a light line over it, then a short
        // vertical tick at its outer end.
        g.m_280509_(leftX + 1, midY + 1, textL + 1, midY + 2, 0x55000000);
        g.m_280509_(textR + 1, midY + 1, rightX + 1, midY + 2, 0x55000000);

        g.m_280509_(leftX, midY, textL, midY + 1, 0x55FFFFFF);
        g.m_280509_(textR, midY, rightX, midY + 1, 0x55FFFFFF);

        g.m_280509_(leftX + 2, midY - 1, leftX + 3, midY + 2, 0x55FFFFFF);
        g.m_280509_(rightX - 3, midY - 1, rightX - 2, midY + 2, 0x55FFFFFF);

        drawShadowText(g, font, t, tx, ty, COL_TEXT);
    }

    // --------------------
    // RPG bar (single-bar + value text)
    // --------------------
    private static void drawRpgBar(GuiGraphics g, Font font,
                                   String label,
                                   String value,
                                   int x, int y, int w, int h,
                                   float ratio,
                                   int topCol, int botCol,
                                   int segments,
                                   boolean criticalGlow,
                                   float pulse) {
        // Draws the shadow, an optional glow, three frame layers, a gradient track, a fill clipped
        // row by row to the rounded track, ticks and then text, in that order so each layer covers
        // the one before.
        ratio = clamp01(ratio);

        if (w <= 0 || h <= 0) return;

        // The radius is at least 3; for a 12 px bar it is 6, so both ends are fully round.
        int r = Math.max(3, h / 2);

        // drop shadow (adds depth like vanilla UI)
        fillCapsule(g, x + 1, y + 1, w - 1, h - 1, r, 0x52000000);

        // outer capsule frame + inner borders
        if (criticalGlow) {
            int a = 64 + (int) (85f * pulse); // 64..149
            // Keeps topCol's RGB but swaps in the pulsing alpha; the capsule is 1 px larger on
            // every side, so it shows as a halo around the frame.
            int glow = (a << 24) | (0x00FFFFFF & topCol);
            fillCapsule(g, x - 1, y - 1, w + 2, h + 2, r + 1, glow);
        }
        // Each frame layer moves in 1 px and loses 1 px of radius, keeping the curves concentric.
        fillCapsule(g, x, y, w, h, r, COL_FRAME_OUT);
        fillCapsule(g, x + 1, y + 1, w - 2, h - 2, Math.max(0, r - 1), COL_FRAME_MID);
        fillCapsule(g, x + 2, y + 2, w - 4, h - 4, Math.max(0, r - 2), COL_FRAME_HI);

        // inner track
        int ix = x + 3;
        int iy = y + 3;
        // The track is inset 3 px on each side; a 12 px bar gives a 6 px track with radius 3, and
        // the HP track is 224 px wide.
        int iw = w - 6;
        int ih = h - 6;
        int ir = Math.max(0, r - 3);

        // A bar too small for a track stops here, before the text is drawn, so it shows only its
        // frame.
        if (iw <= 0 || ih <= 0) return;

        RowMask m = rowMask(ih, ir);

        // track gradient
        for (int yy = 0; yy < ih; yy++) {
            // t runs from 0 at the top row to 1 at the bottom; a single-row track uses 0 to avoid
            // dividing by zero.
            float t = (ih == 1) ? 0f : (yy / (float) (ih - 1));
            int c = lerpColor(COL_TRACK_TOP, COL_TRACK_BOT, t);
            int inset = m.cap[yy];
            int x0 = ix + inset;
            int x1 = ix + iw - inset;
            if (x1 > x0) g.m_280509_(x0, iy + yy, x1, iy + yy + 1, c);
        }

        // fill gradient (within track)
        if (ratio > 0f) {
            // The brightening added while critical swings between 0.10 and 0.26 with the pulse.
            float boost = criticalGlow ? (0.10f + 0.16f * pulse) : 0f;

            for (int yy = 0; yy < ih; yy++) {
                float t = (ih == 1) ? 0f : (yy / (float) (ih - 1));
                // Squaring keeps the top colour longer; a row at t = 0.4 mixes only 0.16 toward
                // the bottom colour.
                float tt = t * t; // eased curve
                int c = lerpColor(topCol, botCol, tt);

                // top cap shading / glossy crown
                if (yy == 0) c = lighten(c, 0.30f);
                else if (yy == 1) c = lighten(c, 0.14f);

                if (boost > 0f) c = lighten(c, boost);

                int inset = m.cap[yy];
                int x0 = ix + inset;
                int x1 = ix + iw - inset;
                if (x1 <= x0) continue;

                int rowW = (x1 - x0);
                // Fill width comes from each row's own width, so the filled edge follows the
                // curve; an HP row with inset 1 is 222 px wide, and a ratio of 0.5 fills 111.
                int fillW = Math.round(rowW * ratio);
                if (fillW <= 0) continue;

                int fx1 = Math.min(x0 + fillW, x1);
                g.m_280509_(x0, iy + yy, fx1, iy + yy + 1, c);

                // subtle end-cap highlight marking the current value
                if (ratio < 1.0f && fx1 - 1 >= x0) {
                    // A 1 px brighter column marks the fill edge, left out when the bar is full.
                    g.m_280509_(fx1 - 1, iy + yy, fx1, iy + yy + 1, lighten(c, 0.45f));
                }

                // empty tail mask (strong, readable)
                if (ratio < 1.0f && fx1 < x1) {
                    // The unfilled remainder of the row is darkened so the empty part reads
                    // clearly against the fill.
                    g.m_280509_(fx1, iy + yy, x1, iy + yy + 1, COL_EMPTY_MASK);
                }
            }
        } else {
            // empty bar: slight mask over track (visual consistency)
            fillCapsule(g, ix, iy, iw, ih, ir, COL_EMPTY_MASK);
        }

        // segment ticks
        if (segments > 1) {
            // Ticks are drawn after the fill and mask, so they show on both filled and empty
            // parts.
            drawSegmentTicks(g, ix, iy, iw, ih, ir, segments);
        }

        // labels (tiny shadow for readability)
        int ty = y + 2; // compact baseline inside 12px bar

        // The label sits 10 px in from the left end and the value is right-aligned 10 px in from
        // the right end.
        drawShadowText(g, font, label, x + 10, ty, COL_TEXT);

        if (value != null && !value.isEmpty()) {
            int vw = font.m_92895_(value);
            // While critical, the value text pulses from pale pink to red in step with the glow.
            int valCol = criticalGlow
                    ? lerpColor(0xFFFFD7D7, 0xFFFF4D4D, pulse)
                    : COL_TEXT;
            drawShadowText(g, font, value, x + w - 10 - vw, ty, valCol);
        }

        // top glint
        g.m_280509_(x + 12, y + 2, x + w - 12, y + 3, 0x10FFFFFF);
    }

    /**
     * Draws one 1 px column at each inner boundary, i = 1 to segments - 1; for the HP track of 224
     * px with 10 segments, the first column is at x + round(22.4) = x + 22.
     */
    private static void drawSegmentTicks(GuiGraphics g, int x, int y, int w, int h, int r, int segments) {
        RowMask m = rowMask(h, r);

        for (int i = 1; i < segments; i++) {
            float u = i / (float) segments;
            int tx = x + Math.round(w * u);

            // skip ticks too close to either end
            if (tx <= x + 2 || tx >= x + w - 2) continue;

            for (int yy = 0; yy < h; yy++) {
                int inset = m.cap[yy];
                int x0 = x + inset;
                int x1 = x + w - inset;
                // Rows where the column falls inside the rounded inset are skipped, so ticks stay
                // within the curved track.
                if (tx <= x0 || tx >= x1) continue;

                // alternate tick intensity
                int c = ((i % 2) == 0) ? COL_TICK : COL_TICK_STRONG;
                // Even boundaries use the fainter colour and odd ones the stronger, so ticks
                // alternate.
                g.m_280509_(tx, y + yy, tx + 1, y + yy + 1, c);
            }
        }
    }

    // --------------------
    // HP palette selection based on active effects (vanilla-like, but themed)
    // --------------------
    private static int[] pickHpColors(Player p) {
        // The checks run in order, so the first effect wins over the second, and the absorb
        // palette applies only when neither effect is present and the value read is above zero.
        if (p.m_21023_(MobEffects.f_19615_)) return HP_PAL_WITHER;
        if (p.m_21023_(MobEffects.f_19614_)) return HP_PAL_POISON;
        if (p.m_6103_() > 0f) return HP_PAL_ABSORB;
        return HP_PAL_DEFAULT;
    }

    // --------------------
    // Actual player head (supports skins)
    // --------------------
    private static void drawPlayerHead(GuiGraphics g, Player p, int x, int y, int size) {
        // Uses the 64x64 skin layout: the 8x8 face at (8, 8) is stretched to size, then the
        // overlay layer at (40, 8) is drawn over it; players of any other type get no head.
        if (size <= 0) return;

        if (p instanceof AbstractClientPlayer cp) {
            ResourceLocation skin = cp.m_108560_();
            g.m_280411_(skin, x, y, size, size, 8.0f, 8.0f, 8, 8, 64, 64);   // face
            g.m_280411_(skin, x, y, size, size, 40.0f, 8.0f, 8, 8, 64, 64);  // hat/overlay
            return;
        }
    }

    // --------------------
    // Armor row
    // --------------------
    private static void drawArmorRow(GuiGraphics g, Player p, int barsX, int y, int size, int gap) {
        // The armor value stays 0 when the attribute instance is missing.
        double armorAttr = 0.0D;
        AttributeInstance inst = p.m_21051_(Attributes.f_22284_);
        if (inst != null) armorAttr = inst.m_22135_();

        // Flooring and clamping to 0..20 keep the points within the ten icons.
        int armorPoints = clamp((int) Math.floor(armorAttr), 0, 20);

        int x0 = barsX + ARMOR_PAD_X;
        g.m_280168_().m_85836_();
        // Extra z offset for the icon row, undone by the pop at the end of this method.
        g.m_280168_().m_252880_(0, 0, 1005);

        // background outlines (empty shields)
        g.m_280246_(0.20f, 0.20f, 0.20f, 0.35f);
        // All ten outlines are drawn first under a translucent grey tint, then the filled icons
        // are drawn over them at full colour.
        for (int i = 0; i < ARMOR_ICONS; i++) {
            int x = x0 + i * (size + gap);
            g.m_280411_(SHIELD_ICON, x, y, size, size, 0.0F, 0.0F, SHIELD_SRC_W, SHIELD_SRC_H, SHIELD_SRC_W, SHIELD_SRC_H);
        }

        // filled shields (full + half)
        g.m_280246_(1f, 1f, 1f, 1f);
        for (int i = 0; i < ARMOR_ICONS; i++) {
            // Each icon covers two points: with 7 points, icons 0 to 2 are full (7, 5, 3 left),
            // icon 3 is half (1 left), and icon 4 ends the loop at -1.
            int points = armorPoints - i * 2;
            if (points <= 0) break;

            int x = x0 + i * (size + gap);
            if (points >= 2) {
                g.m_280411_(SHIELD_ICON, x, y, size, size, 0.0F, 0.0F, SHIELD_SRC_W, SHIELD_SRC_H, SHIELD_SRC_W, SHIELD_SRC_H);
            } else {
                // half shield (vanilla-style)
                int dw = Math.max(1, size / 2);
                int sw = Math.max(1, SHIELD_SRC_W / 2);
                g.m_280411_(SHIELD_ICON, x, y, dw, size, 0.0F, 0.0F, sw, SHIELD_SRC_H, SHIELD_SRC_W, SHIELD_SRC_H);
            }
        }

        // The tint goes back to opaque white so later drawing is not tinted.
        g.m_280246_(1f, 1f, 1f, 1f);
        g.m_280168_().m_85849_();
    }

    // --------------------
    // Draw helpers
    // --------------------
    private static void drawShadowText(GuiGraphics g, Font font, String text, int x, int y, int col) {
        // A black copy offset 1 px down-right goes first, so the coloured text lands on top of its
        // own shadow.
        g.m_280056_(font, text, x + 1, y + 1, COL_TEXT_SHADOW, false);
        g.m_280056_(font, text, x, y, col, false);
    }

    /**
     * Clamps the radius to half the smaller side, fills a full-height centre column and two side
     * strips for the middle rows, then adds the curved top and bottom rows; with r = 10, the top
     * row is inset 6 px.
     */
    private static void fillRoundedRect(GuiGraphics g, int x, int y, int w, int h, int r, int col) {
        if (w <= 0 || h <= 0) return;
        r = Math.max(0, Math.min(r, Math.min(w, h) / 2));

        // center
        g.m_280509_(x + r, y, x + w - r, y + h, col);
        // sides
        g.m_280509_(x, y + r, x + r, y + h - r, col);
        g.m_280509_(x + w - r, y + r, x + w, y + h - r, col);

        // corners (symmetric top/bottom)
        for (int row = 0; row < r; row++) {
            // dy = r - 1 - row, so the outermost row is farthest from the curve's centre and most
            // inset, and each inset is mirrored to the matching bottom row.
            int inset = capInset(r, (r - 1) - row);
            int y0 = y + row;
            g.m_280509_(x + inset, y0, x + w - inset, y0 + 1, col);

            int by0 = y + h - 1 - row;
            g.m_280509_(x + inset, by0, x + w - inset, by0 + 1, col);
        }
    }

    /**
     * Clamps the radius to half the height and half the width, then fills each row between the
     * insets of the cached mask, which rounds the left and right ends.
     */
    private static void fillCapsule(GuiGraphics g, int x, int y, int w, int h, int r, int col) {
        if (w <= 0 || h <= 0) return;
        r = Math.max(0, Math.min(r, h / 2));
        r = Math.min(r, w / 2);

        RowMask m = rowMask(h, r);

        for (int yy = 0; yy < h; yy++) {
            int inset = m.cap[yy];
            int x0 = x + inset;
            int x1 = x + w - inset;
            if (x1 > x0) g.m_280509_(x0, y + yy, x1, y + yy + 1, col);
        }
    }

    // --------------------
    // Utility
    // --------------------
    private static float clamp01(float v) { return v < 0f ? 0f : Math.min(v, 1f); }

    private static float clampf(float v, float mn, float mx) { return Math.max(mn, Math.min(mx, v)); }

    /**
     * If the bounds are inverted it returns the lower bound, which renderHud's position clamps
     * rely on for tiny screens.
     */
    private static int clamp(int v, int mn, int mx) {
        if (mx < mn) return mn;
        return Math.max(mn, Math.min(mx, v));
    }

    /**
     * Moves 18% of the remaining gap per call, and calls come once per drawn frame, so easing
     * speed follows frame rate; easing from 1.0 toward 0.5 gives 0.91, then about 0.836.
     */
    private static float smoothRatio(float cur, float target) {
        if (cur < 0f) return target;
        return cur + (target - cur) * 0.18f;
    }

    /**
     * Mixes toward opaque white, so alpha also rises toward 255.
     */
    private static int lighten(int col, float amt) {
        return lerpColor(col, 0xFFFFFFFF, amt);
    }

    /**
     * sin(ms / 250) repeats about every 1.57 s and is mapped from -1..1 onto 0..1.
     */
    private static float pulsePhase() {
        double s = Math.sin(System.currentTimeMillis() / 250.0);
        return (float) ((s + 1.0) * 0.5);
    }

    /**
     * Each channel is interpolated linearly and truncated, with t clamped to 0..1; halfway between
     * 0xFF000000 and 0xFFFFFFFF gives 0xFF7F7F7F.
     */
    private static int lerpColor(int a, int b, float t) {
        t = clamp01(t);

        int aA = (a >>> 24) & 255, aR = (a >>> 16) & 255, aG = (a >>> 8) & 255, aB = a & 255;
        int bA = (b >>> 24) & 255, bR = (b >>> 16) & 255, bG = (b >>> 8) & 255, bB = b & 255;

        int oA = (int) (aA + (bA - aA) * t);
        int oR = (int) (aR + (bR - aR) * t);
        int oG = (int) (aG + (bG - aG) * t);
        int oB = (int) (aB + (bB - aB) * t);

        return (oA << 24) | (oR << 16) | (oG << 8) | oB;
    }

    /**
     * Gives the distance in from the edge to a circle of radius r at vertical offset dy, rounded
     * up; r = 3, dy = 2.5 gives 3 - sqrt(2.75) ≈ 1.34, so 2, and any dy of at least r gives r.
     */
    private static int capInset(int r, float dy) {
        if (r <= 0) return 0;
        if (dy >= r) return r;
        float inside = (r * r) - (dy * dy);
        if (inside <= 0f) return r;
        return (int) Math.ceil(r - (float) Math.sqrt(inside));
    }

    /**
     * 20.0 gives "20" and 7.5 gives "7.5"; 19.96 rounds to 20.0 at one decimal and is shown as
     * "20".
     */
    private static String formatOne(float v) {
        // Keep integers clean, show 1 decimal only when meaningful (e.g., 7.5)
        float iv = (float) Math.floor(v);
        if (Math.abs(v - iv) < 0.001f) return Integer.toString((int) iv);
        float one = Math.round(v * 10f) / 10f;
        if (Math.abs(one - Math.round(one)) < 0.001f) return Integer.toString(Math.round(one));
        return String.format(Locale.ROOT, "%.1f", one);
    }
}
