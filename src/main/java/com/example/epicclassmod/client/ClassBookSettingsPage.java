/*
 * Renders the class book's settings tab and turns clicks on it into changes in ModSettings. render
 * lays out two columns from page-space constants converted through the ClassBookScreen, draws
 * labels, on/off toggles and scale steppers, and stores each control's screen rectangle in a hit
 * field. mouseClicked then tests the click against those rectangles in a fixed order and either
 * flips a toggle or steps a scale by 0.1 within clamped bounds. The hit rectangles exist only
 * after a render, so until the first render every click returns false. The two toggle flags are
 * static and are resynced from ModSettings at the start of every render.
 */
package com.example.epicclassmod.client;

import com.example.epicclassmod.data.ModSettings;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * The Settings tab of the class book. Feature toggles and the tracker scale sit in the
 * left column; UI scale controls sit in the right column. Values are read from and
 * written to ModSettings.
 *
 * Positions are given in page-space coordinates and converted to screen pixels.
 */
public class ClassBookSettingsPage {

    private static final int SAFE_GUTTER = 24;
    // Left column bounds in page px.
    private static final int L_PAGE_X0 = 110;
    private static final int L_PAGE_X1 = 424;
    // Right column (scale controls) bounds in page px.
    private static final int R_PAGE_X0 = 480;
    private static final int R_PAGE_X1 = 872;
    // Right header bounds in page px.
    private static final int R_HEADER_X0 = 340;
    /**
     * The header band starts at page x 340 while the right rows start at 480, so the right title
     * and heading are centred over a wider band than the stepper cards below them.
     */
    private static final int R_HEADER_X1 = 872;
    private static final int CONTENT_TOP_Y = 245;               // Y of the page titles
    private static final int COL_W0      = 270; // base width (unscaled) for the section
    /**
     * CARD_W0 is only an upper bound: render caps each card at the column width minus cardPad on
     * both sides.
     */
    private static final int CARD_W0     = 300; // base width (unscaled) for rows

    // Label scale for content inside rows (relative to base font).
    private static final float LABEL_FEATURE_SCALE = 0.88f; // toggle labels (left column)
    private static final float LABEL_UI_SCALE      = 0.88f; // right column label

    /**
     * These flags are static, so they are read from ModSettings once when the class loads and are
     * shared by every instance of the page; render overwrites them whenever ModSettings disagrees.
     */
    private static boolean showQuestPreview = ModSettings.isQuestPreviewEnabled();
    private static boolean showPartyHud     = ModSettings.isPartyHudEnabled();
    /**
     * Hit rectangles are in screen pixels and are rebuilt on every render, so they follow window
     * resizes and book scale changes; each stays null until the first render assigns it.
     */
    private Rect togglePreviewHit, togglePartyHudHit;

    private Rect bookScaleDecHit, bookScaleIncHit;
    private Rect hudScaleDecHit, hudScaleIncHit;
    private Rect partyHudScaleDecHit, partyHudScaleIncHit;
    private Rect questPreviewScaleDecHit, questPreviewScaleIncHit;
    private Rect trackerScaleDecHit, trackerScaleIncHit;

    /**
     * Plain mutable rectangle with its origin at the top-left; the hit tests in mouseClicked treat
     * it as half-open, from x inclusive to x+w exclusive.
     */
    private static class Rect { int x,y,w,h; Rect(int x,int y,int w,int h){this.x=x;this.y=y;this.w=w;this.h=h;} }

    // Colors
    private static final int COL_TITLE   = 0xFF43321F;
    private static final int COL_TEXT    = 0xFF5A4636;
    private static final int COL_BTN_TEXT= 0xFFFFFFFF;
    private static final int COL_HINT    = 0xFF9B8874;
    private static final int COL_RULE    = 0x3D5A4636;
    private static final int COL_SEC_RULE= 0x665A4636;
    private static final int COL_SHADOW  = 0x33000000;
    private static final int COL_CARD_EDGE = 0x80222A30;
    private static final int COL_CARD_FILL_1 = 0x2A101316;
    private static final int COL_CARD_FILL_2 = 0x50171C22;

