/*
 * Draws the class book's map page and turns mouse and keyboard input on that page into party and
 * marker actions. render lays out, in order, a cached top-block minimap texture, marker and
 * party-member icons, a row of marker slots under the map, the party panel and whichever popups
 * are open, and it records the screen rectangles it draws into fields. mouseClicked, keyPressed
 * and charTyped read those rectangles and popup flags as the last frame left them, so a frame must
 * be rendered before clicks can hit anything. Party data comes from ClientPartyState and marker
 * data from a local list plus ClientMarkerState. Requests leave either as ModNetwork packets or as
 * "ecm party ..." command text sent through the player's connection.
 */
package com.example.epicclassmod.client;

import com.example.epicclassmod.data.PlayerClassData;
import com.example.epicclassmod.network.ModNetwork;
import com.example.epicclassmod.network.PartyInviteResponsePacket;
import com.example.epicclassmod.network.SyncPlayerMarkersPacket;
import com.example.epicclassmod.network.TeleportToMarkerPacket;
import com.example.epicclassmod.network.TeleportToPartyMemberPacket;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.math.Axis;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Map page – minimap panel + Party panel.
 * All sizes scale with the page-to-screen conversion of ClassBookScreen.
 */
public class ClassBookMapPage {

    // Original values (pageX), (pageY), (width), (height) in "page-space"
    private static final int MAP_PAGE_X0 = 150;
    /**
     * Page-space box for the map, converted to screen pixels with pageToScreenX/Y and
     * pageSizeToScreenW/H each frame. render fits a square into this 220x240 box, so the smaller
     * converted side sets the map size and the square is centred along the other axis.
     */
    private static final int MAP_PAGE_Y0 = 290;
    private static final int MAP_PAGE_W0 = 220;
    private static final int MAP_PAGE_H0 = 240;

    /**
     * Page-space box for the party panel; the header row, help and plus buttons and list origin
     * are all offset from these four values after conversion to screen pixels.
     */
    private static final int PARTY_X0 = 460;
    private static final int PARTY_Y0 = 250;
    private static final int PARTY_W0 = 180;
    private static final int PARTY_H0 = 210;

    /**
     * The minimap texture spans 2 * MAP_RADIUS = 100 blocks on each axis around the player;
     * markers and party members more than 50 blocks away on either axis are skipped rather than
     * clamped to the edge.
     */
    private static final int MAP_RADIUS = 50; // half-width of the minimap area in blocks
    /**
     * Side length of the square texture built by rebuildMinimap; each texel covers 100 / 64 =
     * 1.5625 blocks, and the texture is stretched to whatever inner map rectangle render computes.
     */
    private static final int SAMPLE_RES = 64; // dynamic minimap texture size
    /**
     * Colours in this class are packed ARGB ints (0xAARRGGBB), so the leading FF here means fully
     * opaque.
     */
    private static final int PARTY_TEXT_COLOR = 0xFF3A2C2A; // dark brown text

    // Party grid configuration (columns per row)
    private static final int PARTY_GRID_COLS = 3;

    // Party grid configuration
    private static final int PARTY_GRID_MAX_COLS = 4;

    // Party name text scale
    private static final float NAME_SCALE = 0.66f;

    // Party grid cell width (base px @1x)
    private static final int PARTY_CELL_W0 = 46;
    // Party grid cell height (base px @1x)
    private static final int PARTY_CELL_H0 = 52;
    // Avatar size (base px @1x)
    private static final int AVATAR_SIZE0  = 30;

    // 프레임 두께
    private static final int FRAME_THICKNESS = 3;

    // Party grid spacing in base px @1x (base horizontal, applied vertically)
    private static int PARTY_GAP_X0 = 25;
    /**
     * Not final and static, so setPartyGridGaps changes these for every instance of the page at
     * once.
     */
    private static int PARTY_GAP_Y0 = 8;
    // Party list left spacing (pages px base)
    private static final int PARTY_LIST_OFFSET_X0 = 25;

    // 모달 팔레트
    private static final int MODAL_BORDER = 0xFF3A2C2A;        // 테두리
    /**
     * Modal palette shared by the invite box, the help popup and the teleport popup; the AA alpha
     * on the shadow makes it about two-thirds opaque so the page stays faintly visible behind a
     * popup.
     */
    private static final int MODAL_BG = 0xFFF3E7CB;            // 배경
    private static final int MODAL_SHADOW = 0xAA000000;        // 그림자

    private static final int MODAL_TITLE_BG = 0xFFE5C08A;      // 제목 바 배경
    private static final int MODAL_TITLE_TEXT = 0xFF1E1B18;    // 제목 글자색
    private static final int MODAL_TEXT = 0xFF3A2C2A;          // 본문 글자색

    /**
     * Fill colours for the confirm and cancel buttons drawn by drawFlatButton and the invite box;
     * the darker variants are declared as outline tones.
     */
    private static final int BTN_OK_BG = 0xFF3BB273;           // Accept/Confirm
    private static final int BTN_OK_BG_DK = 0xFF2E8C5A;        // outline
    private static final int BTN_CANCEL_BG = 0xFFE15A5A;       // Decline/Cancel
    private static final int BTN_CANCEL_BG_DK = 0xFFB94747;    // outline
    private static final int BTN_TEXT = 0xFF132218;            // text

    // Place a small plus toggle in the party header
    private Rect partyHeaderPlusRect = null;
    // Empty invite slot rects populated each frame (screen space)
    private final List<Rect> partyInviteSlotRects = new ArrayList<>();

    // 평면 버튼(그림자 + 채움 + 하이라이트/그림자 라인 + 중앙 라벨)
    private static void drawFlatButton(GuiGraphics g, ClassBookScreen self, int x, int y, int w, int h,
                                       int baseBgArgb, String label, int textColorArgb) {
        // 버튼 외곽 그림자
        g.m_280509_(x - 1, y - 1, x + w + 1, y + h + 1, 0x22000000);
        // 배경 채우기
        g.m_280509_(x, y, x + w, y + h, baseBgArgb);
        // 상단 하이라이트 라인
        g.m_280509_(x, y, x + w, y + 1, 0x22FFFFFF);
        // 하단 그림자 라인
        g.m_280509_(x, y + h - 1, x + w, y + h, 0x33000000);

        // The label is centred from its measured width: with w = 80 and a measured width of 30, tx
        // = x + 25. The vertical centre subtracts the font line height from the button height and
        // nudges down by one pixel.
        Minecraft mc = Minecraft.m_91087_();
        int tw = mc.f_91062_.m_92895_(label);
        int tx = x + (w - tw) / 2;
        int ty = y + (h - mc.f_91062_.f_92710_) / 2 + 1;
        self.drawStringPxBase(g, mc.f_91062_, label, tx, ty, textColorArgb, 0.75f, false);
    }
    /** Set party grid spacing in base px @1x (will scale with UI). */
    public static void setPartyGridGaps(int gapXPage, int gapYPage) {
        // Negative gaps are clamped to zero, so setPartyGridGaps(-5, 12) stores 0 and 12; the
        // values are kept in base page pixels and converted later.
        PARTY_GAP_X0 = Math.max(0, gapXPage);
        PARTY_GAP_Y0 = Math.max(0, gapYPage);
    }

    // 두꺼운 테두리: 사각 프레임 + 중앙 채움
    // outerColor는 테두리 링 색상, innerColor는 중앙 채움 톤
    private static void drawThickFrame(GuiGraphics g, int x, int y, int w, int h, int thick, int outerColor, int innerColor) {
        // 외곽부터 안쪽으로 링 형태로 칠하기
        for (int i = 0; i < thick; i++) {
            // Pass i paints a one-pixel ring inset by i on every side, so thick = 3 gives three
            // nested rings; the centre fill that follows starts at the inset equal to thick, e.g.
            // a 20-pixel-wide frame leaves a 14-pixel-wide interior.
            g.m_280509_(x + i,           y + i,             x + w - i,             y + i + 1,             outerColor); // top
            g.m_280509_(x + i,           y + h - i - 1,     x + w - i,             y + h - i,             outerColor); // bottom
            g.m_280509_(x + i,           y + i,             x + i + 1,             y + h - i,             outerColor); // left
            g.m_280509_(x + w - i - 1,   y + i,             x + w - i,             y + h - i,             outerColor); // right
        }
        // 중앙 영역 채우기
        g.m_280509_(x + thick,       y + thick,         x + w - thick,         y + h - thick,         innerColor);
    }

    // Small help button (question mark) inside party header
    private Rect helpButtonRect = null;
    /**
     * helpPopupOpen is toggled by clicking the help button; the bounds are seeded in mouseClicked
     * and then overwritten by drawHelpPopup from the measured text each frame.
     */
    private boolean helpPopupOpen = false;
    private int helpPopupX, helpPopupY, helpPopupW, helpPopupH;
    // Party create button (when no party)
    private Rect partyCreateButtonRect = null;
    // Manage party button (when in party)
    private Rect partyManageBtnRect = null;
    // Party create popup
    private boolean partyCreatePopupOpen = false;
    /**
     * Popup bounds and the four hit rectangles below are rewritten on every drawPartyCreatePopup
     * call and read by mouseClicked; they hold stale values while the popup is closed, which is
     * harmless because every read checks partyCreatePopupOpen first.
     */
    private int partyCreatePopupX, partyCreatePopupY, partyCreatePopupW, partyCreatePopupH;
    private Rect partyCreateConfirmRect = null;
    private Rect partyCreateCancelRect = null;
    private Rect partyCreateCloseRect = null;
    private Rect partyCreateInputRect = null;
    /**
     * Only when this is true does charTyped append characters and does drawPartyCreatePopup draw
     * the caret; opening the popup sets it true, clicking outside the input clears it.
     */
    private boolean partyCreateInputFocused = false;
    /**
     * Text typed into the create popup; charTyped caps it at 12 characters, every opening resets
     * it to empty, and confirm sends it trimmed.
     */
    private String partyCreateInput = "";

    // Vanilla map background texture (128x128 PNG). We'll stretch it to the map rect.
    private static final ResourceLocation VANILLA_MAP_BG = ResourceLocation.withDefaultNamespace("textures/map/map_background.png");
	    // Quest arrow icon for the party panel
	    private static final ResourceLocation QUEST_ARROW = ResourceLocation.fromNamespaceAndPath("epicclassmod", "textures/gui/icons/quest_arrow.png");
	    // Question box icon for help button
	    private static final ResourceLocation question_box = ResourceLocation.fromNamespaceAndPath("epicclassmod", "textures/gui/icons/question_box.png");

    // Marker icons
    private static final ResourceLocation ICON_SWORD   = ResourceLocation.withDefaultNamespace("textures/item/diamond_sword.png");
    private static final ResourceLocation ICON_COMPASS = ResourceLocation.withDefaultNamespace("textures/item/compass.png");
    private static final ResourceLocation ICON_PEARL   = ResourceLocation.withDefaultNamespace("textures/item/ender_pearl.png");
    private static final ResourceLocation ICON_BREAD   = ResourceLocation.withDefaultNamespace("textures/item/bread.png");
    private static final ResourceLocation ICON_GOLD    = ResourceLocation.withDefaultNamespace("textures/item/gold_ingot.png");

    // Leader icon (diamond helmet)
    private static final ResourceLocation ICON_LEADER  = ResourceLocation.withDefaultNamespace("textures/item/diamond_helmet.png");

    // Teleport price (number of ender eyes)
    private static final int PARTY_TELEPORT_COST = 1;

    // Ender eye icon for teleport UI
    private static final ResourceLocation ICON_ENDER_EYE = ResourceLocation.withDefaultNamespace("textures/item/ender_eye.png");
    
    // Quest Tracker icon
    private static final ResourceLocation ICON_TRACK_COMPASS = ResourceLocation.fromNamespaceAndPath("epicclassmod", "textures/gui/icons/track_compass.png");

    // Party plus icon
    private static final ResourceLocation plus_icon = ResourceLocation.fromNamespaceAndPath("epicclassmod", "textures/gui/icons/plus_icon.png");

    private static final ResourceLocation PARTY_EMPTY_ART = ResourceLocation.fromNamespaceAndPath("epicclassmod", "textures/gui/party/party_empty_art.png");
    /**
     * Native pixel size of the empty-state art, used both as the texture region and to keep its
     * aspect ratio when scaled to PARTY_EMPTY_ART_DRAW_W0.
     */
    private static final int PARTY_EMPTY_ART_W = 474, PARTY_EMPTY_ART_H = 315;

    // ========= 파티 UI 텍스처 =========
    // 버튼(활성/비활성)
    private static final ResourceLocation PARTY_BTN_ACTIVE   = ResourceLocation.fromNamespaceAndPath("epicclassmod", "textures/gui/party/party_btn_active.png");
    /**
     * Texture sizes are passed as both the sampled region and the whole texture size, so the full
     * image is stretched onto each button rectangle regardless of its pixel dimensions.
     */
    private static final int PARTY_BTN_ACTIVE_W = 684, PARTY_BTN_ACTIVE_H = 153;
    private static final ResourceLocation PARTY_BTN_INACTIVE = ResourceLocation.fromNamespaceAndPath("epicclassmod", "textures/gui/party/party_btn_inactive.png");
    private static final int PARTY_BTN_INACTIVE_W = 894, PARTY_BTN_INACTIVE_H = 166;
    private static final int PARTY_BTN_INACTIVE_TEXT = 0xFF8F8175; // 비활성 버튼 글자색
    // 멤버/빈 슬롯 카드
    private static final ResourceLocation PARTY_CARD_FRAME = ResourceLocation.fromNamespaceAndPath("epicclassmod", "textures/gui/party/party_card_frame.png");
    /**
     * The card frame texture is stretched whole onto each member or empty slot card, so cards of
     * different sizes distort it slightly rather than tiling.
     */
    private static final int PARTY_CARD_FRAME_W = 804, PARTY_CARD_FRAME_H = 219;
    // 팝업 공통 프레임(9-slice)
    private static final ResourceLocation POPUP_FRAME = ResourceLocation.fromNamespaceAndPath("epicclassmod", "textures/gui/party/popup_frame.png");
    /**
     * The popup frame is a 60x60 texture whose 12-pixel corners are kept unstretched by
     * drawNineSlice while the edges and centre stretch.
     */
    private static final int POPUP_FRAME_S = 60, POPUP_FRAME_C = 12;

    // 팝업 내부 톤
    private static final int POPUP_TITLE_TEXT = 0xFF43321F;
    private static final int POPUP_TEXT       = 0xFF5A4636;
    private static final int POPUP_HEADER_BG  = 0xFFE8C287;
    private static final int POPUP_HEADER_LINE= 0xFF6B4F35;
    private static final int POPUP_SEP        = 0x335A4636;
    private static final int POPUP_ROW_TINT   = 0x0D5A4636;

    // 파티 생성 팝업 (텍스처 비율 기준 레이아웃)
    private static final ResourceLocation PARTY_CREATE_POPUP_TEX =
        ResourceLocation.fromNamespaceAndPath("epicclassmod", "textures/gui/party/party_create_popup.png");
    /**
     * Native size of the create-popup art; the popup keeps this 1170:856 ratio, and every PCP_*
     * fraction below is relative to the drawn width or height.
     */
    private static final int PCP_TEX_W = 1170, PCP_TEX_H = 856;
    private static final int PCP_W0 = 300;
    private static final float PCP_TITLE_CY = 0.102f;
    private static final float PCP_BTN_TEXT_NUDGE_Y = 0.014f; // 버튼 글자를 아래로 미세 보정
    /**
     * Each array holds {x, y, width, height} as fractions of the drawn popup; with a 300x219 popup
     * the close box starts at (265, 10) and is 22x21 pixels.
     */
    private static final float[] PCP_CLOSE  = { 0.886f, 0.049f, 0.075f, 0.096f };
    private static final float[] PCP_INPUT  = { 0.121f, 0.373f, 0.757f, 0.178f };
    private static final float[] PCP_OK     = { 0.168f, 0.708f, 0.295f, 0.155f };
    private static final float[] PCP_CANCEL = { 0.538f, 0.708f, 0.29f, 0.155f };

    // 파티 빈 상태(아트 + 버튼)
    private static final int PARTY_EMPTY_CENTER_X0 = 590;
    private static final int PARTY_EMPTY_ART_DRAW_W0 = 240;
    private static final int PARTY_EMPTY_BTN_W0 = 160;
    private static final int PARTY_EMPTY_BTN_H0 = 30;
    private static final ResourceLocation ICON_DOOR  = ResourceLocation.withDefaultNamespace("textures/item/oak_door.png");

