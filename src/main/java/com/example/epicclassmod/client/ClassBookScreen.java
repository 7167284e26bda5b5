/*
 * Renders a scalable book-style client screen with five tabs and routes mouse and key input to
 * them. All geometry is authored in page pixels on an 896×736 background and mapped to screen
 * pixels through computeLayout's globalScale and drawX/drawY offset, which the render pass
 * recomputes whenever the window, GUI scale or book settings change. Each frame stores the mouse
 * position, draws the background, the current tab body, the side tabs and the optional stat-reset
 * dialog, and rebuilds the hit rectangles that m_6375_ tests afterwards. The Profile tab reads
 * ClientClassState, ClientLevelState and ClientManaState, and its stat +1 and reset controls send
 * AllocateStatPacket and ResetStatsPacket. A pointing-hand cursor is created in m_7856_, shown
 * while a side tab, popup button or page request wants it, and destroyed in m_7861_.
 */
package com.example.epicclassmod.client;

import com.example.epicclassmod.data.JobClass;
import com.example.epicclassmod.data.ModSettings;
import com.example.epicclassmod.data.PlayerClassData;
import com.example.epicclassmod.data.PlayerLevelData;
import com.example.epicclassmod.data.StatBalance;
import com.example.epicclassmod.event.ManaEvents;
import com.example.epicclassmod.init.ModItems;
import com.example.epicclassmod.network.AllocateStatPacket;
import com.example.epicclassmod.network.ModNetwork;
import com.example.epicclassmod.network.RequestQuestDonePacket;
import com.example.epicclassmod.network.ResetStatsPacket;
import com.example.epicclassmod.passives.common.PassiveUnlocks;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

/**
 * Holds per-frame hit rectangles and hover or pin state that the render pass writes and m_6375_
 * reads, so a click always tests the geometry of the most recently drawn frame rather than
 * anything computed at click time.
 */
public class ClassBookScreen extends Screen {

    /* ===============================================================
     * 탭 페이지
     * =============================================================== */
    private ClassBookQuestsPage questsPage;
    /**
     * The page objects are created in m_7856_, and each one is drawn and fed input only while
     * currentTab selects it; only questsPage depends on the selected class, through the job class
     * passed to its constructor.
     */
    private ClassBookSettingsPage settingsPage;
    private ClassBookMapPage mapPage;
    private SpellsPage spellsPage;

    /* === 스탯 6칸 히트 영역 + Tooltip === */
    private Rect[] statIconHit = new Rect[6];
    /* === STAT +1 버튼 히트 영역 === */
    private Rect[] statPlusBtns = new Rect[6]; // 칸 6개와 1:1로 대응
    /**
     * One rect per passive slot, set only for locked slots by renderProfileBody and nulled at the
     * start of that pass, so renderPassiveLockTooltip finds a rect only over a lock icon drawn in
     * the current frame.
     */
    private Rect[] passiveLockHit = new Rect[4];
    /**
     * Set by renderStatsGrid on every Profile frame; it stays null until the Profile tab has been
     * drawn once, which keeps the reset-button click inert before then.
     */
    private Rect statResetBtnHit = null;

    /* ===== 버튼 4개 히트 + 컨텍스트 팝업 ===== */
    private Rect[] buttonHit = new Rect[4];
    /**
     * hoveredButton is recomputed in renderButtonUl each frame, while activeTooltipBtn persists
     * across frames until the same button is clicked again, a left click misses every button, or
     * openResetPopup clears it.
     */
    private int hoveredButton = -1; // 마우스 오버된 버튼
    private int activeTooltipBtn = -1; // 클릭해서 고정한 버튼

    /**
     * Index order 0..4 means PROFILE, QUESTS, MAP, SETTINGS, SPELLS in both renderSideTabs and the
     * click switch in m_6375_; changing the order on one side without the other sends clicks to
     * the wrong tab.
     */
    private Rect[] sideTabHit = new Rect[5];
    private int hoveredSideTab = -1;
    private int activeSideTab  = -1; // 클릭으로 고정하고 싶으면 사용(선택)

    /* === Stat 초기화 확인 팝업 상태 === */
    private boolean resetPopupOpen = false;
    /**
     * Both rects are assigned while the popup is drawn and nulled by closeResetPopup; the confirm
     * rect stays null whenever the player cannot pay, so a click there falls through to the branch
     * that swallows every other click.
     */
    private Rect resetPopupConfirmHit = null; // [확인] 버튼 히트
    private Rect resetPopupCancelHit  = null; // [취소] 버튼 히트

    // hand(포인터) 커서 관련
    private int lastMouseX = 0;
    /**
     * Copied from the render arguments at the start of each frame; hover checks and tooltips drawn
     * later in the same frame read these through getMouseXpx and getMouseYpx instead of taking the
     * mouse as a parameter.
     */
    private int lastMouseY = 0;
    /**
     * GLFW cursor handle, 0 when none exists; created once in m_7856_ and destroyed in m_7861_,
     * which resets it to 0 so a later init creates a fresh one.
     */
    private long handCursor = 0L;          // Standard 'POINTING_HAND' 커서
    /**
     * Tracks whether the window cursor is currently the hand, so glfwSetCursor is only called when
     * the wanted state changes; both renderSideTabs and renderResetConfirmPopup read and write it.
     */
    private boolean handCursorShown = false;
    /**
     * Cleared at the start of every render, set by requestHandCursor from a page drawn in that
     * frame, then read by renderSideTabs, which runs after the tab body; a request therefore lasts
     * exactly one frame.
     */
    private boolean handHintFromPage = false;

    /**
     * Package-level so tab pages can call it while they render; a call made outside render has no
     * lasting effect because the next frame clears the flag before the pages draw.
     */
    void requestHandCursor() { handHintFromPage = true; }

    /**
     * currentTab starts on PROFILE for every new screen instance and is changed only by side-tab
     * clicks in m_6375_.
     */
    private enum Tab { PROFILE, QUESTS, MAP, SETTINGS, SPELLS }
    private Tab currentTab = Tab.PROFILE;

    /** 화면 픽셀 기준 사각 영역 */
    static class Rect {
        /**
         * Screen-pixel rectangle; isInside treats x and y as inclusive and x+w and y+h as
         * exclusive, so a rect with a width or height of 0 never matches a point.
         */
        int x;
        int y;
        int w;
        int h;

        Rect(int x, int y, int w, int h) {
            this.x = x;
            this.y = y;
            this.w = w;
            this.h = h;
        }
    }

    /* ===============================================================
     * CLASS BOOK PAGE
     * =============================================================== */
    private static final int PAGE_W0 = 896;
    /**
     * The background is drawn from a region of exactly these dimensions, and every page-pixel
     * constant in this class is laid out in this 896×736 space.
     */
    private static final int PAGE_H0 = 736;
    private int pageW0() { return PAGE_W0; }
    private int pageH0() { return PAGE_H0; }
    // 정수 좌표 고정 (논리 스케일 = 정수일 때 최고)
    private static final boolean PIXEL_LOCK = false;

    // GUI 스케일이 바뀌어도 보기 좋게 유지할 계수
    private static final float BASE_GUI = 4.2f;   // 기준 GUI 배율(여기서 1배)
    /**
     * Screen pixels per page pixel; every pageToScreen and pageSize conversion, and in FOLLOW_BOOK
     * mode every text size, multiplies by it.
     */
    private float globalScale = 1f;
    /**
     * Top-left and size of the drawn book in screen pixels; only computeLayout writes them.
     */
    private int drawX, drawY, drawW, drawH;

    // 레이아웃 재계산 판단용 캐시
    private float cachedGuiScale = -1f;
    /**
     * cachedUserScale starts as NaN and cachedGuiScale as -1 so the first render's comparison
     * always fails and the layout is computed; after that each holds the last value seen.
     */
    private double cachedUserScale = Double.NaN;
    private boolean cachedFollowGui = false;
    private int cachedW = -1;
    private int cachedH = -1;

    /**
     * Read every frame to compare with cachedGuiScale and, when the follow setting is on, divided
     * by BASE_GUI inside computeLayout.
     */
    private float guiScaleF() {
        return (float) Minecraft.m_91087_().m_91268_().m_85449_();
    }

    /**
     * Fits the page inside the screen while keeping its aspect ratio, then applies the GUI and
     * user factors and centres the result. Example with f_96543_ 448, f_96544_ 368, follow off and
     * a user scale of 1: fitW and fitH are both 0.5, globalScale is 0.5, drawW 448, drawH 368,
     * drawX 0 and drawY (368-368)/2-5 = -5, so the book sits five pixels above centre.
     */
    private void computeLayout() {
        float fitW = (float) this.f_96543_ / pageW0();
        float fitH = (float) this.f_96544_ / pageH0();
        float sWindow = Math.min(fitW, fitH);

        // GUI 스케일 팔로우 플래그가 켜져 있으면 기준(4.2) 대비 비율을 적용
        boolean followGui = ModSettings.isBookFollowGui();
        // With follow on and guiScaleF returning 2.1, sGui is 2.1/4.2 = 0.5, halving the book;
        // with follow off the GUI scale has no influence on the size.
        float sGui = followGui ? (guiScaleF() / BASE_GUI) : 1f;

        // 사용자 설정 배율은 항상 적용
        float sUser = (float) ModSettings.getBookScale();

        // 최종 배율 = 창 크기 맞춤 × GUI 보정 × 사용자 배율
        globalScale = sWindow * sGui * sUser;

        // 픽셀 스냅은 상황에 맞춰(원하면 Math.round 유지)
        drawW = Math.round(pageW0() * globalScale);
        drawH = Math.round(pageH0() * globalScale);
        drawX = (this.f_96543_ - drawW) / 2;
        // Centring uses integer division, so an odd leftover loses half a pixel; drawX and drawY
        // become negative when the user scale makes the book larger than the screen, and the extra
        // -5 lifts the book five screen pixels at any scale.
        drawY = (this.f_96544_ - drawH) / 2 -5;
    }

    private float panelScale() {
        return globalScale;
    }
    /** 배경 패널 기준 픽셀 좌표를 스크린 좌표로 매핑 (패널 리사이즈에 대응) */
    int pageToScreenX(int pagePx) {
        // Rounds each coordinate on its own: with globalScale 0.5 and drawX 10, page x 151 gives
        // 10 + round(75.5) = 86. Because positions and sizes are rounded separately, a far edge
        // computed as position plus size may differ by one pixel from converting that edge
        // directly.
        float s = panelScale();
        return drawX + Math.round(pagePx * s);
    }
    int pageToScreenY(int pagePy) {
        float s = panelScale();
        return drawY + Math.round(pagePy * s);
    }
    /** 페이지 픽셀 크기를 현재 스케일에 맞게 변환(정수 반올림) */
    int pageSizeToScreenW(int pageW) { return Math.round(pageW * panelScale()); }
    int pageSizeToScreenH(int pageH) { return Math.round(pageH * panelScale()); }

    // 텍스트 스케일(서체 크기)
    private enum TextScaleMode {
        LOCKED,         // 고정 스케일: GUI 스케일/창 변화 영향 안 받음
        FOLLOW_BOOK     // 북 스케일과 함께 커지기 (기존 방식)
    }
    /**
     * With FOLLOW_BOOK every text-size helper multiplies by globalScale, so text grows and shrinks
     * with the book; LOCKED would use a factor of 1 and leave only TEXT_BASE and the local scale.
     */
    private static final TextScaleMode TEXT_MODE = TextScaleMode.FOLLOW_BOOK;

    // 색상 및, 좌표 기본값들
    private static final float ALL_TEXT_SCALE = 0.7f;

    /**
     * Colours are ARGB with alpha in the top byte; an FF top byte makes them opaque, and the fill
     * colours elsewhere with 22, 33 or 66 there are translucent overlays.
     */
    private static final int WHITE = 0xFFFFFFFF;
    private static final int INK_BROWN   = 0xFF5A4636;

    /** 폰트 베이스 배율: 1.0=정상, 1.5=약간 크게, 2.0=두 배 */
    private static final float TEXT_BASE = 1.7f; // 예: 1.2, 1.5 ...

    // === 글자 색/서체 ===
    private static final int BEIGE = 0xFFF5F5DC; // 연한 아이보리 느낌

    /** 스크린 픽셀 위치에 텍스트를 그릴 때 사용 (pageWidth 변환 불필요) */
    private void drawStringAtPx(GuiGraphics g, Font font, String text, int xPx, int yPx, int color, float pixelHeight, boolean shadow) {
        // Scales around the origin to reach the requested pixel height, so the target position is
        // first divided by the same factor to land on xPx,yPx after scaling. Example: pixelHeight
        // 18 over a base of 9 gives s 2, and xPx 101 becomes round(50.5) = 51, drawn at 102, so
        // odd positions can shift by up to half a scaled pixel. A non-positive pixelHeight draws
        // unscaled, and the base is floored at 1 to avoid dividing by zero; the push and pop keep
        // the scale from reaching later draws.
        float basePx = Math.max(1f, font.f_92710_);
        float s = (pixelHeight > 0f) ? (pixelHeight / basePx) : 1f;

        g.m_280168_().m_85836_();
        if (s != 1f) {
            g.m_280168_().m_85841_(s, s, 1f);
            xPx = Math.round(xPx / s);
            yPx = Math.round(yPx / s);
        }
        g.m_280056_(font, text, xPx, yPx, color, shadow);
        g.m_280168_().m_85849_();
    }

    /**
     * Height of one text line in screen pixels at a local scale, using the same total scale as
     * drawStringPxBase so vertical centring matches what is drawn. Example: globalScale 0.5,
     * TEXT_BASE 1.7 and local 0.7 give 0.595; with an f_92710_ of 9 the result is round(5.355) =
     * 5.
     */
    public int linePxH(float localScale) {
        float pw = panelScale();
        float modeFactor = (TEXT_MODE == TextScaleMode.FOLLOW_BOOK) ? pw : 1f;
        float totalScale = modeFactor * TEXT_BASE * localScale;
        return Math.round(f_96547_.f_92710_ * totalScale);
    }

    // 여기서 1.00이 기준(기본)이고, 0.82 → 조금 촘촘, 0.86 → 살짝 넓게
    public float bodyLineSpacing = 0.86f;   // ← 이 값 한 줄로 전체 줄간격 비율을 조절
    /**
     * Turns a local scale into an absolute pixel height and delegates; xPx and yPx are screen
     * pixels of the text's top-left, not page pixels. Callers that centre text measure it with
     * fixedWidthPx and linePxH at the same local scale so the measured box matches the drawn one.
     */
    void drawStringPxBase(GuiGraphics g, Font font, String text, int xPx, int yPx, int color, float localScale, boolean shadow) {
        float pw = panelScale();
        float modeFactor = (TEXT_MODE == TextScaleMode.FOLLOW_BOOK) ? pw : 1f;
        float totalScale = modeFactor * TEXT_BASE * localScale;
        float pixelH = font.f_92710_ * totalScale;
        drawStringAtPx(g, font, text, xPx, yPx, color, pixelH, shadow);
    }

    /**
     * Takes the font's unscaled width and multiplies it by the same total scale used for drawing,
     * rounding once; the drawn width can still differ by a pixel because drawStringAtPx rounds the
     * position separately.
     */
    int fixedWidthPx(String s, float localScale, Font font) {
        float pw = panelScale();
        float modeFactor = (TEXT_MODE == TextScaleMode.FOLLOW_BOOK) ? pw : 1f;
        float totalScale = modeFactor * TEXT_BASE * localScale;
        return Math.round(font.m_92895_(s) * totalScale);
    }

    /**
     * Same value as linePxH but measured with the caller's font rather than f_96547_.
     */
    int fixedHeightPx(float localScale, Font font) {
        float pw = panelScale();
        float modeFactor = (TEXT_MODE == TextScaleMode.FOLLOW_BOOK) ? pw : 1f;
        float totalScale = modeFactor * TEXT_BASE * localScale;
        return Math.round(font.f_92710_ * totalScale);
    }

    /**
     * Static, so it is shared by every instance and set only by the first m_7856_ that finds it
     * null; the job title is measured and drawn with it while other text uses f_96547_.
     */
    private static Font UI_FONT;

    Font getUIFont() { return this.f_96547_; }

    // 현재 마우스 좌표를 화면 픽셀로 보관 (screen: mouseX/mouseY는 이미 픽셀이지만 명시적으로 쓰려고)
    int getMouseXpx() { return this.lastMouseX; }
    int getMouseYpx() { return this.lastMouseY; }

    /* ===============================================================
     * TEXTURES
     * =============================================================== */