    /**
     * One texture serves as the artwork for both the toggles and the three-part scale steppers.
     */
    private static final ResourceLocation BOOK_BTN_TEX =
            ResourceLocation.fromNamespaceAndPath("epicclassmod", "textures/gui/icons/setting_buttons.png");
    /**
     * Given in page units and converted with pageSizeToScreenW, unlike the constants ending in
     * _PX, which are added to screen coordinates unconverted.
     */
    private static final int TOGGLE_IMAGE_X_OFFSET = 33; // move the toggle artwork right inside its slot
    private static final int BOOK_UI_BUTTON_W = 43;
    private static final int BOOK_UI_BUTTON_H = 32;
    /**
     * The gap is negative, so neighbouring stepper buttons overlap; in page units the group is
     * 3*43 + 2*(-3) = 123 wide before conversion.
     */
    private static final int BOOK_UI_BUTTON_GAP = -3;
    private static final int BOOK_UI_LABEL_GAP = 60;
    private static final int TOGGLE_BUTTON_W = 64;
    private static final int TOGGLE_BUTTON_H = 32;
    /**
     * Added directly in screen pixels, so this shift stays the same size whatever scale the page
     * is drawn at.
     */
    private static final int LEFT_LABEL_OFFSET_PX = -10; // tweak: move feature labels into the left panel edge

    private static final int TOGGLE_IMAGE_Y_OFFSET_PX = -2; // tweak: General column toggle height (+down/-up)

    /**
     * Converted through pageSizeToScreenW and added to the right card's x, pulling all four right
     * rows left of their centred position.
     */
    private static final int BOOK_UI_X_OFFSET = -80;  // tweak: Book UI column X offset in page px
    private static final int BOOK_UI_Y_OFFSET = -1;   // tweak: scale button group Y offset in page px
    /**
     * A raw pixel shift applied to both the tracker stepper on the left and the four steppers on
     * the right.
     */
    private static final int SCALE_GROUP_X_OFFSET_PX = 16; // tweak: shift the whole scale button group right (+) or left (-)
    private static final int SCALE_LABEL_Y_OFFSET_PX = 2;  // tweak: shift scale label text down (+) or up (-) inside the middle button
    private static final float ARROW_TEXT_SCALE = 1.45f;  // tweak: scale for left/right arrows inside scale buttons

    /**
     * Builds a Component from the key and format arguments and returns its plain string; render
     * and formatScaleForDisplay use it for every visible text.
     */
    private static String tr(String key, Object... args) {
        return Component.m_237110_(key, args).getString();
    }

    /**
     * Reports every scroll as not handled; the page has nothing to scroll.
     */
    public boolean mouseScrolled(ClassBookScreen screen, double delta, int mouseX, int mouseY){
        return false;
    }