    // Party invite popup
    private boolean partyInvitePopupOpen = false;
    /**
     * Invite popup position comes from the click point in mouseClicked and is clamped on screen by
     * drawPartyInvitePopup, which also writes back the width and height used for outside-click
     * tests.
     */
    private int partyInvitePopupX, partyInvitePopupY, partyInvitePopupW, partyInvitePopupH;
    // Candidate cache for the invite popup
    private final List<String> partyInviteCandidates = new ArrayList<>();
    /**
     * Filled in the same loop as partyInviteCandidates, so index i of each list refers to the same
     * player; the loop can stop early when rows overflow, leaving fewer rectangles than
     * candidates.
     */
    private final List<Rect> partyInviteCandidateRects = new ArrayList<>();

    // Party 패널을 접거나 펼치기 위한 토글
    private boolean partyOpen = false;

    // Cached header rect for hit-testing on next mouse event
    private int lastPartyHeaderX, lastPartyHeaderY, lastPartyHeaderW, lastPartyHeaderH;

    // Invite buttons (drawn dynamically while a pending invite exists)
    private Rect inviteAcceptRect = null;
    /**
     * Set only while the invitation box is shown (no party and a pending invite); render nulls
     * them at the start of the party panel so stale buttons from an earlier state cannot be
     * clicked.
     */
    private Rect inviteDeclineRect = null;

    // Marker popup
    private boolean markerPopupOpen = false;
    /**
     * Bounds of the icon-choice popup, written by drawMarkerPopup and read by mouseClicked for the
     * outside-click test.
     */
    private int markerPopupX, markerPopupY, markerPopupW, markerPopupH;
    /**
     * World X/Z captured when the icon popup opens; the chosen icon is stored with this position,
     * not with the point that was clicked on the map.
     */
    private double pendingMarkerWorldX, pendingMarkerWorldZ;

    // Markers registered on map
    private final List<MapMarker> markers = new ArrayList<>();
    /**
     * Caps additions to the local markers list and the number of slot icons drawn under the map;
     * the cap on slots counts local and synced markers together.
     */
    private static final int MAX_MARKERS = 5;
    // Hit-test rectangles for icon list (in current popup layout)
    private final List<Rect> markerIconHit = new ArrayList<>();

    // Slots area below minimap
    private final List<Rect> markerSlotHit = new ArrayList<>();

    // Cached minimap rect for popup placement and hit tests
    private int lastInnerX, lastInnerY, lastInnerW, lastInnerH;

    // Party member hit areas (filled during drawing)
    private final List<Rect> partyMemberHit = new ArrayList<>();
    /**
     * Parallel to partyMemberHit: entry i of each list describes the same card, leader first, so a
     * hit index is looked up directly in this list.
     */
    private final List<String> partyMemberNames = new ArrayList<>();

    // Party member teleport confirm popup
    private boolean partyTeleportPopupOpen = false;
    /**
     * Teleport popup state shared by party-member and marker teleports; teleportPopupMode says
     * which target the confirm button sends.
     */
    private int partyTeleportPopupX, partyTeleportPopupY, partyTeleportPopupW, partyTeleportPopupH;
    private String partyTeleportTargetName = null;
    private Rect partyTeleportConfirmRect = null;
    private Rect partyTeleportCancelRect = null;

    // Teleport popup mode (party member or minimap marker)
    private enum TeleportPopupMode { PARTY_MEMBER, MARKER }
    /**
     * Set to PARTY_MEMBER from the member action popup and to MARKER from a slot click, just
     * before the teleport popup is opened.
     */
    private TeleportPopupMode teleportPopupMode = TeleportPopupMode.PARTY_MEMBER;
    // Marker teleport target (world coords)
    private double markerTeleportX, markerTeleportZ;

    // Minimap marker teleport popup
    private boolean markerActionPopupOpen = false;
    /**
     * Width and height come from drawMarkerActionPopup; the position fields are read by the
     * drawing and click code.
     */
    private int markerActionPopupX, markerActionPopupY, markerActionPopupW, markerActionPopupH;
    /**
     * An index rather than a marker reference, so it is resolved against a freshly built list at
     * click time and is range-checked there.
     */
    private int markerActionTargetIndex = -1; // index into buildUnifiedSlotMarkers()

    // Party member actions popup (kick / teleport / track)
private boolean partyMemberActionPopupOpen = false;
/**
 * Position is seeded from the click point and then clamped to the screen by
 * drawPartyMemberActionPopup, which writes back the final bounds.
 */
private int partyMemberActionPopupX, partyMemberActionPopupY, partyMemberActionPopupW, partyMemberActionPopupH;
/**
 * Row hit rectangles of the action popup; despite the names, the meaning of each row depends on
 * partyMemberActionIsSelf and partyMemberActionClientIsLeader.
 */
private Rect partyMemberKickRect = null;
private Rect partyMemberTeleportRect = null;
private Rect partyMemberTrackRect = null;
private String partyMemberActionTargetName = null;
/**
 * True when the popup targets the local player, switching the rows to disband/leave/cancel labels
 * and actions.
 */
private boolean partyMemberActionIsSelf = false;
/**
 * Captured when the popup opens, by case-insensitive comparison of the local name with
 * ClientPartyState's leader name.
 */
private boolean partyMemberActionClientIsLeader = false;

    // Cached dynamic map image
    private boolean minimapReady = false;
    /**
     * Owned by this page: rebuildMinimap closes the previous texture before creating and
     * registering a new one.
     */
    private DynamicTexture minimapTexture = null;
    private ResourceLocation minimapTextureLoc = null;

    // Render the right-side map area
    public void render(GuiGraphics g, ClassBookScreen self, float pt) {
        Minecraft mc = Minecraft.m_91087_();
        // Without a player and a level there is nothing to centre the map on, so nothing is drawn
        // and no hit rectangles are refreshed this frame.
        if (mc.f_91074_ == null || mc.f_91073_ == null) return;

        // Page-space (220, 240) places the "Map" title; trOr falls back to "Map" when no
        // translation exists.
        int tx = self.pageToScreenX(220);
        int ty = self.pageToScreenY(240);
        self.drawStringPxBase(g, mc.f_91062_, trOr("gui.epicclassmod.map", "Map"), tx, ty, 0xFFEFE6CE, 1.6f, true);

	        // ===== Vanilla‑like map frame =====
	        int boxX = self.pageToScreenX(MAP_PAGE_X0);
	        int boxY = self.pageToScreenY(MAP_PAGE_Y0);
	        int boxW = self.pageSizeToScreenW(MAP_PAGE_W0);
	        int boxH = self.pageSizeToScreenH(MAP_PAGE_H0);

	        // The frame is forced square: with a converted box of 220x240 pixels, mapSize = 220
	        // and the square is shifted down by (240 - 220) / 2 = 10.
	        int mapSize = Math.min(boxW, boxH);
	        int mapX = boxX + (boxW - mapSize) / 2;
	        int mapY = boxY + (boxH - mapSize) / 2;
	        drawVanillaMapFrame(g, mapX, mapY, mapSize, mapSize);

	        // The drawable area is inset 6.5% of the square on each side so the content sits
	        // inside the map background border; for mapSize = 200, innerPad = 13 and the inner
	        // area is 174x174.
	        int innerPad = Math.round(mapSize * 0.065f);
	        int innerX = mapX + innerPad;
	        int innerY = mapY + innerPad;
	        int innerW = mapSize - (innerPad * 2);
	        int innerH = mapSize - (innerPad * 2);

    // Cache minimap rect for overlays (popup/marker popup)
    lastInnerX = innerX;
    // These cached values are read later by drawMarkerPopup and by the right-click test in
    // mouseClicked, so they must be stored before those run.
    lastInnerY = innerY;
    lastInnerW = innerW;
    lastInnerH = innerH;

	        // Draw the minimap content inside the frame
	        drawDynamicWorldMap(g, mc, innerX, innerY, innerW, innerH);

	        // Player head marker (always centered so it never drifts off the minimap rect)
	        drawPlayerHeadMarker(g, mc, innerX, innerY, innerW, innerH);

	        // 로컬 마커와 서버에서 동기화된 월드 마커를 함께 표시
	        drawMarkersFromClientList(g, mc, innerX, innerY, innerW, innerH);

	        // Party panel (right)
	        drawPartyPanel(g, self);

	        // Slots under map (unified selection across cached + synced markers)
	        drawMarkerSlots(g, self, innerX, innerY + innerH + self.pageSizeToScreenH(6));

	        // Popups
	        if (markerPopupOpen) drawMarkerPopup(g, self);
	        // Popups are drawn after all page content and in this fixed order, so a later popup
	        // paints over an earlier one when several are open.
	        if (markerActionPopupOpen) drawMarkerActionPopup(g, self);
	        if (partyTeleportPopupOpen) drawPartyTeleportPopup(g, self);
	        if (helpPopupOpen) drawHelpPopup(g, self);
	        if (partyMemberActionPopupOpen) drawPartyMemberActionPopup(g, self);
	        if (partyCreatePopupOpen) drawPartyCreatePopup(g, self); // 파티 생성 팝업
	        if (partyInvitePopupOpen) drawPartyInvitePopup(g, self);
    }

	    // Draw the cached minimap texture with a thin border
	    private void drawDynamicWorldMap(GuiGraphics g, Minecraft mc, int x, int y, int w, int h) {
        // Rebuilding is lazy: the texture is sampled once and reused every frame until
        // forceRebuildMinimap clears minimapReady, so the terrain reflects the player position at
        // the last rebuild.
        if (!minimapReady) rebuildMinimap(mc);
        // The 64x64 texture is drawn as a 64x64 region of a 64x64 texture, i.e. the whole image
        // stretched to w by h.
        if (minimapReady && minimapTextureLoc != null) {
            // Stretch SAMPLE_RES (64x64) to the inner map rect
            g.m_280411_(minimapTextureLoc, x, y, w, h, 0, 0, SAMPLE_RES, SAMPLE_RES, SAMPLE_RES, SAMPLE_RES);
        }
        // Border tint
        g.m_280509_(x, y, x + w, y + 1, 0x44000000);
        // Four one-pixel strips with 0x44 alpha darken the edges of the map area; they are drawn
        // even when no texture is ready.
        g.m_280509_(x, y + h - 1, x + w, y + h, 0x44000000);
        g.m_280509_(x, y, x + 1, y + h, 0x44000000);
        g.m_280509_(x + w - 1, y, x + w, y + h, 0x44000000);
    }

    /** Force the minimap to be rebuilt on the next render. */
    public void forceRebuildMinimap() {
        // Only clears the flag; the actual texture work happens on the next render through
        // drawDynamicWorldMap.
        minimapReady = false;
    }

    private void rebuildMinimap(Minecraft mc) {
        // Leaving minimapReady false on this early return means the rebuild is retried on the next
        // frame.
        if (mc.f_91074_ == null || mc.f_91073_ == null) return;
        Level level = mc.f_91073_;
        // Player X and Z at rebuild time become the centre of the sampled square.
        double px = mc.f_91074_.m_20185_();
        double pz = mc.f_91074_.m_20189_();

        // Build an ARGB texture with simple top-block coloring
        NativeImage img = new NativeImage(SAMPLE_RES, SAMPLE_RES, false);
        // Sampling step in blocks: 100 / 64 = 1.5625, so texel 0 samples px - 50 and texel 63
        // samples px - 50 + 63 * 1.5625 = px + 48.4375.
        final float worldStep = (MAP_RADIUS * 2f) / SAMPLE_RES; // 100/64 = 1.5625

        for (int sy = 0; sy < SAMPLE_RES; sy++) {
            // Rows advance along world Z and columns along world X, so north is toward the top of
            // the texture when Z increases southward.
            double wz = pz - MAP_RADIUS + sy * worldStep;
            for (int sx = 0; sx < SAMPLE_RES; sx++) {
                double wx = px - MAP_RADIUS + sx * worldStep;
                BlockState top = topBlockAt(level, wx, wz);
                int col = colorForVanillaLike(top);
                // NativeImage uses ABGR int; Minecraft colors are ARGB; swap channels
                int a = (col >> 24) & 0xFF;
                // Channel unpack of the ARGB colour; e.g. the water colour 0xFF2F5D9D gives a =
                // FF, r = 2F, g = 5D, b = 9D.
                int r = (col >> 16) & 0xFF;
                int gch = (col >> 8) & 0xFF;
                int b = col & 0xFF;
                // Red and blue are swapped for the image's ABGR layout; the water example becomes
                // 0xFF9D5D2F.
                int abgr = (a << 24) | (b << 16) | (gch << 8) | r;
                // Writes the converted pixel at column sx, row sy of the image.
                img.m_84988_(sx, sy, abgr);
            }
        }
        // The previous texture is closed before being replaced so its image memory is released;
        // the old registration id is simply no longer used.
        if (minimapTexture != null) minimapTexture.close();
        // The new DynamicTexture takes the freshly built image.
        minimapTexture = new DynamicTexture(img);
        // Unique id per rebuild
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("epicclassmod", "dynamic/minimap_" + System.nanoTime());
        // Registered under a new id containing System.nanoTime, so each rebuild gets a distinct
        // name and never collides with the previous one.
        mc.m_91097_().m_118495_(id, minimapTexture);
        minimapTextureLoc = id;
        // Set last, after the texture and location exist, so drawDynamicWorldMap never draws from
        // a half-built state.
        minimapReady = true;
    }