    private static final ResourceLocation PAGE_BG = ResourceLocation.fromNamespaceAndPath("epicclassmod", "textures/gui/bg/1.png");
    private static final ResourceLocation profile_frame = ResourceLocation.fromNamespaceAndPath("epicclassmod", "textures/gui/bg/4.png");
    private static final ResourceLocation demonslayer_icon  = ResourceLocation.fromNamespaceAndPath("epicclassmod", "textures/gui/icons/playericon.png");
    private static final ResourceLocation textplateforprofile  = ResourceLocation.fromNamespaceAndPath("epicclassmod", "textures/gui/icons/textplate.png");
    private static final ResourceLocation textplate2  = ResourceLocation.fromNamespaceAndPath("epicclassmod", "textures/gui/icons/textplate2.png");
    private static final ResourceLocation heart_icon = ResourceLocation.fromNamespaceAndPath("epicclassmod", "textures/gui/icons/heart.png");
    private static final ResourceLocation yellowheart_icon = ResourceLocation.fromNamespaceAndPath("epicclassmod", "textures/gui/icons/heart3.png");

    private static final ResourceLocation shield_icon = ResourceLocation.fromNamespaceAndPath("epicclassmod", "textures/gui/icons/shield.png");

    private static final ResourceLocation classweaponframe = ResourceLocation.fromNamespaceAndPath("epicclassmod", "textures/gui/icons/classweaponframe3.png");
    private static final ResourceLocation uchigatana = ResourceLocation.fromNamespaceAndPath("epicclassmod", "textures/gui/icons/uchigatana_gui.png");
    private static final ResourceLocation ribbon = ResourceLocation.fromNamespaceAndPath("epicclassmod", "textures/gui/icons/ribbon.png");
    private static final ResourceLocation bulletpoints = ResourceLocation.fromNamespaceAndPath("epicclassmod", "textures/gui/icons/bulletpoints.png");
    private static final ResourceLocation skillframe = ResourceLocation.fromNamespaceAndPath("epicclassmod", "textures/gui/icons/skillframe.png");
    private static final ResourceLocation skillbook_passive = ResourceLocation.fromNamespaceAndPath("epicclassmod", "textures/gui/icons/skillbook_passive.png");

    private static final ResourceLocation passiveButtonTex = ResourceLocation.fromNamespaceAndPath("epicclassmod", "textures/gui/icons/buttons2.png");
    private static final ResourceLocation statPlusButtonTex = ResourceLocation.fromNamespaceAndPath("epicclassmod", "textures/gui/icons/buttons.png");

    // === Sidetabs ===
    private static final ResourceLocation quests_sidetap   = ResourceLocation.fromNamespaceAndPath("epicclassmod", "textures/gui/icons/quests_sidetap.png");    // 퀘스트(차원열쇠)
    private static final ResourceLocation profile_sidetap  = ResourceLocation.fromNamespaceAndPath("epicclassmod", "textures/gui/icons/profile_sidetap.png");   // 프로필(검사모델)
    private static final ResourceLocation map_sidetap      = ResourceLocation.fromNamespaceAndPath("epicclassmod", "textures/gui/icons/map_sidetap.png");       // 지도(맵아이템)
    private static final ResourceLocation pet_sidetap      = ResourceLocation.fromNamespaceAndPath("epicclassmod", "textures/gui/icons/pet_sidetap.png");
    private static final ResourceLocation golden_dagger = ResourceLocation.fromNamespaceAndPath("epicclassmod", "textures/gui/icons/golden_dagger.png");
    private static final ResourceLocation iron_greatsword = ResourceLocation.fromNamespaceAndPath("epicclassmod", "textures/gui/icons/iron_greatsword_gui.png");
    private static final ResourceLocation setting_sidetap  = ResourceLocation.fromNamespaceAndPath("epicclassmod", "textures/gui/icons/setting.png");  // 설정(톱니)
    private static final ResourceLocation codex_sidetap    = ResourceLocation.fromNamespaceAndPath("epicclassmod", "textures/gui/icons/codex_sidetap.png");  // 도감(책)
    private static final ResourceLocation spells_sidetap    = ResourceLocation.fromNamespaceAndPath("epicclassmod", "textures/gui/icons/spells_sidetap.png");  // 주문(스펠)

    private static final int CODEX_SIDETAB_SRC = 500;

    private static final ResourceLocation blood_staff      = ResourceLocation.fromNamespaceAndPath("epicclassmod","textures/gui/icons/blood_staff.png"); //소서러
    private static final ResourceLocation ICON_MANA = ResourceLocation.fromNamespaceAndPath("epicclassmod", "textures/gui/icons/iron_spell_book.png");
    private static final ResourceLocation sword_master         = ResourceLocation.fromNamespaceAndPath("epicclassmod","textures/gui/icons/sword_master.png");
    private static final ResourceLocation paladin        = ResourceLocation.fromNamespaceAndPath("epicclassmod","textures/gui/icons/paladin.png");
    private static final ResourceLocation berserker        = ResourceLocation.fromNamespaceAndPath("epicclassmod","textures/gui/icons/berserker.png");
    private static final ResourceLocation reapper        = ResourceLocation.fromNamespaceAndPath("epicclassmod","textures/gui/icons/reapper.png");
    private static final ResourceLocation soserer        = ResourceLocation.fromNamespaceAndPath("epicclassmod","textures/gui/icons/soserer.png");
    private static final ResourceLocation archer        = ResourceLocation.fromNamespaceAndPath("epicclassmod","textures/gui/icons/archer.png");


    private static final ResourceLocation ICON_LOCK = ResourceLocation.fromNamespaceAndPath("epicclassmod", "textures/gui/icons/lock_icon.png");

    /**
     * The lock, reset and shield textures are each sampled as one whole source region and scaled
     * to the target size, so these sizes must equal the image size for the full icon to appear.
     */
    private static final int LOCK_SRC_W = 240, LOCK_SRC_H = 240;

    private static final ResourceLocation ICON_STAT_RESET = ResourceLocation.fromNamespaceAndPath("epicclassmod", "textures/gui/icons/reset_button.png");

    private static final int RESET_SRC_W = 499, RESET_SRC_H = 499;
    /**
     * A null selection is treated as WARRIOR, and WARRIOR together with any type lacking its own
     * case shares the sword_master portrait.
     */
    private ResourceLocation getClassPortraitTex() {
        PlayerClassData.ClassType t = ClientClassState.selectedType;
        if (t == null) t = PlayerClassData.ClassType.WARRIOR;
        return switch (t) {
            case PALADIN   -> paladin;
            case BERSERKER -> berserker;
            case REAPER    -> reapper;
            case SORCERER  -> soserer;
            case ARCHER    -> archer;
            default        -> sword_master;
        };
    }
    /**
     * Page-pixel placement of the face; renderProfileBody draws the frame PORTRAIT_PAD0 page
     * pixels larger on every side, so at scale 1 the frame covers page x 144 to 220.
     */
    private static int PORTRAIT_PAGE_X0 = 150;
    private static int PORTRAIT_PAGE_Y0 = 320;
    private static int PORTRAIT_W0 = 64;
    private static int PORTRAIT_H0 = 64;
    private static int PORTRAIT_PAD0 = 6;

    /**
     * Paints a bevelled square from filled rectangles in back-to-front order: an offset shadow,
     * the outer border, the panel fill, light top and left lines, dark right and bottom lines,
     * then four corner dots. Later rects overdraw earlier ones, so reordering changes the look;
     * all offsets are fixed screen pixels that do not scale with the book.
     */
    private void drawPortraitFrame(GuiGraphics g, int slotX, int slotY, int slotW, int slotH) {
        // 전부 화면 픽셀 기반(정수 정렬)
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(0, 0, 40);

        int c = 0x77E3F6F9; // 연한 모서리 빛

        // 베벨(위/왼쪽 밝게, 아래/오른쪽 어둡게)
        g.m_280509_(slotX + 2, slotY + 2, slotX + slotW + 2, slotY + slotH + 2, 0x33000000); // 안쪽 그림자

        g.m_280509_(slotX, slotY, slotX + slotW, slotY + slotH, 0xFF0A4B56); // 바깥 테두리
        g.m_280509_(slotX + 1, slotY + 1, slotX + slotW - 1, slotY + slotH - 1, 0xFF0F5C69); // 패널 바탕
        g.m_280509_(slotX + 1, slotY + 1, slotX + slotW - 1, slotY + 2, 0xFF9EDDE4); // 위 밝은 선
        g.m_280509_(slotX + 1, slotY + 1, slotX + 2, slotY + slotH - 1, 0xFF9EDDE4); // 왼 밝은 선
        g.m_280509_(slotX + slotW - 3, slotY + 1, slotX + slotW - 1, slotY + slotH - 1, 0xFF08373F); // 오 어두운 선
        g.m_280509_(slotX + 1, slotY + slotH - 3, slotX + slotW - 1, slotY + slotH - 1, 0xFF08373F); // 아래 어두운 선

        // 모서리 하이라이트 4코너
        g.m_280509_(slotX + 3, slotY + 3, slotX + 5, slotY + 5, c);
        g.m_280509_(slotX + slotW - 5, slotY + 3, slotX + slotW - 3, slotY + 5, c);
        g.m_280509_(slotX + 3, slotY + slotH - 5, slotX + 5, slotY + slotH - 3, c);
        g.m_280509_(slotX + slotW - 5, slotY + slotH - 5, slotX + slotW - 3, slotY + slotH - 3, c);

        g.m_280168_().m_85849_();
    }

    private static final ItemStack ICON_ATK = new ItemStack(Items.f_42383_);
    private static final ItemStack ICON_DEF = new ItemStack(Items.f_42469_);
    private static final ItemStack ICON_AS  = new ItemStack(Items.f_42411_);
    private static final ItemStack ICON_MS  = new ItemStack(Items.f_42471_);

    /* ===============================================================
     * CONSTRUCTOR
     * =============================================================== */
    public ClassBookScreen() {
        super(Component.m_237115_("screen.epicclassmod.class_book"));
    }

    @Override
    protected void m_7856_() {
        // The layout is computed here so globalScale and the draw rectangle are valid before
        // anything reads them in the first frame.
        super.m_7856_();
        computeLayout();
        if (UI_FONT == null) UI_FONT = this.f_96547_;
        // Standard Hand(Pointing Hand) 커서 생성
        if (handCursor == 0L) {
            // Only created when no handle exists, so repeated init calls do not create extra GLFW
            // cursors; the shown flag is reset because the new handle has not yet been applied to
            // the window.
            handCursor = GLFW.glfwCreateStandardCursor(GLFW.GLFW_POINTING_HAND_CURSOR);
            handCursorShown = false;
        }

        // 캐시 초기화 + 서버에 완료 목록 요청
        ClassBookQuestsPage.clearClientCache();
        // The quest cache is cleared before the request is sent, so the quests page starts each
        // opening from an empty cache.
        ModNetwork.CHANNEL.sendToServer(
                new RequestQuestDonePacket()
        );

        // Pages are rebuilt on every init, and questsPage is bound to the class selected at that
        // moment; mapToJobClass needs a non-null type, which the WARRIOR default above guarantees.
        PlayerClassData.ClassType selected = ClientClassState.selectedType;
        if (selected == null) selected = PlayerClassData.ClassType.WARRIOR;
        questsPage = new ClassBookQuestsPage(mapToJobClass(selected));
        settingsPage = new ClassBookSettingsPage();
        this.mapPage = new ClassBookMapPage();
        this.spellsPage = new SpellsPage();
    }

    /**
     * Compares the raw selection, so a null selection counts as not sorcerer, matching the WARRIOR
     * default used elsewhere in this screen.
     */
    private boolean isSorcererSelected() {
        return ClientClassState.selectedType == PlayerClassData.ClassType.SORCERER;
    }

    private boolean isArcherSelected() {
        return ClientClassState.selectedType == PlayerClassData.ClassType.ARCHER;
    }

    /**
     * One-to-one mapping between the two enums, with any ClassType constant lacking a case mapped
     * to WARRIOR; t must be non-null because switching on null throws NullPointerException.
     */
    private static JobClass mapToJobClass(PlayerClassData.ClassType t) {
        return switch (t) {
            case WARRIOR   -> JobClass.WARRIOR;
            case BERSERKER -> JobClass.BERSERKER;
            case PALADIN   -> JobClass.PALADIN;
            case REAPER    -> JobClass.REAPER;
            case SORCERER  -> JobClass.SORCERER;
            case ARCHER    -> JobClass.ARCHER;
            default        -> JobClass.WARRIOR;
        };
    }

    @Override
    public void m_7861_() {
        // Restore default cursor when leaving the Screen
        long win = Minecraft.m_91087_().m_91268_().m_85439_();
        // Passing 0 to glfwSetCursor restores the default cursor before the hand cursor is
        // destroyed, so the window never refers to a freed cursor.
        GLFW.glfwSetCursor(win, 0L);
        if (handCursor != 0L) {
            GLFW.glfwDestroyCursor(handCursor);
            handCursor = 0L;
        }
        super.m_7861_();
    }

    @Override
    public void m_6574_(Minecraft mc, int w, int h) {
        super.m_6574_(mc, w, h);
        // Recomputes right after the base handling takes the new width and height, so conversions
        // made before the next render already use them.
        computeLayout(); // 창 크기가 바뀔 때 새 레이아웃 계산
    }

    /* 버튼 위에 잠금 아이콘을 그리는 유틸 */
    private void drawLockIconOnButton(GuiGraphics g, int bx, int by, int bw, int bh) {
        // Centres a square lock inside the button with a padding of at least 2 screen pixels and a
        // side of at least 6. Example: a button 18×16 with pad 2 gives sizeW 14 and sizeH 12, so s
        // is 12, placed 3 pixels in from the left and 2 from the top.
        int pad   = Math.max(2, pageSizeToScreenW(4)); // 버튼 여백
        int sizeW = Math.max(6, bw - pad * 2);
        int sizeH = Math.max(6, bh - pad * 2);
        int s = Math.min(sizeW, sizeH); // 정사각 치수
        int x = bx + (bw - s) / 2;
        int y = by + (bh - s) / 2;

        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(0, 0, 360); // 버튼 숫자보다 위로
        g.m_280411_(ICON_LOCK, x, y, s, s, 0, 0, LOCK_SRC_W, LOCK_SRC_H, LOCK_SRC_W, LOCK_SRC_H);
        g.m_280168_().m_85849_();
    }

    /**
     * Null-tolerant half-open hit test, used for every Rect in this screen; a null rect never
     * matches, which is how disabled or locked controls ignore clicks.
     */
    static boolean isInside(int mx, int my, Rect r) {
        return r != null && mx >= r.x && mx < r.x + r.w && my >= r.y && my < r.y + r.h;
    }

    /**
     * Same half-open rule for the quests page's own Rect type, so both kinds of rect hit-test
     * identically.
     */
    static boolean isInside(int mx, int my, ClassBookQuestsPage.Rect r) {
        return r != null && mx >= r.x && mx < r.x + r.w && my >= r.y && my < r.y + r.h;
    }

    private PlayerClassData.ClassType selectedTypeOrDefault() {
        var t = ClientClassState.selectedType;
        return (t != null) ? t : PlayerClassData.ClassType.WARRIOR;
    }

    /**
     * Slots are the indexes 0..3 used by the passive loops; both helpers default a null class to
     * WARRIOR, so lock state and the required level shown in the tooltip always refer to the same
     * class.
     */
    private int passiveRequiredLevel(int slot) {
        return PassiveUnlocks.requiredLevel(selectedTypeOrDefault(), slot);
    }
    /**
     * Reads ClientLevelState.level, the same value shown in the XP bar label, so the lock state
     * follows whatever level the client currently holds.
     */
    private boolean isPassiveUnlockedClient(int slot) {
        int lv = ClientLevelState.level;
        return PassiveUnlocks.isUnlocked(lv, selectedTypeOrDefault(), slot);
    }

    /**
     * Like drawLockIconOnButton but with a caller-chosen position and square size; it uses the
     * push value 360 against the 345 of drawLockedOverlay, which it is drawn after in the passive
     * rows.
     */
    private void drawLockIconRaw(GuiGraphics g, int x, int y, int sizePx) {
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(0, 0, 360);
        g.m_280411_(ICON_LOCK, x, y, sizePx, sizePx,
                0, 0, LOCK_SRC_W, LOCK_SRC_H, LOCK_SRC_W, LOCK_SRC_H);
        g.m_280168_().m_85849_();
    }

