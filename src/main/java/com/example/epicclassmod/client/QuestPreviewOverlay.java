/*
 * Draws a client-side HUD panel, flush with the right screen edge and vertically centred, that
 * lists the player's accepted but uncompleted quests plus the next main-chain quest, each with
 * objective rows and progress bars. The OVERLAY lambda checks settings and client state, then gets
 * its rows from a 250 ms cache keyed on the player's UUID, which rebuilds through
 * buildPreviewData. That build merges completed keys (client snapshot first, persistent NBT as
 * fallback), resolves accepted keys to QuestDefs across several catalogs, and turns kill, talk and
 * item requirements into RequirementView rows. drawAutoPanel measures every view to size the
 * panel, then draws top-down and stops at the first element that would pass the inner bottom.
 * Quest keys are compared both with and without a trailing ".title" throughout.
 */
package com.example.epicclassmod.client;

import com.example.epicclassmod.data.ModSettings;
import com.example.epicclassmod.data.quest.MainQuestChain;
import com.example.epicclassmod.data.quest.QuestCatalog;
import com.example.epicclassmod.data.quest.QuestDef;
import com.example.epicclassmod.data.quest.QuestObjective;
import com.example.epicclassmod.data.quest.SubQuestRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

import org.jetbrains.annotations.Nullable;

@OnlyIn(Dist.CLIENT)
public final class QuestPreviewOverlay {

    /**
     * Holds only static members; the private constructor stops instances from being created.
     */
    private QuestPreviewOverlay() {}

    // ---------- layout tuning (BASE, unscaled px) ----------
    private static final int BASE_PANEL_MIN_W = 100;
    /**
     * Each BASE_ value is multiplied by the user scale and rounded in scaled(); for example, a pad
     * of 10 at scale 1.25 gives 12.5, which rounds to 13.
     */
    private static final int BASE_PAD_X = 10;
    private static final int BASE_PANEL_PAD_TOP = 14;
    private static final int BASE_PANEL_PAD_BOT = 14;
    /**
     * At zero the panel's right side touches the screen edge, because x is sw - panelW -
     * EDGE_MARGIN.
     */
    private static final int BASE_EDGE_MARGIN = 0;

    private static final int BASE_ROW_GAP = 2;
    private static final int BASE_TITLE_LINE_GAP = 2;
    private static final int BASE_TITLE_INDENT_PX = 2;
    private static final int BASE_LINE_INDENT_PX = 10;
    /**
     * The divider between two quest blocks is drawn at the middle of this gap.
     */
    private static final int BASE_QUEST_BLOCK_GAP = 8;

    // ---------- colors ----------
    private static final int BG_TOP_GRADIENT = 0xCC15181E;
    private static final int BG_BOTTOM_GRADIENT = 0xD0121419;
    private static final int FRAME_OUTER = 0xFF6B5432;
    private static final int FRAME_INNER = 0xFFB48A4A;
    private static final int FRAME_DIVIDER = 0x33FFFFFF;
    private static final int SHADOW_COLOR = 0x33000000;

    private static final int TITLE_COLOR = 0xFFF7F3E7;
    private static final int TEXT_COLOR = 0xFFEAEAEA;
    private static final int OK_COLOR = 0xFF70EF70;
    private static final int LACK_COLOR = 0xFFFF6A6A;
    private static final int ACCENT_GOLD = 0xFFE8C56A;

    // ---------- fonts / content limits ----------
    private static final float BASE_TITLE_SCALE = 1.1F;
    /**
     * These are multiplied by the user scale for drawing, but clipPx is passed the unscaled
     * values, so clipping limits stay in base pixels whatever the scale.
     */
    private static final float BASE_LINE_SCALE = 0.95F;
    /**
     * The width cap is in base pixels and is used unscaled for clipping and wrapping, but
     * multiplied by the user scale when the panel width is clamped.
     */
    private static final int MAX_CONTENT_PX = 170;
    /**
     * wrapBody keeps at most this many lines and marks the last kept line with an ellipsis when
     * more text was cut.
     */
    private static final int BODY_MAX_LINES = 3;

    // ---------- progress bars ----------
    private static final int BASE_BAR_W = 56;
    private static final int BASE_BAR_H = 4;
    private static final int BAR_BG = 0x66222222;
    private static final int BAR_OK = 0xFF57D157;
    private static final int BAR_LACK = 0xFFCC5959;