    // ===================== Party panel =====================
    private void drawPartyPanel(GuiGraphics g, ClassBookScreen self) {
        Minecraft mc = Minecraft.m_91087_();
        // Panel box in screen pixels; all header positions and the initial list origin are offsets
        // from this.
        int panelX = self.pageToScreenX(PARTY_X0);
        int panelY = self.pageToScreenY(PARTY_Y0);
        int panelW = self.pageSizeToScreenW(PARTY_W0);
        int panelH = self.pageSizeToScreenH(PARTY_H0);

        int baseHeaderH = self.pageSizeToScreenH(20);
        int arrowSize = self.pageSizeToScreenH(30);
        // The header is at least tall enough for the 30-unit arrow plus 4 units, so a larger arrow
        // pushes the list down rather than overlapping it.
        int headerH = Math.max(baseHeaderH, arrowSize + self.pageSizeToScreenH(4));

        int listOffsetX = self.pageSizeToScreenW(6);
        int listX = panelX + listOffsetX;
        // First computation of the list origin; it is recomputed identically further down before
        // use.
        int listY = panelY + headerH + self.pageSizeToScreenH(3);

        // Compute list X shift in render coordinates once and reuse
        listX += self.pageSizeToScreenW(PARTY_LIST_OFFSET_X0);

        // Both flags are read once per frame and select one of three panel layouts: invitation
        // box, empty state, or party grid.
        boolean hasInvite = ClientPartyState.hasPendingInvite();
        boolean hasParty = ClientPartyState.hasParty();

        // 1) Header icon + party name (no border)
        String partyName = Component.m_237115_("gui.epicclassmod.map.party.title").getString();
        // Any failure from the party state is swallowed, and a null or blank name keeps the
        // translated default title.
        try { String got = ClientPartyState.getPartyName(); if (got != null && !got.isBlank()) partyName = got; } catch (Throwable ignored) {}

        int arrowX = panelX + self.pageSizeToScreenW(4);
        int titleBaseY = panelY + self.pageSizeToScreenH(2);
        // Vertical centre of the title line, used so the arrow icon sits centred on the text.
        float arrowCenterY = titleBaseY + (mc.f_91062_.f_92710_ / 2.0f); // 제목 중앙 정렬을 위해 Y 조정

		        // The pose push is matched by the pop after the arrow is drawn, so the translation
		        // and rotation affect only the arrow.
		        g.m_280168_().m_85836_();
		        // Translates to the arrow's centre and lifts it to depth 300 so it draws above
		        // neighbouring elements.
		        g.m_280168_().m_252880_(arrowX + arrowSize / 2.0f, arrowCenterY, 300.0f); // 다른 요소보다 위 레이어로
		        // 파티 패널이 열려 있으면 아이콘을 시계 방향 90도로 돌려 상태를 표시
		        if (partyOpen) {
		            // The rotation is applied around the translated origin, which is why the arrow
		            // is drawn from -arrowSize/2 below: it turns in place about its own centre.
		            g.m_280168_().m_252781_(Axis.f_252403_.m_252977_(90.0f));
	        }
	        // 32x32 텍스처를 중심 기준으로 그린다
	        g.m_280411_(QUEST_ARROW, -arrowSize / 2, -arrowSize / 2, arrowSize, arrowSize, 0, 0, 32, 32, 32, 32);
	        // Restores the pose so later drawing is neither rotated nor lifted.
	        g.m_280168_().m_85849_();

        // Title text starts 4 units right of the arrow's box.
        int textX = arrowX + arrowSize + self.pageSizeToScreenW(4);
        // 그림자 없음
        self.drawStringPxBase(g, mc.f_91062_, partyName, textX, titleBaseY, PARTY_TEXT_COLOR, 1f, false);
        // 제목 길이에 따라 인원 수를 제목 오른쪽에 붙여 표시
        if (hasParty) {
            List<String> mlist = ClientPartyState.getMembers();
            // A null member list counts as zero; the divisor 5 matches the five-card layout of the
            // grid below.
            int n = mlist == null ? 0 : mlist.size();
            String cnt = n + "/5";
            // The counter is placed after the title's measured width plus 10 units, so it follows
            // titles of any length.
            int titleWpx = self.fixedWidthPx(partyName, 1f, mc.f_91062_);
            self.drawStringPxBase(g, mc.f_91062_, cnt, textX + titleWpx + self.pageSizeToScreenW(10), titleBaseY + self.pageSizeToScreenH(2), 0xFF7A6A56, 0.8f, false);
        }

        // 3) 헤더 우측: 도움말(?) 버튼, 파티가 없으면 그 왼쪽에 plus 버튼
        partyHeaderPlusRect = null; // reset each frame
        // Cleared each frame along with the plus rect so that only buttons drawn this frame can be
        // clicked.
        helpButtonRect = null;
        // Header buttons are laid out from the right: the help button sits 6 units from the
        // panel's right edge.
        int headerRight = panelX + panelW - self.pageSizeToScreenW(6);
        int helpBtnSize = self.pageSizeToScreenH(18);
        int helpBtnX = headerRight - helpBtnSize;
        // Centres the 18-unit button on the title line's midpoint.
        int helpBtnY = (int) (titleBaseY + (mc.f_91062_.f_92710_ / 2.0f) - (helpBtnSize / 2));
        g.m_280411_(question_box, helpBtnX, helpBtnY, helpBtnSize, helpBtnSize, 0, 0, 500, 500, 500, 500);
        helpButtonRect = new Rect(helpBtnX, helpBtnY, helpBtnSize, helpBtnSize);

        // The header plus button appears only without a party, placed 6 units left of the help
        // button.
        if (!hasParty) {
            int plusBtnSize = self.pageSizeToScreenH(18);
            int plusBtnX = helpBtnX - self.pageSizeToScreenW(6) - plusBtnSize;
            int plusBtnY = helpBtnY;
            g.m_280411_(plus_icon, plusBtnX, plusBtnY, plusBtnSize, plusBtnSize, 0, 0, 500, 500, 500, 500);
            partyHeaderPlusRect = new Rect(plusBtnX, plusBtnY, plusBtnSize, plusBtnSize);
        }

        // Cached header bounds for hit tests on later mouse events.
        lastPartyHeaderX = panelX; lastPartyHeaderY = panelY; lastPartyHeaderW = panelW; lastPartyHeaderH = headerH;

        // 본문 영역 시작 X/Y 계산
        listX = panelX + self.pageSizeToScreenW(6) + self.pageSizeToScreenW(PARTY_LIST_OFFSET_X0);
        // Final list origin: 6 + PARTY_LIST_OFFSET_X0 units in from the panel's left, and 3 units
        // below the header.
        listY = panelY + headerH + self.pageSizeToScreenH(3);
        // Reset current-frame hit areas
        inviteAcceptRect = null; inviteDeclineRect = null; partyCreateButtonRect = null;
        partyManageBtnRect = null;
        // The hit lists are cleared every frame before the branch below repopulates whichever
        // apply, so clicks only see what is currently drawn.
        partyMemberHit.clear(); partyMemberNames.clear(); partyInviteSlotRects.clear();


        // Invitation box shows only when there is no party; if both a party and a pending invite
        // exist, the grid branch wins.
        if (!hasParty && hasInvite) {
            // ===== Invitation box: title, fromName/partyName, Accept/Decline =====
            String invParty = ClientPartyState.getPendingPartyName();
            String invFrom  = ClientPartyState.getPendingFromName();

		            // 바깥 그림자 + 본카드 채움
		            g.m_280509_(listX - 2, listY - 2, panelX + panelW - 4, listY + self.pageSizeToScreenH(70), 0x1A000000);
		            // The shadow extends 2 pixels beyond the card on every side, giving a soft
		            // outline.
		            g.m_280509_(listX, listY, panelX + panelW - 6, listY + self.pageSizeToScreenH(68), MODAL_BG);

		            self.drawStringPxBase(g, mc.f_91062_, Component.m_237115_("gui.epicclassmod.map.party.invited").getString(),
		                    listX + self.pageSizeToScreenW(4), listY + self.pageSizeToScreenH(2), MODAL_TEXT, 0.68f, false);
		            // Missing sender or party names are replaced by empty strings rather than
		            // shown as "null".
		            String line = Component.m_237110_("gui.epicclassmod.map.party.invited_from",
		                    invFrom == null ? "" : invFrom, invParty == null ? "" : invParty).getString();
		            self.drawStringPxBase(g, mc.f_91062_, line,
		                    listX + self.pageSizeToScreenW(4), listY + self.pageSizeToScreenH(16), MODAL_TEXT, 0.60f, false);

            // Accept / Decline (approx 45x14 @1x)
            int btnW = self.pageSizeToScreenW(45), btnH = self.pageSizeToScreenH(14);
            int gap = self.pageSizeToScreenW(6);
		            int acceptX = listX + self.pageSizeToScreenW(4);
		            int acceptY = listY + self.pageSizeToScreenH(36);
		            // Accept and Decline sit side by side on one row 36 units below the card top,
		            // separated by gap.
		            int declineX = acceptX + btnW + gap, declineY = acceptY;
		            // 플랫 색 채우기 + 라벨
		            g.m_280509_(acceptX, acceptY, acceptX + btnW, acceptY + btnH, BTN_OK_BG);
		            self.drawStringPxBase(g, mc.f_91062_, Component.m_237115_("gui.epicclassmod.map.party.accept").getString(),
		                    acceptX + self.pageSizeToScreenW(4), acceptY + self.pageSizeToScreenH(1), MODAL_TEXT, 0.55f, false);
		            g.m_280509_(declineX, declineY, declineX + btnW, declineY + btnH, BTN_CANCEL_BG);
		            self.drawStringPxBase(g, mc.f_91062_, Component.m_237115_("gui.epicclassmod.map.party.decline").getString(),
		                    declineX + self.pageSizeToScreenW(4), declineY + self.pageSizeToScreenH(1), MODAL_TEXT, 0.55f, false);

            // These rectangles are what mouseClicked tests to send ACCEPT or DECLINE.
            inviteAcceptRect  = new Rect(acceptX,  acceptY,  btnW, btnH);
            inviteDeclineRect = new Rect(declineX, declineY, btnW, btnH);
		        } else if (!hasParty && !hasInvite) {
		            // ===== 빈 상태: 아트 + 중앙 정렬 텍스트/버튼 =====
		            RenderSystem.enableBlend();
		            RenderSystem.defaultBlendFunc();
		            // The empty state and the grid are centred on a fixed page X of 590 rather
		            // than on the panel's own centre.
		            int centerX = self.pageToScreenX(PARTY_EMPTY_CENTER_X0);
		
		            // 아트
		            int artW = self.pageSizeToScreenW(PARTY_EMPTY_ART_DRAW_W0);
		            // Height keeps the art's 474:315 ratio; e.g. a converted width of 240 gives
		            // 240 * 315 / 474 = 159.
		            int artH = (artW * PARTY_EMPTY_ART_H) / PARTY_EMPTY_ART_W;
	            int artX = centerX - artW / 2;
	            int artY = listY + self.pageSizeToScreenH(12);
	            // The full 474x315 image is stretched to the computed art rectangle.
	            g.m_280411_(PARTY_EMPTY_ART, artX, artY, artW, artH, 0, 0, PARTY_EMPTY_ART_W, PARTY_EMPTY_ART_H, PARTY_EMPTY_ART_W, PARTY_EMPTY_ART_H);
	
	            // 안내 문구(중앙)
	            String msg = Component.m_237110_("gui.epicclassmod.map.party.no_party", "You don't have a party yet.").getString();
            // The message, its width and the centring below all use the same 0.75 scale so centreX
            // - msgW/2 truly centres it.
            float msgScale = 0.75f;
            int msgW = self.fixedWidthPx(msg, msgScale, mc.f_91062_);
            int msgY = artY + artH + self.pageSizeToScreenH(20);
            self.drawStringPxBase(g, mc.f_91062_, msg, centerX - msgW/2, msgY, MODAL_TEXT, msgScale, false);

            // Create Party 버튼 - 이미지 버튼 (중앙 정렬)
            int btnW = self.pageSizeToScreenW(PARTY_EMPTY_BTN_W0);
            int btnH = self.pageSizeToScreenH(PARTY_EMPTY_BTN_H0);
		            int btnX = centerX - btnW / 2;
		            // Button goes 14 units below the message's scaled line height.
		            int btnY = msgY + self.linePxH(msgScale) + self.pageSizeToScreenH(14);
            float btnTextScale = 0.8f;
		            // 이미지 버튼 + 텍스트
            RenderSystem.enableBlend();
            // Blending is enabled before the textured button so transparent pixels in the image
            // show the page through.
            g.m_280411_(PARTY_BTN_ACTIVE, btnX, btnY, btnW, btnH, 0, 0, PARTY_BTN_ACTIVE_W, PARTY_BTN_ACTIVE_H, PARTY_BTN_ACTIVE_W, PARTY_BTN_ACTIVE_H);
            // 텍스트를 버튼 정중앙에 배치
            String createTxt = Component.m_237110_("gui.epicclassmod.map.party.create_title", "Create Party").getString();
            int createTxtW = self.fixedWidthPx(createTxt, btnTextScale, mc.f_91062_);
            self.drawStringPxBase(g, mc.f_91062_, createTxt, btnX + (btnW - createTxtW)/2, btnY + (btnH - self.linePxH(btnTextScale))/2, 0xFFFFFFFF, btnTextScale, false);
            // Only the Create button records a hit rect; the Invite button below is drawn greyed
            // and has none, so clicks on it do nothing.
            partyCreateButtonRect = new Rect(btnX, btnY, btnW, btnH);

            // Invite 버튼 - 비활성화 상태 이미지 사용 (중앙 정렬)
            int btn2Y = btnY + btnH + self.pageSizeToScreenH(8);
            RenderSystem.enableBlend();
            // Uses the inactive texture and PARTY_BTN_INACTIVE_TEXT to show that inviting is
            // unavailable without a party.
            g.m_280411_(PARTY_BTN_INACTIVE, btnX, btn2Y, btnW, btnH, 0, 0, PARTY_BTN_INACTIVE_W, PARTY_BTN_INACTIVE_H, PARTY_BTN_INACTIVE_W, PARTY_BTN_INACTIVE_H);
            // 비활성 텍스트 색상 적용
            String inviteTxt = Component.m_237110_("gui.epicclassmod.map.party.invite_btn", "Invite").getString();
            int inviteTxtW = self.fixedWidthPx(inviteTxt, btnTextScale, mc.f_91062_);
            self.drawStringPxBase(g, mc.f_91062_, inviteTxt, btnX + (btnW - inviteTxtW)/2, btn2Y + (btnH - self.linePxH(btnTextScale))/2, PARTY_BTN_INACTIVE_TEXT, btnTextScale, false);
        } else {
        // ===== 4) Party grid (max 5: 1 leader on top + 2x2) =====
        List<String> members = ClientPartyState.getMembers();
        // Leader lookup failures are swallowed and leave leaderName null, which then falls back to
        // the first member.
        String leaderName = null; try { leaderName = ClientPartyState.getLeaderName(); } catch (Throwable ignored) {}

        // The local name is compared case-insensitively with the leader, so a leader name stored
        // in different case still counts.
        String selfName = mc.f_91074_ != null ? mc.f_91074_.m_36316_().getName() : null;
        boolean clientIsLeader = selfName != null && leaderName != null && selfName.equalsIgnoreCase(leaderName);
        // An empty or null list draws only a message and registers no hit rects.
        if (members == null || members.isEmpty()) {
            // 구성원이 없을 때는 빈 카드 프레임을 그리지 않고, 안내 문구만 표시한다.
            self.drawStringPxBase(g, mc.f_91062_, Component.m_237115_("gui.epicclassmod.map.party.empty").getString(), listX, listY, MODAL_TEXT, 0.65f, false);
        } else {
            // Matches the "n/5" counter: one leader card plus four grid cards.
            int MAX_SLOTS = 5;
            int centerX = self.pageToScreenX(PARTY_EMPTY_CENTER_X0);

            // Leader card (top)
            String leader = (leaderName != null && !leaderName.isBlank()) ? leaderName : members.get(0);
            List<String> others = new ArrayList<>();
            // Every member whose name equals the leader case-insensitively is left out, so
            // duplicates of the leader name never take a grid slot.
            for (String m : members) { if (!m.equalsIgnoreCase(leader)) others.add(m); }

            int leaderW = self.pageSizeToScreenW(200);
            int leaderH = self.pageSizeToScreenH(48);
            int leaderX = centerX - leaderW / 2;
            int leaderY = listY + self.pageSizeToScreenH(8);
            // The leader card is wider (200 units) and taller (48) than grid cards and gets the
            // crown decoration.
            drawMemberCard(g, self, mc, leaderX, leaderY, leaderW, leaderH, leader, true);
            // Leader is added first, so index 0 of both parallel hit lists is always the leader
            // card.
            partyMemberHit.add(new Rect(leaderX, leaderY, leaderW, leaderH));
            partyMemberNames.add(leader);

            // 2x2 grid (4 slots). Show others; mark remaining empty (+) slots as invite
            int cardW = self.pageSizeToScreenW(106);
            int cardH = self.pageSizeToScreenH(44);
            int cardGapX = self.pageSizeToScreenW(8);
            int cardGapY = self.pageSizeToScreenH(8);
            // Center the 2x2 grid horizontally under the leader card
            int gridX = centerX - (cardW * 2 + cardGapX) / 2;
            // Grid starts one vertical gap below the leader card; with cardW 106 and gap 8 the two
            // columns span 220 units centred on centerX.
            int gridY = leaderY + leaderH + cardGapY;

            // Fixed at four slots, so at most four non-leader members are shown.
            int memberSlots = 4; // fixed 2x2 grid
            for (int i=0;i<memberSlots;i++){
                // i % 2 picks the column and i / 2 the row: slot 3 lands at column 1, row 1.
                int cx = gridX + (i%2) * (cardW + cardGapX);
                int cy = gridY + (i/2) * (cardH + cardGapY);
                // Filled slots come first in members-list order; the rest become empty cards.
                if (i < others.size()) {
                    String name = others.get(i);
                    drawMemberCard(g, self, mc, cx, cy, cardW, cardH, name, false);
                    partyMemberHit.add(new Rect(cx, cy, cardW, cardH));
                    partyMemberNames.add(name);
                } else {
                    // Always draw the card for empty slots; the leader also gets a plus (invite) button
                    drawCardFrame(g, cx, cy, cardW, cardH);
                    // Empty slots get a plus icon and an invite hit rect only when the local
                    // player is the leader; others see a bare frame.
                    if (clientIsLeader) {
                        int plusSize = self.pageSizeToScreenH(16);
                        g.m_280411_(plus_icon, cx + (cardW - plusSize)/2, cy + (cardH - plusSize)/2, plusSize, plusSize, 0, 0, 500, 500, 500, 500);
                        // The whole card, not just the icon, is the click target for opening the
                        // invite popup.
                        partyInviteSlotRects.add(new Rect(cx, cy, cardW, cardH));
                    }
                }
            }

            // (4 + 1) / 2 = 2 rows; the formula also rounds up for odd slot counts.
            int gridRows = (memberSlots + 1) / 2;
            int belowY = gridY + gridRows * (cardH + cardGapY) + self.pageSizeToScreenH(4);
            // Full at five or more members, which adds a message and pushes the Manage button down
            // by one line plus 6 units.
            boolean full = members.size() >= MAX_SLOTS;
            if (full) {
                String fullTxt = Component.m_237110_("gui.epicclassmod.map.party.full", "Party is full.").getString();
                float fs = 0.70f;
                int fw = self.fixedWidthPx(fullTxt, fs, mc.f_91062_);
                self.drawStringPxBase(g, mc.f_91062_, fullTxt, centerX - fw/2, belowY, MODAL_TEXT, fs, false);
                belowY += self.linePxH(fs) + self.pageSizeToScreenH(6);
            }

            // Manage Party 버튼 - 이미지 버튼 (중앙 정렬)
            int btnW = self.pageSizeToScreenW(PARTY_EMPTY_BTN_W0);
            int btnH = self.pageSizeToScreenH(PARTY_EMPTY_BTN_H0);
            int btnX = centerX - btnW / 2;
            // Manage button goes 4 units below either the grid or the "full" message.
            int btnY = belowY + self.pageSizeToScreenH(4);
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            g.m_280411_(PARTY_BTN_ACTIVE, btnX, btnY, btnW, btnH, 0, 0, PARTY_BTN_ACTIVE_W, PARTY_BTN_ACTIVE_H, PARTY_BTN_ACTIVE_W, PARTY_BTN_ACTIVE_H);
            String manageTxt = Component.m_237110_("gui.epicclassmod.map.party.manage_btn", "Manage Party").getString();
            float btnTextScale = 0.75f;
            int manageTxtW = self.fixedWidthPx(manageTxt, btnTextScale, mc.f_91062_);
            self.drawStringPxBase(g, mc.f_91062_, manageTxt, btnX + (btnW - manageTxtW)/2, btnY + (btnH - self.linePxH(btnTextScale))/2, 0xFFFFFFFF, btnTextScale, false);
            // Clicking this opens the action popup for the local player in mouseClicked.
            partyManageBtnRect = new Rect(btnX, btnY, btnW, btnH);
        }
        }
    }