    /**
     * Tests the click against each hit rectangle in turn and acts on the first one that contains
     * it, returning true to mark the click consumed. Toggles flip their flag and save it; steppers
     * read the current scale from ModSettings, move it by 0.1 and clamp it before saving.
     */
    public boolean mouseClicked(ClassBookScreen screen, int mouseX, int mouseY){
        if (togglePreviewHit != null && mouseX >= togglePreviewHit.x && mouseX < togglePreviewHit.x + togglePreviewHit.w && mouseY >= togglePreviewHit.y && mouseY < togglePreviewHit.y + togglePreviewHit.h) {
            // The static flag is updated together with ModSettings, so the next render's sync sees
            // no mismatch and the toggle shows its new state at once.
            boolean next = !showQuestPreview;
            showQuestPreview = next;
            ModSettings.setQuestPreviewEnabled(next);
            return true;
        }
        if (togglePartyHudHit != null && mouseX >= togglePartyHudHit.x && mouseX < togglePartyHudHit.x + togglePartyHudHit.w && mouseY >= togglePartyHudHit.y && mouseY < togglePartyHudHit.y + togglePartyHudHit.h) {
            boolean next = !showPartyHud;
            showPartyHud = next;
            ModSettings.setPartyHudEnabled(next);
            return true;
        }
        // scale steppers
        if (trackerScaleDecHit != null && mouseX >= trackerScaleDecHit.x && mouseX < trackerScaleDecHit.x + trackerScaleDecHit.w && mouseY >= trackerScaleDecHit.y && mouseY < trackerScaleDecHit.y + trackerScaleDecHit.h) {
            double s = ModSettings.getTrackerScale();
            double ns = Math.max(0.6, s - 0.1);
            ModSettings.setTrackerScale(ns);
            return true;
        }
        // Tracker, HUD, party HUD and quest preview scales cap at 2.5; 2.45 becomes min(2.5, 2.55)
        // = 2.5.
        if (trackerScaleIncHit != null && mouseX >= trackerScaleIncHit.x && mouseX < trackerScaleIncHit.x + trackerScaleIncHit.w && mouseY >= trackerScaleIncHit.y && mouseY < trackerScaleIncHit.y + trackerScaleIncHit.h) {
            double s = ModSettings.getTrackerScale();
            double ns = Math.min(2.5, s + 0.1);
            ModSettings.setTrackerScale(ns);
            return true;
        }
        if (bookScaleDecHit != null && mouseX >= bookScaleDecHit.x && mouseX < bookScaleDecHit.x + bookScaleDecHit.w && mouseY >= bookScaleDecHit.y && mouseY < bookScaleDecHit.y + bookScaleDecHit.h) {
            double s = ModSettings.getBookScale();
            double ns = Math.max(0.6, s - 0.1);
            ModSettings.setBookScale(ns);
            return true;
        }
        // The book scale caps lower, at 2.0, so a stored book scale already above 2.0 is pulled
        // down to 2.0 by an increment click.
        if (bookScaleIncHit != null && mouseX >= bookScaleIncHit.x && mouseX < bookScaleIncHit.x + bookScaleIncHit.w && mouseY >= bookScaleIncHit.y && mouseY < bookScaleIncHit.y + bookScaleIncHit.h) {
            double s = ModSettings.getBookScale();
            double ns = Math.min(2.0, s + 0.1);
            ModSettings.setBookScale(ns);
            return true;
        }
        if (hudScaleDecHit != null && mouseX >= hudScaleDecHit.x && mouseX < hudScaleDecHit.x + hudScaleDecHit.w && mouseY >= hudScaleDecHit.y && mouseY < hudScaleDecHit.y + hudScaleDecHit.h) {
            double s = ModSettings.getHudScale();
            double ns = Math.max(0.6, s - 0.1);
            ModSettings.setHudScale(ns);
            return true;
        }
        if (hudScaleIncHit != null && mouseX >= hudScaleIncHit.x && mouseX < hudScaleIncHit.x + hudScaleIncHit.w && mouseY >= hudScaleIncHit.y && mouseY < hudScaleIncHit.y + hudScaleIncHit.h) {
            double s = ModSettings.getHudScale();
            double ns = Math.min(2.5, s + 0.1);
            ModSettings.setHudScale(ns);
            return true;
        }
        if (partyHudScaleDecHit != null && mouseX >= partyHudScaleDecHit.x && mouseX < partyHudScaleDecHit.x + partyHudScaleDecHit.w && mouseY >= partyHudScaleDecHit.y && mouseY < partyHudScaleDecHit.y + partyHudScaleDecHit.h) {
            double s = ModSettings.getPartyHudScale();
            double ns = Math.max(0.6, s - 0.1);
            ModSettings.setPartyHudScale(ns);
            return true;
        }
        if (partyHudScaleIncHit != null && mouseX >= partyHudScaleIncHit.x && mouseX < partyHudScaleIncHit.x + partyHudScaleIncHit.w && mouseY >= partyHudScaleIncHit.y && mouseY < partyHudScaleIncHit.y + partyHudScaleIncHit.h) {
            double s = ModSettings.getPartyHudScale();
            double ns = Math.min(2.5, s + 0.1);
            ModSettings.setPartyHudScale(ns);
            return true;
        }
        if (questPreviewScaleDecHit != null && mouseX >= questPreviewScaleDecHit.x && mouseX < questPreviewScaleDecHit.x + questPreviewScaleDecHit.w && mouseY >= questPreviewScaleDecHit.y && mouseY < questPreviewScaleDecHit.y + questPreviewScaleDecHit.h) {
            double s = ModSettings.getQuestPreviewScale();
            double ns = Math.max(0.6, s - 0.1);
            ModSettings.setQuestPreviewScale(ns);
            return true;
        }
        if (questPreviewScaleIncHit != null && mouseX >= questPreviewScaleIncHit.x && mouseX < questPreviewScaleIncHit.x + questPreviewScaleIncHit.w && mouseY >= questPreviewScaleIncHit.y && mouseY < questPreviewScaleIncHit.y + questPreviewScaleIncHit.h) {
            double s = ModSettings.getQuestPreviewScale();
            double ns = Math.min(2.5, s + 0.1);
            ModSettings.setQuestPreviewScale(ns);
            return true;
        }
        // Reached when no rectangle contains the click, including every click before the first
        // render.
        return false;
    }