    /**
     * Dims the area with a translucent black fill, then adds a faint top highlight and a one-pixel
     * border on all four sides; every offset is a fixed screen pixel.
     */
    private void drawLockedOverlay(GuiGraphics g, int x, int y, int w, int h) {
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(0, 0, 345);
        // 반투명 어두운 막
        g.m_280509_(x, y, x + w, y + h, 0x66000000);
        // 얕은 하이라이트 + 보더(잠김 강조)
        g.m_280509_(x + 1, y + 1, x + w - 1, y + 2, 0x33E3F6F9);
        g.m_280509_(x, y, x + w, y + 1, 0x330A4B56);
        g.m_280509_(x, y + h - 1, x + w, y + h, 0x330A4B56);
        g.m_280509_(x, y, x + 1, y + h, 0x330A4B56);
        g.m_280509_(x + w - 1, y, x + w, y + h, 0x330A4B56);
        g.m_280168_().m_85849_();
    }
    /**
     * Lays out four stacked passive buttons below the anchor and rebuilds buttonHit and
     * hoveredButton on every call. Rows step by dH + gapY: at scale 0.5 that is round(8) +
     * round(9) = 17, and with the anchor at page y 452 the rows start at drawY + 226, 243, 260 and
     * 277. Locked slots draw only a lock and null their hit rect, so m_6375_ cannot pin their
     * description.
     */
    private void renderButtonUl(GuiGraphics g, int anchorPageX, int anchorPageY) {
        int baseX = pageToScreenX(anchorPageX);
        int baseY = pageToScreenY(anchorPageY);

        // 각 버튼의 표시 크기(페이지 좌표)
        int dW = pageSizeToScreenW(18);
        int dH = pageSizeToScreenH(16);
        int gapY = pageSizeToScreenH(18);

        // 텍스처 원본 픽셀 크기
        final int src = 16;

        hoveredButton = -1; // 매 프레임 초기화

        for (int i = 0; i < 4; i++) {
            int x = baseX;
            int y = baseY + i * (dH + gapY);

            boolean unlocked = isPassiveUnlockedClient(i);

            if (!unlocked) {
                drawLockIconOnButton(g, x, y, dW, dH);
                buttonHit[i] = null; // 클릭 막기
            } else {
                int bw = dW;
                int bh = dH;

                g.m_280411_(passiveButtonTex,
                       x, y,
                       bw, bh,
                       0, 0,
                       src, src,
                       src, src);

                // 히트박스
                buttonHit[i] = new Rect(x, y, bw, bh);

                // 호버
                if (lastMouseX >= x && lastMouseX < x + bw && lastMouseY >= y && lastMouseY < y + bh) {
                    hoveredButton = i;
                }
            }
        }

        // The highlight is drawn after all four buttons so it lies over the hovered button's
        // texture; only unlocked buttons can become hovered.
        if (hoveredButton >= 0) {
            Rect r = buttonHit[hoveredButton];
            g.m_280509_(r.x, r.y, r.x + r.w, r.y + r.h, 0x33FFFFFF); // 살짝 화이트
        }
    }

    // 패시브 불릿 리스트
    private void renderPassiveUl(GuiGraphics g, int anchorPageX, int anchorPageY) {
        // Draws a bullet and one line of text for each of four rows, taking the text from
        // classWeaponEffectsForSelected and drawing empty text for missing entries. Each row steps
        // by bpH + BP_GAP_Y0 + UL_LI_EXTRA_GAP_PAGE, that is 32 + 3 + 140 page pixels converted
        // separately, and no lock state is applied here.
        final int bpX0 = anchorPageX;
        final int bpY0 = anchorPageY + UL_TOP_MARGIN_PAGE; // 여백

        final int bpX = pageToScreenX(bpX0);
        final int bpY = pageToScreenY(bpY0);
        final int bpW = pageSizeToScreenW(BP_W0);
        final int bpH = pageSizeToScreenH(BP_H0);
        final int bpGapY = pageSizeToScreenH(BP_GAP_Y0) + pageSizeToScreenH(UL_LI_EXTRA_GAP_PAGE);
        final int padL = pageSizeToScreenW(BP_TEXT_LEFT_PAD_PAGE);

        final int linePxH = linePxH(UL_TEXT_SCALE);

        String[] effects = ClientClassState.classWeaponEffectsForSelected();

        for (int i = 0; i < 4; i++) {
            final int rowY = bpY + i * (bpH + bpGapY);

            // 점(불릿)
            g.m_280411_(bulletpoints, bpX, rowY, bpW, bpH, 0, 0, 16, 16, 16, 16);

            // 텍스트
            String keyOrText = (i < effects.length) ? effects[i] : "";
            // Each entry may be a translation key or literal text: trOr returns the entry itself
            // when no translation exists, then section codes are stripped and a backslash before a
            // quote is removed, leaving a plain quote.
            String text = stripLegacy(trOr(keyOrText, keyOrText)).replace("\\\"", "\"");

            int textXpx = bpX + bpW + padL + BP_TEXT_OFFSET_X;
            // (bpH - linePxH)/2 centres the line on the bullet; when the line is taller than the
            // bullet the difference is negative and the text starts above the row.
            int textYpx = rowY + (bpH - linePxH) / 2 + BP_TEXT_OFFSET_Y;

            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(0, 0, 300);
            drawStringPxBase(g,  f_96547_, text, textXpx, textYpx, INK_BROWN, UL_TEXT_SCALE, false);
            g.m_280168_().m_85849_();
        }
    }

    private void renderPassiveLockTooltip(GuiGraphics g) {
        // 활성 버튼 툴팁이 이미 떠 있으면 겹치지 않게
        if (activeTooltipBtn >= 0) return;

        int mx = getMouseXpx();
        int my = getMouseYpx();

        for (int i = 0; i < 4; i++) {
            Rect r = passiveLockHit[i];
            if (r == null) continue;
            if (!isInside(mx, my, r)) continue;

            boolean unlocked = isPassiveUnlockedClient(i);
            if (!unlocked) {
                int req = passiveRequiredLevel(i);
                List<Component> tooltip = new ArrayList<>();
                // The translated text receives the required level as its argument, so the
                // translation decides where the number appears.
                tooltip.add(Component.m_237110_("gui.epicclassmod.passive.unlock_at", req));
                g.m_280168_().m_85836_();
                g.m_280168_().m_252880_(0, 0, 520);
                g.m_280666_(f_96547_, tooltip, mx + 12, my + 12);
                g.m_280168_().m_85849_();
            }
            break; // 한 개만
        }
    }