    // Card frame texture
    private void drawCardFrame(GuiGraphics g, int x, int y, int w, int h) {
        // Blend state is set here so any caller can draw a card frame without preparing it.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // The whole texture is stretched to the card rectangle.
        g.m_280411_(PARTY_CARD_FRAME, x, y, w, h, 0, 0, PARTY_CARD_FRAME_W, PARTY_CARD_FRAME_H, PARTY_CARD_FRAME_W, PARTY_CARD_FRAME_H);
    }

    // ===== NinePatch 드로잉(팝업 공통) =====
    private void drawNineSlice(GuiGraphics g, ResourceLocation tex, int x, int y, int w, int h, int texW, int texH, int texCorner, int drawCorner) {
        int c = texCorner;
        // The drawn corner is capped at half the smaller side so opposite corners never overlap; a
        // 12x40 box with drawCorner 9 uses dc = 6.
        int dc = Math.min(drawCorner, Math.min(w, h)/2);
        // corners
        g.m_280411_(tex, x, y, dc, dc, 0, 0, c, c, texW, texH); // TL
        // Corners copy the c-by-c texture corners unstretched into dc-by-dc boxes, taken from the
        // texture's far edges at texW - c and texH - c.
        g.m_280411_(tex, x + w - dc, y, dc, dc, texW - c, 0, c, c, texW, texH); // TR
        g.m_280411_(tex, x, y + h - dc, dc, dc, 0, texH - c, c, c, texW, texH); // BL
        g.m_280411_(tex, x + w - dc, y + h - dc, dc, dc, texW - c, texH - c, c, c, texW, texH); // BR
        // edges
        g.m_280411_(tex, x + dc, y, w - dc*2, dc, c, 0, texW - c*2, c, texW, texH); // top
        // Edges stretch the middle texW - 2c strip of the texture along the box side between the
        // corners.
        g.m_280411_(tex, x + dc, y + h - dc, w - dc*2, dc, c, texH - c, texW - c*2, c, texW, texH); // bottom
        g.m_280411_(tex, x, y + dc, dc, h - dc*2, 0, c, c, texH - c*2, texW, texH); // left
        g.m_280411_(tex, x + w - dc, y + dc, dc, h - dc*2, texW - c, c, c, texH - c*2, texW, texH); // right
        // center
        g.m_280411_(tex, x + dc, y + dc, w - dc*2, h - dc*2, c, c, texW - c*2, texH - c*2, texW, texH);
    }

    /**
     * 팝업 크롬을 그립니다.
     * 그림자 → 9-slice 프레임 → 제목바 → 제목 텍스트 → 본문 영역 시작 Y 반환.
     */
    private int drawBookPopupChrome(GuiGraphics g, ClassBookScreen self, int x, int y, int w, int h, String title) {
        // 그림자 1겹
        g.m_280509_(x + 3, y + 4, x + w + 3, y + h + 4, 0x44000000);

        // 팝업 프레임
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Corner size scales with the UI; drawNineSlice may shrink it further for small popups.
        int corner = self.pageSizeToScreenH(9);
        drawNineSlice(g, POPUP_FRAME, x, y, w, h, POPUP_FRAME_S, POPUP_FRAME_S, POPUP_FRAME_C, corner);

        Minecraft mc = Minecraft.m_91087_();
        // Inset of at least 3 pixels so the title bar sits inside the frame art.
        int edge = Math.max(3, self.pageSizeToScreenH(3)); // 프레임 이미지 내부 여백 추정
        // 제목 바
        int titleH = self.pageSizeToScreenH(18);
        g.m_280509_(x + edge, y + edge, x + w - edge, y + edge + titleH, POPUP_HEADER_BG); // 상단 바
        g.m_280509_(x + edge, y + edge + titleH, x + w - edge, y + edge + titleH + 1, POPUP_HEADER_LINE); // 하단 라인

        // 제목 텍스트
        float ts = 0.8f;
        // Title text is vertically centred in the bar using the scaled line height.
        self.drawStringPxBase(g, mc.f_91062_, title, x + edge + self.pageSizeToScreenW(8), y + edge + (titleH - self.linePxH(ts))/2, POPUP_TITLE_TEXT, ts, false);

        // Returned so callers start their content just below the bar's bottom line.
        return y + edge + titleH + 1; // 본문 시작 Y
    }

    // Member card
    private void drawMemberCard(GuiGraphics g, ClassBookScreen self, Minecraft mc, int x, int y, int w, int h, String name, boolean isLeader) {
        // 카드 프레임
        drawCardFrame(g, x, y, w, h);

        // Padding and avatar size derive from the card height: a 48-pixel card with 11-pixel
        // padding gives a 26-pixel avatar.
        int pad = self.pageSizeToScreenW(11);
        // Square avatar fills the card height minus top and bottom padding.
        int avatar = h - pad*2;
        // Avatar is shifted 3 extra units right of the padding.
        int ax = x + pad + self.pageSizeToScreenW(3), ay = y + pad;
        // 아바타 프레임 + 외곽 그림자
        drawThickFrame(g, ax-1, ay-1, avatar+2, avatar+2, 1, 0xFF8A7460, 0xFFEFE2C4);
        // The skin comes from a loaded player when one matches the name, else a default skin, so
        // cards for absent members still show a face.
        drawHead(g, skinForName(name), ax, ay, avatar);
        // leader decorations
        if (isLeader) {
            // Crown is half the avatar but never under 12 pixels, placed overlapping the avatar's
            // top-right corner.
            int crown = Math.max(12, avatar/2);
            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(0.0f, 0.0f, 60f);
            // Lifted to depth 60 inside its own push/pop so the helmet draws over the avatar.
            g.m_280411_(ICON_LEADER, ax + avatar - (crown*2/3), ay - (crown/3), crown, crown, 0, 0, 16, 16, 16, 16);
            g.m_280168_().m_85849_();
        }

        // text
        int tx = ax + avatar + pad + self.pageSizeToScreenW(4);
        // Leader cards use larger text than grid cards.
        float nameScale = isLeader ? 0.72f : 0.60f;
        float subScale  = isLeader ? 0.58f : 0.50f;
        int lineGap     = self.pageSizeToScreenH(2);

        // No class line is shown when the class is unknown or NONE; otherwise its translation key
        // is built from the lower-cased enum name.
        PlayerClassData.ClassType ct = ClientPartyState.getClassFor(name);
        String classLine = ct != null && ct != PlayerClassData.ClassType.NONE ?
            Component.m_237115_("class.epicclassmod." + ct.name().toLowerCase(Locale.ROOT) + ".name").getString() : null;
        // Level text is formatted from ClientPartyState.getLevelFor.
        String levelLine = Component.m_237110_("gui.epicclassmod.map.party.level_fmt",
            ClientPartyState.getLevelFor(name)).getString();

        // Vertical centering: compute total block height and center it inside the card
        int lines = 2 + (classLine != null ? 1 : 0); // name + (optional class) + level
        // Block height is the name line plus each sub line plus a gap between lines: with a class,
        // name + 2 * gap + 2 * sub; without one, name + gap + sub.
        int blockH = self.linePxH(nameScale) + (lines - 1) * lineGap + (classLine != null ? self.linePxH(subScale) : 0) + self.linePxH(subScale);
        // Centres the text block; a 44-pixel card with a 30-pixel block starts text 7 pixels down.
        int ty = y + (h - blockH) / 2;

        self.drawStringPxBase(g, mc.f_91062_, name, tx, ty, POPUP_TITLE_TEXT, nameScale, false);
        // Each drawn line advances by its own scaled height plus the gap.
        ty += self.linePxH(nameScale) + lineGap;
        if (classLine != null) {
            self.drawStringPxBase(g, mc.f_91062_, classLine, tx, ty, 0xFF7A6A56, subScale, false);
            ty += self.linePxH(subScale) + lineGap;
        }
        self.drawStringPxBase(g, mc.f_91062_, levelLine, tx, ty, 0xFF7A6A56, subScale, false);
    }

    // Draw party member / marker teleport confirmation popup
    private void drawPartyTeleportPopup(GuiGraphics g, ClassBookScreen self) {
        Minecraft mc = Minecraft.m_91087_();
        // Width and height never go below 210x96 page units even though callers seed smaller
        // sizes.
        int x = partyTeleportPopupX, y = partyTeleportPopupY;
        // Clicks seed 200x70, so the page-unit minimum decides the size unless the converted
        // minimum is smaller.
        int w = Math.max(self.pageSizeToScreenW(210), partyTeleportPopupW);
        int h = Math.max(self.pageSizeToScreenH(96),  partyTeleportPopupH);

        // Screen size used to keep the popup at least 6 pixels from every edge.
        int sw = mc.m_91268_().m_85445_();
        int sh = mc.m_91268_().m_85446_();
        // Right and bottom overflow are fixed first, then left and top; on a 320-wide screen, x =
        // 300 with w = 210 becomes 104.
        if (x + w + 6 > sw) x = sw - w - 6;
        if (y + h + 6 > sh) y = sh - h - 6;
        if (x < 6) x = 6; if (y < 6) y = 6;
        // The clamped rectangle is written back, so mouseClicked tests against what is actually
        // drawn.
        partyTeleportPopupX = x; partyTeleportPopupY = y; partyTeleportPopupW = w; partyTeleportPopupH = h;

        // 그림자 + 프레임 + 헤더
        g.m_280509_(x - 3, y - 3, x + w + 3, y + h + 3, MODAL_SHADOW);
        // Frame ring uses FRAME_THICKNESS with the modal border colour and fills the inside with
        // the modal background.
        drawThickFrame(g, x, y, w, h, FRAME_THICKNESS, MODAL_BORDER, MODAL_BG);
        int titleH = self.pageSizeToScreenH(18);
        g.m_280509_(x + FRAME_THICKNESS, y + FRAME_THICKNESS, x + w - FRAME_THICKNESS, y + FRAME_THICKNESS + titleH, MODAL_TITLE_BG); // 헤더 바

        String title;
        // Member mode names the target in the title; marker mode uses a generic title.
        if (teleportPopupMode == TeleportPopupMode.PARTY_MEMBER) {
            title = Component.m_237110_("gui.epicclassmod.map.party.teleport_to", partyTeleportTargetName == null ? "" : partyTeleportTargetName).getString();
        } else { // MARKER
            title = Component.m_237110_("gui.epicclassmod.map.marker.teleport_to", "Marker").getString();
        }
        self.drawStringPxBase(g, mc.f_91062_, title, x + self.pageSizeToScreenW(10), y + self.pageSizeToScreenH(6), MODAL_TITLE_TEXT, 0.80f, false);
        // Thin divider just under the title bar.
        g.m_280509_(x + 6, y + 3 + titleH, x + w - 6, y + 4 + titleH, 0x33000000); // 구분선

        int padX = self.pageSizeToScreenW(10);
        int padY = self.pageSizeToScreenH(10);
        int contentX = x + padX;
        // Content starts below the title bar plus padding.
        int contentY = y + titleH + padY + 2;

        int iconSize = self.pageSizeToScreenH(14);
        g.m_280411_(ICON_ENDER_EYE, contentX, contentY, iconSize, iconSize, 0, 0, 16, 16, 16, 16);
        // The cost label is looked up by translation key.
        String costText = Component.m_237110_("gui.epicclassmod.map.party.teleport_cost_label", "x1").getString();
        self.drawStringPxBase(g, mc.f_91062_, costText, contentX + iconSize + self.pageSizeToScreenW(4), contentY + 1, MODAL_TEXT, 0.65f, false);

        // The description receives PARTY_TELEPORT_COST as a format argument and is skipped when it
        // resolves to empty.
        String desc = Component.m_237110_("gui.epicclassmod.map.party.teleport_desc", PARTY_TELEPORT_COST).getString();
        if (!desc.isEmpty()) {
            self.drawStringPxBase(g, mc.f_91062_, desc, contentX, contentY + self.pageSizeToScreenH(16), MODAL_TEXT, 0.55f, false);
        }

        // 버튼(평면 톤 + 아이콘)
        int btnW = Math.max(70, (w - padX*2 - self.pageSizeToScreenW(10))/2);
        int btnH = self.pageSizeToScreenH(18);
        // Buttons are pinned 8 units above the bottom, with width at least 70 pixels or half the
        // padded width.
        int btnY = y + h - btnH - self.pageSizeToScreenH(8);
        int okX  = x + padX;
        // Cancel is right-aligned, confirm left-aligned.
        int cancelX = x + w - padX - btnW;
        drawFlatButton(g, self, okX, btnY, btnW, btnH, BTN_OK_BG,
            Component.m_237110_("gui.epicclassmod.map.party.teleport_confirm", "Confirm").getString(), BTN_TEXT);
        // An ender eye icon is drawn over the left side of the confirm button.
        int okIcon = self.pageSizeToScreenH(10);
        g.m_280411_(ICON_ENDER_EYE, okX + self.pageSizeToScreenW(6), btnY + (btnH - okIcon)/2, okIcon, okIcon, 0, 0, 16, 16, 16, 16);
        drawFlatButton(g, self, cancelX, btnY, btnW, btnH, BTN_CANCEL_BG,
            Component.m_237110_("gui.epicclassmod.map.party.teleport_cancel", "Cancel").getString(), BTN_TEXT);

        // Recorded every frame so mouseClicked checks the current button positions.
        partyTeleportConfirmRect = new Rect(okX,     btnY, btnW, btnH);
        partyTeleportCancelRect  = new Rect(cancelX, btnY, btnW, btnH);
    }

// ===== Unified marker collection and drawing from client synced list =====
    private void drawMarkersFromClientList(GuiGraphics g, Minecraft mc, int mapX, int mapY, int mapW, int mapH) {
        // All markers are positioned relative to the player's current position, not the position
        // used for the last texture rebuild.
        if (mc.f_91074_ == null) return;
        double px = mc.f_91074_.m_20185_();
        double pz = mc.f_91074_.m_20189_();
// 1) 사용자가 직접 추가한 로컬 핀
        for (MapMarker m : markers) drawOneMarker(g, m.worldX, m.worldZ, m.iconType, px, pz, mapX, mapY, mapW, mapH);
// 2) 서버에서 동기화된 월드 마커
        for (SyncPlayerMarkersPacket.MarkerDTO sm : ClientMarkerState.get()) {
            // Synced marker type strings map to icons; any unknown or other type falls back to the
            // compass.
            MarkerIconType icon = switch (sm.type) {
                case "house" -> MarkerIconType.BREAD;
                case "mine" -> MarkerIconType.SWORD;
                case "boss" -> MarkerIconType.PEARL;
                case "farm" -> MarkerIconType.GOLD;
                default -> MarkerIconType.COMPASS;
            };
            // Local markers are drawn first, so synced markers and then party heads paint over
            // them where they overlap.
            drawOneMarker(g, sm.x, sm.z, icon, px, pz, mapX, mapY, mapW, mapH);
        }
// 3) Draw party members icons on the map
        drawPartyMembersOnMinimap(g, mc, px, pz, mapX, mapY, mapW, mapH);
    }