    /**
     * Draws the whole tab in one pass and, as it goes, replaces every hit rectangle with the
     * current screen position of its control, so mouseClicked always tests what was last drawn.
     */
    public void render(GuiGraphics g, ClassBookScreen screen, float partialTick){
        // sync
        if (ModSettings.isQuestPreviewEnabled() != showQuestPreview) showQuestPreview = ModSettings.isQuestPreviewEnabled();
        if (ModSettings.isPartyHudEnabled() != showPartyHud) showPartyHud = ModSettings.isPartyHudEnabled();

        // Headings
        String title = tr("screen.epicclassmod.settings.title");
        String sectionLeft = tr("screen.epicclassmod.settings.section.features");
        String sectionRight = tr("screen.epicclassmod.settings.section.ui");
        String labelPreview = tr("screen.epicclassmod.settings.quest_preview");
        String labelParty = tr("screen.epicclassmod.settings.party_hud");
        String labelTrackerScale = tr("screen.epicclassmod.settings.tracker_scale");
        String labelBookUi = tr("screen.epicclassmod.settings.book_ui");
        String labelHudBar = tr("screen.epicclassmod.settings.hud_healthbar");
        String labelPartyHudSize = tr("screen.epicclassmod.settings.party_hud_size");
        String labelQuestPreviewSize = tr("screen.epicclassmod.settings.quest_preview_size");
        String onTxt = tr("screen.epicclassmod.common.on");
        String offTxt = tr("screen.epicclassmod.common.off");

        // --- Left Column ---
        int pageX0 = screen.pageToScreenX(L_PAGE_X0); int pageX1 = screen.pageToScreenX(L_PAGE_X1);
        int pageY0 = screen.pageToScreenY(CONTENT_TOP_Y);
        int usableW = Math.max(10, pageX1 - pageX0);
        int colW = Math.min(screen.pageSizeToScreenW(COL_W0), usableW);
        // Centres the column in the usable band: with usableW 314 and colW 270 the column starts
        // 22 px right of pageX0.
        int colX = pageX0 + (usableW - colW) / 2;
        int mid = colX + colW / 2;
        float titleScale = 1.35f;
        // The title is centred on the column's midpoint using its measured width at the title
        // scale.
        int titleX = mid - screen.fixedWidthPx(title, titleScale, screen.getUIFont())/2;
        int titleY = pageY0;
        // draw title as-is (no shadow)
        screen.drawStringPxBase(g, screen.getUIFont(), title, titleX, titleY, COL_TITLE, titleScale, false);
        // faux bold: redraw slightly offset once more
        screen.drawStringPxBase(g, screen.getUIFont(), title, titleX+1, titleY, COL_TITLE, titleScale, false);
        // The rule sits 6 page units below the title's line height and is one page unit tall,
        // spanning the full column width.
        int lineY = titleY + screen.linePxH(titleScale) + screen.pageSizeToScreenH(6);
        g.m_280509_(colX, lineY, colX + colW, lineY + screen.pageSizeToScreenH(1), COL_RULE);
        // Features header
        float secScale = 1.0f;
        // The section heading is left-aligned to the column and starts 14 page units below the
        // title rule; its own rule follows 4 page units below its text.
        int secY = lineY + screen.pageSizeToScreenH(14);
        screen.drawStringPxBase(g, screen.getUIFont(), sectionLeft, colX, secY, COL_TITLE, secScale, false);
        int secLineY = secY + screen.linePxH(secScale) + screen.pageSizeToScreenH(4);
        g.m_280509_(colX, secLineY, colX + colW, secLineY + screen.pageSizeToScreenH(1), COL_SEC_RULE);

        // --- Right Column header ---
        int rPageX0_hdr = screen.pageToScreenX(R_HEADER_X0); int rPageX1_hdr = screen.pageToScreenX(R_HEADER_X1);
        int rUsableW_hdr = Math.max(10, rPageX1_hdr - rPageX0_hdr);
        int rColW_hdr = Math.min(screen.pageSizeToScreenW(COL_W0), rUsableW_hdr);
        int rColX_hdr = rPageX0_hdr + (rUsableW_hdr - rColW_hdr) / 2;
        int rMid_hdr = rColX_hdr + rColW_hdr / 2;
        int rTitleX = rMid_hdr - screen.fixedWidthPx(title, titleScale, screen.getUIFont())/2;
        int rTitleY = pageY0; // same vertical position as the left title
        screen.drawStringPxBase(g, screen.getUIFont(), title, rTitleX, rTitleY, COL_TITLE, titleScale, false);
        screen.drawStringPxBase(g, screen.getUIFont(), title, rTitleX+1, rTitleY, COL_TITLE, titleScale, false);
        int rLineY = rTitleY + screen.linePxH(titleScale) + screen.pageSizeToScreenH(6);
        g.m_280509_(rColX_hdr, rLineY, rColX_hdr + rColW_hdr, rLineY + screen.pageSizeToScreenH(1), COL_RULE);
        // Header - At the same height
        screen.drawStringPxBase(g, screen.getUIFont(), sectionRight, rColX_hdr, secY, COL_TITLE, secScale, false);
        g.m_280509_(rColX_hdr, secLineY, rColX_hdr + rColW_hdr, secLineY + screen.pageSizeToScreenH(1), COL_SEC_RULE);

        // Rows
        int cardPad = screen.pageSizeToScreenW(10);
        int cardH = screen.pageSizeToScreenH(52);
        int cardW = Math.min(screen.pageSizeToScreenW(CARD_W0), colW - cardPad*2);
        int cardX = colX + (colW - cardW)/2;
        int rowTop = secLineY + screen.pageSizeToScreenH(10);
        int rowTop2= rowTop + cardH + screen.pageSizeToScreenH(16);
        int rowTop3= rowTop2 + cardH + screen.pageSizeToScreenH(16);
        int rowTop4= rowTop3 + cardH + screen.pageSizeToScreenH(16);

        // Preview toggle
        int labelBaseX = cardX + cardPad + LEFT_LABEL_OFFSET_PX;
        // Centres the label vertically in the card by splitting the leftover height evenly above
        // and below one text line.
        int labelY = rowTop + (cardH - screen.linePxH(LABEL_FEATURE_SCALE))/2;
        screen.drawStringPxBase(g, screen.getUIFont(), labelPreview, labelBaseX, labelY, COL_TEXT, LABEL_FEATURE_SCALE, false);
        // The toggle slot is 96 by 28 page units, right-aligned against the card's inner padding
        // and centred vertically in the card.
        int w = screen.pageSizeToScreenW(96); int h = screen.pageSizeToScreenH(28);
        int x = cardX + cardW - cardPad - w; int y = rowTop + (cardH - h)/2;

        drawToggle(g, screen, x, y, w, h, showQuestPreview, onTxt, offTxt);
        // The clickable area is the whole slot, whatever position drawToggle gives the artwork
        // inside it.
        togglePreviewHit = new Rect(x,y,w,h);

        // Party HUD toggle
        int labelY2 = rowTop2 + (cardH - screen.linePxH(LABEL_FEATURE_SCALE))/2;
        screen.drawStringPxBase(g, screen.getUIFont(), labelParty, labelBaseX, labelY2, COL_TEXT, LABEL_FEATURE_SCALE, false);
        int w2 = screen.pageSizeToScreenW(96); int h2 = screen.pageSizeToScreenH(28);
        int x2 = cardX + cardW - cardPad - w2; int y2 = rowTop2 + (cardH - h2)/2;

        drawToggle(g, screen, x2, y2, w2, h2, showPartyHud, onTxt, offTxt);
        togglePartyHudHit = new Rect(x2,y2,w2,h2);

        // Tracker scale - place dec/inc buttons like the book UI section
        int labelY3 = rowTop3 + (cardH - screen.linePxH(LABEL_FEATURE_SCALE))/2;
        screen.drawStringPxBase(g, screen.getUIFont(), labelTrackerScale, labelBaseX, labelY3, COL_TEXT, LABEL_FEATURE_SCALE, false);
        // Stepper sizes are computed once here and reused by all four right-column rows, so every
        // stepper on the page has identical buttons.
        int btnW = screen.pageSizeToScreenW(BOOK_UI_BUTTON_W);
        int btnH = screen.pageSizeToScreenH(BOOK_UI_BUTTON_H);
        int gapBtn = screen.pageSizeToScreenW(BOOK_UI_BUTTON_GAP); // horizontal gap between buttons
        float scaleTextScale = 0.75f; // center value text scale (normal)
        int groupW = btnW * 3 + gapBtn * 2;
        // The group's right edge sits at the card's inner padding, then the whole group is nudged
        // right by the raw pixel offset.
        int ctrlLeft = cardX + cardW - cardPad - groupW + SCALE_GROUP_X_OFFSET_PX; // align the group to the card's right edge
        // The group is centred on the label's vertical centre plus BOOK_UI_Y_OFFSET, so buttons
        // and label stay level if the label scale changes.
        int labelCenterY = labelY3 + screen.linePxH(LABEL_FEATURE_SCALE) / 2;
        int groupCenterY = labelCenterY + screen.pageSizeToScreenH(BOOK_UI_Y_OFFSET);
        int btnY3 = groupCenterY - btnH / 2;
        // Reads the stored scale each frame, so a click that changes it is shown on the next
        // render.
        String scaleLabelTrack = formatScaleForDisplay(ModSettings.getTrackerScale());
        int decX3 = ctrlLeft; drawArrowButton(g, screen, decX3, btnY3, btnW, btnH, true); trackerScaleDecHit = new Rect(decX3, btnY3, btnW, btnH);
        // The middle slot gets no button artwork; it is only the area the value text is centred
        // in, one button wide.
        int midAreaX3 = decX3 + btnW + gapBtn; int midAreaW3 = btnW;
        int textW3 = screen.fixedWidthPx(scaleLabelTrack, scaleTextScale, screen.getUIFont());
        // The value text is centred horizontally in the middle slot and vertically on the group
        // centre, then shifted by the raw pixel label offset.
        int textX3 = midAreaX3 + (midAreaW3 - textW3)/2; int textY3 = groupCenterY - screen.linePxH(scaleTextScale)/2 + SCALE_LABEL_Y_OFFSET_PX;
        screen.drawStringPxBase(g, screen.getUIFont(), scaleLabelTrack, textX3, textY3, COL_TEXT, scaleTextScale, false);
        int incX3 = midAreaX3 + midAreaW3 + gapBtn; drawArrowButton(g, screen, incX3, btnY3, btnW, btnH, false); trackerScaleIncHit = new Rect(incX3, btnY3, btnW, btnH);

        // --- Right Column ---
        int rPageX0 = screen.pageToScreenX(R_PAGE_X0); int rPageX1 = screen.pageToScreenX(R_PAGE_X1);
        int rUsableW = Math.max(10, rPageX1 - rPageX0);
        int rColW = Math.min(screen.pageSizeToScreenW(COL_W0), rUsableW);
        int rColX = rPageX0 + (rUsableW - rColW) / 2;
        // The right cards reuse the left column's cardPad and cardH, so both columns share padding
        // and row height.
        int rCardW = Math.min(screen.pageSizeToScreenW(CARD_W0), rColW - cardPad*2);
        int rCardX = rColX + (rColW - rCardW)/2 + screen.pageSizeToScreenW(BOOK_UI_X_OFFSET);
        // Computed once, so all four right-column steppers start at the same x and stack as one
        // aligned column.
        int ctrlGroupLeft = rCardX + rCardW - cardPad - groupW + SCALE_GROUP_X_OFFSET_PX; // align the group to the card's right edge
        // Right rows are laid out on the same rowTop values as the left rows, so row n on the
        // right is level with row n on the left.
        int labelBookY = rowTop + (cardH - screen.linePxH(LABEL_UI_SCALE))/2;
        int labelBookX = rCardX + cardPad;
        screen.drawStringPxBase(g, screen.getUIFont(), labelBookUi, labelBookX, labelBookY, COL_TEXT, LABEL_UI_SCALE, false);
        int labelCenterYBook = labelBookY + screen.linePxH(LABEL_UI_SCALE)/2;
        int groupCenterYBook = labelCenterYBook + screen.pageSizeToScreenH(BOOK_UI_Y_OFFSET);
        int btnY = groupCenterYBook - btnH/2;
        String scaleLabelBook = formatScaleForDisplay(ModSettings.getBookScale());
        int decX = ctrlGroupLeft; drawArrowButton(g, screen, decX, btnY, btnW, btnH, true); bookScaleDecHit = new Rect(decX, btnY, btnW, btnH);
        int midAreaX = decX + btnW + gapBtn; int midAreaW = btnW;
        int textW = screen.fixedWidthPx(scaleLabelBook, scaleTextScale, screen.getUIFont());
        int textX = midAreaX + (midAreaW - textW)/2; int textY = groupCenterYBook - screen.linePxH(scaleTextScale)/2 + SCALE_LABEL_Y_OFFSET_PX;
        screen.drawStringPxBase(g, screen.getUIFont(), scaleLabelBook, textX, textY, COL_TEXT, scaleTextScale, false);
        int incX = midAreaX + midAreaW + gapBtn; drawArrowButton(g, screen, incX, btnY, btnW, btnH, false); bookScaleIncHit = new Rect(incX, btnY, btnW, btnH);

    // Right column - HUD HP Bar size (second row)
    // Keep labelX the same base for every row
    // The second right row uses rowTop2 so it aligns with the party HUD toggle on the left.
    int labelHudY = rowTop2 + (cardH - screen.linePxH(LABEL_UI_SCALE))/2;
    int labelHudX = rCardX + cardPad;
    screen.drawStringPxBase(g, screen.getUIFont(), labelHudBar, labelHudX, labelHudY, COL_TEXT, LABEL_UI_SCALE, false);
    // controls: dec, value, inc
    int hudLabelCenterY = labelHudY + screen.linePxH(LABEL_UI_SCALE)/2;
    int hudGroupCenterY = hudLabelCenterY + screen.pageSizeToScreenH(BOOK_UI_Y_OFFSET);
    int hudBtnY = hudGroupCenterY - btnH/2;
    String scaleLabelHud = formatScaleForDisplay(ModSettings.getHudScale());
    // Same three-part pattern as the book row: decrement button, value text in the middle slot,
    // increment button, each button storing its hit rectangle.
    int hudDecX = ctrlGroupLeft; drawArrowButton(g, screen, hudDecX, hudBtnY, btnW, btnH, true); hudScaleDecHit = new Rect(hudDecX, hudBtnY, btnW, btnH);
    int hudMidAreaX = hudDecX + btnW + gapBtn; int hudMidAreaW = btnW;
    int hudTextW = screen.fixedWidthPx(scaleLabelHud, scaleTextScale, screen.getUIFont());
    int hudTextX = hudMidAreaX + (hudMidAreaW - hudTextW)/2; int hudTextY = hudGroupCenterY - screen.linePxH(scaleTextScale)/2 + SCALE_LABEL_Y_OFFSET_PX;
    screen.drawStringPxBase(g, screen.getUIFont(), scaleLabelHud, hudTextX, hudTextY, COL_TEXT, scaleTextScale, false);
    int hudIncX = hudMidAreaX + hudMidAreaW + gapBtn; drawArrowButton(g, screen, hudIncX, hudBtnY, btnW, btnH, false); hudScaleIncHit = new Rect(hudIncX, hudBtnY, btnW, btnH);

        // HUD Party size (third row)
        int labelPartyY = rowTop3 + (cardH - screen.linePxH(LABEL_UI_SCALE))/2; int labelPartyX = rCardX + cardPad;
        screen.drawStringPxBase(g, screen.getUIFont(), labelPartyHudSize, labelPartyX, labelPartyY, COL_TEXT, LABEL_UI_SCALE, false);
        int partyLabelCenterY = labelPartyY + screen.linePxH(LABEL_UI_SCALE)/2;
        int partyGroupCenterY = partyLabelCenterY + screen.pageSizeToScreenH(BOOK_UI_Y_OFFSET);
        int partyBtnY = partyGroupCenterY - btnH/2;
        String scaleLabelParty = formatScaleForDisplay(ModSettings.getPartyHudScale());
        int partyDecX = ctrlGroupLeft; drawArrowButton(g, screen, partyDecX, partyBtnY, btnW, btnH, true); partyHudScaleDecHit = new Rect(partyDecX, partyBtnY, btnW, btnH);
        int partyMidAreaX = partyDecX + btnW + gapBtn; int partyMidAreaW = btnW;
        int partyTextW = screen.fixedWidthPx(scaleLabelParty, scaleTextScale, screen.getUIFont());
        int partyTextX = partyMidAreaX + (partyMidAreaW - partyTextW)/2; int partyTextY = partyGroupCenterY - screen.linePxH(scaleTextScale)/2 + SCALE_LABEL_Y_OFFSET_PX;
        screen.drawStringPxBase(g, screen.getUIFont(), scaleLabelParty, partyTextX, partyTextY, COL_TEXT, scaleTextScale, false);
        int partyIncX = partyMidAreaX + partyMidAreaW + gapBtn; drawArrowButton(g, screen, partyIncX, partyBtnY, btnW, btnH, false); partyHudScaleIncHit = new Rect(partyIncX, partyBtnY, btnW, btnH);

        // Quest Preview size (fourth row)
        int labelQpY = rowTop4 + (cardH - screen.linePxH(LABEL_UI_SCALE))/2; int labelQpX = rCardX + cardPad;
        screen.drawStringPxBase(g, screen.getUIFont(), labelQuestPreviewSize, labelQpX, labelQpY, COL_TEXT, LABEL_UI_SCALE, false);
        int qpLabelCenterY = labelQpY + screen.linePxH(LABEL_UI_SCALE)/2;
        int qpGroupCenterY = qpLabelCenterY + screen.pageSizeToScreenH(BOOK_UI_Y_OFFSET);
        int qpBtnY = qpGroupCenterY - btnH/2;
        String scaleLabelQp = formatScaleForDisplay(ModSettings.getQuestPreviewScale());
        int qpDecX = ctrlGroupLeft; drawArrowButton(g, screen, qpDecX, qpBtnY, btnW, btnH, true); questPreviewScaleDecHit = new Rect(qpDecX, qpBtnY, btnW, btnH);
        int qpMidAreaX = qpDecX + btnW + gapBtn; int qpMidAreaW = btnW;
        int qpTextW = screen.fixedWidthPx(scaleLabelQp, scaleTextScale, screen.getUIFont());
        int qpTextX = qpMidAreaX + (qpMidAreaW - qpTextW)/2; int qpTextY = qpGroupCenterY - screen.linePxH(scaleTextScale)/2 + SCALE_LABEL_Y_OFFSET_PX;
        screen.drawStringPxBase(g, screen.getUIFont(), scaleLabelQp, qpTextX, qpTextY, COL_TEXT, scaleTextScale, false);
        int qpIncX = qpMidAreaX + qpMidAreaW + gapBtn; drawArrowButton(g, screen, qpIncX, qpBtnY, btnW, btnH, false); questPreviewScaleIncHit = new Rect(qpIncX, qpBtnY, btnW, btnH);
    }

