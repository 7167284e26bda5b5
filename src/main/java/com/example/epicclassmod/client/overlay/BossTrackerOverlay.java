/*
 * Draws a client-side card at the top centre of the screen for the structure that
 * ClientStructureTracker is tracking, showing a title, the target name and a status line that is a
 * warning, a searching note or a distance. After the hotbar overlay renders, onRenderOverlay reads
 * the tracker's dimension, position and structure id and picks a status through buildStatus. It
 * then wraps both text lines to at most two lines each, sizes the card from the widest text, and
 * paints layered fills, a badge and the text. When a target exists in the player's dimension, an
 * arrow texture inside the badge is rotated toward it; otherwise a small dot is drawn there. All
 * state is read from ClientStructureTracker and ModSettings on each frame, and the class itself
 * holds only constants.
 */
package com.example.epicclassmod.client.overlay;

import com.example.epicclassmod.client.ClientStructureTracker;
import com.example.epicclassmod.data.ModSettings;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Registered for the client side only, so the static handler below is subscribed automatically and
 * never runs on a dedicated server.
 */
@Mod.EventBusSubscriber(modid = "epicclassmod", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class BossTrackerOverlay {
    /**
     * A 32×32 texture that is drawn at ICON_SIZE inside the badge and rotated toward the target.
     */
    private static final ResourceLocation QUEST_ARROW = ResourceLocation.fromNamespaceAndPath("epicclassmod", "textures/gui/icons/quest_arrow.png");

    // Z offset for the card
    private static final int Z = 200;

    /**
     * Screen y of the card's top edge, which is also the height the tracker scale pivots around.
     */
    private static final int TOP_Y = 14;
    /**
     * The card width is clamped between these two values: short text still gets a 250-wide card,
     * and long text wraps rather than widening the card past 360.
     */
    private static final int CARD_W_MIN = 250;
    private static final int CARD_W_MAX = 360;

    private static final int PAD_X = 14;
    private static final int PAD_Y = 10;

    private static final int ICON_SIZE = 24;
    /**
     * Two pixels larger than the arrow, so the centred 24-pixel arrow leaves a one-pixel margin on
     * each side of the badge.
     */
    private static final int ICON_BADGE = ICON_SIZE + 2;
    private static final int GAP = 10;

    // Background / border
    private static final int BG_MAIN = 0xB0100D12;
    /**
     * Colours are packed ARGB with alpha in the top byte, so the low-alpha values here tint what
     * lies behind rather than covering it.
     */
    private static final int BG_INNER = 0x7A16121A;
    private static final int SHADOW = 0x2A000000;
    private static final int BORDER_OUT = 0x66C9A35A;
    private static final int BORDER_IN = 0x22FFF1C8;  // warm inner stroke
    private static final int TOP_BAR_1 = 0x331A141B;
    private static final int TOP_BAR_2 = 0x22120F14;
    private static final int TOP_GLOW = 0x1AC9A35A;

    // Text
    private static final int TITLE_COLOR = 0xFFF3E6C8;
    private static final int MUTED_COLOR = 0xFFC7BDA6;
    private static final int SUB_COLOR = 0xFF9AD7C6;
    private static final int WARN_COLOR = 0xFFFFC36B;
    private static final int SEARCH_COLOR = 0xFFB9C3D1;

    @SubscribeEvent
    public static void onRenderOverlay(RenderGuiOverlayEvent.Post e) {
        // Returns early for every overlay except the hotbar's post event, so the card is drawn
        // once per frame, after the hotbar.
        if (!e.getOverlay().id().equals(net.minecraftforge.client.gui.overlay.VanillaGuiOverlay.HOTBAR.id())) return;
        Minecraft mc = Minecraft.m_91087_();
        // Later steps read the player's position and the level's dimension, so nothing is drawn
        // until both exist.
        if (mc.f_91074_ == null || mc.f_91073_ == null) return;
        if (!ClientStructureTracker.isEnabled()) return;

        GuiGraphics g = e.getGuiGraphics();
        Font font = mc.f_91062_;

        // This dimension id string is compared with the tracker's stored string here and with
        // "minecraft:the_nether" in isNetherDim.
        final String playerDim = mc.f_91073_.m_46472_().m_135782_().toString();
        final boolean sameDim = playerDim.equals(ClientStructureTracker.getDimension());
        // A target counts only in the same dimension and with a non-null position that differs
        // from BlockPos.f_121853_; that value is treated as having no result.
        final boolean hasTarget = sameDim
                && ClientStructureTracker.getPos() != null
                && !ClientStructureTracker.getPos().equals(BlockPos.f_121853_);

        int sw = mc.m_91268_().m_85445_();
        int cx = sw / 2;

        // A null id becomes "", so displayTarget shows an empty name and requiresNether returns
        // false.
        String structureId = safe(ClientStructureTracker.getStructureId());
        String title = trOrFallback("gui.epicclassmod.structuretrack.title", "Tracking");
        String line1 = trOrFallback("gui.epicclassmod.structuretrack.line1", "Structure") + " · " + displayTarget(structureId);

        // Build line 2 with TOP PRIORITY logic (Nether requirement first)
        StatusLine st = buildStatus(mc, structureId, playerDim, sameDim, hasTarget);
        String line2 = st.text;

        // Sizing
        int iconAreaW = ICON_BADGE + GAP;                      // badge + gap before text
        // iconAreaW = 26 + 10 = 36, so maxTextW = 360 - 28 - 36 = 296 px, which is the widest text
        // that still fits in the largest card.
        int maxTextW = CARD_W_MAX - PAD_X * 2 - iconAreaW;     // safe max text width

        List<String> l1 = wrapClamp(line1, font, maxTextW, 2);
        List<String> l2 = wrapClamp(line2, font, maxTextW, 2);

        int neededTextW = 0;
        neededTextW = Math.max(neededTextW, font.m_92895_(title));
        neededTextW = Math.max(neededTextW, maxWidth(font, l1));
        neededTextW = Math.max(neededTextW, maxWidth(font, l2));

        // If neededTextW is 120, the sum is 14+36+120+14 = 184, which is raised to 250; if it is
        // 296, the sum is exactly 360.
        int cardW = clamp(CARD_W_MIN, PAD_X + iconAreaW + neededTextW + PAD_X, CARD_W_MAX);
        int headerH = 10;
        int lineH = 10;
        int bodyLines = l1.size() + l2.size();
        // The 8 px is the gap under the header. With one line each, the height is 10+10+8+20+10 =
        // 58; with four lines it is 78.
        int cardH = PAD_Y + headerH + 8 + (bodyLines * lineH) + PAD_Y;

        int cardX = cx - cardW / 2;
        int cardY = TOP_Y;

        // Tracker scale + always on top
        float sf = (float) ModSettings.getTrackerScale();
        // The pose is translated to (cx, TOP_Y), scaled by sf, and translated back, so the scale
        // pivots on the card's top centre and the card stays centred at any scale.
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(cx, TOP_Y, Z);
        g.m_280168_().m_85841_(sf, sf, 1.0f);
        g.m_280168_().m_252880_(-cx, -TOP_Y, 0);

        // ---- layered card ----
        // base shadow
        fill(g, cardX + 2, cardY + 3, cardW, cardH, SHADOW);
        // outer frame
        stroke(g, cardX, cardY, cardW, cardH, BORDER_OUT);
        // main body
        fill(g, cardX + 1, cardY + 1, cardW - 2, cardH - 2, BG_MAIN);
        // inner frame / body
        stroke(g, cardX + 2, cardY + 2, cardW - 4, cardH - 4, BORDER_IN);
        // The inner body starts 16 px down, leaving the top strip for the rune bar and title; its
        // height of cardH-19 ends 3 px above the bottom, matching the other insets.
        fill(g, cardX + 3, cardY + 16, cardW - 6, cardH - 19, BG_INNER);

        // rune-like top band
        drawTopRuneBar(g, cardX + 3, cardY + 3, cardW - 6);

        // Title (centered)
        int titleY = cardY + PAD_Y - 4;
        drawCentered(g, font, title, cx, titleY, TITLE_COLOR, true);

        // ---- icon badge + direction arrow ----
        int badgeX = cardX + PAD_X;
        // Places the badge 24 px below the card top, under the 10 px header and a 4 px gap.
        int badgeY = cardY + PAD_Y + headerH + 4;
        drawRpgBadge(g, badgeX, badgeY, ICON_BADGE);

        if (hasTarget) {
            // The angle is measured relative to the player's own facing, so the arrow turns as the
            // player turns.
            float rot = angleToTargetDeg(mc);

            // Offset for the arrow sprite's default orientation
            rot -= 90f;

            g.m_280168_().m_85836_();
            // Moves the origin to the badge centre (13,13 within the 26-pixel badge) so that the
            // rotation spins the arrow in place; the arrow is then drawn from -12 to +12 around
            // that point.
            g.m_280168_().m_252880_(badgeX + (ICON_BADGE / 2f), badgeY + (ICON_BADGE / 2f), 20);
            g.m_280168_().m_252781_(Axis.f_252403_.m_252977_(rot));

            RenderSystem.enableBlend();
            // The full 32×32 source region is drawn at 24×24 on screen, with blending enabled for
            // the texture's transparent pixels.
            g.m_280411_(QUEST_ARROW, -ICON_SIZE / 2, -ICON_SIZE / 2, ICON_SIZE, ICON_SIZE, 0, 0, 32, 32, 32, 32);

            // Undoes only the arrow's translate and rotation, so the tracker scale still applies
            // to the text that follows.
            g.m_280168_().m_85849_();
        } else {
            // 小圆点
            fill(g, badgeX + ICON_BADGE / 2 - 1, badgeY + ICON_BADGE / 2 - 1, 2, 2, 0xCCF3E6C8);
        }

        // ---- text block ----
        int textX = badgeX + ICON_BADGE + GAP;
        // The text starts 2 px below the badge top, so the first line lines up with the badge
        // interior.
        int y = badgeY + 2;

        for (String s : l1) {
            g.m_280056_(font, s, textX, y, MUTED_COLOR, false);
            y += lineH;
        }
        // Adds 2 px of extra spacing between the target-name lines and the status lines.
        y += 2;

        // The switch covers all three StatusKind values, so each status gets its own colour.
        int line2Color = switch (st.kind) {
            case OK -> SUB_COLOR;
            case WARN -> WARN_COLOR;
            case SEARCH -> SEARCH_COLOR;
        };

        for (String s : l2) {
            g.m_280056_(font, s, textX, y, line2Color, false);
            y += lineH;
        }

        // Balances the push made before scaling, so overlays drawn after this one are not scaled
        // or shifted.
        g.m_280168_().m_85849_();
    }

    // ---------------------------
    // 顶部装饰：更“断裂 rune”的感觉
    // ---------------------------
    private static void drawTopRuneBar(GuiGraphics g, int x, int y, int w) {
        // thin top lines
        fill(g, x, y, w, 1, 0x40FFF1C8);
        fill(g, x, y + 1, w, 1, TOP_BAR_1);
        fill(g, x, y + 2, w, 1, TOP_BAR_2);

        // minimal “rune ticks”（像断开的符文刻痕）
        int cx = x + w / 2;
        // Three 2×2 ticks sit at cx-10, cx-1 and cx+8: the middle tick straddles the centre and
        // the outer ticks sit 9 px to either side of it.
        fill(g, cx - 10, y + 6, 2, 2, TOP_GLOW);
        fill(g, cx - 1, y + 6, 2, 2, TOP_GLOW);
        fill(g, cx + 8, y + 6, 2, 2, TOP_GLOW);

        // subtle side flicks
        fill(g, x + 10, y + 7, 24, 1, 0x24C9A35A);
        // Mirrors the left flick: it spans x+w-34 to x+w-10, ending 10 px in from the right edge
        // just as the left flick starts 10 px in from the left.
        fill(g, x + w - 34, y + 7, 24, 1, 0x24C9A35A);
    }

    // ---------------------------
    // Icon badge：背景底板 + 内外边框
    // ---------------------------
    private static void drawRpgBadge(GuiGraphics g, int x, int y, int size) {
        // background plate
        fill(g, x, y, size, size, TOP_GLOW);
        // The outer frame is drawn over the plate's edge pixels, so the badge gets a gold outline.
        stroke(g, x, y, size, size, BORDER_OUT);

        // inner dark plate
        fill(g, x + 2, y + 2, size - 4, size - 4, 0xAA0E0B10);
        // The inner frame sits 2 px inside the outer one, echoing the card's double border.
        stroke(g, x + 2, y + 2, size - 4, size - 4, BORDER_IN);

        // highlight line
        fill(g, x + 2, y + 2, size - 4, 1, 0x22FFFFFF);
    }

    // ---------------------------
    // Status model (Nether gate priority)
    // ---------------------------
    private enum StatusKind { OK, WARN, SEARCH }

    /**
     * Pairs the status text with the kind that chooses its colour in onRenderOverlay.
     */
    private static final class StatusLine {
        final StatusKind kind;
        final String text;

        StatusLine(StatusKind kind, String text) {
            this.kind = kind;
            this.text = text;
        }
    }

    /**
     * Each check returns on its first match, so the order sets the priority. For example, a
     * Nether-only structure tracked from the overworld shows the Nether message even though the
     * dimensions also differ. The distance is computed only once a target is known.
     */
    private static StatusLine buildStatus(Minecraft mc, String structureId, String playerDim, boolean sameDim, boolean hasTarget) {
        final boolean needsNether = requiresNether(structureId);
        final boolean playerInNether = isNetherDim(playerDim);

        // 1) Nether requirement FIRST: if player is not in Nether and structure needs Nether => WARN
        if (needsNether && !playerInNether) {
            return new StatusLine(StatusKind.WARN, trOrFallback("gui.epicclassmod.structuretrack.goto_nether", "Go to the Nether to locate this."));
        }

        // 2) Other dimension mismatch => WARN
        if (!sameDim) {
            return new StatusLine(StatusKind.WARN, trOrFallback("gui.epicclassmod.structuretrack.other_dim", "Different dimension"));
        }

        // 3) searching
        if (!hasTarget) {
            return new StatusLine(StatusKind.SEARCH, trOrFallback("gui.epicclassmod.structuretrack.searching", "Searching..."));
        }

        // 4) found => distance
        double dist = distanceToTarget(mc);
        return new StatusLine(StatusKind.OK, formatMeters(dist));
    }

    // ---------------------------
    // Helpers
    // ---------------------------
    private static void drawCentered(GuiGraphics g, Font font, String s, int cx, int y, int color, boolean shadow) {
        // The left edge is cx minus half the text width; integer division shifts odd widths half a
        // pixel to the left.
        int w = font.m_92895_(s);
        g.m_280056_(font, s, cx - w / 2, y, color, shadow);
    }

    private static void fill(GuiGraphics g, int x, int y, int w, int h, int argb) {
        // Converts a width and height into the corner coordinates that m_280509_ takes.
        g.m_280509_(x, y, x + w, y + h, argb);
    }

    private static void stroke(GuiGraphics g, int x, int y, int w, int h, int argb) {
        // Draws four 1-pixel edges (top, bottom, left, right), all inside the w×h box.
        g.m_280509_(x, y, x + w, y + 1, argb);
        g.m_280509_(x, y + h - 1, x + w, y + h, argb);
        g.m_280509_(x, y, x + 1, y + h, argb);
        g.m_280509_(x + w - 1, y, x + w, y + h, argb);
    }

    private static int clamp(int min, int v, int max) {
        // The arguments are in the order min, value, max, which differs from the usual value-first
        // order.
        return Math.max(min, Math.min(max, v));
    }

    private static String safe(String s) {
        return s == null ? "" : s;
    }

    /**
     * Greedy word wrap: words are added to a line while its pixel width fits, and the result holds
     * at most maxLines lines. Null or empty text returns an empty list, which adds no body lines
     * to the card height.
     */
    private static List<String> wrapClamp(String text, Font font, int maxWidthPx, int maxLines) {
        List<String> out = new ArrayList<>();
        if (text == null || text.isEmpty()) return out;

        // Splitting on whitespace runs collapses repeated spaces; leading whitespace produces an
        // empty first token, which the loop skips.
        String[] words = text.split("\\s+");
        String line = "";

        for (String w : words) {
            if (w.isEmpty()) continue;
            String trial = line.isEmpty() ? w : (line + " " + w);

            if (font.m_92895_(trial) <= maxWidthPx) {
                line = trial;
                continue;
            }

            // flush current line
            if (!line.isEmpty()) {
                // The word that did not fit becomes the start of the next line.
                out.add(line);
                line = w;
            } else {
                // a single huge token longer than maxWidth => ellipsize it
                out.add(ellipsize(w, font, maxWidthPx));
                // An oversized token occupies a line by itself, so the following word starts a new
                // line.
                line = "";
            }

            // line limit reached: ellipsize the last kept line and drop the rest
            if (out.size() >= maxLines) {
                // Once the limit is reached, the last kept line is passed through ellipsize and
                // every remaining word is dropped, including the one held in line; ellipsize
                // changes only a line that is wider than the limit.
                String last = out.get(maxLines - 1);
                out.set(maxLines - 1, ellipsize(last, font, maxWidthPx));
                return out;
            }
        }

        if (!line.isEmpty()) {
            out.add(line);
        }

        // Ensure last line won't overflow
        if (!out.isEmpty()) {
            int lastIdx = out.size() - 1;
            // A last line that already fits comes back from ellipsize unchanged.
            out.set(lastIdx, ellipsize(out.get(lastIdx), font, maxWidthPx));
        }

        return out;
    }

    private static String ellipsize(String s, Font font, int maxWidthPx) {
        if (s == null) return "";
        if (font.m_92895_(s) <= maxWidthPx) return s;

        String ell = "…";
        int ellW = font.m_92895_(ell);
        // If even the ellipsis does not fit, a single "." is returned.
        if (ellW >= maxWidthPx) return ".";

        // linear trim
        for (int len = s.length(); len > 0; len--) {
            String sub = s.substring(0, len);
            if (font.m_92895_(sub) + ellW <= maxWidthPx) {
                return sub + ell;
            }
        }
        // Reached only when no non-empty prefix fits next to the ellipsis.
        return ell;
    }

    private static int maxWidth(Font font, List<String> lines) {
        int w = 0;
        for (String s : lines) w = Math.max(w, font.m_92895_(s));
        return w;
    }

    private static double distanceToTarget(Minecraft mc) {
        LocalPlayer p = mc.f_91074_;
        BlockPos pos = ClientStructureTracker.getPos();
        // Returns 0 without a player or position, which formatMeters shows as "0 m".
        if (p == null || pos == null) return 0;

        // Adding 0.5 aims at the block's centre rather than its corner.
        double dx = (pos.m_123341_() + 0.5) - p.m_20185_();
        // When the tracker has no reliable Y, dy is 0 and only the horizontal distance counts; for
        // example, dx 30 and dz 40 give 50 m whatever the two heights are.
        double dy = ClientStructureTracker.isYKnown() ? ((pos.m_123342_() + 0.5) - p.m_20186_()) : 0.0;
        double dz = (pos.m_123343_() + 0.5) - p.m_20189_();

        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    private static float angleToTargetDeg(Minecraft mc) {
        LocalPlayer p = mc.f_91074_;
        BlockPos pos = ClientStructureTracker.getPos();
        if (p == null || pos == null) return 0f;

        double dx = (pos.m_123341_() + 0.5) - p.m_20185_();
        double dz = (pos.m_123343_() + 0.5) - p.m_20189_();

        // Converts the result from radians to degrees and negates it, so it can be subtracted from
        // the player's yaw below.
        float targetYaw = (float) (-Mth.m_14136_(dx, dz) * (180.0 / Math.PI));
        float pt = mc.m_91296_();
        float playerYaw = p.m_5675_(pt);

        // This relative angle, after the -90 offset in onRenderOverlay, is how far the badge arrow
        // is rotated.
        return Mth.m_14177_(targetYaw - playerYaw);
    }

    private static String formatMeters(double m) {
        // 1500 is shown as "1.50 km". 999.6 stays below the threshold and rounds to "1000 m".
        // String.format uses the default locale, so the decimal separator can vary.
        if (m >= 1000.0) {
            double km = m / 1000.0;
            return String.format("%.2f km", km);
        }
        return String.format("%.0f m", m);
    }

    private static String trOrFallback(String key, String fallback) {
        Language lang = Language.m_128107_();
        // Uses the translation when the language has the key and the English fallback otherwise,
        // so a missing lang entry still shows readable text.
        return lang.m_6722_(key) ? Component.m_237115_(key).getString() : fallback;
    }

    public static String displayTarget(String targetId) {
        // Only this id gets a friendly name; any other id, such as "cataclysm:burning_arena", is
        // shown exactly as stored.
        if ("epicclassmod:job_master".equals(targetId)) {
            return trOrFallback("gui.epicclassmod.structuretrack.target.job_master", "Job Master");
        }
        return safe(targetId);
    }

    private static boolean requiresNether(String structureId) {
        if (structureId == null) return false;
        // Exact string match against the two ids, so any other id, including one with different
        // letter case, does not require the Nether.
        return structureId.equals("cataclysm:burning_arena") || structureId.equals("cataclysm:soul_black_smith");
    }

    private static boolean isNetherDim(String dim) {
        // Calling equals on the literal makes a null dimension return false instead of throwing.
        return "minecraft:the_nether".equals(dim);
    }
}