    // Draws party members' mini icons (head + helmet for leader) on the dynamic minimap
    private void drawPartyMembersOnMinimap(GuiGraphics g, Minecraft mc, double selfX, double selfZ, int mapX, int mapY, int mapW, int mapH) {
        // No party members means nothing to draw.
        List<String> members = ClientPartyState.getMembers();
        if (members == null || members.isEmpty()) return;
        String leaderName = null;
        try { leaderName = ClientPartyState.getLeaderName(); } catch (Throwable ignored) {}
        // Only players loaded in the client level can be shown; members outside that set do not
        // appear.
        for (Player p : mc.f_91073_.m_6907_()) {
            if (p == mc.f_91074_) continue;
            String name = p.m_36316_().getName();
            // Membership is checked with exact-case list lookup here.
            if (!members.contains(name)) continue;
            double dx = p.m_20185_() - selfX;
            double dz = p.m_20189_() - selfZ;
            // Same range rule as markers: beyond 50 blocks on either axis the member is skipped.
            if (Math.abs(dx) > MAP_RADIUS || Math.abs(dz) > MAP_RADIUS) continue;
            // Normalises the offset into 0..1 across the map; dx = 25 gives (25 + 50) / 100 =
            // 0.75.
            double nx = (dx + MAP_RADIUS) / (MAP_RADIUS * 2.0);
            double nz = (dz + MAP_RADIUS) / (MAP_RADIUS * 2.0);
            // With mapW 200 and nx 0.75 the head centre is at mapX + 150; subtracting 6 puts the
            // roughly 10-pixel head around that point.
            int iconX = mapX + (int)(nx * mapW) - 6 ;
            int iconY = mapY + (int)(nz * mapH) - 6 + 3; // slight paper offset

            // Leader check is case-insensitive.
            boolean isLeader = leaderName != null && leaderName.equalsIgnoreCase(name);
            // 간단한 헤드 아이콘 표시(탭 닉네임과 일치하도록 이름 기반 스킨 사용)
            int headSize = 10;
            ResourceLocation skin = skinForName(name);
            drawHead(g, skin, iconX, iconY, headSize);
            if (isLeader) {
                // 작은 다이아몬드 헬멧을 오른쪽 위에 표시
                int helmSize = Math.max(6, headSize / 2);
                // Helmet overlaps the head's top-right corner by one pixel each way.
                int helmX = iconX + headSize - helmSize + 1;
                int helmY = iconY - 1;
                g.m_280411_(ICON_LEADER, helmX, helmY, helmSize, helmSize, 0, 0, 16, 16, 16, 16);
            }
        }
    }

    private void drawOneMarker(GuiGraphics g, double worldX, double worldZ, MarkerIconType iconType,
                               double px, double pz, int mapX, int mapY, int mapW, int mapH) {
        // Offsets from the player in blocks decide both visibility and position.
        double dx = worldX - px;
        double dz = worldZ - pz;
        // A marker 51 blocks east is skipped even if it is near on Z.
        if (Math.abs(dx) > MAP_RADIUS || Math.abs(dz) > MAP_RADIUS) return; // skip if out of map range
        // Maps -50..+50 to 0..1; dz = -50 gives nz = 0, the top edge.
        double nx = (dx + MAP_RADIUS) / (MAP_RADIUS * 2.0);
        double nz = (dz + MAP_RADIUS) / (MAP_RADIUS * 2.0);
        // With mapW 174 and nx 0.5, ix = mapX + 87, the centre.
        int ix = mapX + (int)(nx * mapW);
        int iz = mapY + (int)(nz * mapH);
        // The 12-pixel icon is centred on the point and then moved 3 pixels down.
        int iconX = ix - 6;
        int iconY = iz - 6 + 3; // slight paper offset
        // The icon's whole 16x16 texture is drawn scaled to 12x12.
        ResourceLocation tex = iconTexFor(iconType);
        g.m_280411_(tex, iconX, iconY, 12, 12, 0, 0, 16, 16, 16, 16);
    }

    private ResourceLocation iconTexFor(MarkerIconType t) {
        // An exhaustive switch over the five icon types.
        return switch (t) {
            case COMPASS -> ICON_COMPASS;
            case SWORD -> ICON_SWORD;
            case GOLD -> ICON_GOLD;
            case BREAD -> ICON_BREAD;
            case PEARL -> ICON_PEARL;
        };
    }

    // ===================== Map page decorations =====================
    /** 플레이어의 스킨 얼굴을 그림자 위에 그려 미니맵 중앙에 표시합니다. */
    private void drawPlayerHeadMarker(GuiGraphics g, Minecraft mc, int mapX, int mapY, int mapW, int mapH) {
        // 클라이언트의 실제 플레이어 엔터티에서 스킨 텍스처를 얻습니다.
        if (mc.f_91074_ != null) {
            // Skin comes from the local player entity.
            AbstractClientPlayer cp = mc.f_91074_;
            ResourceLocation skin = cp.m_108560_();
            // Head size is 9% of the map width with a 10-pixel minimum; a 174-pixel map gives 16.
            int size = Math.max(10, Math.round(mapW * 0.09f));
            int half = size / 2;
            int cx = mapX + mapW / 2;
            // Centred on the map, since the texture is centred on the player.
            int cy = mapY + mapH / 2;
            // 배경 그림자
            g.m_280509_(cx - half - 2, cy - half - 2, cx + half + 2, cy + half + 2, 0xAA000000);
            // 얼굴 베이스 + 오버레이
            g.m_280411_(skin, cx - half, cy - half, size, size, 8f, 8f, 8, 8, 64, 64); // base
            // The hat layer from skin region (40,8) is drawn over the face from (8,8), both 8x8 of
            // the 64x64 skin.
            g.m_280411_(skin, cx - half, cy - half, size, size, 40f, 8f, 8, 8, 64, 64); // hat
            return;
        }
        // 폴백(플레이어가 없을 때) 간단한 표식
        int cx = mapX + mapW / 2; int cy = mapY + mapH / 2;
        // Fallback drawn only without a player: three small rectangles form a simple pin in place
        // of the head.
        g.m_280509_(cx-2, cy-5, cx+3, cy+3, 0xAA000000);
        g.m_280509_(cx-1, cy-4, cx+2, cy+2, 0xFFFF3B30);
        g.m_280509_(cx, cy-4, cx+1, cy-6, 0xFFFFE0A0);
    }

	    private void drawMarkerSlots(GuiGraphics g, ClassBookScreen self, int startX, int startY) {
	        // Cleared before drawing so slot i always maps to entry i of this frame's unified
	        // list.
	        markerSlotHit.clear();
	        // 버튼식 외곽 없이 아이콘만 간결하게 노출
	        List<SlotMarker> all = buildUnifiedSlotMarkers();
	        // Local and synced markers share the five visible slots, local markers first.
	        int limit = Math.min(all.size(), MAX_MARKERS);
	        // Slots are square, 28 units wide with 6-unit gaps.
	        int slotSize = self.pageSizeToScreenW(28);
	        int gap = self.pageSizeToScreenW(6);
	        int x = startX, y = startY;
	        // x advances by one slot and gap per marker, so the tip text ends up right after the
	        // last slot.
	        for (int i = 0; i < limit; i++) {
	            SlotMarker m = all.get(i);
	            // 슬롯 배경 없이 아이콘만
	            ResourceLocation tex = iconTexFor(m.icon);
	            // Icons are inset 5 pixels horizontally and 8 vertically within the slot.
	            g.m_280411_(tex, x + 5, y + 8, slotSize - 10, slotSize - 10, 0, 0, 16, 16, 16, 16);
	            // hit rect: 슬롯 전체 크기로 잡아 클릭하기 쉽게
	            markerSlotHit.add(new Rect(x, y, slotSize, slotSize));
	            x += slotSize + gap;
	        }
	        // The tip appears while fewer than five local markers exist, regardless of synced
	        // markers.
	        if (markers.size() < MAX_MARKERS) {
	            // 슬롯 옆에 간단 가이드 텍스트
	            Minecraft mc = Minecraft.m_91087_();
	            self.drawStringPxBase(g, mc.f_91062_, trOr("gui.epicclassmod.map.marker.tip", "우클릭으로 마커 추가"), x + self.pageSizeToScreenW(4), y + self.pageSizeToScreenH(4), 0x55FFFFFF, 0.5f, false);
	        }
    }

    private void drawMarkerPopup(GuiGraphics g, ClassBookScreen self) {
	        // Fixed 180x60 page units.
	        int popupW = self.pageSizeToScreenW(180);
	        int popupH = self.pageSizeToScreenH(60);
	        // Place above the minimap
	        int popupX = lastInnerX;
	        // Placed 68 units above the minimap's top, left-aligned with it.
	        int popupY = lastInnerY - self.pageSizeToScreenH(68);
	        // Save popup rect for outside-click handling
	        markerPopupX = popupX; markerPopupY = popupY; markerPopupW = popupW; markerPopupH = popupH;
	        // 그림자 + 베이지-골드 채우기
	        g.m_280509_(popupX - 2, popupY - 2, popupX + popupW + 2, popupY + popupH + 2, MODAL_SHADOW);
	        g.m_280509_(popupX, popupY, popupX + popupW, popupY + popupH, 0xFFE5C08A); // 베이지-골드 톤
	
	        Minecraft mc = Minecraft.m_91087_();
	        self.drawStringPxBase(g, mc.f_91062_, trOr("gui.epicclassmod.map.choose_marker", "마커 아이콘 선택"), popupX + self.pageSizeToScreenW(6), popupY + self.pageSizeToScreenH(4), MODAL_TITLE_TEXT, 0.60f, false);
	
	        // Cleared and refilled with the five icons each time this popup is drawn.
	        markerIconHit.clear();
	        // Each icon is 18 units square with 8-unit spacing.
	        int iconSize = self.pageSizeToScreenW(18);
	        int gap = self.pageSizeToScreenW(8);
        // Icons start 18 units below the popup top, under the title.
        int ix = popupX + self.pageSizeToScreenW(6), iy = popupY + self.pageSizeToScreenH(18);

        // Draw 5 icons: compass, sword, gold, bread, pearl
        drawIcon(g, ICON_COMPASS, ix, iy, iconSize, iconSize); markerIconHit.add(new Rect(ix, iy, iconSize, iconSize)); ix += iconSize + gap;
        // Order here must match the switch in mouseClicked: index 0 compass, 1 sword, 2 gold, 3
        // bread, 4 pearl.
        drawIcon(g, ICON_SWORD,   ix, iy, iconSize, iconSize); markerIconHit.add(new Rect(ix, iy, iconSize, iconSize)); ix += iconSize + gap;
        drawIcon(g, ICON_GOLD,    ix, iy, iconSize, iconSize); markerIconHit.add(new Rect(ix, iy, iconSize, iconSize)); ix += iconSize + gap;
        drawIcon(g, ICON_BREAD,   ix, iy, iconSize, iconSize); markerIconHit.add(new Rect(ix, iy, iconSize, iconSize)); ix += iconSize + gap;
        drawIcon(g, ICON_PEARL,   ix, iy, iconSize, iconSize); markerIconHit.add(new Rect(ix, iy, iconSize, iconSize));
	    }

    private void drawIcon(GuiGraphics g, ResourceLocation tex, int x, int y, int w, int h) {
        g.m_280411_(tex, x, y, w, h, 0, 0, 16, 16, 16, 16);
    }

    private enum MarkerIconType { COMPASS, SWORD, GOLD, BREAD, PEARL }

	    /**
	     * Resolves a translation key with optional arguments and returns the fallback when nothing
	     * usable comes back.
	     */
	    private static String trOr(String key, String fallback, Object... args) {
	        String s = Component.m_237110_(key, args).getString();
	        // A missing translation is detected when the resolved text equals the key itself, as
	        // well as when it is null or empty.
	        if (s == null || s.isEmpty() || s.equals(key)) return fallback;
	        return s;
	    }

    /**
     * Checks run in a fixed priority order and the first match returns; open popups come first and
     * consume most clicks, then header buttons, invite buttons, marker slots, member cards, party
     * buttons, invite slots, and finally a right click on the map. Returns false only when nothing
     * handled the click.
     */
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // 1) party invite candidates popup
        if (partyInvitePopupOpen) {
            // Non-left clicks fall through to the final return true, so any click is swallowed
            // while this popup is open.
            if (button == 0) {
                for (int i = 0; i < partyInviteCandidateRects.size(); i++) {
                    Rect r = partyInviteCandidateRects.get(i);
                    if (r.contains(mouseX, mouseY)) {
                        // Index i is valid because candidates and rects are filled in the same
                        // loop.
                        String target = partyInviteCandidates.get(i);
                        // Blank names are skipped, but the popup closes either way.
                        if (!target.isBlank()) sendPartyInviteToServer(target);
                        partyInvitePopupOpen = false; return true;
                    }
                }
                // click outside -> close
                if (!(mouseX >= partyInvitePopupX && mouseX <= partyInvitePopupX + partyInvitePopupW && mouseY >= partyInvitePopupY && mouseY <= partyInvitePopupY + partyInvitePopupH)) {
                    partyInvitePopupOpen = false; return true;
                }
            }
            // The invite popup is modal: every click returns true while it is open.
            return true;
        }

        // 2) party teleport confirm popup
        if (partyTeleportPopupOpen) {
            // Confirm must be a left click inside the confirm rectangle.
            if (partyTeleportConfirmRect != null && partyTeleportConfirmRect.contains(mouseX, mouseY) && button == 0) {
                // Check if player has enough ender eyes
                Minecraft mc = Minecraft.m_91087_();
                boolean hasEnough = false;
                if (mc.f_91074_ != null) {
                    // Counts matching items in the player's inventory and compares with
                    // PARTY_TELEPORT_COST, which is 1.
                    int count = mc.f_91074_.m_150109_().m_18947_(Items.f_42545_);
                    hasEnough = count >= PARTY_TELEPORT_COST;
                }
                // Without enough items, a message is shown to the player and the popup closes
                // without sending anything.
                if (!hasEnough) {
                    if (mc.f_91074_ != null) {
                        mc.f_91074_.m_5661_(Component.m_237110_("gui.epicclassmod.map.party.teleport_no_eye", PARTY_TELEPORT_COST), true);
                    }
                    partyTeleportPopupOpen = false;
                    return true;
                }

                // Send proper packet based on teleport mode
                if (teleportPopupMode == TeleportPopupMode.PARTY_MEMBER) {
                    // An empty target name sends nothing, but the popup still closes.
                    if (partyTeleportTargetName != null && !partyTeleportTargetName.isEmpty()) {
                        ModNetwork.sendToServer(new TeleportToPartyMemberPacket(partyTeleportTargetName));
                    }
                } else if (teleportPopupMode == TeleportPopupMode.MARKER) {
                    // Marker teleports send the stored X and Z.
                    ModNetwork.sendToServer(new TeleportToMarkerPacket(markerTeleportX, markerTeleportZ));
                }
                partyTeleportPopupOpen = false;
                return true;
            }
            // Cancel closes without sending.
            if (partyTeleportCancelRect != null && partyTeleportCancelRect.contains(mouseX, mouseY) && button == 0) {
                partyTeleportPopupOpen = false; return true;
            }
            // Clicks inside the popup but off the buttons keep it open and are consumed.
            if (mouseX >= partyTeleportPopupX && mouseX <= partyTeleportPopupX + partyTeleportPopupW && mouseY >= partyTeleportPopupY && mouseY <= partyTeleportPopupY + partyTeleportPopupH) {
                return true;
            }
            // Any click outside closes the popup and is consumed.
            partyTeleportPopupOpen = false; return true;
        }

        // 3) party member actions popup (kick / teleport / track)
        if (partyMemberActionPopupOpen) {
            // Right clicks fall through to return true and change nothing.
            if (button == 0) {
                if (partyMemberKickRect != null && partyMemberKickRect.contains(mouseX, mouseY)) {
                    // For the local player the first row disbands when leader and leaves
                    // otherwise; for another member it kicks them.
                    if (partyMemberActionIsSelf) {
                        if (partyMemberActionClientIsLeader) {
                            sendPartyDisbandToServer();
                        } else {
                            sendPartyLeaveToServer();
                        }
                    } else if (partyMemberActionTargetName != null && !partyMemberActionTargetName.isEmpty()) {
                        sendPartyKickToServer(partyMemberActionTargetName);
                    }
                    partyMemberActionPopupOpen = false; return true;
                }
                // For another member the second row opens the teleport confirm popup in member
                // mode; for a leader acting on themselves it sends leave.
                if (partyMemberTeleportRect != null && partyMemberTeleportRect.contains(mouseX, mouseY)) {
                    if (partyMemberActionIsSelf) {
                        if (partyMemberActionClientIsLeader) {
                            sendPartyLeaveToServer();
                        }
                    } else if (partyMemberActionTargetName != null && !partyMemberActionTargetName.isEmpty()) {
                        // The target name and mode are set before opening so
                        // drawPartyTeleportPopup shows the right title.
                        partyTeleportTargetName = partyMemberActionTargetName;
                        teleportPopupMode = TeleportPopupMode.PARTY_MEMBER;
                        // Seed size and a position just right of and above the cursor; drawing
                        // later enlarges and clamps it.
                        partyTeleportPopupW = 200; partyTeleportPopupH = 70;
                        partyTeleportPopupX = (int) mouseX + 6; partyTeleportPopupY = (int) mouseY - 4;
                        partyTeleportPopupOpen = true;
                    }
                    partyMemberActionPopupOpen = false; return true;
                }
                // Tracking toggles only for other members; for the local player the row closes the
                // popup.
                if (partyMemberTrackRect != null && partyMemberTrackRect.contains(mouseX, mouseY)) {
                    if (!partyMemberActionIsSelf && partyMemberActionTargetName != null && !partyMemberActionTargetName.isEmpty()) {
                        ClientPartyTracker.toggle(partyMemberActionTargetName);
                    }
                    partyMemberActionPopupOpen = false; return true;
                }
                // outside → close
                if (!(mouseX >= partyMemberActionPopupX && mouseX <= partyMemberActionPopupX + partyMemberActionPopupW && mouseY >= partyMemberActionPopupY && mouseY <= partyMemberActionPopupY + partyMemberActionPopupH)) {
                    partyMemberActionPopupOpen = false; return true;
                }
            }
            // Modal: all clicks return true while this popup is open.
            return true;
        }