    /**
     * Rounds to two decimals, then prints the fewest decimals that show the value, so floating
     * drift from repeated 0.1 steps is hidden. Examples: 1.2000000000000002 rounds to 1.2 and
     * prints as 1.2; 1.0000000001 prints as 1; 0.75 prints as 0.75.
     */
    private static String formatScaleForDisplay(double s){
        double v = Math.round(s*100)/100.0;
        String body;
        // The 0.001 tolerance decides whether the rounded value is whole or has one decimal;
        // Locale.ROOT keeps the decimal point a dot whatever the user's locale.
        if (Math.abs(v - Math.round(v)) < 0.001) body = String.format(Locale.ROOT, "%.0f", v);
        else if (Math.abs(v*10 - Math.round(v*10)) < 0.001) body = String.format(Locale.ROOT, "%.1f", v);
        else body = String.format(Locale.ROOT, "%.2f", v);
        // The number text is passed as the format argument, so the surrounding text comes from the
        // scale_format key.
        return tr("screen.epicclassmod.common.scale_format", body);
    }

    /**
     * Layers a card from back to front: a shadow offset 2 right and 3 down, a full-size fill, a
     * second fill over the lower half, then one-pixel edges inset by one pixel at top and bottom;
     * later calls paint over earlier ones, so the order matters.
     */
    private void drawCard(GuiGraphics g, ClassBookScreen screen, int x, int y, int w, int h){
        // shadow + two-tone fill + subtle top/bottom edge
        g.m_280509_(x+2, y+3, x+w+2, y+h+3, COL_SHADOW);
        g.m_280509_(x, y, x+w, y+h, COL_CARD_FILL_1);
        g.m_280509_(x, y + h/2, x+w, y+h, COL_CARD_FILL_2);
        g.m_280509_(x+1, y+1, x+w-1, y+2, COL_CARD_EDGE);
        g.m_280509_(x+1, y+h-2, x+w-1, y+h-1, COL_CARD_EDGE);
    }