    // ---------- persistent key ----------
    private static final String NBT_COMPLETED_KEY = "EpicClassModQuestDone";

    /**
     * Draws nothing when the preview is off, there is no client player, mc.f_91080_ is set, or the
     * f_92063_ flag is on; otherwise the cached views are drawn at the configured scale.
     */
    public static final IGuiOverlay OVERLAY = (gui, g, pt, sw, sh) -> {
        if (!ModSettings.isQuestPreviewEnabled()) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc == null || mc.f_91074_ == null) return;
        if (mc.f_91080_ != null) return;
        if (mc.f_91066_.f_92063_) return;

        final double s = ModSettings.getQuestPreviewScale();
        // Reading through the cache means the inventory scan and catalog lookups run at most once
        // per TTL window instead of every frame.
        List<QuestView> items = getCachedPreviewData(mc.f_91074_);
        if (items.isEmpty()) return;

        drawAutoPanel(g, items, sw, sh, s);
    };

    // ---- cache ----
    private static UUID cachedPlayerId = null;
    /**
     * Shared cache state, read and written only by getCachedPreviewData.
     */
    private static long cachedUntilMs = 0L;
    private static List<QuestView> cachedQuestViews = List.of();
    private static final long CACHE_TTL_MS = 250L;

    /**
     * Rebuilds when the player id changes or the TTL has passed; for example, a build at 1000 ms
     * sets the expiry to 1250, frames at 1100 and 1249 reuse it, and 1250 rebuilds. The initial
     * null id never equals a real UUID, so the first call always builds.
     */
    private static List<QuestView> getCachedPreviewData(Player p) {
        long now = System.currentTimeMillis();
        UUID currentPlayerId = p.m_20148_();
        if (!currentPlayerId.equals(cachedPlayerId) || now >= cachedUntilMs) {
            cachedQuestViews = buildPreviewData(p);
            cachedPlayerId = currentPlayerId;
            cachedUntilMs = now + CACHE_TTL_MS;
        }
        return cachedQuestViews;
    }

    // ---------- model ----------
    private static final class RequirementView {
        final String line;
        final boolean ok;
        /**
         * The fraction is have/need capped at 1 for kills and items, and exactly 0 or 1 for talk
         * rows.
         */
        final float ratio;

        RequirementView(String line, boolean ok, float ratio) {
            this.line = line;
            this.ok = ok;
            this.ratio = ratio;
        }
    }

    /**
     * One quest block; bodyLines is filled only when requirements is empty, so the draw code shows
     * one or the other.
     */
    private static final class QuestView {
        final String title;
        final List<String> bodyLines;
        final List<RequirementView> requirements;

        QuestView(String title, List<String> bodyLines, List<RequirementView> requirements) {
            this.title = title;
            this.bodyLines = bodyLines;
            this.requirements = requirements;
        }
    }

    // ---------- data build ----------
    private static List<QuestView> buildPreviewData(Player p) {
        Set<String> completed = loadCompletedKeysPreferClientCache(p);
        Map<Item, Integer> itemCounts = buildItemCountMap(p);

        HashSet<String> seen = new HashSet<>();
        ArrayList<QuestDef> defs = new ArrayList<>();

        for (String k : safeAcceptedKeys()) {
            // Accepted keys that are already completed are dropped before any catalog lookup,
            // matching either key form.
            if (isCompletedKeyMatch(k, completed)) continue;
            QuestDef q = resolveQuestDef(p, k, completed);
            if (q != null && seen.add(q.key())) defs.add(q);
        }

        // The next main quest is added even if it was never accepted.
        QuestDef nextMain = MainQuestChain.nextAfterCompletedKeys(completed);
        if (nextMain != null && seen.add(nextMain.key())) defs.add(nextMain);

        if (defs.isEmpty()) return List.of();

        ArrayList<QuestView> out = new ArrayList<>(defs.size());
        for (QuestDef q : defs) {
            ArrayList<RequirementView> reqViews = new ArrayList<>();

            // The loop keeps the index because kill progress is looked up by titleKey plus the
            // objective's position.
            for (int i = 0; i < q.objectives.size(); i++) {
                QuestObjective obj = q.objectives.get(i);
                if (obj.type == QuestObjective.Type.KILL) {
                    // For example, 3 kills of 5 needed gives ok false, ratio 0.6 and a line ending
                    // in "3/5".
                    int have = ClientJobQuestProgress.killCount(q.titleKey, i);
                    int need = obj.count;
                    boolean ok = have >= need;
                    reqViews.add(new RequirementView(
                            entityDisplayName(obj.targetId) + " 처치 " + have + "/" + need,
                            ok,
                            Math.min(1f, (float) have / need)
                    ));
                } else {
                    // Every non-kill objective is shown as a talk row whose status depends only on
                    // titleKey, so several such objectives in one quest share a single done flag.
                    boolean done = ClientJobQuestProgress.talkDone(q.titleKey);
                    String label = q.displayRequireLabel();
                    if (label.isEmpty()) label = "NPC와 대화";
                    reqViews.add(new RequirementView(
                            label + (done ? " ✔" : ""),
                            done,
                            done ? 1f : 0f
                    ));
                }
            }

            // Item requirements are checked against the player's current inventory totals; for
            // example, needing 4 while holding 10 gives ok true, ratio min(1, 2.5) = 1 and the
            // text "Name × 4 (10)".
            if (q.requires != null) {
                for (ItemStack req : q.requires) {
                    if (req == null || req.m_41619_()) continue;
                    String itemName = req.m_41786_().getString();
                    // need is at least 1, so a stack count of 0 still asks for one item and the
                    // ratio never divides by zero.
                    int need = Math.max(1, req.m_41613_());
                    // Totals are keyed only by Item, so every stack of that item counts toward the
                    // requirement.
                    int have = itemCounts.getOrDefault(req.m_41720_(), 0);
                    boolean ok = have >= need;
                    float ratio = Math.min(1f, (float) have / need);
                    reqViews.add(new RequirementView(itemName + " × " + need + " (" + have + ")", ok, ratio));
                }
            }

            // Body text is shown only for quests with no rows, and the require label takes
            // priority over the body.
            List<String> bodyLines = List.of();
            if (reqViews.isEmpty()) {
                String label = q.displayRequireLabel();
                bodyLines = wrapBody(label.isEmpty() ? q.displayBody() : label);
            }

            out.add(new QuestView(q.displayTitle(), bodyLines, reqViews));
        }
        return out;
    }

    /**
     * Sums item counts over the three inventory lists; a null player yields an empty map, so every
     * requirement then reads 0.
     */
    private static Map<Item, Integer> buildItemCountMap(Player p) {
        Map<Item, Integer> out = new HashMap<>();
        if (p == null) return out;
        Inventory inv = p.m_150109_();

        addStacks(out, inv.f_35974_);
        addStacks(out, inv.f_35976_);
        addStacks(out, inv.f_35975_);
        return out;
    }

    private static void addStacks(Map<Item, Integer> out, List<ItemStack> stacks) {
        for (ItemStack st : stacks) {
            if (st == null || st.m_41619_()) continue;
            // merge adds counts for the same item across stacks; for example, stacks of 64 and 20
            // give 84.
            out.merge(st.m_41720_(), st.m_41613_(), Integer::sum);
        }
    }

    // ---------- draw ----------
    private static void drawAutoPanel(GuiGraphics g, List<QuestView> list, int sw, int sh, double s) {
        Minecraft mc = Minecraft.m_91087_();
        Font font = mc.f_91062_;

        final int PANEL_MIN_WIDTH = scaled(BASE_PANEL_MIN_W, s);
        final int PAD_X = scaled(BASE_PAD_X, s);
        final int PANEL_PAD_TOP = scaled(BASE_PANEL_PAD_TOP, s);
        final int PANEL_PAD_BOTTOM = scaled(BASE_PANEL_PAD_BOT, s);
        final int EDGE_MARGIN = scaled(BASE_EDGE_MARGIN, s);

        final int ROW_GAP = scaled(BASE_ROW_GAP, s);
        final int TITLE_LINE_GAP = scaled(BASE_TITLE_LINE_GAP, s);
        final int TITLE_INDENT_PX = scaled(BASE_TITLE_INDENT_PX, s);
        final int LINE_INDENT_PX = scaled(BASE_LINE_INDENT_PX, s);
        final int QUEST_BLOCK_GAP = scaled(BASE_QUEST_BLOCK_GAP, s);
        final int BAR_W = scaled(BASE_BAR_W, s);
        // Kept at least 1 so that very small scales still leave room for a visible bar.
        final int BAR_H = Math.max(1, scaled(BASE_BAR_H, s));

        final float TITLE_SCALE = (float) (BASE_TITLE_SCALE * s);
        final float LINE_SCALE = (float) (BASE_LINE_SCALE * s);

        int contentH = 0;
        // At scale 1, title lines are round(9 × 1.1) = 10 px and body lines are round(9 × 0.95) =
        // 9 px.
        final int lineHTitle = linePx(font, TITLE_SCALE);
        final int lineH = linePx(font, LINE_SCALE);

        for (int i = 0; i < list.size(); i++) {
            QuestView q = list.get(i);
            // At scale 1, a quest with two requirements needs 10 + 2 + 2×9 + 2×(4+2) = 42 px, plus
            // 8 if another quest follows.
            int rows = q.requirements.isEmpty() ? Math.max(1, q.bodyLines.size()) : q.requirements.size();
            int barBlock = q.requirements.isEmpty() ? 0 : q.requirements.size() * (BAR_H + ROW_GAP);
            contentH += lineHTitle + TITLE_LINE_GAP + rows * lineH + barBlock;
            if (i < list.size() - 1) contentH += QUEST_BLOCK_GAP;
        }

        int contentMaxW = 0;
        for (QuestView q : list) {
            // The title is clipped in base pixels at the base scale and then measured at the drawn
            // scale plus its indent.
            String titleFull = "◆ " + clipPx(font, q.title, MAX_CONTENT_PX - 2, BASE_TITLE_SCALE);
            int titleW = scaledWidth(font, titleFull, TITLE_SCALE) + TITLE_INDENT_PX;
            contentMaxW = Math.max(contentMaxW, titleW);

            if (!q.requirements.isEmpty()) {
                for (RequirementView req : q.requirements) {
                    String line = "• " + clipPx(font, req.line, MAX_CONTENT_PX - 10, BASE_LINE_SCALE);
                    int w = scaledWidth(font, line, LINE_SCALE) + LINE_INDENT_PX;
                    // A requirement row is at least as wide as its bar plus the indent, even when
                    // the text is shorter.
                    int rowW = Math.max(BAR_W + LINE_INDENT_PX, w);
                    contentMaxW = Math.max(contentMaxW, rowW);
                }
            } else {
                for (String bl : q.bodyLines) {
                    String body = "• " + bl;
                    int w = scaledWidth(font, body, LINE_SCALE) + LINE_INDENT_PX;
                    contentMaxW = Math.max(contentMaxW, w);
                }
            }
        }
        // The content width is capped at the scaled maximum, so text that is wider at large scales
        // is not matched by the panel width.
        contentMaxW = Math.min(contentMaxW, scaled(MAX_CONTENT_PX, s));

        int panelW = Math.max(PANEL_MIN_WIDTH, PAD_X * 2 + contentMaxW);
        // Because maxAllowedW is itself at least PANEL_MIN_WIDTH, the minimum width takes priority
        // over the screen width on very narrow screens.
        int maxAllowedW = Math.max(PANEL_MIN_WIDTH, sw - EDGE_MARGIN);
        if (panelW > maxAllowedW) panelW = maxAllowedW;

        int panelH = PANEL_PAD_TOP + contentH + PANEL_PAD_BOTTOM;
        // The height is capped at the screen height minus 40 scaled px, but never below 100 scaled
        // px; for example, scale 1 and sh 240 give max(100, 200) = 200. Content beyond the cap is
        // cut off by the bottom checks in the draw loop.
        int maxPanelH = Math.max(scaled(100, s), sh - scaled(40, s));
        if (panelH > maxPanelH) panelH = maxPanelH;

        int x = sw - panelW - EDGE_MARGIN;
        int y = (sh - panelH) / 2;

        // SHADOW_COLOR is filled 2 px left and 2 px down from the panel before the background, so
        // only a left strip and a bottom strip of it stay uncovered.
        g.m_280509_(x - 2, y + 2, x + panelW, y + panelH + 2, SHADOW_COLOR);
        g.m_280024_(x, y, x + panelW, y + panelH, BG_TOP_GRADIENT, BG_BOTTOM_GRADIENT);
        drawFrame(g, x, y, panelW, panelH);
        drawTopCap(g, x, y, panelW);

        int innerX = x + PAD_X;
        int innerY = y + PANEL_PAD_TOP;
        // Every title, row, bar and divider is tested against innerBottom before drawing; the
        // first element that does not fit ends the loop, and later quests are not shown.
        int innerBottom = y + panelH - PANEL_PAD_BOTTOM;
        int curY = innerY;

        for (int i = 0; i < list.size(); i++) {
            QuestView q = list.get(i);

            String title = "◆ " + clipPx(font, q.title, MAX_CONTENT_PX - 2, BASE_TITLE_SCALE);
            // This break leaves the whole quest loop, so any remaining quests are skipped.
            if (curY + lineHTitle > innerBottom) break;
            drawScaled(g, font, title, innerX + TITLE_INDENT_PX, curY, TITLE_COLOR, TITLE_SCALE);
            int tW = scaledWidth(font, title, TITLE_SCALE);
            // A 1 px line under the title, exactly as wide as the drawn title text.
            g.m_280509_(innerX + TITLE_INDENT_PX, curY + lineHTitle - 1, innerX + TITLE_INDENT_PX + tW, curY + lineHTitle, 0x44FFFFFF);
            curY += lineHTitle + TITLE_LINE_GAP;

            if (!q.requirements.isEmpty()) {
                for (RequirementView req : q.requirements) {
                    String line = "• " + clipPx(font, req.line, MAX_CONTENT_PX - 10, BASE_LINE_SCALE);
                    int col = req.ok ? OK_COLOR : LACK_COLOR;

                    // This break leaves only the requirement loop; the divider check and the check
                    // at the end of the outer loop then stop drawing, since the next title is at
                    // least as tall as this row.
                    if (curY + lineH > innerBottom) break;
                    drawScaled(g, font, line, innerX + LINE_INDENT_PX, curY, col, LINE_SCALE);
                    curY += lineH;

                    // A row's text can be drawn without its bar when only the bar fails to fit.
                    if (curY + BAR_H + ROW_GAP > innerBottom) break;
                    drawProgressBar(g, innerX + LINE_INDENT_PX, curY, BAR_W, BAR_H, req.ratio, req.ok ? BAR_OK : BAR_LACK);
                    curY += BAR_H + ROW_GAP;
                }
            } else {
                for (String bl : q.bodyLines) {
                    String body = "• " + bl;
                    if (curY + lineH > innerBottom) break;
                    drawScaled(g, font, body, innerX + LINE_INDENT_PX, curY, TEXT_COLOR, LINE_SCALE);
                    curY += lineH;
                }
            }

            if (i < list.size() - 1) {
                if (curY + QUEST_BLOCK_GAP > innerBottom) break;
                int sx = innerX + 2;
                int ex = x + panelW - 2;
                // The divider sits halfway through the gap and runs from just inside the content
                // area to 2 px before the panel's right edge, across the right padding.
                int sy = curY + QUEST_BLOCK_GAP / 2;
                g.m_280509_(sx, sy, ex, sy + 1, FRAME_DIVIDER);
                curY += QUEST_BLOCK_GAP;
            }

            // Stops once the cursor has reached the inner bottom, even if more quests remain.
            if (curY >= innerBottom) break;
        }
    }

    /**
     * Draws two nested 1 px rings, FRAME_OUTER on the panel edge and FRAME_INNER inset by 1 px.
     */
    private static void drawFrame(GuiGraphics g, int x, int y, int w, int h) {
        g.m_280509_(x, y, x + w, y + 1, FRAME_OUTER);
        g.m_280509_(x, y + h - 1, x + w, y + h, FRAME_OUTER);
        g.m_280509_(x, y, x + 1, y + h, FRAME_OUTER);
        g.m_280509_(x + w - 1, y, x + w, y + h, FRAME_OUTER);

        g.m_280509_(x + 1, y + 1, x + w - 1, y + 2, FRAME_INNER);
        g.m_280509_(x + 1, y + h - 2, x + w - 1, y + h - 1, FRAME_INNER);
        g.m_280509_(x + 1, y + 1, x + 2, y + h - 1, FRAME_INNER);
        g.m_280509_(x + w - 2, y + 1, x + w - 1, y + h - 1, FRAME_INNER);
    }

    /**
     * These offsets are not scaled, so the accent line and the two marks near each end keep a
     * fixed size at every user scale.
     */
    private static void drawTopCap(GuiGraphics g, int x, int y, int w) {
        g.m_280509_(x + 2, y + 3, x + w - 2, y + 4, ACCENT_GOLD);
        g.m_280509_(x + 8, y + 2, x + 10, y + 6, 0x55FFFFFF);
        g.m_280509_(x + w - 10, y + 2, x + w - 8, y + 6, 0x55FFFFFF);
    }

    private static void drawProgressBar(GuiGraphics g, int x, int y, int w, int h, float ratio, int fg) {
        // r is the filled width clamped to 0..w; for example, w 56 and ratio 0.6 give round(33.6)
        // = 34, and the fill then runs from x+1 to x+33 inside the 1 px border.
        int r = Math.max(0, Math.min(w, Math.round(w * ratio)));
        g.m_280509_(x, y, x + w, y + h, BAR_BG);
        g.m_280509_(x, y, x + w, y + 1, 0x33222222);
        g.m_280509_(x, y + h - 1, x + w, y + h, 0x33222222);
        g.m_280509_(x, y, x + 1, y + h, 0x33222222);
        g.m_280509_(x + w - 1, y, x + w, y + h, 0x33222222);

        if (r > 2) g.m_280509_(x + 1, y + 1, x + r - 1, y + h - 1, fg);
        else if (r > 0) g.m_280509_(x + 1, y + 1, x + 2, y + h - 1, fg);
    }

    // ---------- helpers ----------
    private static int scaled(int v, double s) {
        return (int) Math.round(v * s);
    }

    private static int scaledWidth(Font font, String text, float scale) {
        if (text == null || text.isEmpty()) return 0;
        // Measures at the font's unscaled width and multiplies by scale; null or empty text counts
        // as 0.
        return Math.round(font.m_92895_(text) * scale);
    }

    private static void drawScaled(GuiGraphics g, Font font, String text, int x, int y, int color, float scale) {
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(x, y, 300);
        g.m_280168_().m_85841_(scale, scale, 1F);
        // The text is drawn at 0,0 after the transform calls, so x and y set its position while
        // scale changes only its size.
        g.m_280056_(font, text, 0, 0, color, false);
        g.m_280168_().m_85849_();
    }

    private static int linePx(Font font, float scale) {
        // Line height is a fixed 9 px times the scale, rounded.
        return Math.round(9F * scale);
    }

    private static String clipPx(Font font, String s, int maxBasePx, float baseScale) {
        if (s == null || s.isEmpty()) return "-";
        // The limit is in unscaled font pixels; for example, a title limit of 168 at 1.1 becomes
        // round(152.7) = 153. Longer text is cut to the limit minus the ellipsis width, and the
        // ellipsis is added back. Null or empty text becomes "-".
        int limit = Math.round(maxBasePx / baseScale);
        if (font.m_92895_(s) <= limit) return s;
        String cut = font.m_92834_(s, Math.max(0, limit - font.m_92895_("…")));
        return cut + "…";
    }

    private static List<String> wrapBody(String body) {
        if (body == null || body.isEmpty()) return List.of("-");
        Font font = Minecraft.m_91087_().f_91062_;
        // (170 - 10) / 0.95 = 168.4, so lines wrap at 168 unscaled font pixels, the same width
        // clipPx gives requirement lines.
        int limit = Math.round((MAX_CONTENT_PX - 10) / BASE_LINE_SCALE);
        List<FormattedText> parts = font.m_92865_().m_92432_(body, limit, Style.f_131099_);
        ArrayList<String> out = new ArrayList<>(Math.min(parts.size(), BODY_MAX_LINES));
        for (int i = 0; i < parts.size() && i < BODY_MAX_LINES; i++) {
            String line = parts.get(i).getString();
            // The third kept line gets an ellipsis only when the wrap produced more than three
            // lines.
            if (i == BODY_MAX_LINES - 1 && parts.size() > BODY_MAX_LINES) line = line + "…";
            out.add(line);
        }
        return out.isEmpty() ? List.of("-") : out;
    }

    private static String entityDisplayName(String entityId) {
        // targetId may name several entities separated by "|"; each is trimmed and looked up,
        // falls back to the raw id when unknown, and the names are joined with "/", so "a|b" with
        // only a known gives "NameA/b".
        String[] ids = entityId.split("\\|");
        StringBuilder sb = new StringBuilder();
        for (String id : ids) {
            if (sb.length() > 0) sb.append("/");
            sb.append(EntityType.m_20632_(id.trim())
                    .map(t -> t.m_20676_().getString())
                    .orElse(id.trim()));
        }
        return sb.toString();
    }

    // ---------- quest resolve ----------
    @Nullable
    private static QuestDef resolveQuestDef(Player p, String titleKey, Set<String> completed) {
        if (titleKey == null || titleKey.isEmpty()) return null;

        QuestDef q;

        q = find(ClassBookQuestsPage.MAIN_SHARED(), titleKey);
        if (q != null) return q;

        for (QuestCatalog.JobClass cls : QuestCatalog.JobClass.values()) {
            q = find(QuestCatalog.getJobQuests(cls), titleKey);
            if (q != null) return q;
        }

        q = find(QuestCatalog.SUB_SHARED(), titleKey);
        if (q != null) return q;

        if (titleKey.startsWith("gui.epicclassmod.quest.sub.")) {
            try {
                String tk = titleKey.endsWith(".title") ? titleKey : (titleKey + ".title");
                // This result is returned as-is, null included, so for sub-prefixed keys the
                // main-chain lookup runs only if the registry call throws.
                return SubQuestRegistry.toBookQuest(tk);
            } catch (Throwable ignored) {}
        }

        try {
            QuestDef[] cur = MainQuestChain.currentForDisplay(p, completed);
            q = find(cur, titleKey);
            if (q != null) return q;
        } catch (Throwable ignored) {}

        return null;
    }

    @Nullable
    private static QuestDef find(QuestDef[] arr, String key) {
        if (arr == null || key == null || key.isEmpty()) return null;

        // k2 is the other form of the key: "a.b.title" gives "a.b", and "a.b" gives "a.b.title".
        // Both forms are compared against each definition's key() and titleKey, and null entries
        // are skipped.
        final String k2 = key.endsWith(".title") ? key.substring(0, key.length() - 6) : (key + ".title");

        for (QuestDef q : arr) {
            if (q == null) continue;

            final String canon = q.key();
            if (key.equals(canon) || k2.equals(canon)) return q;

            if (key.equals(q.titleKey) || k2.equals(q.titleKey)) return q;
        }
        return null;
    }

    private static List<String> safeAcceptedKeys() {
        try {
            // Any failure yields an empty list, so the panel then shows only the next main quest.
            return new ArrayList<>(ClientQuestState.getAcceptedKeys());
        } catch (Throwable t) {
            return List.of();
        }
    }

    // ---------- completion keys ----------
    private static Set<String> loadCompletedKeysPreferClientCache(Player p) {
        try {
            // A non-empty snapshot is used; a null or empty snapshot, or an exception, falls back
            // to NBT, so an empty snapshot cannot be told apart from a missing one.
            Set<String> snap = ClassBookQuestsPage.getCompletedClientSnapshot();
            if (snap != null && !snap.isEmpty()) return snap;
        } catch (Throwable ignored) {}
        return loadCompletedKeys(p);
    }

    private static Set<String> loadCompletedKeys(Player p) {
        HashSet<String> out = new HashSet<>();
        if (p == null) return out;

        CompoundTag tag = p.getPersistentData();
        // Reads a list (NBT type 9) of strings (type 8) and adds each key in both its ".title" and
        // bare forms, so later lookups with either form succeed.
        if (tag.m_128425_(NBT_COMPLETED_KEY, 9)) {
            ListTag list = tag.m_128437_(NBT_COMPLETED_KEY, 8);
            for (int i = 0; i < list.size(); i++) {
                String k = list.m_128778_(i);
                if (k != null && !k.isEmpty()) {
                    out.add(k);
                    if (k.endsWith(".title")) out.add(k.substring(0, k.length() - 6));
                    else out.add(k + ".title");
                }
            }
        }
        return out;
    }

    /**
     * Checks the key as given, then its other form, in the same way find builds k2.
     */
    private static boolean isCompletedKeyMatch(String key, Set<String> completed) {
        if (key == null || key.isEmpty()) return false;
        if (completed.contains(key)) return true;

        if (key.endsWith(".title")) {
            String base = key.substring(0, key.length() - 6);
            return completed.contains(base);
        } else {
            return completed.contains(key + ".title");
        }
    }
}