        // 4) party create popup (modal)
        if (partyCreatePopupOpen) {
            if (button == 0) {
                // Inclusive bounds test; a click outside closes and drops focus.
                if (!(mouseX >= partyCreatePopupX && mouseX <= partyCreatePopupX + partyCreatePopupW &&
                      mouseY >= partyCreatePopupY && mouseY <= partyCreatePopupY + partyCreatePopupH)) {
                    // close when clicking outside the popup
                    partyCreatePopupOpen = false; partyCreateInputFocused = false; return true;
                }

                if (partyCreateCloseRect != null && partyCreateCloseRect.contains(mouseX, mouseY)) {
                    partyCreatePopupOpen = false; partyCreateInputFocused = false; return true;
                }
                // Clicking the input focuses it; any other left click inside the popup unfocuses
                // before the button checks.
                if (partyCreateInputRect != null && partyCreateInputRect.contains(mouseX, mouseY)) {
                    partyCreateInputFocused = true; return true;
                } else { partyCreateInputFocused = false; }

                // Blank input sends nothing; otherwise the trimmed text is sent and the popup
                // closes.
                if (partyCreateConfirmRect != null && partyCreateConfirmRect.contains(mouseX, mouseY)) {
                    if (!partyCreateInput.isBlank()) sendPartyCreateToServer(partyCreateInput.trim());
                    partyCreatePopupOpen = false; partyCreateInputFocused = false; return true;
                }
                if (partyCreateCancelRect != null && partyCreateCancelRect.contains(mouseX, mouseY)) {
                    partyCreatePopupOpen = false; partyCreateInputFocused = false; return true;
                }
            }
            // Modal: every click is consumed while the create popup is open.
            return true; // consume others
        }

        // 4) minimap marker action popup (click inside = teleport)
        if (markerActionPopupOpen) {
            if (button == 0) {
                // Any left click inside the popup counts as confirm.
                boolean inside = mouseX >= markerActionPopupX && mouseX <= markerActionPopupX + markerActionPopupW &&
                        mouseY >= markerActionPopupY && mouseY <= markerActionPopupY + markerActionPopupH;
                if (inside) {
                    List<SlotMarker> all = buildUnifiedSlotMarkers();
                    // The stored index is range-checked against a freshly built list, since
                    // markers may have changed since the popup opened.
                    if (markerActionTargetIndex >= 0 && markerActionTargetIndex < all.size()) {
                        SlotMarker target = all.get(markerActionTargetIndex);
                        ModNetwork.sendToServer(
                                new TeleportToMarkerPacket(target.x, target.z)
                        );
                    }
                    markerActionPopupOpen = false; return true;
                } else {
                    markerActionPopupOpen = false; return true;
                }
            }
            // Unlike the other popups, non-left clicks here are not consumed.
            return false;
        }

        // 5) marker icon popup
        if (markerPopupOpen) {
            if (button == 0) {
                // Only clicks on one of the five icon rectangles add a marker.
                for (int i = 0; i < markerIconHit.size(); i++) {
                    Rect r = markerIconHit.get(i);
                    if (r.contains(mouseX, mouseY)) {
                        if (markers.size() < MAX_MARKERS) {
                            // Maps the icon index back to the order drawn in drawMarkerPopup.
                            MarkerIconType chosen = switch (i) {
                                case 0 -> MarkerIconType.COMPASS;
                                case 1 -> MarkerIconType.SWORD;
                                case 2 -> MarkerIconType.GOLD;
                                case 3 -> MarkerIconType.BREAD;
                                case 4 -> MarkerIconType.PEARL;
                                default -> MarkerIconType.COMPASS;
                            };
                            // Adding stops at MAX_MARKERS; the popup closes even when the list is
                            // full.
                            markers.add(new MapMarker(pendingMarkerWorldX, pendingMarkerWorldZ, chosen));
                        }
                        markerPopupOpen = false; return true;
                    }
                }
                // click outside popup closes it
                if (!(mouseX >= markerPopupX && mouseX <= markerPopupX + markerPopupW && mouseY >= markerPopupY && mouseY <= markerPopupY + markerPopupH)) {
                    // Outside clicks close it; inside clicks on the background keep it open.
                    markerPopupOpen = false;
                }
                // Left clicks are consumed; other buttons return false.
                return true;
            }
            return false;
        }

        // 6) help button (toggle)
        if (helpButtonRect != null && helpButtonRect.contains(mouseX, mouseY) && button == 0) {
            // The help button toggles, so a second click closes the popup.
            helpPopupOpen = !helpPopupOpen;
            if (helpPopupOpen) {
                // Seed values only; drawHelpPopup recomputes size and position from the text.
                helpPopupW = 240; helpPopupH = 100; // recomputed in draw
                helpPopupX = helpButtonRect.x + helpButtonRect.w + 6; helpPopupY = helpButtonRect.y;
            }
            return true;
        }

        // 7) invite accept / decline
        if (inviteAcceptRect != null && inviteAcceptRect.contains(mouseX, mouseY) && button == 0) {
            // Accepting sends the decision and clears the pending invite locally right away, so
            // the next frame stops drawing the invitation box.
            ModNetwork.sendToServer(new PartyInviteResponsePacket(PartyInviteResponsePacket.Decision.ACCEPT));
            ClientPartyState.clearPendingInvite();
            return true;
        }
        // Declining clears the pending invite the same way.
        if (inviteDeclineRect != null && inviteDeclineRect.contains(mouseX, mouseY) && button == 0) {
            ModNetwork.sendToServer(new PartyInviteResponsePacket(PartyInviteResponsePacket.Decision.DECLINE));
            ClientPartyState.clearPendingInvite();
            return true;
        }

        // 8) left click on minimap marker slots → open teleport confirm popup
        if (button == 0) {
            // Slot rects come from the last frame; index i selects the same entry in a rebuilt
            // unified list.
            for (int i = 0; i < markerSlotHit.size(); i++) {
                Rect r = markerSlotHit.get(i);
                if (r.contains(mouseX, mouseY)) {
                    // Rebuilt at click time so the coordinates reflect current local and synced
                    // markers.
                    List<SlotMarker> all = buildUnifiedSlotMarkers();
                    // Guards against the list having shrunk since the slots were drawn; the click
                    // is consumed either way.
                    if (i < all.size()) {
                        SlotMarker target = all.get(i);
                        markerTeleportX = target.x;
                        markerTeleportZ = target.z;
                        teleportPopupMode = TeleportPopupMode.MARKER;
                        // Same seed size and cursor-relative placement as the member teleport.
                        partyTeleportPopupW = 200; partyTeleportPopupH = 70;
                        partyTeleportPopupX = (int) mouseX + 6; partyTeleportPopupY = (int) mouseY - 4;
                        partyTeleportPopupOpen = true;
                    }
                    return true;
                }
            }
        }

        // 9) right-click on party member hit-area (open action popup)
        if (button == 1) {
            // Right click on a member card opens the action popup.
            Minecraft mc = Minecraft.m_91087_();
            String selfName = mc.f_91074_ != null ? mc.f_91074_.m_36316_().getName() : null;
            String leaderName = null; try { leaderName = ClientPartyState.getLeaderName(); } catch (Throwable ignored) {}
            for (int i = 0; i < partyMemberHit.size(); i++) {
                Rect r = partyMemberHit.get(i);
                // Hit index i maps to partyMemberNames index i.
                if (r.contains(mouseX, mouseY)) {
                    String targetName = partyMemberNames.get(i);
                    partyMemberActionTargetName = targetName;
                    // Self check is case-insensitive.
                    partyMemberActionIsSelf = selfName != null && selfName.equalsIgnoreCase(targetName);
                    // Leader status is recomputed on each right click so the popup reflects
                    // current state.
                    partyMemberActionClientIsLeader = selfName != null && leaderName != null && selfName.equalsIgnoreCase(leaderName);
                    partyMemberActionPopupOpen = true;
                    partyMemberActionPopupX = (int) mouseX + 6; partyMemberActionPopupY = (int) mouseY - 4;
                    return true;
                }
            }
        }

        // 10) Party plus/create/manage buttons
        if (partyHeaderPlusRect != null && partyHeaderPlusRect.contains(mouseX, mouseY)) {
            // Plus and Create open the same popup only when the player has no party, resetting the
            // input and focusing it; the click is consumed either way.
            if (button == 0 && !ClientPartyState.hasParty()) {
                partyCreatePopupOpen = true;
                partyCreateInput = "";
                partyCreateInputFocused = true; // auto-focus input
            }
            return true;
        }
        if (partyCreateButtonRect != null && partyCreateButtonRect.contains(mouseX, mouseY)) {
            if (button == 0 && !ClientPartyState.hasParty()) {
                partyCreatePopupOpen = true;
                partyCreateInput = "";
                partyCreateInputFocused = true; // auto-focus input
            }
            return true;
        }
        // Manage opens the action popup targeted at the local player.
        if (partyManageBtnRect != null && partyManageBtnRect.contains(mouseX, mouseY)) {
            if (button == 0) {
                // Open the action popup for the local player (party manage)
                Minecraft mc = Minecraft.m_91087_();
                String selfName = mc.f_91074_ != null ? mc.f_91074_.m_36316_().getName() : null;
                // Here the leader name is read without a try block, unlike the other leader
                // lookups in this class.
                String leaderNow = ClientPartyState.getLeaderName();
                // Without a local player name nothing opens, but the click is still consumed.
                if (selfName != null) {
                    partyMemberActionTargetName = selfName;
                    partyMemberActionIsSelf = true;
                    partyMemberActionClientIsLeader = leaderNow != null && selfName.equalsIgnoreCase(leaderNow);
                    partyMemberActionPopupOpen = true;
                    partyMemberActionPopupX = (int) mouseX + 6; partyMemberActionPopupY = (int) mouseY - 4;
                }
            }
            return true;
        }

        // 11) 빈 파티 슬롯의 "+" 클릭 시 초대 후보 팝업 열기 (리더에게만 표시됨)
        if (button == 0 && !partyInviteSlotRects.isEmpty()) {
            // These rects exist only for the leader's empty grid slots.
            for (Rect r : partyInviteSlotRects) {
                if (r.contains(mouseX, mouseY)) {
                    partyInvitePopupOpen = true;
                    partyInvitePopupX = (int) mouseX + 6; partyInvitePopupY = (int) mouseY - 4;
                    return true;
                }
            }
        }

	        // 12) right-click on minimap to open marker-add popup (only inside map rect)
	        if (button == 1) {
	            // Right clicks count only inside the inner map rectangle cached by render.
	            boolean insideMap = mouseX >= lastInnerX && mouseX <= lastInnerX + lastInnerW &&
	                                mouseY >= lastInnerY && mouseY <= lastInnerY + lastInnerH;
	            if (insideMap) {
	                // 마커 팝업이 열릴 때의 '플레이어 월드 위치'를 저장해 두고, 아이콘 선택 시 해당 위치로 마커 생성
	                Minecraft mc = Minecraft.m_91087_();
	                if (mc.f_91074_ != null) {
	                    // Without a player the pending position keeps its previous value.
	                    pendingMarkerWorldX = mc.f_91074_.m_20185_();
	                    pendingMarkerWorldZ = mc.f_91074_.m_20189_();
	                }
	                markerPopupOpen = true;
	                return true;
	            }
	        }