    private void renderActiveTooltip(GuiGraphics g) {
        // Bounds check on the pinned index; a description array shorter than the index gives an
        // empty body rather than an exception.
        if (activeTooltipBtn < 0 || activeTooltipBtn >= buttonHit.length) return;

        String[] descs = ClientClassState.classWeaponEffectDescsForSelected();
        String keyOrText = (activeTooltipBtn < descs.length) ? descs[activeTooltipBtn] : "";
        String body = stripLegacy(trOr(keyOrText, keyOrText)).replace("\\\"", "\"");


        // 개행을 실제 개행으로 유지
        List<Component> tooltipLines = new ArrayList<>();
        // The -1 limit keeps trailing empty strings, so blank lines at the end of a description
        // still take up tooltip rows.
        for (String line : body.split("\n", -1)) {
            tooltipLines.add(Component.m_237113_(line));
        }

        // 화면 중앙 기준으로 고정
        int cx = this.f_96543_ / 2;
        // The tooltip is fixed near the screen centre rather than the mouse, and because the stack
        // is scaled by TOOLTIP_SCALE the centre is divided by it. Example: f_96543_ 400 and
        // f_96544_ 300 give cx 200 and cy 168, so tipX is round(125) - 50 = 75 and tipY 105 in
        // scaled units, landing at 120,168 on screen.
        int cy = this.f_96544_ / 2 + TOOLTIP_OFFSET_Y;

        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(0, 0, 400);
        g.m_280168_().m_85841_(TOOLTIP_SCALE, TOOLTIP_SCALE, 1f);
        int tipX = Math.round(cx / TOOLTIP_SCALE) - 50;
        int tipY = Math.round(cy / TOOLTIP_SCALE);
        g.m_280666_(f_96547_, tooltipLines, tipX, tipY);
        g.m_280168_().m_85849_();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////// 좌측 사이드 탭 렌더 ////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////


    private void renderSideTabs(GuiGraphics g) {
        // 스크린 좌표로 변환(패널 스케일 고려)
        int px = pageToScreenX(PROFILE_TAB_PAGE_X0);
        // Draws the five side tabs at fixed page positions, rebuilding sideTabHit and
        // hoveredSideTab each frame, then sets or clears the hand cursor. All tabs share one size
        // of SIDETAB_SRC_W by SIDETAB_SRC_H page pixels. Vertically they run map, profile, quests,
        // spells, settings, which differs from the index order, and they sit at least 47 page
        // pixels apart with a height of 32, so no two overlap.
        int py = pageToScreenY(PROFILE_TAB_PAGE_Y0);

        int qx = pageToScreenX(QUESTS_TAB_PAGE_X0);
        int qy = pageToScreenY(QUESTS_TAB_PAGE_Y0);

        int mx = pageToScreenX(MAP_TAB_PAGE_X0);
        int my = pageToScreenY(MAP_TAB_PAGE_Y0);
        int sx = pageToScreenX(SETTINGS_TAB_PAGE_X0);
        int sy = pageToScreenY(SETTINGS_TAB_PAGE_Y0);

        int cx = pageToScreenX(SPELLS_TAB_PAGE_X0);
        int cy = pageToScreenY(SPELLS_TAB_PAGE_Y0);

        int w  = pageSizeToScreenW(SIDETAB_SRC_W);
        int h  = pageSizeToScreenH(SIDETAB_SRC_H);

        hoveredSideTab = -1;

        // 프로필(검)
        g.m_280411_(profile_sidetap, px, py, w, h, 0, 0, SIDETAB_SRC_W, SIDETAB_SRC_H, SIDETAB_SRC_W, SIDETAB_SRC_H);
        sideTabHit[0] = new Rect(px, py, w, h);
        if (lastMouseX >= px && lastMouseX < px + w && lastMouseY >= py && lastMouseY < py + h) hoveredSideTab = 0;

        // 퀘스트(차원열쇠)
        g.m_280411_(quests_sidetap, qx, qy, w, h, 0, 0, SIDETAB_SRC_W, SIDETAB_SRC_H, SIDETAB_SRC_W, SIDETAB_SRC_H);
        sideTabHit[1] = new Rect(qx, qy, w, h);
        if (lastMouseX >= qx && lastMouseX < qx + w && lastMouseY >= qy && lastMouseY < qy + h) hoveredSideTab = 1;

        // 지도(맵)
        g.m_280411_(map_sidetap, mx, my, w, h, 0, 0, SIDETAB_SRC_W, SIDETAB_SRC_H, SIDETAB_SRC_W, SIDETAB_SRC_H);
        sideTabHit[2] = new Rect(mx, my, w, h);
        if (lastMouseX >= mx && lastMouseX < mx + w && lastMouseY >= my && lastMouseY < my + h) hoveredSideTab = 2;

        // 설정(톱니)
        g.m_280411_(setting_sidetap, sx, sy, w, h, 0, 0, SIDETAB_SRC_W, SIDETAB_SRC_H, SIDETAB_SRC_W, SIDETAB_SRC_H);
        sideTabHit[3] = new Rect(sx, sy, w, h);
        if (lastMouseX >= sx && lastMouseX < sx + w && lastMouseY >= sy && lastMouseY < sy + h) hoveredSideTab = 3;

        // 주문(스펠)
        g.m_280411_(spells_sidetap, cx, cy, w, h, 0, 0, SIDETAB_SRC_W, SIDETAB_SRC_H, SIDETAB_SRC_W, SIDETAB_SRC_H);
        sideTabHit[4] = new Rect(cx, cy, w, h);
        if (lastMouseX >= cx && lastMouseX < cx + w && lastMouseY >= cy && lastMouseY < cy + h) hoveredSideTab = 4;

        // 호버 하이라이트
        if (hoveredSideTab >= 0) {
            Rect r = sideTabHit[hoveredSideTab];
            g.m_280509_(r.x, r.y, r.x + r.w, r.y + r.h, 0x33FFFFFF);
        }

        // ===== Cursor swap: hand/pointer on side tab hover or page request =====
        long win = Minecraft.m_91087_().m_91268_().m_85439_();
        // glfwSetCursor is only called when the wanted state differs from handCursorShown. This
        // runs before renderResetConfirmPopup, which may switch the cursor again in the same frame
        // while the popup is open.
        boolean wantHand = (hoveredSideTab >= 0) || handHintFromPage;
        if (wantHand) {
            if (!handCursorShown) {
                GLFW.glfwSetCursor(win, handCursor);
                handCursorShown = true;
            }
        } else if (handCursorShown) {
            GLFW.glfwSetCursor(win, 0L);
            handCursorShown = false;
        }
    }

    /* ===============================================================
     * 페이지별 업데이트/클릭 전달
     * =============================================================== */
    @Override public boolean m_6050_(double mx, double my, double delta) {
        // Only the quests page receives scroll input; coordinates are truncated to ints, delta is
        // passed unchanged, and anything it does not consume goes to the base handling.
        if (currentTab == Tab.QUESTS) {
            int mxGui = (int) mx;
            int myGui = (int) my;
            if (questsPage.mouseScrolled(this, delta, mxGui, myGui)) return true;
        }
        return super.m_6050_(mx, my, delta);
    }


    /**
     * Click routing, in priority order: the map page, side tabs (these work even while the reset
     * popup is open), the current page, passive buttons, the reset popup, then on the Profile tab
     * the reset button and stat +1. Any left click that reaches the end is consumed so it does not
     * reach the screen behind.
     */
    @Override public boolean m_6375_(double mx, double my, int button) {
        // Fractional mouse coordinates are truncated to match the integer hit rects built during
        // render.
        int mxGui = (int) mx;
        int myGui = (int) my;

        // 1) Map 탭 우선 처리
        if (currentTab == Tab.MAP && mapPage != null && mapPage.mouseClicked(mxGui, myGui, button)) {
            // The map page sees every mouse button, not just the left one, and gets it before the
            // side tabs and popup, so while it is active it can consume clicks even with the reset
            // popup open.
            return true;
        }

        if (button == 0) {
            // ✅ 0) 사이드탭 먼저 처리 (모달 떠 있어도 항상 작동)
            for (int i = 0; i < sideTabHit.length; i++) {
                Rect r = sideTabHit[i];
                if (r == null) continue;
                if (mxGui >= r.x && mxGui < r.x + r.w && myGui >= r.y && myGui < r.y + r.h) {
                    // A side-tab click switches the tab and returns at once, without closing the
                    // reset popup or clearing a pinned description; the popup keeps drawing over
                    // whichever tab is chosen.
                    switch (i) {
                        case 0 -> { currentTab = Tab.PROFILE;  }
                        case 1 -> { currentTab = Tab.QUESTS;   }
                        case 2 -> { currentTab = Tab.MAP;      }
                        case 3 -> { currentTab = Tab.SETTINGS; }
                        case 4 -> { currentTab = Tab.SPELLS;   }
                    }
                    // (선택) 활성 탭 상태를 별도로 표시하고 싶다면
                    activeSideTab = i;

                    // 이 함수의 나머지 분기(아래 페이지별 처리 등)로 내려가지 않도록 종료
                    return true;
                }
            }

            // 2) 현재 탭에 클릭을 전달
            if (currentTab == Tab.QUESTS && questsPage.mouseClicked(this, mxGui, myGui)) return true;
            // Each page returns true only when it consumed the click; otherwise the click
            // continues to the passive buttons and popup logic below.
            if (currentTab == Tab.SETTINGS && settingsPage != null) {
                if (settingsPage.mouseClicked(this, mxGui, myGui)) return true;
            }

            if (currentTab == Tab.SPELLS && spellsPage != null) {
                if (spellsPage.mouseClicked(this, mxGui, myGui)) return true;
            }

            // 3) 활성 (카테고리) 버튼 클릭
            boolean hitAny = false;
            // buttonHit keeps the rects from the last Profile frame, and this loop runs for every
            // tab; a hit toggles the pin for that button and a miss clears it, so any left click
            // elsewhere closes a pinned description.
            for (int i = 0; i < buttonHit.length; i++) {
                Rect r = buttonHit[i];
                if (r == null) continue;
                if (mxGui >= r.x && mxGui < r.x + r.w && myGui >= r.y && myGui < r.y + r.h) {
                    activeTooltipBtn = (activeTooltipBtn == i) ? -1 : i; // 토글
                    hitAny = true;
                    break;
                }
            }
            if (!hitAny) activeTooltipBtn = -1;

            // 4) Stat 초기화 팝업 처리
            if (resetPopupOpen) {
                // While the popup is open only its Cancel and Confirm rects act and every other
                // left click is swallowed, so the stat controls underneath cannot be pressed. The
                // confirm rect exists only when the client computed that the player can pay.
                if (resetPopupCancelHit != null && isInside(mxGui, myGui, resetPopupCancelHit)) {
                    closeResetPopup();
                    return true;
                }
                if (resetPopupConfirmHit != null && isInside(mxGui, myGui, resetPopupConfirmHit)) {
                    ModNetwork.CHANNEL.sendToServer(new ResetStatsPacket());
                    closeResetPopup();
                    return true;
                }
                // 팝업 영역 밖 클릭은 막기
                return true;
            }

            // 5) and 6) answer only on the Profile tab; their rects stay from its last frame.
            if (currentTab != Tab.PROFILE) return true;

            // 5) Stat 초기화 버튼 클릭
            if (statResetBtnHit != null && isInside(mxGui, myGui, statResetBtnHit)) {
                // Opening the popup only sets state; its button rects are filled in by the next
                // render, so a click before then matches neither button and is swallowed.
                openResetPopup();
                return true;
            }

            // 6) STAT +1 버튼 클릭 (낙관적 업데이트 + 서버 전송)
            for (int i = 0; i < statPlusBtns.length; i++) {
                Rect p = statPlusBtns[i];
                if (p == null) continue;
                if (mxGui >= p.x && mxGui < p.x + p.w && myGui >= p.y && myGui < p.y + p.h) {
                    // optimisticAllocate decides locally whether the point can be spent; the
                    // packet is sent only when it returns true, and the click is consumed either
                    // way. Disabled + buttons have no rect, so they never reach this check.
                    if (ClientLevelState.optimisticAllocate(i, 1)) {
                        ModNetwork.CHANNEL.sendToServer(new AllocateStatPacket(i, 1));
                    }
                    return true;
                }
            }

            // ✅ 바탕 클릭이 아래로 새지 않도록 삼킴
            return true;
        }

        // Only non-left buttons reach the base handling here, since every left click has already
        // returned true.
        return super.m_6375_(mx, my, button);
    }

    @Override public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Escape closes the popup and is consumed, so it does not reach the base key handling
        // while the dialog is showing.
        if (resetPopupOpen && keyCode == GLFW.GLFW_KEY_ESCAPE) {
            closeResetPopup();
            return true;
        }
        // Keys go to the map page only while its tab is active; anything it does not consume falls
        // through to the base handling.
        if (currentTab == Tab.MAP && mapPage != null && mapPage.keyPressed(keyCode, scanCode, modifiers)) return true;
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override public boolean m_5534_(char codePoint, int modifiers) {
        // Typed characters are forwarded only to the map page, the one tab here that takes text
        // input.
        if (currentTab == Tab.MAP && mapPage != null && mapPage.charTyped(codePoint, modifiers)) return true;
        return super.m_5534_(codePoint, modifiers);
    }

    /* ===============================================================
     * 프로필 페이지 전용 렌더
     * =============================================================== */
    private static final int POS_PROFILE_LABEL_X = 220;
    private static final int POS_PROFILE_LABEL_Y = 240;
    private static final float SCALE_PROFILE_LABEL = 1.8f;

    /* 이름 표시 텍스트 플레이트 헤더 */
    private static final int PLATE_NAME_PAGE_X0 = 150;
    private static final int PLATE_NAME_PAGE_Y0 = 285;
    private static final int PLATE_NAME_PAGE_W0 = 64;
    private static final int PLATE_NAME_PAGE_H0 = 32;

    private static final int NAME_TEXT_TOP_PADDING_PAGE = 6;
    private static final float SCALE_PLAYER_NAME = 0.7f;
    private static final int NAME_TEXT_OFFSET_X = 0;
    private static final int NAME_TEXT_OFFSET_Y = -2;

    /* HP 표시 텍스트 플레이트 */
    private static final int PLATE_HP_PAGE_X0 = 235;
    private static final int PLATE_HP_PAGE_Y0 = 310;
    private static final int PLATE_HP_PAGE_W0 = 150;
    private static final int PLATE_HP_PAGE_H0 = 40;
    /* DEF 표시 텍스트 플레이트 */
    private static final int PLATE_DEF_PAGE_X0 = 235;
    private static final int PLATE_DEF_PAGE_Y0 = 330;
    private static final int PLATE_DEF_PAGE_W0 = 150;
    private static final int PLATE_DEF_PAGE_H0 = 40;

    /* 하트 표시 */
    private static final int HEART_PAGE_W0 = 16;
    private static final int HEART_PAGE_H0 = 16;
    private static final int HEART_PAD_LEFT_PAGE = -2;
    private static final int HEART_PAD_TOP_PAGE = 4;
    private static final int HEART_GAP_X_PAGE = 0;
    /**
     * Caps both heart colours at one row: at most 10 slots are ever drawn, because yellow hearts
     * take over red slots from the left instead of starting a second row.
     */
    private static final int HEARTS_PER_ROW = 10;

    /* 방어구(쉴드) 아이콘 */
    private static final int SHIELD_SRC_W = 225;
    private static final int SHIELD_SRC_H = 225;

    // 하트 텍스처의 실제 픽셀 크기 (기본 16×16)
    private static final int HEART_SRC_W = 16, HEART_SRC_H = 16;
    private static final int YELLOW_HEART_SRC_W = 16, YELLOW_HEART_SRC_H = 16;


    /* 직업 이름 텍스트 플레이트 */
    private static final int PLATE_TITLE_PAGE_X0 = 220;
    private static final int PLATE_TITLE_PAGE_Y0 = 400;
    private static final int PLATE_TITLE_PAGE_W0 = 104;
    private static final int PLATE_TITLE_PAGE_H0 = 52;

    private static final float SCALE_JOB_TITLE = 0.7f;
    private static final int TITLE_TEXT_OFFSET_X_PAGE = 0;
    private static final int TITLE_TEXT_OFFSET_Y_PAGE = -15;

    /* 노트 텍스트 플레이트 본문 텍스트 */
    private static final int NOTE_PAGE_X0 = 140;
    private static final int NOTE_PAGE_Y0 = 445;
    private static final int NOTE_PAGE_W0 = 250;
    private static final int NOTE_PAGE_H0 = 40;
    private static final int NOTE_GAP_PAGE = -22;

    private static final int NOTE_TEXT_PAD_X_PAGE = 12;
    private static final int NOTE_TEXT_REL_X_PAGE = 5;
    private static final int NOTE_TEXT_REL_Y_PAGE = -6;
    private static final int NOTE_TEXT_LINE_GAP_PAGE = 0;
    private static final float SCALE_NOTE = 0.7f;


    /* 웨폰 프레임 */
    private static final int WEAPON_FRAME_PAGE_X0 = 480;
    private static final int WEAPON_FRAME_PAGE_Y0 = 370;
    private static final int WEAPON_FRAME_W0 = 80;
    private static final int WEAPON_FRAME_H0 = 80;

    /* classweaponframe 내부 아이콘 px 크기 (페이지 px) */
    private static final int classweaponframe_W = 32;
    /**
     * Icon size inside the 80×80 weapon frame; the icon is centred, so at scale 1 it sits 24 page
     * pixels in from each side of the frame.
     */
    private static final int classweaponframe_H = 32;

    /* 계열무기 본문 텍스트 플레이트 */
    private static final int CW_PLATE_PAGE_X0 = 560;
    private static final int CW_PLATE_PAGE_Y0 = 380;
    private static final int CW_PLATE_PAGE_W0 = 134;
    private static final int CW_PLATE_PAGE_H0 = 52;
    private static final int CW_GAP_PAGE_Y    = -30;

    private static final int CW_LEFT_PAD_PAGE   = 10;
    private static final int CW_TEXT_REL_X_PAGE = 0;
    private static final int CW_TEXT_REL_Y_PAGE = -8;
    private static final int CW_TEXT_LINE_GAP_PAGE = 1;
    private static final float SCALE_CW_LINE = 0.7f;

    private static final int CW_TEXT_EXTRA_X_PX = 0;
    private static final int CW_TEXT_EXTRA_Y_PX = 0;

    /* 패시브 불릿 4개, 옆 본문 텍스트 */
    private static final int BP_PAGE_X0 = 480;
    /**
     * Profile bullet rows start here and step by BP_H0 + BP_GAP_Y0 = 35 page pixels before
     * scaling, so the four rows begin at page y 445, 480, 515 and 550.
     */
    private static final int BP_PAGE_Y0 = 445;
    private static final int BP_W0 = 32;
    private static final int BP_H0 = 32;
    private static final int BP_GAP_Y0 = 3;

    private static final int BP_TEXT_LEFT_PAD_PAGE = 6;
    private static final int BP_AVAIL_WIDTH_PAGE   = 180;

    /**
     * These two are screen pixels, not page pixels, and are added to two line heights to size each
     * passive row's text box, so they do not shrink with the book.
     */
    private static final int BP_SAFETY_Y = 2;
    private static final int BP_INNER_LINE_GAP_PX = 4;

    private static final float SCALE_BP_TEXT = 0.7f;

    private static final int BP_TEXT_OFFSET_X = 0;
    private static final int BP_TEXT_OFFSET_Y = 0;

    /* ▼ 패시브 리스트 전용 배치 파라미터 */
    private static final int UL_ANCHOR_PAGE_X = 3300;   // 리스트 시작 X (페이지 px)
    private static final int UL_ANCHOR_PAGE_Y = 2255;   // 첫 아이콘 Y (페이지 px)
    private static final int UL_LI_EXTRA_GAP_PAGE = 140;// 행 간 추가 간격(페이지 px)
    private static final int UL_TOP_MARGIN_PAGE   = 0;  // ul의 첫 행 추가 여백(필요하면 조정)

    // 텍스트 스케일(고정 픽셀 기반 렌더에 사용)
    private static final float UL_TEXT_SCALE      = 0.7f;


    /* STATS 6칸 */
    private static final int STATS_GRID_PAGE_X0 = 480;
    /**
     * Top-left of the 2×3 stat grid; the Stat Points line is drawn 20 page pixels above it, at
     * page y 240.
     */
    private static final int STATS_GRID_PAGE_Y0 = 260;
    /**
     * Set at the end of renderStatsGrid to 260 + 3×36 + 2×3 = 374, the page y of the grid's bottom
     * edge.
     */
    private int lastStatsGridBottomPageY = STATS_GRID_PAGE_Y0;

    private static final float SCALE_STATS_LABEL = 0.7f;
    /**
     * Indexes are row-major, idx = row×2 + col, so cells 0 and 1 form the first row, 2 and 3 the
     * second and 4 and 5 the third; statTooltipLines, calcStatValues and the +1 switch all use
     * this numbering.
     */
    private static final int STATS_COLS = 2, STATS_ROWS = 3, STATS_COUNT = STATS_COLS * STATS_ROWS;

    /* 리본 */
    private static final int RIBBON_PAGE_X0 = 440;
    private static final int RIBBON_PAGE_Y0 = 207;
    private static final int RIBBON_W0 = 32;
    private static final int RIBBON_H0 = 400;

    /* XP 바 오프셋 (이름 플레이트 기준) */
    private static final int XP_OFFSET_X0 = 10;
    /**
     * Measured from the name plate: at scale 1 the bar's centre is at page y 285 + 16 + 79 = 380,
     * and its left edge is page x 150 + 64 + 10, plus another 10 inside renderXpBar, giving 234.
     */
    private static final int XP_OFFSET_Y0 = 79;

    /* 사이드 탭 위치 (페이지 px) */
    private static final int MAP_TAB_PAGE_X0 = 83;
    private static final int MAP_TAB_PAGE_Y0 = 280;
    private static final int SETTINGS_TAB_PAGE_X0 = 82;
    private static final int SETTINGS_TAB_PAGE_Y0 = 519;
    private static final int PROFILE_TAB_PAGE_X0 = 83;
    private static final int PROFILE_TAB_PAGE_Y0 = 328;
    private static final int QUESTS_TAB_PAGE_X0 = 81;
    private static final int QUESTS_TAB_PAGE_Y0 = 375;
    private static final int SPELLS_TAB_PAGE_X0 = 82;
    private static final int SPELLS_TAB_PAGE_Y0 = 422;
    private static final int SIDETAB_SRC_W = 32;
    private static final int SIDETAB_SRC_H = 32;

    /* 고정 툴팁 */
    private static final float TOOLTIP_SCALE = 1.6f;
    /**
     * The offset is in screen pixels and is added to the screen centre before renderActiveTooltip
     * divides by TOOLTIP_SCALE.
     */
    private static final int TOOLTIP_OFFSET_Y = 18;

    /**
     * Returns the tooltip for a stat cell index. For the sorcerer, cells 0, 2 and 4 are replaced
     * by mana, mana regen and cooldown texts and the remaining cells fall through to the shared
     * switch; for other classes cell 4 also shows the mana text. An index outside 0..5 yields
     * null, which renderStatsGrid treats as no tooltip.
     */
    private String[] statTooltipLines(int idx) {
        // 소서러일 때만 mana / regen / cd 텍스트를 교체
        if (isSorcererSelected()) {
            switch (idx) {
                case 0: // mana
                    return new String[]{ trOr("class.epicclassmod.stat.mana.tooltip", "Increases maximum mana.") };
                case 2: // mana regen (소서러에서는 마나 재생)
                    return new String[]{ trOr("class.epicclassmod.stat.mana_regen.tooltip", "Increases mana regeneration rate.") };
                case 4: // cooldown (소서러에서는 쿨감)
                    return new String[]{ trOr("class.epicclassmod.stat.cooldown_reduction.tooltip", "Reduces spell cooldown time.") };
            }
        }
        return switch (idx) {
            case 0 -> new String[]{ trOr("class.epicclassmod.stat.attack.tooltip", "Increases attack damage.") };
            case 1 -> new String[]{ trOr("class.epicclassmod.stat.defense.tooltip", "Improves defense (armor).") };
            case 2 -> new String[]{ trOr("class.epicclassmod.stat.attack_speed.tooltip", "Increases attack speed.") };
            case 3 -> new String[]{ trOr("class.epicclassmod.stat.move_speed.tooltip", "Increases movement speed.") };
            case 4 -> new String[]{ trOr("class.epicclassmod.stat.mana.tooltip", "Increases maximum mana.") }; // 비소서러
            case 5 -> new String[]{ trOr("class.epicclassmod.stat.health_regen.tooltip", "Slightly increases natural health regeneration (hearts per second).") };
            default -> null;
        };
    }

    /**
     * The bar is 120×10 page pixels, starting 10 page pixels right of leftX and vertically centred
     * on centerY, with a one-pixel dark border around it. need is floored at 1 and cur at 0 so the
     * ratio is always defined; a 60-pixel bar with 25 of 100 xp fills round(15.0) = 15 pixels. The
     * label above shows level, unspent points and cur/need.
     */
    private void renderXpBar(GuiGraphics g, int leftX, int centerY) {
        final int BAR_W0 = 120, BAR_H0 = 10;
        int w = pageSizeToScreenW(BAR_W0);
        int h = pageSizeToScreenH(BAR_H0);
        int x = leftX + pageSizeToScreenW(10);
        int y = centerY - h / 2;
        g.m_280509_(x - 1, y - 1, x + w + 1, y + h + 1, 0xAA000000);
        g.m_280509_(x,y,x + w, y + h, 0x88000000);

        int need = Math.max(1, ClientLevelState.xpNeeded);
        int cur  = Math.max(0, ClientLevelState.xp);
        int fill = (int) Math.round(w * (cur / (double) need));
        g.m_280509_(x, y, x + fill, y + h, 0xFF2A7FFF);

        String tag = "Lv " + ClientLevelState.level
                + "  SP " + ClientLevelState.statPoints
                + "  " + cur + "/" + need;
        drawStringPxBase(g, f_96547_, tag, x + pageSizeToScreenW(6), y - pageSizeToScreenH(14), INK_BROWN, 0.6f, false);
    }

    /** 아이템 아이콘을 지정 픽셀 크기로 그린다 */
    private void drawItemIcon(GuiGraphics g, ItemStack stack, int xPx, int yPx, int sizePx) {
        // Item rendering works on a 16-pixel square, so the stack is moved to the target and
        // scaled by sizePx/16, for example 1.5 for a 24-pixel icon; translating before scaling
        // keeps the position in screen pixels.
        float s = sizePx / 16f;
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(xPx, yPx, 200);
        g.m_280168_().m_85841_(s, s, 1f);
        g.m_280480_(stack, 0, 0);
        g.m_280168_().m_85849_();
    }

    private void renderProfileBody(GuiGraphics g, float pt) {
        // 제목
        int profX = pageToScreenX(POS_PROFILE_LABEL_X);
        // Draws the Profile tab in a fixed order: title, portrait, name plate and XP bar, hearts,
        // armor, class title, notes, class weapon, passive rows, passive buttons and tooltips,
        // stats grid and ribbon. The pass also rebuilds passiveLockHit, buttonHit, statPlusBtns,
        // statIconHit and statResetBtnHit, so those only match the screen after this tab has been
        // drawn.
        int profY = pageToScreenY(POS_PROFILE_LABEL_Y);
        drawStringPxBase(g, f_96547_, tr("gui.epicclassmod.profile"), profX, profY, BEIGE, SCALE_PROFILE_LABEL, true);

        // 초상화(플레이어 얼굴) + 프레임
        int ix = pageToScreenX(PORTRAIT_PAGE_X0);
        int iy = pageToScreenY(PORTRAIT_PAGE_Y0);
        int iW = pageSizeToScreenW(PORTRAIT_W0);
        int iH = pageSizeToScreenH(PORTRAIT_H0);
        int pad = pageSizeToScreenW(PORTRAIT_PAD0);
        // The frame rect is grown by pad on every side, so it surrounds the face drawn at ix,iy
        // with the same page-pixel margin all round.
        drawPortraitFrame(g, ix - pad, iy - pad, iW + pad * 2, iH + pad * 2);
        ResourceLocation skin = getPlayerSkinTex();
        drawPlayerFace(g, skin, ix, iy, iW, iH, true);

        // 이름 플레이트
        int px = pageToScreenX(PLATE_NAME_PAGE_X0);
        int py = pageToScreenY(PLATE_NAME_PAGE_Y0);
        int pW = pageSizeToScreenW(PLATE_NAME_PAGE_W0);
        int pH = pageSizeToScreenH(PLATE_NAME_PAGE_H0);
        g.m_280411_(textplateforprofile, px, py, pW, pH, 0, 0, 64, 32, 64, 32);

        // Falls back to the literal "Player" when no player exists; the name is centred on the
        // plate with the width measured at SCALE_PLAYER_NAME, then lifted 4 page pixels plus
        // NAME_TEXT_OFFSET_Y screen pixels.
        String label = Minecraft.m_91087_().f_91074_ != null
                ? Minecraft.m_91087_().f_91074_.m_7755_().getString()
                : "Player";
        int topPad = pageSizeToScreenH(NAME_TEXT_TOP_PADDING_PAGE);
        int labelWpx = fixedWidthPx(label, SCALE_PLAYER_NAME, f_96547_);
        int nameX = px + (pW - labelWpx) / 2 + NAME_TEXT_OFFSET_X;
        int nameY = py + topPad - pageSizeToScreenH(4) + NAME_TEXT_OFFSET_Y;
        drawStringPxBase(g, f_96547_, label, nameX, nameY, INK_BROWN, SCALE_PLAYER_NAME, false);

        // XP 바 (이름 플레이트 기준)
        int namePlateX = pageToScreenX(PLATE_NAME_PAGE_X0);
        int namePlateY = pageToScreenY(PLATE_NAME_PAGE_Y0);
        int namePlateW = pageSizeToScreenW(PLATE_NAME_PAGE_W0);
        int namePlateH = pageSizeToScreenH(PLATE_NAME_PAGE_H0);
        int xpLeft = namePlateX + namePlateW + pageSizeToScreenW(XP_OFFSET_X0);
        int xpCenter = namePlateY + namePlateH / 2 + pageSizeToScreenH(XP_OFFSET_Y0);
        renderXpBar(g, xpLeft, xpCenter);

        // HP 플레이트 + 하트
        int hpX = pageToScreenX(PLATE_HP_PAGE_X0);
        int hpY = pageToScreenY(PLATE_HP_PAGE_Y0);
        int hpW = pageSizeToScreenW(PLATE_HP_PAGE_W0);
        int hpH = pageSizeToScreenH(PLATE_HP_PAGE_H0);
        g.m_280411_(textplate2, hpX, hpY, hpW, hpH, 0, 0, 48, 32, 48, 32);

        // Without a player the plate shows a full row of 10 red hearts.
        int totalHearts = HEARTS_PER_ROW;
        Minecraft mcLocal = Minecraft.m_91087_();
        if (mcLocal.f_91074_ != null) {
            // Each heart stands for two points of the value from m_21233_, rounded up: 19 gives 10
            // hearts and 21 gives 11.
            totalHearts = (int) Math.ceil(mcLocal.f_91074_.m_21233_() / 2.0f);
        }
        int heartW = pageSizeToScreenW(HEART_PAGE_W0);
        int heartH = pageSizeToScreenH(HEART_PAGE_H0);
        int padL = pageSizeToScreenW(HEART_PAD_LEFT_PAGE);
        int padT = pageSizeToScreenH(HEART_PAD_TOP_PAGE);
        int gapX = pageSizeToScreenW(HEART_GAP_X_PAGE);
        int startX = hpX + padL;
        int startY = hpY + padT;

        // 10칸 초과분은 노란 하트로 왼쪽부터 덮어 표시
        int redCount = Math.min(totalHearts, HEARTS_PER_ROW);
        // Example: 15 hearts give 10 red and 5 yellow, so slots 0..4 are yellow and slots 5..9
        // red; 25 or more hearts give 10 yellow and no red. The total drawn is always
        // min(totalHearts, 10).
        int yellowCount = Math.max(0, totalHearts - HEARTS_PER_ROW);
        yellowCount = Math.min(yellowCount, HEARTS_PER_ROW);
        int leftYellowCount = yellowCount;
        int rightRedCount = Math.max(0, redCount - leftYellowCount);

        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(0, 0, 50);
        for (int i = 0; i < leftYellowCount; i++) {
            int x = startX + i * (heartW + gapX);
            g.m_280411_(yellowheart_icon, x, startY, heartW, heartH, 0, 0,
                    YELLOW_HEART_SRC_W, YELLOW_HEART_SRC_H, YELLOW_HEART_SRC_W, YELLOW_HEART_SRC_H);
        }
        for (int i = 0; i < rightRedCount; i++) {
            int slot = leftYellowCount + i;
            int x = startX + slot * (heartW + gapX);
            g.m_280411_(heart_icon, x, startY, heartW, heartH, 0, 0,
                    HEART_SRC_W, HEART_SRC_H, HEART_SRC_W, HEART_SRC_H);
        }
        g.m_280168_().m_85849_();

        // DEF 플레이트 + 방어구 아이콘
        int dfX = pageToScreenX(PLATE_DEF_PAGE_X0);
        int dfY = pageToScreenY(PLATE_DEF_PAGE_Y0);
        int dfW = pageSizeToScreenW(PLATE_DEF_PAGE_W0);
        int dfH = pageSizeToScreenH(PLATE_DEF_PAGE_H0);
        g.m_280411_(textplate2, dfX, dfY, dfW, dfH, 0, 0, 48, 32, 48, 32);

        int armorIcons = 0;
        if (mcLocal.f_91074_ != null) {
            // Integer division and the clamp map the value to 0..10 shields, one per two points
            // rounded down: 7 shows 3 shields and 30 shows 10.
            armorIcons = Math.min(10, Math.max(0, mcLocal.f_91074_.m_21230_() / 2));
        }
        // Shields are 15 page pixels square but reuse the heart padding and gap, so they line up
        // with the hearts above at the same horizontal step minus one pixel per slot.
        int armorW = pageSizeToScreenW(15);
        int armorH = pageSizeToScreenH(15);
        int armorStartX = dfX + pageSizeToScreenW(HEART_PAD_LEFT_PAGE);
        int armorStartY = dfY + pageSizeToScreenH(HEART_PAD_TOP_PAGE);
        int armorGapX = pageSizeToScreenW(HEART_GAP_X_PAGE);
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(0, 0, 50);
        for (int i = 0; i < armorIcons; i++) {
            int x = armorStartX + i * (armorW + armorGapX);
            g.m_280411_(shield_icon, x, armorStartY, armorW, armorH, 0, 0,
                    SHIELD_SRC_W, SHIELD_SRC_H, SHIELD_SRC_W, SHIELD_SRC_H);
        }
        g.m_280168_().m_85849_();

        // 직업 이름 플레이트
        int tpx = pageToScreenX(PLATE_TITLE_PAGE_X0);
        int tpy = pageToScreenY(PLATE_TITLE_PAGE_Y0);
        int tpw = pageSizeToScreenW(PLATE_TITLE_PAGE_W0);
        int tph = pageSizeToScreenH(PLATE_TITLE_PAGE_H0);
        g.m_280411_(textplateforprofile, tpx, tpy, tpw, tph, 0, 0, 64, 32, 64, 32);

        // The class display key is translated, with displayNameFallback shown when no translation
        // exists; UI_FONT is used for both measuring and drawing so the centring matches.
        String jobTitle = trOr(ClientClassState.displayNameKeyForSelected(), ClientClassState.displayNameFallback);
        int titleWpx = fixedWidthPx(jobTitle, SCALE_JOB_TITLE, UI_FONT);
        int titleXpx = tpx + (tpw - titleWpx) / 2 + pageSizeToScreenW(TITLE_TEXT_OFFSET_X_PAGE);
        // Centred vertically in the plate by line height, then lifted by TITLE_TEXT_OFFSET_Y_PAGE,
        // 15 page pixels.
        int titleYpx = tpy + (tph - linePxH(SCALE_JOB_TITLE)) / 2 + pageSizeToScreenH(TITLE_TEXT_OFFSET_Y_PAGE);
        drawStringPxBase(g, UI_FONT, jobTitle, titleXpx, titleYpx, INK_BROWN, SCALE_JOB_TITLE, false);

        // 노트 플레이트 (넘치면 글자 크기 축소)
        int plateX_px = pageToScreenX(NOTE_PAGE_X0);
        int plateW_px = pageSizeToScreenW(NOTE_PAGE_W0);
        int plateH_px = pageSizeToScreenH(NOTE_PAGE_H0);
        int padLeft_px = pageSizeToScreenW(NOTE_TEXT_PAD_X_PAGE);
        linePxH(SCALE_NOTE);
        String[] noteLines = ClientClassState.notesForSelected();
        // Draws ClientClassState.NOTE_LINES plates 18 page pixels apart from page y 445, whether
        // or not notesForSelected returns that many entries; missing entries draw empty text on
        // their plate.
        for (int i = 0; i < ClientClassState.NOTE_LINES; i++) {
            int plateY_px = pageToScreenY(NOTE_PAGE_Y0 + i * 18);
            g.m_280411_(textplate2, plateX_px, plateY_px, plateW_px, plateH_px, 0, 0, 48, 32, 48, 32);

            String keyOrText = (i < noteLines.length) ? noteLines[i] : "";
            String full = stripLegacy(trOr(keyOrText, keyOrText)).replace("\\\"", "\"");

            int textX_px = pageToScreenX(NOTE_PAGE_X0 + NOTE_TEXT_REL_X_PAGE) + padLeft_px;
            float noteScale = SCALE_NOTE;
            int availW_px = plateX_px + plateW_px - textX_px - pageSizeToScreenW(6);
            int textW_px = fixedWidthPx(full, noteScale, f_96547_);
            // An overlong note is shrunk in proportion to the space: scale 0.7 with 100 pixels of
            // text in 80 pixels of room becomes 0.7×80/100 = 0.56. There is no lower limit, so
            // very long text becomes very small.
            if (textW_px > availW_px && textW_px > 0) {
                noteScale = noteScale * availW_px / textW_px;
            }
            int textY_px = pageToScreenY(NOTE_PAGE_Y0 + i * 18 + NOTE_TEXT_REL_Y_PAGE + i * NOTE_TEXT_LINE_GAP_PAGE);
            // Centring uses the shrunk scale's line height, so a shrunk note stays vertically
            // centred in its plate.
            textY_px += (plateH_px - linePxH(noteScale)) / 2;
            drawStringPxBase(g, f_96547_, full, textX_px, textY_px, INK_BROWN, noteScale, false);
        }

        // 계열 무기 프레임 + 아이콘
        int wfx = pageToScreenX(WEAPON_FRAME_PAGE_X0);
        int wfy = pageToScreenY(WEAPON_FRAME_PAGE_Y0);
        int wfW = pageSizeToScreenW(WEAPON_FRAME_W0);
        int wfH = pageSizeToScreenH(WEAPON_FRAME_H0);
        // The icon size is at least 1 pixel, so a very small book still passes a positive size to
        // the draw and scale calls.
        int weaponIconSize = Math.max(1, pageSizeToScreenW(classweaponframe_W));

        ResourceLocation iconTex = null;
        int srcW = 16;
        int srcH = 16;
        PlayerClassData.ClassType t = selectedTypeOrDefault();
        // Each texture is paired with the source size it is sampled at; the archer gets no texture
        // and the item branch below draws a WESTERN_REVOLVER stack instead, which is the only case
        // where iconTex stays null.
        switch (t) {
            case PALADIN -> { iconTex = shield_icon; srcW = SHIELD_SRC_W; srcH = SHIELD_SRC_H; }
            case BERSERKER -> { iconTex = iron_greatsword; srcW = 16; srcH = 16; }
            case REAPER -> { iconTex = golden_dagger; srcW = 16; srcH = 16; }
            case SORCERER -> { iconTex = blood_staff; srcW = 577; srcH = 577; }
            case ARCHER -> iconTex = null; // 아이템 아이콘으로 대체
            default -> { iconTex = uchigatana; srcW = 16; srcH = 16; }
        }
        int wix = wfx + (wfW - weaponIconSize) / 2;
        int wiy = wfy + (wfH - weaponIconSize) / 2;
        g.m_280411_(classweaponframe, wfx, wfy, wfW, wfH, 0, 0, 32, 32, 32, 32);
        if (t == PlayerClassData.ClassType.ARCHER) {
            drawItemIcon(g, new ItemStack(ModItems.WESTERN_REVOLVER.get()), wix, wiy, weaponIconSize);
        } else {
            g.m_280411_(iconTex, wix, wiy, weaponIconSize, weaponIconSize, 0, 0, srcW, srcH, srcW, srcH);
        }

        // 계열 무기 설명 플레이트 2줄
        int cwPlateX_px = pageToScreenX(CW_PLATE_PAGE_X0);
        int cwPlateW_px = pageSizeToScreenW(CW_PLATE_PAGE_W0);
        int cwPlateH_px = pageSizeToScreenH(CW_PLATE_PAGE_H0);
        int cwPadLeft_px = pageSizeToScreenW(CW_LEFT_PAD_PAGE);
        int cwLinePxH = linePxH(SCALE_CW_LINE);
        String[] cwLines = ClientClassState.classWeaponLinesForSelected();
        for (int i = 0; i < 2; i++) {
            // Two plates 22 page pixels apart, at page y 380 and 402; only the first two entries
            // of classWeaponLinesForSelected are drawn and missing ones draw empty text.
            int cwPlateY_px = pageToScreenY(CW_PLATE_PAGE_Y0 + i * 22);
            g.m_280411_(textplate2, cwPlateX_px, cwPlateY_px, cwPlateW_px, cwPlateH_px, 0, 0, 64, 32, 64, 32);

            String keyOrText = (i < cwLines.length) ? cwLines[i] : "";
            String text = stripLegacy(trOr(keyOrText, keyOrText)).replace("\\\"", "\"");

            int textX_px = pageToScreenX(CW_PLATE_PAGE_X0 + CW_TEXT_REL_X_PAGE) + cwPadLeft_px + CW_TEXT_EXTRA_X_PX;
            int textY_px = pageToScreenY(CW_PLATE_PAGE_Y0 + i * 22 + CW_TEXT_REL_Y_PAGE + i * CW_TEXT_LINE_GAP_PAGE) + CW_TEXT_EXTRA_Y_PX;
            textY_px += (cwPlateH_px - cwLinePxH) / 2;
            drawStringPxBase(g, f_96547_, text, textX_px, textY_px, INK_BROWN, SCALE_CW_LINE, false);
        }

        // 패시브 불릿 4개 (잠금 시 오버레이 + 자물쇠)
        for (int i = 0; i < passiveLockHit.length; i++) {
            // Cleared before the rows are drawn so an unlocked slot never keeps a lock rect from
            // an earlier frame.
            passiveLockHit[i] = null;
        }
        int bpX = pageToScreenX(BP_PAGE_X0);
        int bpY = pageToScreenY(BP_PAGE_Y0);
        int bpW = pageSizeToScreenW(BP_W0);
        int bpH = pageSizeToScreenH(BP_H0);
        int bpGapY = pageSizeToScreenH(BP_GAP_Y0);
        String[] effects = ClientClassState.classWeaponEffectsForSelected();
        int textPadL = pageSizeToScreenW(BP_TEXT_LEFT_PAD_PAGE);
        int bpLinePxH = linePxH(SCALE_BP_TEXT);
        // The text box is tall enough for two lines plus gaps, or the bullet height if larger:
        // with bpH 16 and a line height of 5, it is max(16, 10 + 4 + 4) = 18.
        int textBoxH = Math.max(bpH, bpLinePxH * 2 + BP_INNER_LINE_GAP_PX + BP_SAFETY_Y * 2);

        for (int i = 0; i < 4; i++) {
            int rowY = bpY + i * (bpH + bpGapY);
            boolean unlocked = isPassiveUnlockedClient(i);

            // The tint is lowered to 35% opacity only for a locked bullet and reset to opaque
            // white right after, so later draws are not dimmed.
            if (!unlocked) g.m_280246_(1f, 1f, 1f, 0.35f);
            g.m_280411_(bulletpoints, bpX, rowY, bpW, bpH, 0, 0, 16, 16, 16, 16);
            if (!unlocked) g.m_280246_(1f, 1f, 1f, 1f);

            int boxX = bpX + bpW;
            // The text box is centred on the bullet, extending equally above and below when it is
            // taller: with bpH 16 and a box of 18, boxY is rowY - 1.
            int boxY = rowY - (textBoxH - bpH) / 2;

            if (unlocked) {
                String keyOrText = (i < effects.length) ? effects[i] : "";
                String full = stripLegacy(trOr(keyOrText, keyOrText)).replace("\\\"", "\"");
                int textX = boxX + textPadL + BP_TEXT_OFFSET_X;
                int textY = boxY + (textBoxH - bpLinePxH) / 2 + BP_TEXT_OFFSET_Y;
                drawStringPxBase(g, f_96547_, full, textX, textY, INK_BROWN, SCALE_BP_TEXT, false);
            } else {
                // The locked overlay covers the padding plus BP_AVAIL_WIDTH_PAGE, and the lock is
                // centred in the area after the padding, not in the whole overlay.
                int availW = pageSizeToScreenW(BP_AVAIL_WIDTH_PAGE);
                int overlayW = textPadL + availW;
                drawLockedOverlay(g, boxX, boxY, overlayW, textBoxH);

                // The lock aims for 23 page pixels but stays between 10 and textBoxH: at scale 0.5
                // with textBoxH 18 it is max(10, min(18, 12)) = 12.
                int lockSize = Math.max(10, Math.min(textBoxH, pageSizeToScreenW(23)));
                int areaX = boxX + textPadL;
                int areaY = boxY;
                int areaW = availW;
                int areaH = textBoxH;
                int lockX = areaX + (areaW - lockSize) / 2;
                int lockY = areaY + (areaH - lockSize) / 2;
                drawLockIconRaw(g, lockX, lockY, lockSize);
                // The lock rect, not the whole row, is the hover target for the required-level
                // tooltip.
                passiveLockHit[i] = new Rect(lockX, lockY, lockSize, lockSize);
            }
        }

        // Runs after passiveLockHit is rebuilt, so renderPassiveLockTooltip sees this frame's lock
        // rects; renderActiveTooltip comes first, and the lock tooltip returns early while a
        // description is pinned.
        renderPassiveUl(g, UL_ANCHOR_PAGE_X, UL_ANCHOR_PAGE_Y);
        renderButtonUl(g, 710, 452);
        renderActiveTooltip(g);
        renderPassiveLockTooltip(g);
        renderStatsGrid(g);

        // 리본
        int rbX = pageToScreenX(RIBBON_PAGE_X0);
        int rbY = pageToScreenY(RIBBON_PAGE_Y0);
        int rbW = pageSizeToScreenW(RIBBON_W0);
        int rbH = pageSizeToScreenH(RIBBON_H0);
        g.m_280411_(ribbon, rbX, rbY, rbW, rbH, 0, 0, 64, 32, 64, 32);
    }

    private void renderStatsGrid(GuiGraphics g) {
        // Builds the 2×3 stat grid, the Stat Points line with its reset button, and the icon
        // tooltip, rebuilding statPlusBtns, statIconHit and statResetBtnHit. Cells step 136 page
        // pixels across and 39 down from page 480,260, so idx 3 at row 1, col 1 sits at page
        // 616,299.
        String[] values = calcStatValues();
        statResetBtnHit = null;

        final int GRID_X0 = STATS_GRID_PAGE_X0;
        final int GRID_Y0 = STATS_GRID_PAGE_Y0;
        final int CELL_W0 = 116;
        final int CELL_H0 = 36;
        final int GAP_X0 = 20;
        final int GAP_Y0 = 3;
        final int ICON_W0 = 18;
        final int BTN_W0 = 26;
        final int BTN_H0 = 26;

        for (int i = 0; i < STATS_COUNT; i++) statPlusBtns[i] = null;

        for (int row = 0; row < STATS_ROWS; row++) {
            for (int col = 0; col < STATS_COLS; col++) {
                int idx = row * STATS_COLS + col;

                int cellX = pageToScreenX(GRID_X0 + col * (CELL_W0 + GAP_X0));
                int cellY = pageToScreenY(GRID_Y0 + row * (CELL_H0 + GAP_Y0));
                int cellW = pageSizeToScreenW(CELL_W0);
                int cellH = pageSizeToScreenH(CELL_H0);

                // The plate is drawn 2 page pixels right and 12 page pixels below the cell origin,
                // while the icon, value and + button are centred on the unshifted cell.
                g.m_280411_(textplate2, cellX + pageSizeToScreenW(2), cellY + pageSizeToScreenH(12), cellW, cellH,
                        0, 0, 64, 32, 64, 32);

                // 아이콘
                int iconSize = pageSizeToScreenW(ICON_W0);
                int iconX = cellX + pageSizeToScreenW(6);
                int iconY = cellY + (cellH - iconSize) / 2;

                ItemStack iconStack = switch (idx) {
                    case 0 -> new ItemStack(Items.f_42383_);
                    case 1 -> new ItemStack(Items.f_42469_);
                    case 2 -> new ItemStack(Items.f_42411_);
                    case 3 -> new ItemStack(Items.f_42471_);
                    case 4 -> isSorcererSelected() ? new ItemStack(Items.f_42524_) : ItemStack.f_41583_;
                    case 5 -> new ItemStack(Items.f_42787_);
                    default -> ItemStack.f_41583_;
                };

                // These flags override the item icon: sorcerer cells 0 and 2 and non-sorcerer cell
                // 4 draw textures instead, so for a sorcerer the item icons built for cells 0 and
                // 2 never show. A remaining empty stack draws nothing but still gets a hover rect.
                boolean manaCell = isSorcererSelected() && idx == 0;
                boolean manaRegenCell = isSorcererSelected() && idx == 2;
                boolean manaCellNonSorcer = !isSorcererSelected() && idx == 4;

                if (manaCell) {
                    g.m_280411_(ICON_MANA, iconX, iconY, iconSize, iconSize, 0, 0, 16, 16, 16, 16);
                } else if (manaRegenCell) {
                    g.m_280411_(blood_staff, iconX, iconY, iconSize, iconSize, 0, 0, 577, 577, 577, 577);
                } else if (manaCellNonSorcer) {
                    g.m_280411_(ICON_MANA, iconX, iconY, iconSize, iconSize, 0, 0, 16, 16, 16, 16);
                } else if (!iconStack.m_41619_()) {
                    drawItemIcon(g, iconStack, iconX, iconY, iconSize);
                }
                statIconHit[idx] = new Rect(iconX, iconY, iconSize, iconSize);

                // 값 텍스트
                String valueText = values[idx];
                int textX = iconX + iconSize + pageSizeToScreenW(6);
                // Centred on the cell by line height and then moved down by a net 3 page pixels,
                // as -2 and +5 each converted and rounded separately.
                int textY = cellY + (cellH - linePxH(SCALE_STATS_LABEL)) / 2 - pageSizeToScreenH(2) + pageSizeToScreenH(5);
                drawStringPxBase(g, f_96547_, valueText, textX, textY, INK_BROWN, SCALE_STATS_LABEL, false);

                // +1 버튼
                if (idx <= 5) {
                    // The button is drawn for every cell; it is disabled when no stat points
                    // remain or when the cell's allocation has reached a finite StatBalance cap,
                    // with Integer.MAX_VALUE meaning no cap. Cell 0 has no cap check and
                    // non-sorcerer cell 4 is never capped, so both stay enabled while points
                    // remain.
                    boolean disablePlus = false;
                    if (ClientLevelState.statPoints <= 0) disablePlus = true;

                    if (!disablePlus) {
                        boolean sorc = isSorcererSelected();
                        switch (idx) {
                            case 1 -> {
                                int cur = ClientLevelState.allocDef;
                                int max = StatBalance.maxAlloc(PlayerLevelData.Stat.DEF);
                                disablePlus = max != Integer.MAX_VALUE && cur >= max;
                            }
                            case 2 -> {
                                int cur = ClientLevelState.allocAS;
                                int max = StatBalance.maxAlloc(PlayerLevelData.Stat.ASPD);
                                disablePlus = max != Integer.MAX_VALUE && cur >= max;
                            }
                            case 3 -> {
                                int cur = ClientLevelState.allocMS;
                                int max = StatBalance.maxAlloc(PlayerLevelData.Stat.MSPD);
                                disablePlus = max != Integer.MAX_VALUE && cur >= max;
                            }
                            case 4 -> {
                                if (sorc) {
                                    int cur = ClientLevelState.allocCooldown;
                                    int max = StatBalance.maxAlloc(PlayerLevelData.Stat.COOLDOWN);
                                    disablePlus = max != Integer.MAX_VALUE && cur >= max;
                                } else {
                                    disablePlus = false;
                                }
                            }
                            case 5 -> {
                                int cur = ClientLevelState.allocRegen;
                                int max = StatBalance.maxAlloc(PlayerLevelData.Stat.REGEN);
                                disablePlus = max != Integer.MAX_VALUE && cur >= max;
                            }
                            default -> { }
                        }
                    }

                    int bw = pageSizeToScreenW(BTN_W0);
                    int bh = pageSizeToScreenH(BTN_H0);
                    int by = cellY + (cellH - bh) / 2;
                    // The button's left edge is 16 page pixels inside the cell's right edge, so a
                    // 26-page-pixel button overhangs the cell by 10 page pixels.
                    int bxPlus = cellX + cellW - pageSizeToScreenW(16);
                    g.m_280411_(statPlusButtonTex, bxPlus, by, bw, bh, 0, 0, 32, 32, 32, 32);

                    String plus = "+";
                    float tsc = 0.8f;
                    int plusW = fixedWidthPx(plus, tsc, f_96547_);
                    int plusH = linePxH(tsc);
                    int plusX = bxPlus + (bw - plusW) / 2;
                    int plusY = by + (bh - plusH) / 2;
                    // A disabled + is drawn at about half opacity instead of being hidden, so the
                    // layout does not change when points run out.
                    int plusColor = disablePlus ? 0x88FFFFFF : WHITE;
                    drawStringPxBase(g, f_96547_, plus, plusX + pageSizeToScreenW(2), plusY + pageSizeToScreenH(2),
                            plusColor, tsc, false);

                    // Only enabled buttons get a rect, so m_6375_ ignores clicks on a disabled +.
                    if (!disablePlus) {
                        statPlusBtns[idx] = new Rect(bxPlus, by, bw, bh);
                    }
                }
            }
        }

        // 남은 스탯 포인트 + 초기화 버튼
        int sp = ClientLevelState.statPoints;
        String spText = trOr("gui.epicclassmod.statpoints", "Stat Points") + ": " + sp;
        int sx = pageToScreenX(STATS_GRID_PAGE_X0);
        int sy = pageToScreenY(240);
        drawStringPxBase(g, f_96547_, spText, sx, sy, INK_BROWN, 0.8f, false);

        float spScale = 0.8f;
        int spTextW = fixedWidthPx(spText, spScale, f_96547_);
        // The reset button is a square of about 1.15 line heights, at least 12 pixels, placed 6
        // page pixels after the measured text and raised by 12% of its size to line up with the
        // text; a line height of 7 gives max(12, round(8.05)) = 12.
        int btnSize = Math.max(12, Math.round(linePxH(spScale) * 1.15f));
        int gap = pageSizeToScreenW(6);
        int bx = sx + spTextW + gap;
        int by = sy - Math.round(btnSize * 0.12f);

        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(0, 0, 520);
        g.m_280411_(ICON_STAT_RESET, bx, by, btnSize, btnSize, 0, 0, RESET_SRC_W, RESET_SRC_H, RESET_SRC_W, RESET_SRC_H);
        g.m_280168_().m_85849_();
        statResetBtnHit = new Rect(bx, by, btnSize, btnSize);

        // A faint highlight marks hover, drawn with the push value 530 against the 520 used for
        // the icon.
        if (isInside(getMouseXpx(), getMouseYpx(), statResetBtnHit)) {
            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(0, 0, 530);
            g.m_280509_(bx, by, bx + btnSize, by + btnSize, 0x22FFFFFF);
            g.m_280168_().m_85849_();
        }

        // 스탯 아이콘 툴팁
        int hoverIdx = -1;
        // Only the first hovered icon gets a tooltip; icon rects do not overlap, so at most one
        // can match.
        for (int i = 0; i < STATS_COUNT; i++) {
            Rect r = statIconHit[i];
            if (r != null && isInside(getMouseXpx(), getMouseYpx(), r)) {
                hoverIdx = i;
                break;
            }
        }
        if (hoverIdx >= 0) {
            String[] lines = statTooltipLines(hoverIdx);
            if (lines != null && lines.length > 0) {
                List<Component> tooltip = new ArrayList<>();
                for (String sLine : lines) tooltip.add(Component.m_237113_(sLine));
                g.m_280168_().m_85836_();
                g.m_280168_().m_252880_(0, 0, 500);
                g.m_280666_(f_96547_, tooltip, getMouseXpx() + 12, getMouseYpx() + 12);
                g.m_280168_().m_85849_();
            }
        }

        // The bottom is derived from page constants rather than screen pixels, so it does not
        // change with the scale.
        lastStatsGridBottomPageY = GRID_Y0 + STATS_ROWS * CELL_H0 + (STATS_ROWS - 1) * GAP_Y0;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////// 프로필 안에 플레이어 얼굴 그리는 부분 /////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////

    private ResourceLocation getPlayerSkinTex() {
        // Uses the local player's skin when that player is an AbstractClientPlayer; otherwise a
        // default skin is picked from a fresh random UUID on every call.
        var mc = Minecraft.m_91087_();
        if (mc.f_91074_ != null && (Object) mc.f_91074_ instanceof AbstractClientPlayer sp) {
            return sp.m_108560_(); // 클라 코드에서만 사용하세요(패킷/로직 오염 방지)
        }
        // fallback
        return DefaultPlayerSkin.m_118627_(UUID.randomUUID());
    }
    /** 스킨 64×64에서 얼굴과 오버레이를 그린다 (x,y: 좌상단 픽셀, w,h: 최종 크기 px) */
    private void drawPlayerFace(GuiGraphics g, ResourceLocation skin, int x, int y, int w, int h, boolean drawHatLayer) {
        // Samples the 8×8 face region at 8,8 of the 64×64 skin and, when drawHatLayer is set, the
        // overlay region at 40,8 drawn over it at the same size.
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(0, 0, 60);

        // 얼굴
        g.m_280411_(skin, x, y, w, h, 8, 8, 8, 8, 64, 64);
        // 오버레이(헤드/모자 레이어) — 게임 기본 동작과 가장 비슷하게 하려면 켜두세요
        if (drawHatLayer) {
            g.m_280411_(skin, x, y, w, h, 40, 8, 8, 8, 64, 64);
        }
        g.m_280168_().m_85849_();
    }

    // 스탯 초기화 버튼 – 팝업 관련
    private void openResetPopup() {
        resetPopupOpen = true;
        // 열릴 때, 현재 열려 있던 스킬 설명 팝업은 닫기(겹침 방지)
        activeTooltipBtn = -1;
    }

    private void closeResetPopup() {
        // Nulling both rects ensures a later click cannot match buttons of a popup that is no
        // longer drawn.
        resetPopupOpen = false;
        resetPopupConfirmHit = null;
        resetPopupCancelHit  = null;
    }

    /**
     * Draws a flat button with light top-left and dark bottom-right edges, an extra glow when
     * hovered and a centred label at scale 0.7 with shadow. The rect is in screen pixels; only the
     * label's one-page-pixel downward nudge scales with the book.
     */
    private void drawPopupButton(GuiGraphics g, Rect r, String label, boolean hover, int baseColor, int edgeColor) {
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(0, 0, 2030);
        g.m_280509_(r.x, r.y, r.x + r.w, r.y + r.h, baseColor);
        g.m_280509_(r.x, r.y, r.x + r.w, r.y + 1, edgeColor);
        g.m_280509_(r.x, r.y, r.x + 1, r.y + r.h, edgeColor);
        g.m_280509_(r.x, r.y + r.h - 1, r.x + r.w, r.y + r.h, 0x77000000);
        g.m_280509_(r.x + r.w - 1, r.y, r.x + r.w, r.y + r.h, 0x77000000);
        g.m_280509_(r.x + 1, r.y + 1, r.x + r.w - 1, r.y + 3, 0x33E3F6F9);
        if (hover) {
            g.m_280509_(r.x, r.y, r.x + r.w, r.y + r.h, 0x18FFFFFF);
            g.m_280509_(r.x + 1, r.y + 1, r.x + r.w - 1, r.y + 2, 0x33FFFFFF);
            g.m_280509_(r.x - 1, r.y - 1, r.x + r.w + 1, r.y,     0x2200E5FF);
            g.m_280509_(r.x - 1, r.y + r.h, r.x + r.w + 1, r.y + r.h + 1, 0x1100E5FF);
        }
        float s = 0.7f;
        int textW = fixedWidthPx(label, s, f_96547_);
        int textH = linePxH(s);
        int tx = r.x + (r.w - textW) / 2;
        int ty = r.y + (r.h - textH) / 2 + pageSizeToScreenH(1);
        drawStringPxBase(g, f_96547_, label, tx, ty, WHITE, s, true);
        g.m_280168_().m_85849_();
    }

    private void renderResetConfirmPopup(GuiGraphics g, int cost, Item costItem) {
        // Draws the modal reset dialog over everything: a full-screen dim layer, a glass panel, a
        // header with a warning badge, the wrapped prompt, a cost chip, an info panel, then Cancel
        // and Confirm, storing the button rects m_6375_ tests. Sizes have pixel floors so the
        // dialog stays usable at small book scales, and it is centred on the screen rather than on
        // the book.
        if (!resetPopupOpen) return;
        int mx = getMouseXpx();
        int my = getMouseYpx();

        // 1) ── Scrim(배경 어둡게)
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(0, 0, 2000);
        g.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0x99000000);
        g.m_280168_().m_85849_();

        // 2) ── Dialog geometry
        int panelW = Math.max(pageSizeToScreenW(292), 250);
        // At globalScale 0.5, pageSizeToScreenW(292) is 146, so the 250-pixel floor applies; the
        // height grows beyond basePanelH whenever the content below needs more.
        int basePanelH = Math.max(pageSizeToScreenH(132), 128);
        int headerH = Math.max(pageSizeToScreenH(26), 24);

        int padX_px = pageSizeToScreenW(14);
        int textMaxW_px = panelW - padX_px * 2;

        String titleText  = trOr("gui.epicclassmod.stat_reset.title", "Reset Stats?");
        String promptText = trOr("gui.epicclassmod.stat_reset.prompt",
                "Are you sure you want to erase your training and reclaim all stat points?");

        final float bodyScale = 0.62f;
        final float infoScale = 0.56f;

        List<String> wrappedLines = wrapTextToWidth(promptText, textMaxW_px, bodyScale, f_96547_);
        // The prompt is cut to three lines, the last ending in an ellipsis if more text existed.
        wrappedLines = clampLines(wrappedLines, 3, textMaxW_px, bodyScale, f_96547_);

        int lineH_body = linePxH(bodyScale);
        int lineH_info = linePxH(infoScale);

        int bodyTopPad   = pageSizeToScreenH(10);
        int bodyLineGap  = pageSizeToScreenH(2);
        // Lines are separated by bodyLineGap with none after the last: three lines of 6 with a gap
        // of 1 take 3×6 + 2×1 = 20 pixels, and an empty prompt takes 0.
        int bodyTextH    = wrappedLines.isEmpty() ? 0 : (wrappedLines.size() * lineH_body + (wrappedLines.size() - 1) * bodyLineGap);

        int chipH_px     = Math.max(pageSizeToScreenH(20), 18);
        int chipGap_px   = pageSizeToScreenH(5);
        int infoH_px     = lineH_info * 2 + pageSizeToScreenH(6);

        int btnH_px      = Math.max(pageSizeToScreenH(22), 20);
        int btnTopGap_px = pageSizeToScreenH(10);
        int btnBottomPad = pageSizeToScreenH(12);

        // Sums the top and bottom border pixels, header, body with its padding, chip, info panel
        // and buttons with their gaps; the panel uses this when it exceeds basePanelH so nothing
        // overlaps the buttons anchored to the bottom.
        int needPanelH = 1 + headerH + bodyTopPad + bodyTextH + pageSizeToScreenH(6)
                + chipH_px + chipGap_px + infoH_px + btnTopGap_px + btnH_px + btnBottomPad + 1;

        int panelH = Math.max(basePanelH, needPanelH);

        int cx = this.f_96543_ / 2;
        int cy = this.f_96544_ / 2;
        int x = cx - panelW / 2;
        int y = cy - panelH / 2;
        drawGlassPanel(g, x, y, panelW, panelH);

        // 4) ── Header
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(0, 0, 2020);
        g.m_280509_(x + 1, y + 1, x + panelW - 1, y + headerH, 0x551B95A7);
        g.m_280509_(x + 1, y + 1, x + panelW - 1, y + 2, 0x66E3F6F9);
        g.m_280168_().m_85849_();

        int textX = x + padX_px;
        int badgeSize = Math.max(pageSizeToScreenW(18), 16);
        int badgeCX = x + padX_px + badgeSize / 2;
        int badgeCY = y + headerH / 2 + 1;
        drawWarnBadge(g, badgeCX, badgeCY, badgeSize);

        int titleX = textX + badgeSize + pageSizeToScreenW(8);
        int titleY = y + pageSizeToScreenH(10);
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(0, 0, 2025);
        drawStringPxBase(g, f_96547_, titleText, titleX, titleY, WHITE, 0.92f, true);
        g.m_280168_().m_85849_();

        // 5) ── Body
        int bodyY = y + headerH + bodyTopPad;
        // ty ends one line step below the last body line and becomes the anchor for the chip, so a
        // longer prompt pushes the cost area down.
        int ty = bodyY;
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(0, 0, 2025);
        for (int i = 0; i < wrappedLines.size(); i++) {
            drawStringPxBase(g, f_96547_, wrappedLines.get(i), textX, ty, 0xFFEAF7FA, bodyScale, true);
            ty += lineH_body + bodyLineGap;
        }
        g.m_280168_().m_85849_();

        // 6) ── Costs (Chip + Info)
        int have = countResetCostItemClient(costItem);
        // canPay is true when the player's m_150110_() has f_35937_ set, when cost is 0 or less,
        // or when the counted items reach the cost; cost 3 with 2 items and no flag gives false,
        // which removes the Confirm hit rect.
        boolean free = Minecraft.m_91087_().f_91074_ != null && Minecraft.m_91087_().f_91074_.m_150110_().f_35937_;
        boolean canPay = free || cost <= 0 || have >= cost;

        String titleCost = trOr("gui.epicclassmod.stat_reset.cost_title", "Cost");
        // The item name comes from the item's translation key, with a translated generic fallback
        // when no cost item is configured.
        String itemName  = (costItem != null ? Component.m_237115_(costItem.m_5524_()).getString()
                : trOr("gui.epicclassmod.stat_reset.cost_item_unknown", "Item"));
        String head = titleCost + ": " + cost + " " + itemName;

        String needLine = tr("gui.epicclassmod.stat_reset.cost_need", cost);
        String haveLine = tr("gui.epicclassmod.stat_reset.cost_have", have);

        // Chip geometry / position under body text
        int chipW = panelW - padX_px * 2;
        int chipX = x + padX_px;
        int chipY = ty + pageSizeToScreenH(6); // ty는 마지막 텍스트 라인 다음 Y

        // Chip colours switch to a grey and reddish scheme and a red glow when the player cannot
        // pay; a null cost item is shown as an Items.f_42415_ stack.
        drawCostChip(g,
                chipX, chipY, chipW, chipH_px,
                new ItemStack(costItem == null ? Items.f_42415_ : costItem),
                head,
                canPay ? 0xC80F5C69 : 0xC82A2F35,
                canPay ? 0xFF0A4B56 : 0xFF3A444F,
                canPay ? 0xFFEAF7FA : 0xFFFFD1D1,
                !canPay // dangerGlow
        );

        // Info panel (below chip)
        int infoY = chipY + chipH_px + chipGap_px;
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(0, 0, 2025);
        g.m_280509_(chipX, infoY, chipX + chipW, infoY + infoH_px, canPay ? 0x33000000 : 0x55200000);
        g.m_280509_(chipX, infoY, chipX + chipW, infoY + 1, 0x22E3F6F9);
        int line1Y = infoY + pageSizeToScreenH(3);
        int line2Y = line1Y + lineH_info + pageSizeToScreenH(1);
        drawStringPxBase(g, f_96547_, needLine, chipX + pageSizeToScreenW(8), line1Y, canPay ? 0xFFEAF7FA : 0xFFFFC2C2, infoScale, true);
        drawStringPxBase(g, f_96547_, haveLine, chipX + pageSizeToScreenW(8), line2Y, 0xFFEAF7FA, infoScale, true);
        // The shortage warning is right-aligned on the second info line, 8 page pixels from the
        // chip's right edge, sharing that row with the "have" text.
        if (!canPay) {
            String warn = trOr("gui.epicclassmod.stat_reset.cost_insufficient", "Not enough items");
            int warnW = fixedWidthPx(warn, infoScale, f_96547_);
            int wx = chipX + chipW - warnW - pageSizeToScreenW(8);
            drawStringPxBase(g, f_96547_, warn, wx, line2Y, 0xFFFF8080, infoScale, true);
        }
        g.m_280168_().m_85849_();

        // 7) Buttons
        int btnW = Math.max(pageSizeToScreenW(88), 84);
        int gap  = Math.max(pageSizeToScreenW(10), 10);
        // Buttons are anchored to the panel's bottom edge, so a taller panel moves them down with
        // it.
        int btnY = y + panelH - btnH_px - btnBottomPad;
        // The two buttons sit symmetrically around the screen centre: btnW 84 and gap 10 around cx
        // 200 put Cancel at 111..195 and Confirm at 205..289.
        int btnX1 = cx - gap / 2 - btnW;
        int btnX2 = cx + gap / 2;

        this.resetPopupCancelHit  = new Rect(btnX1, btnY, btnW, btnH_px);
        // A null confirm rect is what keeps m_6375_ from sending the reset packet when the client
        // computed that the player cannot pay.
        this.resetPopupConfirmHit = canPay ? new Rect(btnX2, btnY, btnW, btnH_px) : null;

        drawPopupButton(g, this.resetPopupCancelHit,
                trOr("gui.epicclassmod.common.cancel", "Cancel"),
                isInside(mx, my, this.resetPopupCancelHit),
                0xFF0F5C69, 0xFF9EDDE4);

        if (canPay) {
            drawPopupButton(g, this.resetPopupConfirmHit,
                    trOr("gui.epicclassmod.common.confirm", "Confirm"),
                    isInside(mx, my, this.resetPopupConfirmHit),
                    0xFF2A7FFF, 0xFFE3F6F9);
        } else {
            // The unpayable confirm is drawn in muted colours with a translucent cover but gets no
            // hit rect, so clicking it is swallowed by the popup branch.
            Rect disabledConfirmRect = new Rect(btnX2, btnY, btnW, btnH_px);
            String shortCost = trOr("gui.epicclassmod.stat_reset.cost_short", "%s", cost);
            drawPopupButton(g, disabledConfirmRect, shortCost, isInside(mx, my, disabledConfirmRect),
                    0xFF2A2F35, 0xFF6D7A86);
            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(0, 0, 2035);
            g.m_280509_(disabledConfirmRect.x, disabledConfirmRect.y, disabledConfirmRect.x + disabledConfirmRect.w, disabledConfirmRect.y + disabledConfirmRect.h, 0x44FFFFFF);
            g.m_280168_().m_85849_();
        }

        // The hand is shown over an active button, and it is reset only when no side tab is
        // hovered, so the hand state renderSideTabs set earlier in the frame is kept.
        boolean over = isInside(mx, my, this.resetPopupCancelHit)
                || (this.resetPopupConfirmHit != null && isInside(mx, my, this.resetPopupConfirmHit));
        long win = Minecraft.m_91087_().m_91268_().m_85439_();

        if (over) {
            if (!handCursorShown) { GLFW.glfwSetCursor(win, handCursor); handCursorShown = true; }
        } else {
            if (handCursorShown && hoveredSideTab < 0) {
                GLFW.glfwSetCursor(win, 0L);
                handCursorShown = false;
            }
        }
    }

    // 리셋 비용 아이템 개수를 실제로 몇개 가지고 있는지 확인 (클라 인벤 스캔)
    private int countResetCostItemClient(Item costItem) {
        // Sums the stack counts of every inventory slot whose item matches costItem, as seen by
        // the client; with no player or no cost item it returns 0, which only enables Confirm when
        // the cost is 0 or the player has the f_35937_ flag.
        var mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || costItem == null) return 0;
        int total = 0;
        Inventory inv = mc.f_91074_.m_150109_(); // getInventory()
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack st = inv.m_8020_(i);
            if (!st.m_41619_() && st.m_150930_(costItem)) total += st.m_41613_();
        }
        return total;
    }

    private String[] calcStatValues() {
        var mc = Minecraft.m_91087_();
        // Builds the six display strings in grid order; without a player it returns placeholders.
        // Attack, defence, attack speed and movement come from live attributes, mana, regen and
        // cooldown from ClientManaState and StatBalance, and a " (MAX)" suffix marks an allocation
        // at a finite cap.
        if (mc.f_91074_ == null) return new String[]{ "(0)", "(0)", "(0)", "(0)", "(0)", "(0.00❤/s)" };

        boolean isSorcerer = ClientClassState.selectedType == PlayerClassData.ClassType.SORCERER;

        double atk    = getAttr(mc, Attributes.f_22281_, 1);
        int defVal = (int)Math.round(getAttr(mc, Attributes.f_22284_, 0)); // ★ 반올림으로 동기화(19.999… → 20)
        double atkSpd = getAttr(mc, Attributes.f_22283_, 4);
        // Movement is shown multiplied by 20, so an attribute value of 0.1 displays as 2.00.
        double moveSpd= getAttr(mc, Attributes.f_22279_, 0.1) * 20.0;

        // 현재 포인트와 MAX (알로케이션 3칸 + 쿨다운 + 리젠)
        int aDef    = ClientLevelState.allocDef;
        int aAS     = ClientLevelState.allocAS;
        int aMS     = ClientLevelState.allocMS;
        int aCD     = ClientLevelState.allocCooldown;
        int aRe     = ClientLevelState.allocRegen;

        int maxDef    = StatBalance.maxAlloc(PlayerLevelData.Stat.DEF);
        int maxAS     = StatBalance.maxAlloc(PlayerLevelData.Stat.ASPD);
        int maxMS     = StatBalance.maxAlloc(PlayerLevelData.Stat.MSPD);
        int maxCD     = StatBalance.maxAlloc(PlayerLevelData.Stat.COOLDOWN);
        int maxRegen  = StatBalance.maxAlloc(PlayerLevelData.Stat.REGEN);

        // Integer.MAX_VALUE means uncapped; the same test disables the + button in
        // renderStatsGrid, so the MAX label and the disabled button always agree.
        boolean defMax   = (maxDef    != Integer.MAX_VALUE && aDef    >= maxDef);
        boolean asMax    = (maxAS     != Integer.MAX_VALUE && aAS     >= maxAS);
        boolean msMax    = (maxMS     != Integer.MAX_VALUE && aMS     >= maxMS);
        boolean cdMax    = (maxCD     != Integer.MAX_VALUE && aCD     >= maxCD);
        boolean regenMax = (maxRegen  != Integer.MAX_VALUE && aRe     >= maxRegen);

        // Cell 0 shows maximum mana with no decimals for a sorcerer and attack with two decimals
        // otherwise, and it never gets a MAX suffix.
        String v0 = isSorcerer ? fmt(ClientManaState.maxMana, 0) : fmt(atk, 2);
        // 소서러는 공속 칸에 초당 마나 재생량 표기
        String v2 = isSorcerer
                ? fmt(ManaEvents.manaRegenPerSec(ClientLevelState.allocAS), 1) + "/s"
                : fmt(atkSpd, 2);
        // For a sorcerer a cooldownMul result of 0.15 shows as -15%; other classes show maximum
        // mana here, and only the sorcerer variant can get a MAX suffix.
        String v4 = isSorcerer ? ("-" + fmt(StatBalance.cooldownMul(ClientLevelState.allocCooldown) * 100.0, 0) + "%") : fmt(ClientManaState.maxMana, 0);

        // 5) Health Regen — 알로케이션 기반 하트/초
        double heartsPerSec = StatBalance.regenHeartsPerSec(aRe);
        // Regen is derived from the allocation alone: a regenHeartsPerSec result of 0.5 shows as
        // 0.50❤/s.
        String v5 = fmt(heartsPerSec, 2) + "❤/s" + (regenMax ? " (MAX)" : "");

        return new String[]{
                v0,
                String.valueOf(defVal) + (defMax ? " (MAX)" : ""),
                v2 + (asMax ? " (MAX)" : ""),
                fmt(moveSpd, 2) + (msMax ? " (MAX)" : ""),
                v4 + (isSorcerer && cdMax ? " (MAX)" : ""),
                v5
        };
    }

    @Nullable
    private static Attribute findMaxManaAttrClient() {
        // Tries each candidate id in order and returns the first attribute registered, or null
        // when none of them is present in the registry.
        Registry<Attribute> reg = BuiltInRegistries.f_256951_;
        String[]KEYS = {"irons_spellbooks:max_mana","irons_spellbooks:mana","irons_spellbooks:mana_capacity"};
        for (String k : KEYS) {
            ResourceLocation rl = ResourceLocation.m_135820_(k);
            if (rl != null && reg.m_7804_(rl)) return reg.m_7745_(rl);
        }
        return null;
    }

    /**
     * Same ordered lookup over the mana regen candidate ids.
     */
    @Nullable
    private static Attribute findManaRegenAttrClient() {
        Registry<Attribute> reg = BuiltInRegistries.f_256951_;
        String[] KEYS = {"irons_spellbooks:mana_regen","irons_spellbooks:mana_regeneration","irons_spellbooks:mana_regen_rate"};
        for (String k : KEYS) {
            ResourceLocation rl = ResourceLocation.m_135820_(k);
            if (rl != null && reg.m_7804_(rl)) return reg.m_7745_(rl);
        }
        return null;
    }

    /**
     * Same ordered lookup over the cooldown candidate ids.
     */
    @Nullable
    private static Attribute findCooldownAttrClient() {
        Registry<Attribute> reg = BuiltInRegistries.f_256951_;
        String[] KEYS = {"irons_spellbooks:cooldown_reduction","irons_spellbooks:spell_cooldown_reduction"};
        for (String k : KEYS) {
            ResourceLocation rl = ResourceLocation.m_135820_(k);
            if (rl != null && reg.m_7804_(rl)) return reg.m_7745_(rl);
        }
        return null;
    }

    /**
     * Requires mc.f_91074_ to be non-null, which calcStatValues checks first; returns the
     * instance's m_22135_ value, or def when the player has no instance of that attribute.
     */
    private static double getAttr(Minecraft mc, Attribute a, double def) {
        AttributeInstance i = mc.f_91074_.m_21051_(a);
        return i != null ? i.m_22135_() : def;
    }
    /**
     * Locale.ROOT keeps a dot as the decimal separator whatever the default locale is, so 1.5 with
     * two places always prints as 1.50.
     */
    private static String fmt(double v, int p) { String f="%."+p+"f"; return String.format(Locale.ROOT, f, v); }

    /* ===============================================================
     * RENDER MAIN (드로잉 순서 고정)
     * =============================================================== */
    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        // Compares the GUI scale, screen size and both book settings with the cached copies and
        // recomputes the layout only on a change, so edits on the settings page take effect on the
        // next frame.
        float gsNow = guiScaleF();
        double userNow = ModSettings.getBookScale();
        boolean followNow = ModSettings.isBookFollowGui();

        // 하나라도 바뀌면 레이아웃 재계산
        if (gsNow != cachedGuiScale || f_96543_ != cachedW || f_96544_ != cachedH || userNow != cachedUserScale || followNow != cachedFollowGui) {
            cachedGuiScale = gsNow;
            cachedW = f_96543_; cachedH = f_96544_;
            cachedUserScale = userNow;
            cachedFollowGui = followNow;
            computeLayout();
        }

        // The mouse is stored and the page hand request cleared before any drawing, so hover
        // checks and requestHandCursor calls in this frame see fresh state.
        lastMouseX = mx;
        lastMouseY = my;
        handHintFromPage = false;

        // 1) 배경
        g.m_280411_(PAGE_BG, drawX, drawY, drawW, drawH,
                0, 0,
                pageW0(), pageH0(),
                pageW0(), pageH0());

        // 2) 탭 본문
        switch (currentTab) {
            // Tab bodies draw before the side tabs and the popup, so those two always layer over
            // page content.
            case PROFILE -> renderProfileBody(g, pt);
            case QUESTS  -> questsPage.render(g, this, pt);
            case MAP     -> mapPage.render(g, this, pt);
            case SETTINGS  -> settingsPage.render(g, this, pt);
            case SPELLS  -> spellsPage.render(g, this, pt);
        }

        // 3) 사이드 탭 (항상 최상단)
        g.m_280168_().m_85836_();
        // Side tabs are drawn with the push value 1000, above tab bodies, while the popup layers
        // use 2000 and higher so the dialog still covers the tabs.
        g.m_280168_().m_252880_(0, 0, 1000);
        renderSideTabs(g);
        g.m_280168_().m_85849_();

        // A negative configured cost is floored at 0, which renderResetConfirmPopup treats as
        // free.
        int cost = Math.max(0, ModSettings.getStatResetCost());
        Item costItem = ModSettings.getStatResetItem();
        renderResetConfirmPopup(g, cost, costItem);

        // Base rendering runs last, after all custom layers.
        super.m_88315_(g, mx, my, pt);
    }

    // 문자열을 maxWidthPx 안에 들어가도록 공백 기준(한글/영문 혼합) 줄바꿈
    private List<String> wrapTextToWidth(String text, int maxWidthPx, float localScale, Font font) {
        // Greedy word wrap: whitespace-separated words are appended while the measured line fits,
        // explicit newlines start new lines and blank source lines become empty output lines.
        // Input is stripped of section codes and escaped quotes first, and null or blank input
        // gives an empty list. Example: with room for "Reset all" but not "Reset all stats", the
        // output is "Reset all" and then "stats".
        List<String> out = new ArrayList<>();
        if (text == null) return out;
        String src = stripLegacy(text).replace("\\\"", "\"").trim();
        if (src.isEmpty()) return out;

        // 개행은 그대로 유지
        String[] rawLines = src.split("\n", -1);
        for (String raw : rawLines) {
            String line = raw.trim();
            if (line.isEmpty()) { out.add(""); continue; }

            // 토큰(공백) 단위로 한 단어씩 채워 넣기
            String[] words = line.split("\\s+");
            StringBuilder cur = new StringBuilder();
            for (String w : words) {
                if (cur.length() == 0) {
                    cur.append(w);
                } else {
                    String cand = cur + " " + w;
                    if (fixedWidthPx(cand, localScale, font) <= maxWidthPx) {
                        cur.setLength(0);
                        cur.append(cand);
                    } else {
                        // 현재 줄을 확정하고 새 줄 시작
                        out.add(cur.toString());
                        cur.setLength(0);
                        // 한 단어 자체가 너무 길면 그 단어만 말줄임해서 한 줄 확보
                        cur.append(w);
                        // A word that alone exceeds the width after a break is cut one character
                        // at a time until it plus an ellipsis fits, or only one character remains,
                        // and is emitted as its own line; the next word then starts a fresh line.
                        if (fixedWidthPx(cur.toString(), localScale, font) > maxWidthPx) {
                            String chopped = cur.toString();
                            while (chopped.length() > 1 && fixedWidthPx(chopped + "…", localScale, font) > maxWidthPx) {
                                chopped = chopped.substring(0, chopped.length() - 1);
                            }
                            out.add(chopped + "…");
                            cur.setLength(0);
                        }
                    }
                }
            }
            if (cur.length() > 0) out.add(cur.toString());
        }
        return out;
    }

    // 아이템 + 텍스트 칩
    private void drawCostChip(GuiGraphics g,
                              int x, int y, int w, int h,
                              ItemStack icon, String text,
                              int baseColor, int edgeColor,
                              int textColor, boolean dangerGlow) {
        // Draws a chip with shadow, edge, fill, shine and an optional red glow, then a scaled item
        // icon and a label. The icon size is the smaller of h-6 and 14 page pixels: with h 18 at
        // scale 1 it is 12, so the 16-pixel item square is scaled by 0.75.
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(0, 0, 2030);

        // Shadow
        g.m_280509_(x + 2, y + 3, x + w + 2, y + h + 3, 0x2A000000);

        // Outer/base
        g.m_280509_(x, y, x + w, y + h, edgeColor);
        g.m_280509_(x + 1, y + 1, x + w - 1, y + h - 1, baseColor);

        // Shine line
        g.m_280509_(x + 1, y + 1, x + w - 1, y + 3, 0x44E3F6F9);
        g.m_280509_(x + 1, y + h - 2, x + w - 1, y + h - 1, 0x33000000);

        if (dangerGlow) {
            g.m_280509_(x - 1, y - 1, x + w + 1, y, 0x22FF3B3B);
            g.m_280509_(x - 1, y + h, x + w + 1, y + h + 1, 0x11FF3B3B);
        }

        // Icon
        int iconSize = Math.min(h - 6, pageSizeToScreenW(14));
        int ix = x + pageSizeToScreenW(6);
        int iy = y + (h - iconSize) / 2;
        float s = iconSize / 16f;
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(ix, iy, 10);
        g.m_280168_().m_85841_(s, s, 1f);
        g.m_280480_(icon, 0, 0);
        g.m_280168_().m_85849_();

        // Text
        float tScale = 0.58f;
        int tx = ix + iconSize + pageSizeToScreenW(6);
        int ty = y + (h - linePxH(tScale)) / 2 + pageSizeToScreenH(1);
        drawStringPxBase(g, f_96547_, text, tx, ty, textColor, tScale, true);

        g.m_280168_().m_85849_();
    }

    // 유리 패널
    private void drawGlassPanel(GuiGraphics g, int x, int y, int w, int h) {
        // Builds the dialog background from back to front: two offset shadows, the frame, a
        // translucent base, three fading top highlight lines, three darkening bottom lines and
        // thin side shadows, all at fixed screen-pixel offsets.
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(0, 0, 2010);

        // Shadow (넓은 그림자 + 약한 그림자)
        g.m_280509_(x + 3, y + 4, x + w + 3, y + h + 4, 0x3A000000);
        g.m_280509_(x + 1, y + 2, x + w + 1, y + h + 2, 0x25000000);

        // Frame
        g.m_280509_(x, y, x + w, y + h, 0xFF0A4B56);

        // Base
        g.m_280509_(x + 1, y + 1, x + w - 1, y + h - 1, 0xC80F5C69);

        // 상단 하이라이트
        g.m_280509_(x + 1, y + 1, x + w - 1, y + 2, 0x99E3F6F9);
        g.m_280509_(x + 1, y + 2, x + w - 1, y + 3, 0x55E3F6F9);
        g.m_280509_(x + 1, y + 3, x + w - 1, y + 4, 0x22E3F6F9);

        // 하단 미세 그림자
        g.m_280509_(x + 1, y + h - 4, x + w - 1, y + h - 3, 0x22000000);
        g.m_280509_(x + 1, y + h - 3, x + w - 1, y + h - 2, 0x33000000);
        g.m_280509_(x + 1, y + h - 2, x + w - 1, y + h - 1, 0x55000000);

        // 좌우 엣지 그림자
        g.m_280509_(x + 1, y + 1, x + 2, y + h - 1, 0x22000000);
        g.m_280509_(x + w - 2, y + 1, x + w - 1, y + h - 1, 0x22000000);

        g.m_280168_().m_85849_();
    }

    // 사각 경고 배지
    private void drawWarnBadge(GuiGraphics g, int cx, int cy, int size) {
        // Square badge of side about size centred on cx,cy, with an exclamation mark made of a bar
        // and a dot. With size 16: r 8, barW 2 and barH 8, so the bar spans cy-4 to cy+4 and the
        // dot cy+6 to cy+8.
        int r = size / 2;
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(0, 0, 2025);

        // 배지 프레임
        g.m_280509_(cx - r, cy - r, cx + r, cy + r, 0xFF0A4B56);
        g.m_280509_(cx - r + 1, cy - r + 1, cx + r - 1, cy + r - 1, 0xCC1D91A8);
        // 상단 하이라이트
        g.m_280509_(cx - r + 2, cy - r + 2, cx + r - 2, cy - r + 4, 0x66E3F6F9);

        // 느낌표
        int barW = Math.max(2, size / 8);
        int barH = Math.max(6, size / 2);
        g.m_280509_(cx - barW / 2, cy - barH / 2, cx + barW / 2, cy + barH / 2, 0xFFF6FDFF);
        g.m_280509_(cx - barW / 2, cy + barH / 2 + 2, cx + barW / 2, cy + barH / 2 + 2 + barW, 0xFFF6FDFF);

        g.m_280168_().m_85849_();
    }

    /**
     * Keeps at most maxLines lines; when lines were dropped, the last kept line is trimmed until
     * it plus an ellipsis fits and becomes a lone ellipsis if nothing fits. Five lines with
     * maxLines 3 return the first three, the third ending in an ellipsis even if it already
     * fitted.
     */
    private List<String> clampLines(List<String> lines, int maxLines, int maxWidthPx, float localScale, Font font) {
        List<String> out = new ArrayList<>();
        if (lines == null || lines.isEmpty() || maxLines <= 0) return out;

        for (int i = 0; i < lines.size() && i < maxLines; i++) out.add(lines.get(i));
        if (lines.size() > maxLines && !out.isEmpty()) {
            // 마지막 줄을 말줄임 처리
            int last = out.size() - 1;
            String s = out.get(last);
            while (s.length() > 0 && fixedWidthPx(s + "…", localScale, font) > maxWidthPx) s = s.substring(0, s.length() - 1);
            out.set(last, s.isEmpty() ? "…" : (s + "…"));
        }
        return out;
    }

    @Override public boolean m_7043_() { return true; }

    /**
     * Shrinks the scale in proportion to the overflow with a floor of 0.35: base 0.7 with 150
     * pixels of text in 100 pixels of room gives about 0.47, while 300 pixels would give 0.23 and
     * is raised to 0.35.
     */
    private float fitScaleToWidth(String text, int maxWidthPx, float baseScale, Font font) {
        int w = fixedWidthPx(text, baseScale, font);
        if (w <= maxWidthPx) return baseScale;
        float scale = baseScale * (maxWidthPx / (float)Math.max(1, w));
        return Math.max(0.35f, scale); // 너무 작아지지 않게 하한
    }

    private String ellipsizeToWidth(String text, int maxWidthPx, float localScale, Font font) {
        if (fixedWidthPx(text, localScale, font) <= maxWidthPx) return text;
        String ell = "…";
        int ellW = fixedWidthPx(ell, localScale, font);
        // Trims characters until the text fits in the width left after the ellipsis, which is at
        // least 1 pixel; if every character is removed only the ellipsis is returned.
        int target = Math.max(1, maxWidthPx - ellW);
        String s = text;
        while (s.length() > 0 && fixedWidthPx(s, localScale, font) > target) {
            // 한 글자씩 줄이기
            s = s.substring(0, s.length() - 1);
        }
        return s.isEmpty() ? ell : (s + ell);
    }

    /**
     * Formats args into the translated text; a missing key comes back as the key string itself.
     */
    private static String tr(String key, Object... args) {
        return Component.m_237110_(key, args).getString();
    }
    // 번역이 비었거나 키 그대로 돌아온 경우를 감지해서 폴백 사용
    private static String trOr(String key, String fallback, Object... args) {
        // A missing translation comes back equal to the key, so comparing with key detects the
        // miss; when an entry may be a key or literal text, callers pass it as both key and
        // fallback, and literal text is then returned unchanged.
        String s = Component.m_237110_(key, args).getString();
        if (s == null || s.isEmpty() || s.equals(key)) return fallback;
        return s;
    }


    /**
     * Removes a section sign followed by one of 0-9, a-f, k-o or r, in either case, leaving other
     * characters after it: "§6§lBlade" becomes "Blade". Null yields an empty string, so callers
     * can chain replace without a null check.
     */
    static String stripLegacy(String s) {
        if (s == null) return "";
        // §(섹션 기호)와 그 바로 뒤의 한 글자를 제거
        // 예: "§6§l대검", "§f스킬" 등도 전부 정리
        return s.replaceAll("(?i)§[0-9A-FK-OR]", "");
    }



}