    /**
     * Draws a 64 by 32 page-unit button image inside the given slot with the ON or OFF text on it;
     * the slot itself is only used for positioning.
     */
    private void drawToggle(GuiGraphics g, ClassBookScreen screen, int x, int y, int w, int h, boolean on, String onTxt, String offTxt){
        String label = on ? onTxt : offTxt;
        int btnW = screen.pageSizeToScreenW(TOGGLE_BUTTON_W);
        int btnH = screen.pageSizeToScreenH(TOGGLE_BUTTON_H);
        int centerY = y + h / 2;
        // The image is centred horizontally in the slot and then pushed right by the converted
        // TOGGLE_IMAGE_X_OFFSET; vertically it is centred on the slot and shifted by raw pixels.
        int btnX = x + (w - btnW) / 2 + screen.pageSizeToScreenW(TOGGLE_IMAGE_X_OFFSET);
        int btnY = centerY - btnH / 2 + TOGGLE_IMAGE_Y_OFFSET_PX;
        // Draws the shared button texture stretched to the button's converted width and height.
        g.m_280411_(BOOK_BTN_TEX, btnX, btnY, btnW, btnH, 0, 0, 64, 32, 64, 32);
        // The label is centred on the image horizontally, but vertically on the slot centre, so
        // the raw pixel Y offset moves the image and not the text.
        float scale = 0.70f; int textW = screen.fixedWidthPx(label, scale, screen.getUIFont()); int textX = btnX + (btnW - textW)/2; int textY = centerY - screen.linePxH(scale)/2;
        // The toggle label is drawn with a shadow, unlike the page's body text.
        screen.drawStringPxBase(g, screen.getUIFont(), label, textX + 0, textY, COL_BTN_TEXT, scale, true);
    }

    /**
     * Draws one stepper button, the shared texture filling the full rectangle, with a left or
     * right pointing glyph centred on it at ARROW_TEXT_SCALE.
     */
    private void drawArrowButton(GuiGraphics g, ClassBookScreen screen, int x, int y, int w, int h, boolean leftArrow){
        g.m_280411_(BOOK_BTN_TEX, x, y, w, h, 0, 0, 64, 32, 64, 32);
        String sym = leftArrow ? "◄" : "►"; float scale = ARROW_TEXT_SCALE; int textW = screen.fixedWidthPx(sym, scale, screen.getUIFont());
        // The glyph is centred in the button and then moved one pixel down.
        int textX = x + (w - textW)/2; int textY = y + (h - screen.linePxH(scale))/2 + 1;
        screen.drawStringPxBase(g, screen.getUIFont(), sym, textX, textY, COL_BTN_TEXT, scale, true);
    }
}