        // Unhandled clicks return false so the screen can pass them on.
        return false;
    }

    // ========= Minimap marker action popup =========
    private void drawMarkerActionPopup(GuiGraphics g, ClassBookScreen self) {
        // Fixed 110x30 page units; the position fields are set by the code that opens it.
        int w = self.pageSizeToScreenW(110);
        int h = self.pageSizeToScreenH(30);
	        int x = markerActionPopupX, y = markerActionPopupY;
	        // Width and height are written here for the inside/outside test in mouseClicked.
	        markerActionPopupW = w; markerActionPopupH = h;
	        g.m_280509_(x - 2, y - 2, x + w + 2, y + h + 2, MODAL_SHADOW);
	        g.m_280509_(x, y, x + w, y + h, MODAL_BG); // 베이지 본문
	        Minecraft mc = Minecraft.m_91087_();
	        // The popup shows a single line; clicking anywhere inside it teleports.
	        self.drawStringPxBase(g, mc.f_91062_, trOr("gui.epicclassmod.map.goto", "위치로 이동"), x + self.pageSizeToScreenW(6), y + self.pageSizeToScreenH(6), MODAL_TITLE_TEXT, 0.60f, false);
    }

    // ===== Party member action popup drawing =====
    private void drawPartyMemberActionPopup(GuiGraphics g, ClassBookScreen self) {
        // Labels depend on whether the target is the local player and whether the local player
        // leads.
        Minecraft mc = Minecraft.m_91087_();
        String title = Component.m_237110_("gui.epicclassmod.map.party.action.title", "Party Member").getString();

        String line1Key = "gui.epicclassmod.map.party.action.kick";
        String line2Key = "gui.epicclassmod.map.party.action.teleport";
        String line3Key = "gui.epicclassmod.map.party.action.track";

        String line1Fallback = "Kick from party";
        String line2Fallback = "Teleport";
        String line3Fallback = "Track position";

        // For a leader's own popup the rows read disband / leave / cancel; for a non-leader's own
        // popup leave / cancel / cancel.
        if (partyMemberActionIsSelf) {
            if (partyMemberActionClientIsLeader) {
                line1Key = "gui.epicclassmod.map.party.action.disband"; line1Fallback = "Disband party";
                line2Key = "gui.epicclassmod.map.party.action.leave"; line2Fallback = "Leave party";
                line3Key = "gui.epicclassmod.map.party.action.cancel"; line3Fallback = "Cancel";
            } else {
                line1Key = "gui.epicclassmod.map.party.action.leave"; line1Fallback = "Leave party";
                line2Key = "gui.epicclassmod.map.party.action.cancel"; line2Fallback = "Cancel";
                line3Key = "gui.epicclassmod.map.party.action.cancel"; line3Fallback = "Cancel";
            }
        }

        // 이 멤버가 트래킹 중인지 여부에 따라 3번째 항목 텍스트를 동적으로 조정
        boolean trackingThis = ClientPartyTracker.isTracking(partyMemberActionTargetName);
        // For other members the third row switches between track and untrack based on
        // ClientPartyTracker.
        if (!partyMemberActionIsSelf) {
            if (trackingThis) {
                line3Key = "gui.epicclassmod.map.party.action.untrack"; line3Fallback = "Stop tracking";
            } else {
                line3Key = "gui.epicclassmod.map.party.action.track"; line3Fallback = "Track position";
            }
        }

        // Text is resolved once and reused for both measuring and drawing.
        String line1Text = Component.m_237110_(line1Key, line1Fallback).getString();
        String line2Text = Component.m_237110_(line2Key, line2Fallback).getString();
        String line3Text = Component.m_237110_(line3Key, line3Fallback).getString();

        float titleScale = 0.80f;
        float lineScale  = 0.72f;

        int padX = self.pageSizeToScreenW(8);
        int padY = self.pageSizeToScreenH(6);
        int lineH = self.pageSizeToScreenH(14);
        int iconSize = self.pageSizeToScreenH(10);

        // Widths are scaled by the same factors used to draw, so the popup fits the text.
        int titleW = (int)(mc.f_91062_.m_92895_(title) * titleScale);
        int text1W = (int)(mc.f_91062_.m_92895_(line1Text) * lineScale);
        int text2W = (int)(mc.f_91062_.m_92895_(line2Text) * lineScale);
        int text3W = (int)(mc.f_91062_.m_92895_(line3Text) * lineScale);
        // The widest row decides the content width.
        int textMax = Math.max(text1W, Math.max(text2W, text3W));

        int gapText = self.pageSizeToScreenW(4);
        int contentW = iconSize + gapText + textMax;

        // Inner width is the larger of content and title plus padding on both sides and 6 extra
        // units.
        int innerW = Math.max(contentW, titleW) + padX * 2 + self.pageSizeToScreenW(6);
        int titleH = self.pageSizeToScreenH(21);
        int rowsH  = lineH * 3 + self.pageSizeToScreenH(8);
        // Height covers the title bar, three rows and 8 extra units, plus top and bottom padding.
        int innerH = titleH + rowsH + padY * 2;

        // 작은 여백 포함해 ‘조금 크게’
        int w = innerW + 6;
        int h = innerH + 6;
        // Popup is never narrower than 170 units.
        w = Math.max(w, self.pageSizeToScreenW(170));

        // 화면 경계 내로 클램프
        int x = partyMemberActionPopupX, y = partyMemberActionPopupY;
        // Keeps the popup 4 pixels inside the screen, fixing overflow on the right and bottom
        // before the left and top.
        if (mc != null && mc.m_91268_() != null) {
            int sw = mc.m_91268_().m_85445_();
            int sh = mc.m_91268_().m_85446_();
            if (x + w + 4 > sw) x = sw - w - 4;
            if (y + h + 4 > sh) y = sh - h - 4;
            if (x < 4) x = 4;
            if (y < 4) y = 4;
        }
        // Clamped bounds are written back for mouseClicked to test against.
        partyMemberActionPopupX = x; partyMemberActionPopupY = y;
        partyMemberActionPopupW = w; partyMemberActionPopupH = h;

        // 팝업 크롬(그림자 + 9‑슬라이스 + 헤더바)
        int titleBarBottom = drawBookPopupChrome(g, self, x, y, w, h, title);
        // Rows are inset 3 pixels from the frame edge on both sides.
        int innerX = x + 3; // 프레임 이미지 내부 여백 추정치
        int innerRight = x + w - 3;

        int rowAreaX = innerX + padX;
        int rowAreaY = titleBarBottom + padY;

        // 1) kick
        int line1Y = rowAreaY;
        // Rows 1 and 3 get a faint tint; row 2 does not, giving alternating bands.
        g.m_280509_(innerX + 2, line1Y - 1, innerRight - 2, line1Y + lineH, POPUP_ROW_TINT); // 옅은 틴트

        int line1IconX = rowAreaX;
        int line1IconY = line1Y + (lineH - iconSize) / 2;
        // The first row's icon varies: sword for another member, helmet for a leader's own popup,
        // compass otherwise.
        if (!partyMemberActionIsSelf) {
            g.m_280411_(ICON_SWORD, line1IconX, line1IconY, iconSize, iconSize, 0, 0, 16, 16, 16, 16);
        } else if (partyMemberActionClientIsLeader) {
            g.m_280411_(ICON_LEADER, line1IconX, line1IconY, iconSize, iconSize, 0, 0, 16, 16, 16, 16);
        } else {
            g.m_280411_(ICON_COMPASS, line1IconX, line1IconY, iconSize, iconSize, 0, 0, 16, 16, 16, 16);
        }

        int line1TextX = line1IconX + iconSize + gapText;
        // Text is vertically centred in the row using the unscaled font line height.
        int line1TextY = line1Y + (lineH - mc.f_91062_.f_92710_) / 2;
        self.drawStringPxBase(g, mc.f_91062_, line1Text, line1TextX, line1TextY, POPUP_TEXT, lineScale, false);

        // 2) teleport
        int sep1Y = line1Y + lineH + 1;
        // Thin separator one pixel below row 1.
        g.m_280509_(innerX + 4, sep1Y, innerRight - 4, sep1Y + 1, POPUP_SEP);

        // Each following row starts 2 units below its separator.
        int line2Y = sep1Y + self.pageSizeToScreenH(2);
        int line2IconX = rowAreaX;
        int line2IconY = line2Y + (lineH - iconSize) / 2;
        if (!partyMemberActionIsSelf) {
            g.m_280411_(ICON_ENDER_EYE, line2IconX, line2IconY, iconSize, iconSize, 0, 0, 16, 16, 16, 16);
        } else if (partyMemberActionClientIsLeader) {
            g.m_280411_(ICON_COMPASS, line2IconX, line2IconY, iconSize, iconSize, 0, 0, 16, 16, 16, 16);
        } else {
            // For a non-leader's own popup the second row shows an item icon instead of a texture.
            g.m_280480_(new ItemStack(Items.f_42584_), line2IconX, line2IconY);
        }

        int line2TextX = line2IconX + iconSize + gapText;
        int line2TextY = line2Y + (lineH - mc.f_91062_.f_92710_) / 2;
        self.drawStringPxBase(g, mc.f_91062_, line2Text, line2TextX, line2TextY, POPUP_TEXT, lineScale, false);

        // 3) track
        int sep2Y = line2Y + lineH + 1;
        // Second separator, then the third row with tint.
        g.m_280509_(innerX + 4, sep2Y, innerRight - 4, sep2Y + 1, POPUP_SEP);
        int line3Y = sep2Y + self.pageSizeToScreenH(2);
        g.m_280509_(innerX + 2, line3Y - 1, innerRight - 2, line3Y + lineH, POPUP_ROW_TINT);
        
        int line3IconX = rowAreaX;
        int line3IconY = line3Y + (lineH - iconSize) / 2;
        // Tracking is only offered for other members.
        if (!partyMemberActionIsSelf) {
            g.m_280411_(ICON_TRACK_COMPASS, line3IconX, line3IconY, iconSize, iconSize, 0, 0, 16, 16, 16, 16);
        } else {
            // Self rows cannot track; show the question box icon
            g.m_280411_(question_box, line3IconX, line3IconY, iconSize, iconSize, 0, 0, 500, 500, 500, 500);
        }
        
        int line3TextX = line3IconX + iconSize + gapText;
        int line3TextY = line3Y + (lineH - mc.f_91062_.f_92710_) / 2;
        self.drawStringPxBase(g, mc.f_91062_, line3Text, line3TextX, line3TextY, POPUP_TEXT, lineScale, false);

        // 히트박스(세로폭 넉넉히)
        partyMemberKickRect     = new Rect(innerX, line1Y - 1, innerRight - innerX, lineH + 2);
        // Hit rects span the full inner width and one extra pixel above and below each row,
        // matching the checks in mouseClicked.
        partyMemberTeleportRect = new Rect(innerX, line2Y - 1, innerRight - innerX, lineH + 2);
        partyMemberTrackRect    = new Rect(innerX, line3Y - 1, innerRight - innerX, lineH + 2);
    }

    // ===== Help popup drawing =====
    private void drawHelpPopup(GuiGraphics g, ClassBookScreen self) {
        Minecraft mc = Minecraft.m_91087_();
        // The popup is anchored to the help button, so it cannot be drawn without one.
        if (helpButtonRect == null) return;
        // Multi-line guide
        String title = Component.m_237115_("gui.epicclassmod.map.party.help_title").getString();
        // Seven fixed lines: six help lines and a tip, all looked up by translation key.
        String[] lines = new String[]{
            Component.m_237115_("gui.epicclassmod.map.party.help_line1").getString(),
            Component.m_237115_("gui.epicclassmod.map.party.help_line2").getString(),
            Component.m_237115_("gui.epicclassmod.map.party.help_line3").getString(),
            Component.m_237115_("gui.epicclassmod.map.party.help_line4").getString(),
            Component.m_237115_("gui.epicclassmod.map.party.help_line5").getString(),
            Component.m_237115_("gui.epicclassmod.map.party.help_line6").getString(),
            Component.m_237115_("gui.epicclassmod.map.party.help_tip").getString()
        };
        // Measure
        int maxW = mc.f_91062_.m_92895_(title);
        // Width is the widest of title and lines, measured at unscaled size.
        for (String s : lines) maxW = Math.max(maxW, mc.f_91062_.m_92895_(s));
        int padX = self.pageSizeToScreenW(6);
        int padY = self.pageSizeToScreenH(6);
        int popupW = maxW + padX * 2;
        // Height is 18 units for the title plus 10 units per line.
        int popupH = self.pageSizeToScreenH(18) + lines.length * self.pageSizeToScreenH(10);
        // Placed 6 units right of the help button and 4 units above it.
        int popupX = helpButtonRect.x + helpButtonRect.w + self.pageSizeToScreenW(6);
        int popupY = helpButtonRect.y - self.pageSizeToScreenH(4);
	        // Bounds are stored for later reads of the popup area.
	        helpPopupX = popupX; helpPopupY = popupY; helpPopupW = popupW; helpPopupH = popupH;
	        g.m_280509_(popupX - 2, popupY - 2, popupX + popupW + 2, popupY + popupH + 2, MODAL_SHADOW);
	        g.m_280509_(popupX,     popupY,     popupX + popupW,     popupY + popupH, MODAL_BG);
        int textX = popupX + padX; int textY = popupY + padY;
        self.drawStringPxBase(g, mc.f_91062_, title, textX, textY, MODAL_TEXT, 0.80f, false);
        int lineY = textY + self.pageSizeToScreenH(12);
        for (String s : lines) {
            self.drawStringPxBase(g, mc.f_91062_, s, textX, lineY, MODAL_TEXT, 0.55f, false);
            lineY += self.pageSizeToScreenH(10);
        }
    }

    // ===== Party invite popup drawing =====
    private void drawPartyInvitePopup(GuiGraphics g, ClassBookScreen self) {
        Minecraft mc = Minecraft.m_91087_();
        // Candidates come from the connection's player list, so both a player and a connection are
        // needed.
        if (mc == null || mc.f_91074_ == null || mc.m_91403_() == null) return;

        // Rebuild candidate list each frame
        partyInviteCandidates.clear();
        partyInviteCandidateRects.clear();

        // The candidate list is rebuilt every frame, so players joining or leaving appear without
        // reopening.
        String selfName = mc.f_91074_.m_36316_().getName();
        List<String> members = ClientPartyState.getMembers();
        ClientPacketListener connection = mc.m_91403_();
        // Second guard on the connection just before use.
        if (connection == null) return;

        // 멤버가 아닌 플레이어들을 초대 후보로 등록
        connection.m_105142_().forEach(info -> {
            // The local player is excluded by case-insensitive name.
            String name = info.m_105312_().getName();
            if (name.equalsIgnoreCase(selfName)) return;
            // Existing party members are excluded case-insensitively.
            if (members != null && members.stream().anyMatch(s -> s.equalsIgnoreCase(name))) return;
            partyInviteCandidates.add(name);
        });

        // Screen size for clamping the popup 4 pixels inside every edge.
        int sw = mc.m_91268_().m_85445_();
        int sh = mc.m_91268_().m_85446_();

		        String title = Component.m_237110_("gui.epicclassmod.map.party.invite_title", "Invite player").getString();

        // If empty, still draw a compact popup with a message
		        if (partyInviteCandidates.isEmpty()) {
            // The empty case uses a compact 200x64 popup with only a message and registers no
            // candidate rects.
            int w = self.pageSizeToScreenW(200);
            int h = self.pageSizeToScreenH(64);

            int x = partyInvitePopupX, y = partyInvitePopupY;
            // Overflow is fixed right and bottom first, then left and top, and the result is
            // written back.
            if (x + w + 4 > sw) x = sw - w - 4; if (y + h + 4 > sh) y = sh - h - 4;
            if (x < 4) x = 4; if (y < 4) y = 4; partyInvitePopupX = x; partyInvitePopupY = y; partyInvitePopupW = w; partyInvitePopupH = h;

            // The chrome returns the Y where content may begin.
            int contentTop = drawBookPopupChrome(g, self, x, y, w, h, title);

            // Content is inset 4 pixels from the frame.
            int innerX = x + 4; // frame inner padding approx
		            String msg = Component.m_237110_("gui.epicclassmod.map.party.invite_empty", "No players to invite.").getString();
            int textY = contentTop + self.pageSizeToScreenH(10);
            self.drawStringPxBase(g, mc.f_91062_, msg, innerX + self.pageSizeToScreenW(8), textY, POPUP_TEXT, 0.70f, false);
            return;
        }

        // Draw list sized to candidates (max 7 visible), placed at the click position
        int titleH = self.pageSizeToScreenH(21);
        // Rows are 24 units tall.
        int lineH = self.pageSizeToScreenH(24);
        // The height fits at most seven rows, so further candidates are not drawn.
        int visible = Math.min(7, partyInviteCandidates.size());
        int w = self.pageSizeToScreenW(220);
        // Height is the title bar plus padding above and below the visible rows.
        int h = titleH + self.pageSizeToScreenH(8) + visible * lineH + self.pageSizeToScreenH(8);

        int x = partyInvitePopupX, y = partyInvitePopupY;
        // Same 4-pixel screen clamp as the empty case.
        if (x + w + 4 > sw) x = sw - w - 4; if (y + h + 4 > sh) y = sh - h - 4;
        if (x < 4) x = 4; if (y < 4) y = 4; partyInvitePopupX = x; partyInvitePopupY = y; partyInvitePopupW = w; partyInvitePopupH = h;

        // 팝업 크롬 + 본문 시작 Y
        int contentTop = drawBookPopupChrome(g, self, x, y, w, h, title);
        int innerX = x + 4;
        int innerRight = x + w - 4;

        // 후보 리스트 렌더링(+ 아이콘 우측 정렬, 교차 톤/디바이더로 가독성 향상)
        int listStartY = contentTop + self.pageSizeToScreenH(4);
        int rowLeft = innerX + self.pageSizeToScreenW(8);
        int plusSize = self.pageSizeToScreenH(14);
        int plusRightPad = self.pageSizeToScreenW(10);
        // Rows stop as soon as one would cross 4 units above the popup bottom.
        for (int i = 0; i < partyInviteCandidates.size(); i++) {
            String name = partyInviteCandidates.get(i);
            int rowTop = listStartY + i * lineH;
            int rowBottom = rowTop + lineH;
            // 내부 영역 빠져나가면 중단
            if (rowBottom > y + h - self.pageSizeToScreenH(4)) break;

            // 옅은 교차 바탕톤 + 디바이더
            if (i > 0) g.m_280509_(rowLeft - 4, rowTop - 2, innerRight - 6, rowTop - 1, POPUP_SEP);
            // Even rows get a faint tint and every row after the first gets a divider above it.
            if (i % 2 == 0) g.m_280509_(rowLeft - 4, rowTop - 1, innerRight - 6, rowBottom, POPUP_ROW_TINT);

            // 닉네임 텍스트
            self.drawStringPxBase(g, mc.f_91062_, name, rowLeft, rowTop + (lineH - mc.f_91062_.f_92710_) / 2, POPUP_TEXT, 0.72f, false);

            // plus 아이콘 우측 정렬(모달 우측 안쪽으로 붙임)
            int plusX = x + w - plusRightPad - plusSize;
            int plusY = rowTop + (lineH - plusSize) / 2;
            // 이름과 plus 아이콘 사이 세로 디바이더
            g.m_280509_(plusX - 4, rowTop, plusX - 3, rowBottom, POPUP_SEP);
            g.m_280411_(plus_icon, plusX, plusY, plusSize, plusSize, 0, 0, 500, 500, 500, 500);

            // Only the plus icon, not the whole row, is clickable.
            partyInviteCandidateRects.add(new Rect(plusX, plusY, plusSize, plusSize));
        }
    }


    /**
     * Invites are sent as command text rather than a packet.
     */
    private void sendPartyInviteToServer(String targetName) {
        Minecraft mc = Minecraft.m_91087_();
        // Needs a player with a connection to send through.
        if (mc.f_91074_ == null || mc.f_91074_.f_108617_ == null) return;
        if (targetName == null || targetName.isEmpty()) return;
        // Sends "ecm party invite <name>"; the name is appended as given.
        mc.f_91074_.f_108617_.m_246623_("ecm party invite " + targetName);
    }

    /**
     * Sends "ecm party leave".
     */
    private void sendPartyLeaveToServer() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91074_.f_108617_ == null) return;
        mc.f_91074_.f_108617_.m_246623_("ecm party leave");
    }

    /**
     * Sends "ecm party disband".
     */
    private void sendPartyDisbandToServer() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91074_.f_108617_ == null) return;
        mc.f_91074_.f_108617_.m_246623_("ecm party disband");
    }

    /**
     * Sends "ecm party kick <name>"; empty names send nothing.
     */
    private void sendPartyKickToServer(String targetName) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91074_.f_108617_ == null) return;
        if (targetName == null || targetName.isEmpty()) return;
        mc.f_91074_.f_108617_.m_246623_("ecm party kick " + targetName);
    }

    /**
     * Blank names are refused here as well as in the callers.
     */
    private void sendPartyCreateToServer(String partyName) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91074_.f_108617_ == null) return;
        if (partyName == null || partyName.isBlank()) return;
        // Trims and then cuts to the first 12 characters, matching the hint and the charTyped
        // limit.
        String sanitized = partyName.trim();
        if (sanitized.length() > 12) {
            sanitized = sanitized.substring(0, 12);
        }
        mc.f_91074_.f_108617_.m_246623_("ecm party create " + sanitized);
    }

    /**
     * Draws the party creation popup with a party name input field.
     */
    private void drawPartyCreatePopup(GuiGraphics g, ClassBookScreen self) {
        // Size and position are fixed relative to the page, not to the click.
        Minecraft mc = Minecraft.m_91087_();
        if (mc == null || mc.m_91268_() == null) return;

        // 텍스트
        String title = Component.m_237110_("gui.epicclassmod.map.party.create_title", "Create Party").getString();
        String label = Component.m_237110_("gui.epicclassmod.map.party.create_label", "Party Name").getString();
        String placeholder = Component.m_237110_("gui.epicclassmod.map.party.create_placeholder", "Enter party name...").getString();
        String hint = Component.m_237110_("gui.epicclassmod.map.party.create_hint", "Up to 12 characters").getString();
        String okText = Component.m_237110_("gui.epicclassmod.map.party.create_ok", "Create").getString();
        String cancelText = Component.m_237110_("gui.epicclassmod.map.party.create_cancel", "Cancel").getString();

        // 페이지 기준 중앙 정렬(고정폭 × UI 배율)
        int w = self.pageSizeToScreenW(PCP_W0);
        // Height keeps the art's ratio: a 300-pixel width gives 300 * 856 / 1170 = 219.
        int h = (w * PCP_TEX_H) / PCP_TEX_W;  // 고정 비율 유지
        // Centred on page point (448, 368).
        int x = self.pageToScreenX(448) - w / 2;
        int y = self.pageToScreenY(368) - h / 2;

        // 클릭 판정용 팝업 영역 저장
        partyCreatePopupX = x; partyCreatePopupY = y;
        partyCreatePopupW = w; partyCreatePopupH = h;

        // 배경 이미지 그리기
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        g.m_280411_(PARTY_CREATE_POPUP_TEX, x, y, w, h, 0, 0, PCP_TEX_W, PCP_TEX_H, PCP_TEX_W, PCP_TEX_H);

        // 타이틀(이미지 중앙) 그리기 (폰트 높이 기반 정렬)
        float titleScale = 0.85f;
        // Title is centred horizontally and its midpoint placed at 10.2% of the height.
        int titleW = self.fixedWidthPx(title, titleScale, mc.f_91062_);
        self.drawStringPxBase(g, mc.f_91062_, title,
            x + (w - titleW) / 2,
            y + (int)(h * PCP_TITLE_CY) - self.linePxH(titleScale) / 2,
            POPUP_TITLE_TEXT,
            titleScale, false);

        // X 닫기 버튼 히트박스
        partyCreateCloseRect = new Rect(
            x + (int)(w * PCP_CLOSE[0]), y + (int)(h * PCP_CLOSE[1]),
            (int)(w * PCP_CLOSE[2]), (int)(h * PCP_CLOSE[3])
        );

        // 입력창 렌더링
        int inputX = x + (int)(w * PCP_INPUT[0]);
        // Input box position and size come from the PCP_INPUT fractions.
        int inputY = y + (int)(h * PCP_INPUT[1]);
        int inputW = (int)(w * PCP_INPUT[2]);
        int inputH = (int)(h * PCP_INPUT[3]);

        // "Party Name" 라벨 (폰트 높이 기반)
        float labelScale = 0.72f;
        // The label sits just above the input box, 5 units higher than one line.
        self.drawStringPxBase(g, mc.f_91062_, label, inputX + self.pageSizeToScreenW(2), inputY - self.linePxH(labelScale) - self.pageSizeToScreenH(5), POPUP_TITLE_TEXT, labelScale, false);

        // 플레이스홀더 또는 실제 입력값(charTyped/keyPressed로 입력됨)
        boolean empty = partyCreateInput.isEmpty();
        // An empty buffer shows the placeholder in a lighter colour.
        String drawText = empty ? placeholder : partyCreateInput;
        int textColor = empty ? 0xFFB3A48D : POPUP_TITLE_TEXT;
        float textScale = 0.75f;
        int textX = inputX + self.pageSizeToScreenW(6);
        int textY = inputY + (inputH - self.linePxH(textScale)) / 2;

        // 입력창 가용 폭(px)에 맞춰 placeholder를 오른쪽에서 잘라냅니다.
        if (empty) {
            // The placeholder is cut to fit the box width minus 12 units, measured in unscaled
            // font units.
            int screenTextW = self.fixedWidthPx(drawText, textScale, mc.f_91062_);
            int rawTextW = Math.max(1, mc.f_91062_.m_92895_(drawText));
            // pxPerRaw converts unscaled width to screen width; e.g. 0.75 when the text is drawn
            // at 0.75 scale.
            float pxPerRaw = (float) screenTextW / rawTextW;
            // The 0.01 floor avoids dividing by zero when the measured width is zero.
            int maxRaw = (int) ((inputW - self.pageSizeToScreenW(12)) / Math.max(0.01f, pxPerRaw));
            // Only the placeholder is trimmed; typed text is drawn in full.
            if (rawTextW > maxRaw) drawText = mc.f_91062_.m_92834_(drawText, maxRaw);
        }

        self.drawStringPxBase(g, mc.f_91062_, drawText, textX, textY, textColor, textScale, false);

        // 포커스가 있을 때 캐럿 그리기
        if (!empty && partyCreateInputFocused) {
            // Caret goes one pixel past the end of the typed text and spans the middle
            // three-fifths of the box height.
            int caretX = textX + self.fixedWidthPx(partyCreateInput, textScale, mc.f_91062_) + 1;
            int caretY1 = inputY + inputH / 5;
            int caretY2 = inputY + inputH * 4 / 5;
            // Caret width scales with the popup, at least 1 pixel.
            g.m_280509_(caretX, caretY1, caretX + Math.max(1, w / 300), caretY2, POPUP_TITLE_TEXT);
        }

        // 입력창 클릭 영역 저장(마우스 히트 테스트)
        partyCreateInputRect = new Rect(inputX, inputY, inputW, inputH);

        // 12자 제한 안내 문구 (폰트 높이 기반)
        float hintScale = 0.60f;
        // The 12-character hint is centred under the input box.
        int hintW = self.fixedWidthPx(hint, hintScale, mc.f_91062_);
        self.drawStringPxBase(g, mc.f_91062_, hint, x + (w - hintW) / 2, inputY + inputH + self.pageSizeToScreenH(8), 0xFF9B8874, hintScale, false);

        // 버튼 텍스트 (폰트 높이 기반 보정)
        float btnScale = 0.75f;
        int okX = x + (int)(w * PCP_OK[0]);
        int okY = y + (int)(h * PCP_OK[1]);
        int okW = (int)(w * PCP_OK[2]);
        int okH = (int)(h * PCP_OK[3]);
        // Button text is nudged down by 1.4% of the popup height to match the art's button faces.
        int btnTextNudge = (int)(h * PCP_BTN_TEXT_NUDGE_Y);
        int okTextW = self.fixedWidthPx(okText, btnScale, mc.f_91062_);
        self.drawStringPxBase(g, mc.f_91062_, okText, okX + (okW - okTextW) / 2, okY + (okH - self.linePxH(btnScale)) / 2 + btnTextNudge, 0xFFFFFFFF, btnScale, false);

        int cancelX = x + (int)(w * PCP_CANCEL[0]);
        int cancelY = y + (int)(h * PCP_CANCEL[1]);
        int cancelW = (int)(w * PCP_CANCEL[2]);
        int cancelH = (int)(h * PCP_CANCEL[3]);
        int cancelTextW = self.fixedWidthPx(cancelText, btnScale, mc.f_91062_);
        self.drawStringPxBase(g, mc.f_91062_, cancelText, cancelX + (cancelW - cancelTextW) / 2, cancelY + (cancelH - self.linePxH(btnScale)) / 2 + btnTextNudge, 0xFFFFFFFF, btnScale, false);

        // 버튼 영역 저장
        partyCreateConfirmRect = new Rect(okX, okY, okW, okH);
        // Stored for mouseClicked; the buttons themselves are part of the background art.
        partyCreateCancelRect = new Rect(cancelX, cancelY, cancelW, cancelH);
    }

    // ===== Party Create Popup Input Handling =====
	    /**
	     * Handle key input for the party creation popup.
	     */
	    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Keys are handled only while the create popup is open, regardless of input focus.
        if (partyCreatePopupOpen) {
            // Escape closes the popup without sending.
            if (keyCode == 256) { // Escape
                partyCreatePopupOpen = false;
                partyCreateInputFocused = false;
                return true;
            }
            // Enter sends the trimmed name when not blank, then closes either way.
            if (keyCode == 257 || keyCode == 335) { // Enter
                if (!partyCreateInput.isBlank()) {
                    sendPartyCreateToServer(partyCreateInput.trim());
                }
                partyCreatePopupOpen = false;
                partyCreateInputFocused = false;
                return true;
            }
            // Backspace removes the last character and does nothing on empty input.
            if (keyCode == 259) { // Backspace
                if (!partyCreateInput.isEmpty()) {
                    partyCreateInput = partyCreateInput.substring(0, partyCreateInput.length() - 1);
                }
                return true;
            }
            // Other keys are not consumed so the screen can handle them.
            return false;
        }
        // No popup open: nothing handled here.
        return false;
    }

	    /**
	     * Handle character input for the party creation popup.
	     */
	    public boolean charTyped(char codePoint, int modifiers) {
        // Characters are taken only when the popup is open and the input has focus.
        if (partyCreatePopupOpen && partyCreateInputFocused) {
            // At 12 characters further typing is consumed and ignored.
            if (partyCreateInput.length() >= 12) return true; // Max length reached
            // Only letters, digits, space, underscore and hyphen are appended.
            if (Character.isLetterOrDigit(codePoint) || codePoint == ' ' || codePoint == '_' || codePoint == '-') {
                partyCreateInput += codePoint;
                return true;
            }
            // Rejected characters are still consumed so they do not reach the screen.
            return true; // Consume but don't add invalid characters
        }
        // Returns false when the popup is closed or unfocused.
        return false;
    }

    /** Try to resolve a real player skin by known client players; fallback to deterministic default by offline UUID. */
    @SuppressWarnings("null")
    private ResourceLocation skinForName(String name) {
        // Prefers a loaded player's actual skin and falls back to a default one.
        Minecraft mc = Minecraft.m_91087_();
        // 1) 현재 클라이언트에 로드된 플레이어 중에서 이름이 일치하는 AbstractClientPlayer의 스킨을 사용
        if (mc.f_91073_ != null) {
            for (Player p : mc.f_91073_.m_6907_()) {
                // Name match is case-insensitive, and only client-side player instances are used.
                if (p.m_36316_().getName().equalsIgnoreCase(name) && p instanceof AbstractClientPlayer acp) {
                    // Any failure getting the skin moves on to the next player and finally the
                    // fallback.
                    try { return acp.m_108560_(); } catch (Throwable ignored) {}
                }
            }
        }
        // 2) 오프라인 UUID 기반 결정적 기본 스킨
        UUID offline = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        // The UUID is name-based from "OfflinePlayer:" plus the name, so the same name always gets
        // the same default skin.
        return DefaultPlayerSkin.m_118627_(offline);
    }

    /** Draws a face-only head with a thin rim/shadow for quick recognition. */
    @SuppressWarnings("null")
    private void drawHead(GuiGraphics g, ResourceLocation skin, int x, int y, int avatarSize) {
        // outer shadow ring
        g.m_280509_(x - 1, y - 1, x + avatarSize + 1, y + avatarSize + 1, 0x66000000);
        // base (8,8)-(16,16)
        g.m_280411_(skin, x, y, avatarSize, avatarSize, 8f, 8f, 8, 8, 64, 64);
        // overlay hat (40,8)-(48,16)
        g.m_280411_(skin, x, y, avatarSize, avatarSize, 40f, 8f, 8, 8, 64, 64);
    }

	    // ===== 통합 슬롯 리스트 =====
	    private List<SlotMarker> buildUnifiedSlotMarkers() {
	        // Local markers come first, then synced ones; slot indices and markerActionTargetIndex
	        // rely on this order.
	        List<SlotMarker> all = new ArrayList<>();
	        // 1) 로컬(캐시) 마커
	        for (MapMarker m : markers) all.add(new SlotMarker(m.worldX, m.worldZ, m.iconType));
	        // 2) 서버 동기화 마커
	        for (SyncPlayerMarkersPacket.MarkerDTO sm : ClientMarkerState.get()) {
	            // Same type-to-icon mapping as drawMarkersFromClientList, so slots and map icons
	            // match.
	            MarkerIconType icon = switch (sm.type) {
	                case "house" -> MarkerIconType.BREAD;
	                case "mine" -> MarkerIconType.SWORD;
	                case "boss" -> MarkerIconType.PEARL;
	                case "farm" -> MarkerIconType.GOLD;
	                default -> MarkerIconType.COMPASS;
	            };
	            all.add(new SlotMarker(sm.x, sm.z, icon));
	        }
	        return all;
	    }

    // ---------- Data classes ----------
    private static class MapMarker {
        /**
         * Immutable once created; markers are only added, never edited.
         */
        final double worldX, worldZ;
        final MarkerIconType iconType;
        MapMarker(double x, double z, MarkerIconType iconType) { this.worldX = x; this.worldZ = z; this.iconType = iconType; }
    }

    private static class SlotMarker {
        /**
         * Flat copy of a marker's coordinates and icon for one list build.
         */
        final double x, z; final MarkerIconType icon;
        SlotMarker(double x, double z, MarkerIconType icon) { this.x = x; this.z = z; this.icon = icon; }
    }

	    private static class Rect {
	        final int x, y, w, h;
	        Rect(int x, int y, int w, int h) { this.x = x; this.y = y; this.w = w; this.h = h; }
	        /**
	         * Edges are inclusive: a 10x10 rect at (0,0) accepts points from 0 to 10 on both axes,
	         * so adjacent rects share their border pixels.
	         */
	        boolean contains(double px, double py) { return px >= x && px <= x + w && py >= y && py <= y + h; }
	    }

// 맵 배경 텍스처를 지정 영역에 늘려 그림
private void drawVanillaMapFrame(GuiGraphics g, int x, int y, int w, int h) {
    // Stretches the whole 128x128 background image to the square frame.
    g.m_280411_(VANILLA_MAP_BG, x, y, w, h, 0, 0, 128, 128, 128, 128);
}


    // Simple top-block scan for the minimap
    private static BlockState topBlockAt(Level level, double x, double z) {
        // The scan starts one below the level's top value and walks down.
        int topY = level.m_141928_() - 1;
        // The loop stops above the level's bottom value; if nothing matches, the state at that
        // bottom Y is returned.
        for (int y = topY; y > level.m_141937_(); y--) {
            // Math.floor gives the block containing the point even for negative coordinates: x =
            // -0.5 maps to block -1, where a plain cast would give 0.
            BlockPos p = new BlockPos((int)Math.floor(x), y, (int)Math.floor(z));
            BlockState st = level.m_8055_(p);
            if (!st.m_60795_()) return st;
        }
        // Fallback when the scan finds nothing, read at the bottom Y for this column.
        return level.m_8055_(BlockPos.m_274561_(x, level.m_141937_(), z));
    }

    // Map a few common blocks to a vanilla-like muted palette
    private static int colorForVanillaLike(BlockState st) {
        // Null input gets a green tone.
        if (st == null) return 0xFF5A7146; // safety
        // Water
        if (st.m_60713_(Blocks.f_49990_) || st.m_60713_(Blocks.f_152476_)) return 0xFF2F5D9D;
        // Sand
        if (st.m_60713_(Blocks.f_49992_) || st.m_60713_(Blocks.f_49993_)) return 0xFFE3D09E;
        // Grass
        if (st.m_60713_(Blocks.f_50440_) || st.m_60713_(Blocks.f_50034_) || st.m_60713_(Blocks.f_152481_)) return 0xFF4FAE5A;
        // Dirt
        if (st.m_60713_(Blocks.f_50493_)) return 0xFF8D5E3E;
        // Stone
        if (st.m_60713_(Blocks.f_50069_) || st.m_60713_(Blocks.f_50652_) || st.m_60713_(Blocks.f_50334_)) return 0xFF8C8F92;
        // Snow
        if (st.m_60713_(Blocks.f_50125_) || st.m_60713_(Blocks.f_50127_)) return 0xFFE7EEF4;
        // Default palette entry
        return 0xFFB7A48A;
    }

}
