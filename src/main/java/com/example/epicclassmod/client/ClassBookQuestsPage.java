/*
 * Draws the class book's quests page and handles clicks on it. The left column has three
 * collapsible sections: the current main-chain step, the accepted quests of the page's class, and
 * the accepted sub quests. The right panel shows the selected quest's title, wrapped body,
 * required items or objectives, rewards, and the complete, abandon and track controls. Static sets
 * hold the client's completed keys (COMPLETED_GLOBAL) and locally hidden keys (TEMP_HIDDEN), and
 * every page instance shares them. Each render rebuilds the hit rectangles and hover slots that
 * mouseClicked and the tooltip pass then read, so clicks only land on what the last frame drew.
 * The selection is stored as a list number plus an index, and getSelected re-resolves it against
 * freshly filtered lists on every call.
 */
package com.example.epicclassmod.client;

import com.example.epicclassmod.client.overlay.BossTrackerOverlay;
import com.example.epicclassmod.data.JobClass;
import com.example.epicclassmod.data.quest.ClassWeaponRewards;
import com.example.epicclassmod.data.quest.MainQuestChain;
import com.example.epicclassmod.data.quest.MainQuestData;
import com.example.epicclassmod.data.quest.QuestCatalog;
import com.example.epicclassmod.data.quest.QuestDef;
import com.example.epicclassmod.data.quest.QuestObjective;
import com.example.epicclassmod.data.quest.QuestReward;
import com.example.epicclassmod.data.quest.SubQuestRegistry;
import com.example.epicclassmod.network.AbandonQuestPacket;
import com.example.epicclassmod.network.CompleteQuestPacket;
import com.example.epicclassmod.network.ModNetwork;
import com.example.epicclassmod.network.RequestQuestDonePacket;
import com.example.epicclassmod.network.tracker.TrackStructurePacket;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.registries.Registries;
import net.minecraft.locale.Language;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Quests page of the class book:
 * - Lists the current main quest step and the accepted job and sub quests.
 * - Shows title, body, requirements and rewards of the selected quest.
 * - Complete button, abandon button (non-job quests) and a track icon (job quests).
 */
public class ClassBookQuestsPage {

    /** Copy of the client-side completed quest keys. */
    public static Set<String> getCompletedClientSnapshot() {
        // Callers get their own set built from COMPLETED_GLOBAL at call time, so later cache syncs
        // do not change it and edits to it never reach the cache.
        return new java.util.HashSet<>(COMPLETED_GLOBAL);
    }

    // ===== Sub-quest helpers =================================================
    private static final String SUB_PREFIX = "gui.epicclassmod.quest.sub.";
    /**
     * Sub status is decided only by the key prefix; a null key is not a sub key.
     */
    private static boolean isSubKey(String key) { return key != null && key.startsWith(SUB_PREFIX); }

    /**
     * Both "x" and "x.title" resolve to the same quest because the key is first forced to end in
     * ".title". If the registry lookup throws, a plain definition is built from sibling keys
     * instead: "gui.epicclassmod.quest.sub.foo" gives title "...foo.title", body "...foo.summary"
     * and requirement "...foo.require".
     */
    private static QuestDef toDynamicSub(String anyKey) {
        final String titleKey = anyKey.endsWith(".title") ? anyKey : anyKey + ".title";
        try { return SubQuestRegistry.toBookQuest(titleKey); }
        catch (Throwable ignored) {
            // String.replace rewrites every ".title" in the key, not only the suffix.
            String bodyKey = titleKey.replace(".title", ".summary");
            String requireKey = titleKey.replace(".title", ".require");
            return new QuestDef(titleKey, bodyKey, requireKey);
        }
    }

    /** Collect Sub quests visible in the Sub list: all registered + dynamically accepted. */
    private static QuestDef[] subAllForDisplay() {
        // Catalog sub quests come first, in catalog order. Accepted sub keys the catalog does not
        // already hold are then appended. The seen set of title keys keeps a quest from appearing
        // twice when it is both registered and accepted.
        List<QuestDef> out = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        // Null catalog entries are skipped and are never recorded as seen.
        for (QuestDef q : QuestCatalog.SUB_SHARED()) { if (q != null) { out.add(q); seen.add(q.titleKey); } }
        try {
            Set<String> accepted = ClientQuestState.getAcceptedKeys();
            for (String k : accepted) {
                if (isSubKey(k)) {
                    // The key is normalised the same way toDynamicSub does it, so the duplicate
                    // check compares the same form of key that ends up as the definition's title
                    // key.
                    String titleKey = k.endsWith(".title") ? k : k + ".title";
                    if (!seen.contains(titleKey)) { out.add(toDynamicSub(titleKey)); seen.add(titleKey); }
                }
            }
        } catch (Throwable ignored) {}
        return out.toArray(new QuestDef[0]);
    }
    // =========================================================================

    // Keep the selected index inside the currently visible list
    private void normalizeSelectionAfterChange() {
        // The visible list is rebuilt exactly as getSelected builds it, so the clamped index
        // points into the same array. Only overflow is corrected. For example, three items with
        // index 2 become two items after an abandon, and the index drops to 1. An empty list
        // resets the index to 0.
        Player p = Minecraft.m_91087_().f_91074_;
        QuestDef[] visible;
        switch (selectedList) {
            case 0 -> visible = MainQuestChain.currentForDisplay(p, COMPLETED_GLOBAL);
            case 1 -> visible = filterAccepted(p, getJobQuests(currentClass));
            case 2 -> visible = filterAccepted(p, subAllForDisplay());
            default -> visible = new QuestDef[0];
        }
        if (visible.length == 0) { selectedIndex = 0; return; }
        if (selectedIndex >= visible.length) selectedIndex = visible.length - 1;
    }

    // Abandon the currently selected quest
    private void abandonSelectedQuest() {
        // The order is guard checks, local removal, local hide, server packet, selection clamp,
        // then the toast. The list therefore shrinks in this same frame instead of waiting for a
        // server round trip.
        Player p = Minecraft.m_91087_().f_91074_;
        QuestDef sel = getSelected();
        if (sel == null) return;
        if (isCompleted(sel)) return;                    // completed quests cannot be abandoned from UI
        if (!isAcceptedClient(sel.titleKey)) return;     // only accepted ones can be abandoned

        // Removing the key from the client cache is not enough on its own, because
        // isAcceptedByPlayer still falls back to the persistent NBT list. The TEMP_HIDDEN entry on
        // the next line is what hides the quest until that list catches up.
        ClientQuestState.removeAccepted(sel.titleKey);
        TEMP_HIDDEN.add(sel.titleKey); // hide immediately in the UI
        ModNetwork.CHANNEL.sendToServer(new AbandonQuestPacket(sel.titleKey));

        // Refresh lists and selection immediately
        normalizeSelectionAfterChange();

        if (p != null) {
            // trOrDash yields "-" when the title key has no translation, so the toast never shows
            // a raw key.
            String name = trOrDash(sel.titleKey);
            p.m_5661_(Component.m_237110_("gui.epicclassmod.quest.abandoned_toast", name), true);
        }
    }

    /**
     * These rectangles are set during render and stay null when their button is not drawn.
     * mouseClicked checks them for null first, so a hidden button cannot be clicked.
     */
    private Rect completeBtnRect = null;
    private Rect abandonBtnRect = null;

    /** Quest keys hidden locally until the server state catches up. */
    private static final java.util.Set<String> TEMP_HIDDEN = new java.util.HashSet<>();

    // ===== Accepted (client gate) =====
    private static boolean isAcceptedClient(String titleKey) { return ClientQuestState.isAccepted(titleKey); }

    /** Accepted check: client cache first, persistent NBT list as fallback. */
    private static boolean isAcceptedByPlayer(Player p, String questKey) {
        // A null player, a null key or an empty key is never treated as accepted.
        if (p == null || questKey == null || questKey.isEmpty()) return false;

        // Client cache
        try {
            // A failure inside the client cache is swallowed, and the check falls through to the
            // persistent list.
            if (ClientQuestState.isAccepted(questKey)) return true;
        } catch (Throwable ignored) {}

        // NBT fallback (9 = list tag, 8 = string tag)
        final String NBT_KEY = "ECM_AcceptedQuests";
        CompoundTag tag = p.getPersistentData();
        // Only a string list stored under this key is read. If the key is missing or holds another
        // tag type, the method returns false.
        if (tag.m_128425_(NBT_KEY, 9)) {
            ListTag list = tag.m_128437_(NBT_KEY, 8);
            for (int i = 0; i < list.size(); i++) {
                if (questKey.equals(list.m_128778_(i))) return true;
            }
        }

        return false;
    }

    /** Keep only accepted quests that are not hidden locally. */
    private static QuestDef[] filterAccepted(Player p, QuestDef[] source) {
        // A null source yields an empty array, so callers can index it without a null check.
        if (source == null) return new QuestDef[0];
        java.util.List<QuestDef> out = new java.util.ArrayList<>();
        for (QuestDef q : source) {
            // A quest hidden after an abandon is un-hidden once the client cache reports it
            // accepted again, so a re-accepted quest shows up without calling clearClientCache.
            if (q != null && TEMP_HIDDEN.contains(q.titleKey) && isAcceptedClient(q.titleKey)) {
                TEMP_HIDDEN.remove(q.titleKey); // accepted again after a local hide
            }
            // Source order is kept, and positions in the returned array are what selectedIndex and
            // the Hit indexes refer to.
            if (q != null
                    && !TEMP_HIDDEN.contains(q.titleKey)
                    && isAcceptedByPlayer(p, q.titleKey)) {
                out.add(q);
            }
        }
        return out.toArray(new QuestDef[0]);
    }

    /** Returns true if an item with the given ID exists in the registry. */
    private static boolean itemExists(String id) {
        ResourceLocation rl = ResourceLocation.m_135820_(id);
        return rl != null && ForgeRegistries.ITEMS.getValue(rl) != null;
    }

    /**
     * Returns a NEW ItemStack of the requested modded item id if it exists.
     * Otherwise returns {@code fallback}.
     */
    private static ItemStack modItemOr(String id, ItemStack fallback) {
        ResourceLocation rl = ResourceLocation.m_135820_(id);
        if (rl != null) {
            Item item = ForgeRegistries.ITEMS.getValue(rl);
            if (item != null) return new ItemStack(item);
        }
        return fallback;
    }

    /**
     * Set to null or never set, job quests fall back to the item-only checks in render and
     * completeSelectedQuest.
     */
    public static void setJobProgressProvider(JobQuestProgressProvider p) { JOB_PROGRESS = p; }

    private static JobQuestProgressProvider JOB_PROGRESS;
    // Global completion (persists across class switches)
    private static final java.util.Set<String> COMPLETED_GLOBAL = new java.util.HashSet<>();
    /**
     * While this is false, render asks the server for the completed list and warms the cache from
     * the player's NBT.
     */
    private static boolean completedLoaded = false;
    private static final ResourceLocation TEXTPLATE2 = ResourceLocation.fromNamespaceAndPath("epicclassmod","textures/gui/icons/textplate2.png");
    private static final ResourceLocation QUEST_ARROW = ResourceLocation.fromNamespaceAndPath("epicclassmod","textures/gui/icons/quest_arrow.png");

    private static final ResourceLocation HOVER_FIRST = ResourceLocation.fromNamespaceAndPath("epicclassmod", "textures/gui/icons/first.png");
    private static final ResourceLocation HOVER_MID   = ResourceLocation.fromNamespaceAndPath("epicclassmod", "textures/gui/icons/second.png");
    private static final ResourceLocation HOVER_THIRD = ResourceLocation.fromNamespaceAndPath("epicclassmod", "textures/gui/icons/third.png");

    private static final ResourceLocation HEART_ICON = ResourceLocation.fromNamespaceAndPath("epicclassmod","textures/gui/icons/heart.png");
    private static final ResourceLocation blood_staff = ResourceLocation.fromNamespaceAndPath("epicclassmod","textures/gui/icons/blood_staff.png");
    private static final ResourceLocation MANA_ICON = ResourceLocation.fromNamespaceAndPath("epicclassmod","textures/gui/icons/iron_spell_book.png");
    private static final ResourceLocation TRACKBOSS_ICON = ResourceLocation.fromNamespaceAndPath("epicclassmod","textures/gui/icons/trackboss_icon.png");
    /**
     * Colours are ARGB with full alpha. INK_OK and INK_BAD mark whether a requirement or objective
     * is met.
     */
    private static final int WHITE      = 0xFFFFFFFF;
    private static final int BEIGE      = 0xFFF5F5DC;
    private static final int INK_BROWN  = 0xFF5A4636;
    private static final int INK_FADED  = 0xFF9B8874;
    private static final int INK_OK     = 0xFF2E7D32;
    private static final int INK_BAD    = 0xFFB03030;

    /** Clears the client-side quest caches. */
    public static void clearClientCache() {
        // Resetting completedLoaded makes the next render request the completed list from the
        // server again.
        COMPLETED_GLOBAL.clear();
        completedLoaded = false;
        TEMP_HIDDEN.clear();
        // Accepted is managed by ClientQuestState
    }

    /** Bulk-sync completed quest keys into the client cache. */
    public static void clientSetCompleted(Collection<String> keys) {
        // The set is replaced wholesale, not merged, and marked loaded so render stops asking for
        // it. A null collection makes addAll throw.
        COMPLETED_GLOBAL.clear();
        COMPLETED_GLOBAL.addAll(keys);
        completedLoaded = true;
    }

    /** Check local completion cache. */
    public static boolean clientCompletedContains(String key) {
        // A null key returns false instead of reaching the set.
        return key != null && COMPLETED_GLOBAL.contains(key);
    }

    /** (Accepted is handled by ClientQuestState directly) */
    public static void clientSetAccepted(java.util.Set<String> keys) { /* no-op */ }

    public static void clientMarkCompleted(String key) {
        // Null or empty keys are ignored so they never count as completed.
        if (key != null && !key.isEmpty()) COMPLETED_GLOBAL.add(key);
    }

    /**
     * Coordinates and sizes are screen pixels, as produced by the ClassBookScreen conversion
     * methods.
     */
    static class Rect { int x, y, w, h; Rect(int x,int y,int w,int h){this.x=x;this.y=y;this.w=w;this.h=h;} }
    private Rect trackBtnRect = null; // track icon position

    // Human-readable name of a tracker target for messages.
    private static String trackTargetLabel(String targetId) {
        // The tooltip and toast text use whatever label BossTrackerOverlay gives for the id.
        return BossTrackerOverlay.displayTarget(targetId);
    }


    /**
     * Each slot carries either an item stack or a text tooltip. renderHoverTooltips tries the
     * stack first.
     */
    private static final class HoverSlot {
        Rect r;
        ItemStack stack;   // item tooltip
        String    text;    // text tooltip
        HoverSlot(Rect r, ItemStack st){ this.r=r; this.stack=st; }
        HoverSlot(Rect r, String text){ this.r=r; this.text=text; }
    }
    /**
     * The list is cleared at the start of every render and filled in draw order, so later entries
     * count as the topmost.
     */
    private final List<HoverSlot> hoverSlots = new ArrayList<>();
    /**
     * Each section starts collapsed, and its state lives only on this page instance.
     */
    private boolean mainOpen = false, jobOpen = false, subOpen = false;
    private Rect headerMainRect, headerJobRect, headerSubRect;

    /**
     * index is the position in the array drawList received, the same array getSelected rebuilds
     * for that list.
     */
    private static class Hit { Rect r; int index; Hit(Rect r,int i){this.r=r;this.index=i;} }
    private final List<Hit> mainHits = new ArrayList<>(), jobHits = new ArrayList<>(), subHits = new ArrayList<>();

    /**
     * Together with selectedIndex, this is the whole selection; it never stores the QuestDef
     * itself.
     */
    private int selectedList = 0; // 0 main, 1 job, 2 sub
    private int selectedIndex = 0;

    private JobClass currentClass;

    public ClassBookQuestsPage(JobClass cls) { setCurrentClass(cls); }

    public void setCurrentClass(JobClass cls) {
        // A null class throws with the given message. The selection is reset because the job list,
        // and therefore any stored index, depends on the class.
        this.currentClass = Objects.requireNonNull(cls, "JobClass is required");
        selectedList = 0; selectedIndex = 0;
    }

    // ===== Job labels =========================
    private static String jobLabelKey(JobClass jc) {
        // A null class falls back to WARRIOR. The switch expression has no default, so every
        // JobClass constant needs its own case here.
        if (jc == null) jc = JobClass.WARRIOR;
        return switch (jc) {
            case WARRIOR -> "gui.epicclassmod.class.warrior";
            case PALADIN -> "gui.epicclassmod.class.paladin";
            case BERSERKER -> "gui.epicclassmod.class.berserker";
            case REAPER -> "gui.epicclassmod.class.reaper";
            case ARCHER -> "gui.epicclassmod.class.archer";
            case SORCERER -> "gui.epicclassmod.class.sorcerer";
        };
    }
    /**
     * Used as the label when jobLabelKey has no translation in the current language.
     */
    private static String jobFallbackLabel(JobClass jc) {
        if (jc == null) jc = JobClass.WARRIOR;
        return switch (jc) {
            case WARRIOR -> "\u2694 Warrior";
            case PALADIN -> "\ud83d\udee1 Paladin";
            case BERSERKER -> "\ud83d\udde1 Berserker";
            case REAPER -> "\u2620 Reaper";
            case ARCHER -> "\ud83d\udd2b Gunslinger";
            case SORCERER -> "\u2728 Sorcerer";
        };
    }

    private static final Item WARDEN_HEART_ITEM = Optional
            .ofNullable(ForgeRegistries.ITEMS.getValue(ResourceLocation.fromNamespaceAndPath("epicclassmod", "warden_heart")))
            .orElse(Items.f_220194_);

    /**
     * The same NBT key is read by loadCompletedFromPlayer and written by addCompletedToPlayer.
     */
    private static final String NBT_COMPLETED_KEY = "EpicClassModQuestDone";

    // ===== Quest source ==========

    /** Shared **main** quests only (linear shared chain). */
    public static QuestDef[] MAIN_SHARED() {
        return MainQuestData.MAIN;
    }

    /** Job quests of the given class (warrior when null). */
    public static QuestDef[] getJobQuests(JobClass cls) {
        // The page's class enum is mapped onto the catalog's own enum. A null class, and WARRIOR,
        // reach the default branch.
        cls = cls == null ? JobClass.WARRIOR : cls;
        QuestCatalog.JobClass jc = switch (cls) {
            case PALADIN -> QuestCatalog.JobClass.PALADIN;
            case BERSERKER -> QuestCatalog.JobClass.BERSERKER;
            case REAPER -> QuestCatalog.JobClass.REAPER;
            case ARCHER -> QuestCatalog.JobClass.ARCHER;
            case SORCERER -> QuestCatalog.JobClass.SORCERER;
            default -> QuestCatalog.JobClass.WARRIOR;
        };
        return QuestCatalog.getJobQuests(jc);
    }

    // ===== Job progress provider ======================================
    public interface JobQuestProgressProvider {
        /**
         * current and target are per-quest counters. Only canComplete is consulted on this page,
         * to gate the Complete button and the completion click for job quests.
         */
        int  current(String questKey);
        int  target(String questKey);
        boolean canComplete(String questKey);
    }

    /**
     * The values are page pixels, converted through the screen's pageToScreen and pageSizeToScreen
     * methods on every render. getLayout exposes the same mutable instance, so a change shows on
     * the next frame.
     */
    public static class Layout {
        // ---------------------------------------------------------
        // Track Icon (Quests "Track Boss" button)
        // ---------------------------------------------------------
        public int trackIconSize = 18;           // px
        /**
         * The icon's x position is the title's right edge plus this gap plus trackIconNudgeX, all
         * converted to screen pixels.
         */
        public int trackIconGapFromTitle = 8;    // px, distance right of title text
        public int trackIconNudgeX = 0;          // px adjust (+ right / - left)
        public int trackIconNudgeY = -2;         // px adjust (+ down  / - up)

        // Top-left label
        
public int labelX    = 240, labelY    = 250;
public float labelScale = 0.9f;

// Left list core
public int leftX     = 140, leftY     = 280;
public int leftW     = 230;
public int headerH   = 26;
public int itemH     = 25;
public int gapY      = 2;
        public int padLeft   = 10;

public float headerTextScale = 0.7f, itemTextScale = 0.6f;

// Left item texture plate
public boolean showLeftItemPlate = false;
public int     headerTextTopPad = 4, itemTextTopPad = 6;
/**
 * A negative itemPlateH means the plate uses itemH as its height.
 */
public int     itemPlateYShift  = 8, itemPlateH = -1; // -1 = use itemH

/**
 * itemHoverYShift moves only the drawn hover bar, in page pixels. A negative itemHoverH means the
 * bar uses the plate height.
 */
public int     itemHoverYShift = -15, itemHoverH = -1;
        public int     itemHoverXShift = 6;               // px, + = right, - = left
        public int     itemHoverHitboxXShift = 0;         // px, + = right, - = left (hit-only)
        /**
         * With false, the bar width is reduced by the x shift, clamped at 0, so the bar's right
         * end stays put.
         */
        public boolean itemHoverKeepWidth = true;         // true: keep full width, false: shrink by the x shift

public boolean showItemArrow = true;
public int     itemArrowSize     = 25;
public int itemArrowOffsetX = -15, itemArrowOffsetY = -2;

// Left header arrow
public int     headerArrowSize   = 32;
public int headerArrowOffsetX = -28, headerArrowOffsetY = -10;

        
// Right panel 
public int     rightX    = 480, rightY    = 320;
public int     rightW    = 300;
public int rightTitleBarH = 40;

// Title text
public float          titleScale    = 0.9f;
public int     rightTitleTextOffsetX = -30, rightTitleTextOffsetY = -90;

// Body area offset / background
public int     bodyInnerNudgeX = -20;  // + right, - left
public int     bodyInnerNudgeY = -75;  // + down, - up
        public boolean showBodyBg       = false; // translucent box behind the body text
        public int     bodyBgColorARGB  = 0x33000000; // translucent black
        public int     bodyBgPad        = 6;  // background padding (px)

        public int     rightBodyPad  = 10;
        public float   bodyScale     = 0.7f;


// Requirement / reward boxes
public int rewBoxH = 45;
public int boxPad  = 6, boxLabelGapY = 14, boxIconGap = 6;
public float requireScale = 0.48f;
public String requireLabelKey = "gui.epicclassmod.quests.requirement";
public float rewardLabelScale = 0.48f;
public String rewardLabelKey = "gui.epicclassmod.quests.rewards";
// Reward icons
public int rewardIconSize = 23;
public float rewardTextScale = 0.45f;

public int requireIconNudgeX  = -20;
public int rewardIconNudgeX   = -32;

public float bodyLineSpacing = 1.2f;
        /**
         * These fields are computed once when the instance is built, from the defaults above. With
         * the defaults, reqBoxX is 490, reqBoxW is (300-90)/2 = 105 and rewBoxX is 490+105+40 =
         * 635. Changing rightX or rightW later does not move the boxes.
         */
        public int reqBoxX    = rightX + 10,  reqBoxY    = 500;
        public int reqBoxW    = (rightW - 90) / 2;
        public int reqBoxH    = 45;
        public int rewBoxX    = reqBoxX + reqBoxW + 40, rewBoxY    = 500;
        public int rewBoxW    = reqBoxW;

        // Complete (green) button
public int     completeBtnW      = 70;
public int     completeBtnH      = 20;
public int     completeBtnOffsetFromBoxesY = 60;
public int     completeBtnRightMargin  = 70;
public float   completeBtnLabelScale   = 0.6f;
    }
    private final Layout layout = new Layout();

    public Layout getLayout() { return layout; }


    // ===== Render ================================================================
    void render(GuiGraphics g, ClassBookScreen s, float pt) {
        // Hover slots are rebuilt from scratch each frame, so tooltips from the previous selection
        // never linger.
        hoverSlots.clear();


        // If the player is not available yet, the flag stays false, and the request is sent again
        // on the next frame.
        if (!completedLoaded) {
            ModNetwork.CHANNEL.sendToServer(new RequestQuestDonePacket());
            // Warm local cache
            Player p = Minecraft.m_91087_().f_91074_;
            if (p != null) { loadCompletedFromPlayer(p); completedLoaded = true; }
        }

        Font font = s.getUIFont();

        // Full-width Quests label
        Player clientPlayer = Minecraft.m_91087_().f_91074_;

        // Each layout value goes through the screen's page-to-screen conversion, so the page
        // scales with the book.
        int qx = s.pageToScreenX(layout.labelX);
        int qy = s.pageToScreenY(layout.labelY);
        s.drawStringPxBase(g, font, trKeyOrText("gui.epicclassmod.quests", "Quests"),
                qx, qy, INK_BROWN, layout.labelScale, false);
        
        int LX = s.pageToScreenX(layout.leftX);
        int LY = s.pageToScreenY(layout.leftY);
        int LW = s.pageSizeToScreenW(layout.leftW);
        int LH_header = s.pageSizeToScreenH(layout.headerH);
        int padX = s.pageSizeToScreenW(layout.padLeft);

        // curY is the running vertical cursor. Each header and each open list advances it, so the
        // Job and Sub headers move down when an earlier section is open.
        int curY = LY;

// Header: Main
        int headerTextY = curY + s.pageSizeToScreenH(layout.headerTextTopPad);
        int headerTextX = LX + padX;
        
        // The header arrow is turned 90 degrees while its section is open, and drawn unrotated
        // while it is closed.
        drawArrow(g, s, headerTextX + s.pageSizeToScreenW(layout.headerArrowOffsetX),
                headerTextY + s.pageSizeToScreenH(layout.headerArrowOffsetY),
                layout.headerArrowSize, mainOpen ? 90f : 0f);
        s.drawStringPxBase(g, font, trKeyOrText("gui.epicclassmod.quests.main", "Main Quests"), headerTextX, headerTextY, INK_BROWN, layout.headerTextScale, false);
        // The header's click area spans the full column width and the header height, and
        // mouseClicked uses it to toggle mainOpen.
        headerMainRect = new Rect(LX, curY, LW, LH_header); curY += LH_header + s.pageSizeToScreenH(layout.gapY);

        mainHits.clear();
        // The list is computed even when the section is collapsed. Hits are only added when it is
        // drawn open, so collapsed items cannot be clicked.
        QuestDef[] mainToShow = MainQuestChain.currentForDisplay(clientPlayer, COMPLETED_GLOBAL); // main: current step only
        if (mainOpen) {
            if (mainToShow.length > 0) {
                curY = drawList(g, s, mainToShow, mainHits, LX, curY, LW, padX);
            } else {
                // The empty placeholder uses one item row of height, so the sections below keep
                // the same spacing.
                s.drawStringPxBase(g, font, trKeyOrText("gui.epicclassmod.quests.none","No accepted quests."),
                        LX + padX, curY + s.pageSizeToScreenH(4), INK_FADED, 0.6f, false);
                curY += s.pageSizeToScreenH(layout.itemH + layout.gapY);
            }
        }

// Header: Job
        headerTextY = curY + s.pageSizeToScreenH(layout.headerTextTopPad);
        headerTextX = LX + padX;

        drawArrow(g, s, headerTextX + s.pageSizeToScreenW(layout.headerArrowOffsetX),
                headerTextY + s.pageSizeToScreenH(layout.headerArrowOffsetY),
                layout.headerArrowSize, jobOpen ? 90f : 0f);
        // The translated class name is used when the key exists; otherwise jobFallbackLabel
        // supplies the text.
        String classLabel = trKeyOrText(jobLabelKey(currentClass), jobFallbackLabel(currentClass));
        s.drawStringPxBase(g, font,
                trKeyOrText("gui.epicclassmod.quests.job","Job Quest") + " \u2014 " + classLabel,
                headerTextX, headerTextY, INK_BROWN, layout.headerTextScale, false);

        
        headerJobRect = new Rect(LX, curY, LW, LH_header); curY += LH_header + s.pageSizeToScreenH(layout.gapY);

        jobHits.clear();
        // Job: accepted quests of the current class only
        QuestDef[] jobToShow = filterAccepted(clientPlayer, getJobQuests(currentClass));
        if (jobOpen) {
            if (jobToShow.length > 0) {
                curY = drawList(g, s, jobToShow, jobHits, LX, curY, LW, padX);
            } else {
                s.drawStringPxBase(g, font, trKeyOrText("gui.epicclassmod.quests.none","No accepted quests."),
                        LX + padX, curY + s.pageSizeToScreenH(4), INK_FADED, 0.6f, false);
                curY += s.pageSizeToScreenH(layout.itemH + layout.gapY);
            }
        }

// Header: Sub
        headerTextY = curY + s.pageSizeToScreenH(layout.headerTextTopPad);
        headerTextX = LX + padX;

        drawArrow(g, s, headerTextX + s.pageSizeToScreenW(layout.headerArrowOffsetX),
                headerTextY + s.pageSizeToScreenH(layout.headerArrowOffsetY),
                layout.headerArrowSize, subOpen ? 90f : 0f);

        s.drawStringPxBase(g, font,
                trKeyOrText("gui.epicclassmod.quests.sub","Sub Quests"),
                headerTextX, headerTextY, INK_BROWN, layout.headerTextScale, false);

        
        headerSubRect = new Rect(LX, curY, LW, LH_header); curY += LH_header + s.pageSizeToScreenH(layout.gapY);

        subHits.clear();
        // Sub: accepted quests only
        QuestDef[] subToShow = filterAccepted(clientPlayer, subAllForDisplay());
        if (subOpen) {
            if (subToShow.length > 0) {
                curY = drawList(g, s, subToShow, subHits, LX, curY, LW, padX);
            } else {
                s.drawStringPxBase(g, font, trKeyOrText("gui.epicclassmod.quests.none","No accepted quests."),
                        LX + padX, curY + s.pageSizeToScreenH(4), INK_FADED, 0.6f, false);
                curY += s.pageSizeToScreenH(layout.itemH + layout.gapY);
            }
        }

        // ===== Right header: fixed-width title BAR =====
        int RXpx = s.pageToScreenX(layout.rightX);
        int RYpx = s.pageToScreenY(layout.rightY);
        int RWpx = s.pageSizeToScreenW(layout.rightW);
        int ttlH = s.pageSizeToScreenH(layout.rightTitleBarH);

        
// Right panel selected quest
        QuestDef sel = getSelected();
        // isCompleted treats a null selection as not completed, so the empty-selection case still
        // draws a "-" title.
        boolean selDone = isCompleted(sel);

        // Right panel header title
        String title = sel != null ? sel.displayTitle() : "-";
        // The completed suffix is translated when possible, with an escaped literal as the
        // fallback.
        if (selDone) title = title + " " + trKeyOrText("gui.epicclassmod.quest.completed","(\uc644\ub8cc)");

        // The title is centred in the fixed-width bar and then shifted by the layout offsets. For
        // example, with RWpx 300 and tW 100 it starts 100 px into the bar before the offset.
        int tW = s.fixedWidthPx(title, layout.titleScale, font);
        int tX = RXpx + (RWpx - tW) / 2 + s.pageSizeToScreenW(layout.rightTitleTextOffsetX);
        int tY = RYpx + (ttlH - s.linePxH(layout.titleScale)) / 2 + s.pageSizeToScreenH(layout.rightTitleTextOffsetY);
        int titleColor = selDone ? INK_FADED : INK_BROWN;
        s.drawStringPxBase(g, font, title, tX, tY, titleColor, layout.titleScale, false);

        // Right panel body text
        final int bodyX = RXpx
                + s.pageSizeToScreenW(layout.rightBodyPad)
                + s.pageSizeToScreenW(layout.bodyInnerNudgeX);

        // The body starts below the title bar, plus padding and the layout nudge. The nudge is
        // negative by default and pulls the text up into the bar area.
        final int bodyY = RYpx
                + ttlH
                + s.pageSizeToScreenH(layout.rightBodyPad)
                + s.pageSizeToScreenH(layout.bodyInnerNudgeY);
        // The body width loses the padding on both sides plus a further 10 screen pixels.
        final int bodyW = RWpx - s.pageSizeToScreenW(layout.rightBodyPad * 2) - 10;

        String body = sel != null ? sel.displayBody() : "-";
        List<String> lines = wrap(body, bodyW, layout.bodyScale, font, s);

                int lineH = s.linePxH(layout.bodyScale);
        // The spacing is never below 1. For example, a line height of 7 times 1.2 is 8.4, which
        // rounds to 8.
        int step = Math.max(1, Math.round(lineH * layout.bodyLineSpacing));
        if (layout.showBodyBg) {
            int padBg = s.pageSizeToScreenH(layout.bodyBgPad);
            int totalH = lines.size() * step;
            // The optional backdrop covers every wrapped line plus the padding on all four sides.
            g.m_280509_(bodyX - padBg, bodyY - padBg, bodyX + bodyW + padBg, bodyY + totalH + padBg, layout.bodyBgColorARGB);
        }
        for (int i = 0; i < lines.size(); i++) {
            s.drawStringPxBase(g, font, lines.get(i), bodyX, bodyY + i * step, INK_BROWN, layout.bodyScale, false);
        }
        // Bottom Y of the body text (px)
        int bodyBottomY = bodyY + lines.size() * step;


        // --- Requirement & Rewards boxes -----------------------------------------
        int reqX = s.pageToScreenX(layout.reqBoxX);
        // Both boxes sit at fixed layout positions, not below the body text, so a long body can
        // run into them.
        int reqY = s.pageToScreenY(layout.reqBoxY);
        int reqW = s.pageSizeToScreenW(layout.reqBoxW);
        int rewX = s.pageToScreenX(layout.rewBoxX);
        int rewY = s.pageToScreenY(layout.rewBoxY);
        int rewW = s.pageSizeToScreenW(layout.rewBoxW);
            
        // The same padding is used horizontally and vertically in both boxes, even though it is
        // converted with the height scale.
        int pad = s.pageSizeToScreenH(layout.boxPad); // shared pad
        s.drawStringPxBase(g, font, trKeyOrText(layout.requireLabelKey, "Requirement"),
                reqX + pad, reqY + pad, INK_BROWN, layout.requireScale, false);
            s.drawStringPxBase(g, font, trKeyOrText(layout.rewardLabelKey, "Rewards"),
                rewX + pad, rewY + pad, INK_BROWN, layout.rewardLabelScale, false);



        // Shared icon metrics
// Use rewardIconSize setting for both requirement and reward icons
int iconPx = s.pageSizeToScreenH(layout.rewardIconSize);
// Items render at 16 px, so this scale makes them iconPx wide. A size of 23 screen pixels gives a
// scale of 1.4375.
float iconScale = iconPx / 16f;

int gapX = s.pageSizeToScreenW(layout.boxIconGap);
int labelGapY = s.pageSizeToScreenH(layout.boxLabelGapY); // gap below the label
// Requirement icons start one label gap below the box label.
int reqIconsY = reqY + pad + labelGapY;

// Apply requirement icon nudge (layout.requireIconNudgeX)
int reqIconsX = reqX + pad + s.pageSizeToScreenW(layout.requireIconNudgeX);
// Reward icons start at the same height below their label as the requirement icons, with their own
// x nudge.
int rewIconsY = rewY + pad + labelGapY;

// Apply reward icon nudge (layout.rewardIconNudgeX)
int rewIconsX = rewX + pad + s.pageSizeToScreenW(layout.rewardIconNudgeX);

        // Requirement items (left box)
        // Requirement icons flow left to right and wrap to a new row when the next icon would pass
        // the box's inner right edge.
        if (sel != null && sel.requires != null && !sel.requires.isEmpty()) {
            // Only the x-position wrap check below looks at the box width; rows can run past the
            // box's bottom edge.
            Player player = Minecraft.m_91087_().f_91074_;
            int x = reqIconsX;
            for (int i = 0; i < sel.requires.size(); i++) {
                ItemStack req = sel.requires.get(i);
                if (req == null || req.m_41619_()) continue;
                // The wrap test checks whether the icon alone would pass the box's inner right
                // edge; the count text after it is not included. reqIconsY is advanced in place,
                // and the objective text further down starts from the final row.
                if (x + iconPx > reqX + reqW - pad) { x = reqIconsX; reqIconsY += iconPx + s.pageSizeToScreenH(6); }

                g.m_280168_().m_85836_();
                // The z value of 200 lifts the item above the page art and arrows. Scaling after
                // the translate keeps the icon's top-left corner at (x, reqIconsY).
                g.m_280168_().m_252880_(x, reqIconsY, 200);
                g.m_280168_().m_85841_(iconScale, iconScale, 1f);
                g.m_280480_(req, 0, 0);
                g.m_280370_(s.getUIFont(), req, 0, 0);
                g.m_280168_().m_85849_();

                // need is at least 1, so a zero-count stack still asks for one item. A stack of 5
                // with 3 held reads "3 / 5" in INK_BAD.
                int have = countReq(player, req);
                int need = Math.max(1, req.m_41613_());
                int txtColor = have >= need ? INK_OK : INK_BAD;

                String haveTxt = have + " / " + need;

                final float SCALE_HAVE = 0.40f;

// Text height / position at the reduced scale
                int linePxHHave = s.linePxH(SCALE_HAVE);
                int textX = x + iconPx + s.pageSizeToScreenW(4);
                int textY = reqIconsY + (iconPx - linePxHHave) / 2;

                s.drawStringPxBase(g, s.getUIFont(), haveTxt, textX, textY, txtColor, SCALE_HAVE, false);

                // The tooltip area covers only the icon, not the count text beside it.
                hoverSlots.add(new HoverSlot(
                        new Rect(x, reqIconsY, iconPx, iconPx),
                        req));

// Advance x by icon + count text width
                x += iconPx + s.pageSizeToScreenW(4) + s.fixedWidthPx(haveTxt, SCALE_HAVE, s.getUIFont()) + gapX;
            }
        }

        // Requirement text (objectives) below icons
        if (sel != null && !sel.objectives.isEmpty()) {
            // Objectives are listed under the item icons when both exist.
            final float SCALE_REQ = 0.48f;
            int lineStep = s.linePxH(SCALE_REQ) + s.pageSizeToScreenH(3);

            int textX = reqX + pad + s.pageSizeToScreenW(2);
            boolean hadItems = sel.requires != null && !sel.requires.isEmpty();
            // hadItems only checks that the list is non-empty. If every entry was an empty stack,
            // the text still starts one icon row below the label.
            int textY = hadItems
                    ? (reqIconsY + iconPx + s.pageSizeToScreenH(6))
                    : (reqY + pad + s.pageSizeToScreenH(layout.boxLabelGapY) + s.pageSizeToScreenH(6));

            int reqLineH = s.linePxH(SCALE_REQ);
            // Mob icons are drawn a little taller than the text line.
            int iconSz   = reqLineH + s.pageSizeToScreenH(5); // slightly larger than the text

            for (int i = 0; i < sel.objectives.size(); i++) {
                QuestObjective o = sel.objectives.get(i);

                if (o.type == QuestObjective.Type.KILL) {
                    // Kill progress is looked up by quest key and objective index, so the stored
                    // counts depend on the order of the objectives list.
                    int have = ClientJobQuestProgress.killCount(sel.titleKey, i);
                    boolean ok = have >= o.count;
                    int col = ok ? INK_OK : INK_BAD;

                    // "Name  have / need"
                    String line = entityDisplayName(o.targetId) + "  " + have + " / " + o.count;

                    // Mob icon for the first entity id
                    ResourceLocation icon = MOB_ICONS.get(o.targetId.split("\\|")[0].trim());

                    // Only the first id in a "a|b" target is used for the icon, and only ids
                    // present in MOB_ICONS get one; all other targets fall back to a bullet line.
                    if (icon != null) {
                        int iy = textY - s.pageSizeToScreenH(2);
                        // The whole 32 by 32 texture is drawn, scaled to iconSz.
                        g.m_280411_(icon, textX, iy, iconSz, iconSz,
                                0, 0, 32, 32, 32, 32);

                        // Text vertically centered on the icon
                        int tx = textX + iconSz + s.pageSizeToScreenW(4);
                        int ty = iy + (iconSz - reqLineH) / 2;
                        s.drawStringPxBase(g, font, line, tx, ty, col, SCALE_REQ, false);

                        // The cursor advances by whichever is taller, the text step or the icon,
                        // so icon rows do not overlap.
                        textY += Math.max(lineStep, iconSz + s.pageSizeToScreenH(2));
                    } else {
                        // No icon: plain bullet line
                        s.drawStringPxBase(g, font, "\u2022 " + line, textX, textY, col, SCALE_REQ, false);
                        textY += lineStep;
                    }

                } else {
                    // Every objective that is not a kill is rendered as a talk objective. Its done
                    // flag is read per quest, not per objective index.
                    boolean done = ClientJobQuestProgress.talkDone(sel.titleKey);
                    String label = sel.displayRequireLabel();
                    // A built-in escaped label is used when the quest has no requirement text.
                    if (label == null || label.isBlank()) label = "NPC\uc640 \ub300\ud654";
                    int col = done ? INK_OK : INK_BAD;
                    s.drawStringPxBase(g, font, "\u2022 " + label + (done ? " \u2714" : ""), textX, textY, col, SCALE_REQ, false);
                    textY += lineStep;
                }
            }
        } else if (sel != null && (sel.requires == null || sel.requires.isEmpty())) {
            // Only show the requirement text when there are no items or objectives.
            String reqText = sel.displayRequireLabel();
            // A blank requirement label is shown as "-", so the box is never empty.
            if (reqText == null || reqText.isBlank()) reqText = "-";

            final float SCALE_REQ = 0.48f;
            
            int textX = reqX + pad + s.pageSizeToScreenW(2);
            int textY = reqY + pad + s.pageSizeToScreenH(layout.boxLabelGapY) + s.pageSizeToScreenH(6);

            // Requirement text wraps to the box's inner width, minus padding on both sides.
            int maxW = reqW - pad * 2;                 // inner width of the requirement box
            int lineStep = s.linePxH(SCALE_REQ) + s.pageSizeToScreenH(2);

            java.util.List<String> reqLines = wrap(reqText, maxW, SCALE_REQ, font, s);
            for (String ln : reqLines) {
                s.drawStringPxBase(g, font, ln, textX, textY, INK_BROWN, SCALE_REQ, false);
                textY += lineStep;
            }
        }

        // Rewards (items icons) below label
        int rewardsBottomY = rewIconsY;

// Special quest detection
        boolean isSorcererQuest = sel != null && "gui.epicclassmod.quest.job.sorcerer.5".equals(sel.titleKey);

        
        // Rewards are laid out left to right with wrapping. rewardsBottomY tracks the lowest drawn
        // row so the sorcerer line can go below it.
        if (sel != null && sel.rewards != null && !sel.rewards.isEmpty()) {
            int x = rewIconsX, y = rewIconsY;
            int rightEdge = rewX + rewW - pad;

            // Max-health rewards first
            java.util.List<QuestReward> rewardsToDraw = new java.util.ArrayList<>(sel.rewards);
            // Health rewards move to the front; all other rewards keep their relative order,
            // because List.sort is stable.
            rewardsToDraw.sort((a, b) -> {
                boolean as = a.kind == QuestReward.Kind.STAT && a.addMaxHealth > 0;
                boolean bs = b.kind == QuestReward.Kind.STAT && b.addMaxHealth > 0;
                return (as == bs) ? 0 : (as ? -1 : 1);
            });

            // Extra column for right-side text (heart count, XP)
            int extraTextPad = s.pageSizeToScreenW(12);
            int rowGap = s.pageSizeToScreenH(6);

            for (QuestReward r : rewardsToDraw) {
                boolean hasSideText = (r.kind == QuestReward.Kind.STAT && r.addMaxHealth > 0)
                        || (r.kind == QuestReward.Kind.XP);
                // Heart and XP rewards advance by icon plus gap plus text padding. With iconPx 23,
                // gap 6 and pad 12, that is 41 px, against 29 px for a plain item.
                int needW = iconPx + gapX + (hasSideText ? extraTextPad : 0);
                // A wrap only happens when the cursor is not already at the row start, so an icon
                // wider than the box is drawn on its own row instead of wrapping forever.
                if (x + iconPx > rightEdge && x != rewIconsX) { x = rewIconsX; y += iconPx + rowGap; }

                // Health reward: draw icon + "xN" with hover tooltip
                if (r.kind == QuestReward.Kind.STAT && r.addMaxHealth > 0) {
                    g.m_280168_().m_85836_();
                    // Only depth is translated here, so the heart texture is placed at (x, y)
                    // directly instead of at the origin.
                    g.m_280168_().m_252880_(0, 0, 220);
                    g.m_280411_(HEART_ICON, x, y, iconPx, iconPx, 0, 0, 16, 16, 16, 16);
                    g.m_280168_().m_85849_();

                    // Health points are half-hearts, so the count is halved with a minimum of 1.
                    // For example, 6 gives "x3", and 1 also gives "x1".
                    int hearts = Math.max(1, r.addMaxHealth / 2);
                    String txt = "x" + hearts;
                    final float SCALE = layout.rewardTextScale;
                    int textX = x + iconPx + s.pageSizeToScreenW(4);
                    int textY = y + (iconPx - s.linePxH(SCALE)) / 2;
                    s.drawStringPxBase(g, font, txt, textX, textY, INK_BROWN, SCALE, false);

                    hoverSlots.add(new HoverSlot(new Rect(x, y, iconPx, iconPx),
                            trKeyOrText("gui.epicclassmod.tooltip.reward_hearts", "\ud558\ud2b8 %s\uac1c", hearts)));

                    x += needW;

                // XP reward: draw experience icon + "+N XP" with hover tooltip
                } else if (r.kind == QuestReward.Kind.XP) {
                    g.m_280168_().m_85836_();
                    g.m_280168_().m_252880_(x, y, 220);
                    g.m_280168_().m_85841_(iconScale, iconScale, 1f);
                    // A new stack is built each frame purely as the XP icon.
                    ItemStack xpIcon = new ItemStack(Items.f_42612_);
                    g.m_280480_(xpIcon, 0, 0);
                    g.m_280370_(font, xpIcon, 0, 0);
                    g.m_280168_().m_85849_();

                    String xpTxt = "+" + r.xp + " XP";
                    final float SCALE_XP = layout.rewardTextScale;
                    int textX = x + iconPx + s.pageSizeToScreenW(4);
                    int textY = y + (iconPx - s.linePxH(SCALE_XP)) / 2;
                    s.drawStringPxBase(g, font, xpTxt, textX, textY, INK_BROWN, SCALE_XP, false);

                    hoverSlots.add(new HoverSlot(new Rect(x, y, iconPx, iconPx),
                            trKeyOrText("gui.epicclassmod.tooltip.reward_xp", "+%s XP", r.xp)));

                    x += needW;

                // Item reward: draw as before with item tooltip via HoverSlot
                } else if (r.kind == QuestReward.Kind.ITEM && r.stack != null && !r.stack.m_41619_()) {
                    // Item rewards only have their item tooltip; no count text is drawn beside
                    // them.
                    g.m_280168_().m_85836_();
                    g.m_280168_().m_252880_(x, y, 200);
                    g.m_280168_().m_85841_(iconScale, iconScale, 1f);
                    g.m_280480_(r.stack, 0, 0);
                    g.m_280370_(font, r.stack, 0, 0);
                    g.m_280168_().m_85849_();

                    hoverSlots.add(new HoverSlot(new Rect(x, y, iconPx, iconPx), r.stack));
                    x += iconPx + gapX;
                } else if (r.kind == QuestReward.Kind.CLASS_WEAPON) {
                    // Weapons for the player's selected class
                    for (ItemStack w : ClassWeaponRewards.forClass(ClientClassState.selectedType)) {
                        // Weapon rewards come from the client's selected class, not this page's
                        // currentClass. Each weapon wraps on its own and raises rewardsBottomY.
                        if (w == null || w.m_41619_()) continue;
                        if (x + iconPx > rightEdge && x != rewIconsX) { x = rewIconsX; y += iconPx + rowGap; }
                        g.m_280168_().m_85836_();
                        g.m_280168_().m_252880_(x, y, 200);
                        g.m_280168_().m_85841_(iconScale, iconScale, 1f);
                        g.m_280480_(w, 0, 0);
                        g.m_280370_(font, w, 0, 0);
                        g.m_280168_().m_85849_();

                        hoverSlots.add(new HoverSlot(new Rect(x, y, iconPx, iconPx), w));
                        x += iconPx + gapX;
                        rewardsBottomY = Math.max(rewardsBottomY, y + iconPx);
                    }
                }

                // This is updated after every reward, including kinds that drew nothing, using the
                // current row.
                rewardsBottomY = Math.max(rewardsBottomY, y + iconPx);
            }
        }

// Sorcerer quest: extra max mana reward line
        if (isSorcererQuest) {
            // The extra mana line applies only to one job quest title key and is drawn below the
            // lowest reward row.
            int x = rewIconsX;
            int y = rewardsBottomY + s.pageSizeToScreenH(8);

            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(0, 0, 230);
            g.m_280411_(MANA_ICON, x, y, iconPx, iconPx, 0, 0, 16, 16, 16, 16);
            g.m_280168_().m_85849_();

            int textX = x + iconPx + s.pageSizeToScreenW(4);
            int textY = y + (iconPx - s.linePxH(layout.rewardTextScale)) / 2;

            String manaText = "+500 Max Mana";
            s.drawStringPxBase(g, font, manaText, textX, textY, INK_BROWN, layout.rewardTextScale, false);

            hoverSlots.add(new HoverSlot(new Rect(x, y, iconPx, iconPx),
                    trKeyOrText("gui.epicclassmod.tooltip.reward_mana", "Sorcerer reward: Max Mana +500")));

            rewardsBottomY = Math.max(rewardsBottomY, y + iconPx);
        }
            
        // --- Complete (green) button -----------------------------------------------------
        completeBtnRect = null;
        // All three clickable rectangles are cleared every frame and set again only when their
        // control is drawn.
        abandonBtnRect = null;
        trackBtnRect = null;

        boolean canShowComplete = false;
        // Completed or missing selections never show the Complete button.
        if (sel != null && !isCompleted(sel)) {
            boolean hasReqList = (sel.requires != null && !sel.requires.isEmpty());
            // hasReq is false whenever the quest lists no required items.
            boolean hasReq = hasReqList && hasAllRequirements(Minecraft.m_91087_().f_91074_, sel);

            // Job quests with a progress provider need the objectives done, plus the items when
            // any are listed. All other cases need the listed items, so a non-job quest without
            // required items never shows the button here.
            if (selectedList == 1 && JOB_PROGRESS != null) {
                boolean objOk = JOB_PROGRESS.canComplete(sel.titleKey);
                boolean itemsOk = !hasReqList || hasReq;
                canShowComplete = objOk && itemsOk;
            } else {
                canShowComplete = hasReq;
            }
        }

        int btnW = s.pageSizeToScreenW(layout.completeBtnW);
        int btnH = s.pageSizeToScreenH(layout.completeBtnH);
        int marginY = s.pageSizeToScreenH(layout.completeBtnOffsetFromBoxesY);
        // The button is placed against the measured end of the body text, not against a layout
        // constant.
        int desiredY = bodyBottomY + marginY;             // margin below the body

// Keep the button above the boxes
int boxesTopY = Math.min(reqY, rewY);
int gapAboveBoxes = s.pageSizeToScreenH(8);
// The position is clamped in order: desired, then above the boxes, then inside the panel, then
// never above the body. The last max wins, so a long body can push the button over the boxes. With
// the body ending at 300, margin 60, boxes at 500 and btnH 20, it lands at min(360, 472) = 360.
int baseY = Math.min(desiredY, boxesTopY - btnH - gapAboveBoxes);

// Keep it inside the right panel
int panelBottomLimit = s.pageToScreenY(layout.rightY) + s.pageSizeToScreenH(520);
baseY = Math.min(baseY, panelBottomLimit - btnH - s.pageSizeToScreenH(8));
int minY = bodyBottomY + s.pageSizeToScreenH(4);
baseY = Math.max(baseY, minY);

// Right-aligned
int btnX = RXpx + RWpx - btnW - s.pageSizeToScreenW(layout.completeBtnRightMargin);

if (canShowComplete) {
    int btnY = baseY;
    g.m_280168_().m_85836_();
    g.m_280168_().m_252880_(0, 0, 220); // above arrows/plates
    // An outer dark-green rectangle with an inset lighter fill draws a one-pixel border.
    g.m_280509_(btnX, btnY, btnX + btnW, btnY + btnH, 0xFF2E7D32);
    g.m_280509_(btnX+1, btnY+1, btnX+btnW-1, btnY+btnH-1, 0xFF43A047);
    String btnLabel = trKeyOrText("gui.epicclassmod.quest.complete", "\uc644\ub8cc");
    final float SCALE_BTN = layout.completeBtnLabelScale;
    int txtW = s.fixedWidthPx(btnLabel, SCALE_BTN, font);
    int txtX = btnX + (btnW - txtW) / 2;
    int txtY = btnY + (btnH - s.linePxH(SCALE_BTN)) / 2;
    s.drawStringPxBase(g, font, btnLabel, txtX, txtY, WHITE, SCALE_BTN, true);
    g.m_280168_().m_85849_();
    // The click area is recorded only when the button is drawn, so mouseClicked ignores clicks at
    // its position otherwise.
    completeBtnRect = new Rect(btnX, btnY, btnW, btnH);
}

        // Abandon button: shown for accepted, unfinished quests that are not job quests
        boolean isJobQuest = sel != null && sel.key() != null && sel.key().startsWith("gui.epicclassmod.quest.job.");
        boolean showAbandon = sel != null && !isCompleted(sel) && isAcceptedClient(sel.titleKey) && !isJobQuest;

        if (showAbandon) {
            int abandonX;
            // Next to a Complete button, Abandon sits one button width plus an 8 px gap to its
            // left. On its own, it is centred in the panel.
            if (completeBtnRect != null) {
                // Place left of the Complete button
                abandonX = btnX - s.pageSizeToScreenW(8) - btnW;
            } else {
                // Center within the right panel
                abandonX = RXpx + (RWpx - btnW) / 2;
            }
            // Both buttons share baseY, so they always line up.
            int abandonY = baseY;

            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(0, 0, 220);
            // Outer border (dark crimson) / inner fill
            g.m_280509_(abandonX, abandonY, abandonX + btnW, abandonY + btnH, 0xFF8E1B1B);
            g.m_280509_(abandonX + 1, abandonY + 1, abandonX + btnW - 1, abandonY + btnH - 1, 0xFFB71C1C);

            String abandonLabel = trKeyOrText("gui.epicclassmod.quest.abandon", "\ud3ec\uae30");
            final float SCALE_BTN = layout.completeBtnLabelScale;
            int txtW = s.fixedWidthPx(abandonLabel, SCALE_BTN, font);
            int txtX = abandonX + (btnW - txtW) / 2;
            int txtY = abandonY + (btnH - s.linePxH(SCALE_BTN)) / 2;
            s.drawStringPxBase(g, font, abandonLabel, txtX, txtY, WHITE, SCALE_BTN, true);
            g.m_280168_().m_85849_();

            abandonBtnRect = new Rect(abandonX, abandonY, btnW, btnH);
        }

        // TRACK BOSS ICON
        // Only allow tracking on Job menu (selectedList == 1)
        boolean showTrack = (selectedList == 1)
                && sel != null
                && !isCompleted(sel)
                && isAcceptedClient(sel.titleKey)
                && !trackTargetFor(sel).isEmpty();

        // The icon shows only in the job list, for an accepted quest that is not completed and has
        // a non-empty target. Sorcerer quests only qualify while a talk objective is pending.
        if (showTrack) {
            String structureId = trackTargetFor(sel);
            // A highlight shows only when tracking is on and aimed at this same id. Tracking
            // another target counts as not tracking.
            boolean alreadyTrackingSame =
                    ClientStructureTracker.isEnabled() &&
                            structureId != null && structureId.equals(ClientStructureTracker.getStructureId());

            // The icon is sized with the height scale and placed after the measured title width,
            // so it follows the centred title.
            int iconSz = s.pageSizeToScreenH(layout.trackIconSize);
            // Place to the RIGHT of title text
            int iconX = tX + tW + s.pageSizeToScreenW(layout.trackIconGapFromTitle)
                    + s.pageSizeToScreenW(layout.trackIconNudgeX);
            int iconY = tY + s.pageSizeToScreenH(layout.trackIconNudgeY);

            // Border if already tracking the same target
            if (alreadyTrackingSame) {
                // A faint one-pixel ring 3 px out and a gold one-pixel border hug the icon, at
                // depth 219 just under the icon.
                g.m_280168_().m_85836_();
                g.m_280168_().m_252880_(0,0,219);
                int glow = 0x22FFFFFF;
                g.m_280509_(iconX-3, iconY-3, iconX+iconSz+3, iconY-2, glow);
                g.m_280509_(iconX-3, iconY+iconSz+2, iconX+iconSz+3, iconY+iconSz+3, glow);
                g.m_280509_(iconX-3, iconY-2, iconX-2, iconY+iconSz+2, glow);
                g.m_280509_(iconX+iconSz+2, iconY-2, iconX+iconSz+3, iconY+iconSz+2, glow);
                int border = 0xA6FFD54A;
                g.m_280509_(iconX-1, iconY-1, iconX+iconSz+1, iconY, border);
                g.m_280509_(iconX-1, iconY+iconSz, iconX+iconSz+1, iconY+iconSz+1, border);
                g.m_280509_(iconX-1, iconY, iconX, iconY+iconSz, border);
                g.m_280509_(iconX+iconSz, iconY, iconX+iconSz+1, iconY+iconSz, border);
                g.m_280168_().m_85849_();
            }

            // Icon (keep PNG alpha; brighter when already tracking)
            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(0,0,220); // below hover tooltips (500)
            RenderSystem.enableBlend();
            // The icon is drawn at 82% opacity when idle and fully opaque while tracking the same
            // target.
            float a = alreadyTrackingSame ? 1.0f : 0.82f;
            RenderSystem.setShaderColor(1F, 1F, 1F, a);
            g.m_280411_(TRACKBOSS_ICON, iconX, iconY, iconSz, iconSz, 0, 0, 499, 499, 499, 499);
            // The shader colour is set back to opaque white so later draws in this frame are not
            // faded.
            RenderSystem.setShaderColor(1F, 1F, 1F, 1F);
            g.m_280168_().m_85849_();

            // Register rect so we can hit test, then add tooltip
            trackBtnRect = new Rect(iconX, iconY, iconSz, iconSz);

            // The tooltip tells whether a click will turn tracking on or off for this target.
            if (structureId != null && !structureId.isEmpty()) {
                hoverSlots.add(new HoverSlot(
                        new Rect(iconX, iconY, iconSz, iconSz),
                        alreadyTrackingSame
                                ? Component.m_237110_("gui.epicclassmod.structuretrack.tooltip_on", trackTargetLabel(structureId)).getString()
                                : Component.m_237110_("gui.epicclassmod.structuretrack.tooltip_off", trackTargetLabel(structureId)).getString()
                ));
            }
        }

        // --- Tooltips outside pose (layer 500) ---
        renderHoverTooltips(g, s);

    }

    /**
     * Returns the cursor below the last row. Hit indexes follow positions in arr, which
     * mouseClicked stores as selectedIndex.
     */
    private int drawList(GuiGraphics g, ClassBookScreen s,
                         QuestDef[] arr, List<Hit> hits,
                                                  int LX, int curY, int LW, int padX) {
        for (int i = 0; i < arr.length; i++) {
            // --- item rect ---
            int ih = s.pageSizeToScreenH(layout.itemH);
            Rect r = new Rect(LX, curY, LW, ih);

            // --- background plate ---
            int plateY  = r.y + s.pageSizeToScreenH(layout.itemPlateYShift);
            // A negative itemPlateH falls back to itemH before conversion to screen pixels.
            int plateH  = (layout.itemPlateH >= 0 ? layout.itemPlateH : layout.itemH);
            int plateHp = s.pageSizeToScreenH(plateH);
            final int srcW = 48, srcH = 32; // texture region size

            // The plate texture is drawn square, plateHp by plateHp, from a 48 by 32 source.
            if (layout.showLeftItemPlate) {
                g.m_280411_(TEXTPLATE2,
                        r.x, plateY,
                        plateHp, plateHp,
                        0f, 0f,
                        srcW, srcH, srcW, srcH);
            }

            // Arrow icon: draw regardless of showLeftItemPlate
            if (layout.showItemArrow) {
                drawArrow(g, s,
                        r.x + s.pageSizeToScreenW(layout.itemArrowOffsetX),
                        r.y + s.pageSizeToScreenH(layout.itemArrowOffsetY),
                        layout.itemArrowSize,
                        0f);
            }

// --- text ---
            QuestDef q = arr[i];
            // A null entry counts as not completed and is shown as "-".
            boolean done = isCompleted(q);
            String title = q != null ? q.displayTitle() : "-";
            if (done) title = title + " " + trKeyOrText("gui.epicclassmod.quest.completed","(\uc644\ub8cc)");

            // The text position depends only on the row rectangle; plate and hover shifts do not
            // move it.
            int textY = r.y + s.pageSizeToScreenH(layout.itemTextTopPad);

            // Hover highlight + color
            Rect hoverRect = new Rect(r.x, plateY, r.w, plateHp);
            // Hit-test rect can be shifted for better usability
            int hitShiftXpx = s.pageSizeToScreenW(layout.itemHoverHitboxXShift);
            // Only the hover test uses this shifted rectangle. The click hit registered below uses
            // the unshifted row rectangle r.
            Rect hoverCheck = new Rect(hoverRect.x + hitShiftXpx, hoverRect.y, hoverRect.w, hoverRect.h);
            boolean hovered = ClassBookScreen.isInside(s.getMouseXpx(), s.getMouseYpx(), hoverCheck);
            if (hovered) {
                int imgShiftXpx = s.pageSizeToScreenW(layout.itemHoverXShift);
                int drawX = hoverRect.x + imgShiftXpx;
                // Width policy: keep full width OR shrink to avoid overlapping the right edge
                int drawW = layout.itemHoverKeepWidth ? hoverRect.w : Math.max(0, hoverRect.w - imgShiftXpx);
                int drawH = (layout.itemHoverH >= 0 ? s.pageSizeToScreenH(layout.itemHoverH) : hoverRect.h);
                drawHoverBar(g, s, drawX, hoverRect.y, drawW, drawH, layout.itemHoverYShift);
            }
            // Hovered rows switch to light text so they stay readable on the hover bar. Completed
            // rows use a dimmer tone in both states.
            int color = hovered
                    ? (done ? 0xFFD8CBB4 : 0xFFF5EBD8)
                    : (done ? INK_FADED : INK_BROWN);

            s.drawStringPxBase(g, s.getUIFont(), title,
                    r.x + padX, textY, color, layout.itemTextScale, false);


            // --- register hit ---
            hits.add(new Hit(r, i));


            // --- next item ---
            curY += ih + s.pageSizeToScreenH(layout.gapY);

        }
        // render continues its layout from this cursor.
        return curY;
    }


    // Input
    boolean mouseClicked(ClassBookScreen s, int mxPx, int myPx) {


        // Complete button
        if (completeBtnRect != null && ClassBookScreen.isInside(mxPx, myPx, completeBtnRect)) {
            // Buttons are tested before headers, the track icon and list rows, so overlapping
            // areas resolve in that order. Each branch returns true to consume the click.
            completeSelectedQuest();
            return true;
        }

        // Abandon button
        if (abandonBtnRect != null && ClassBookScreen.isInside(mxPx, myPx, abandonBtnRect)) {
            abandonSelectedQuest();
            return true;
        }

        // Header toggles
        if (headerMainRect != null && ClassBookScreen.isInside(mxPx, myPx, headerMainRect)) { mainOpen = !mainOpen; return true; }
        // Toggling a section takes effect on the next render, when its hits are rebuilt.
        if (headerJobRect  != null && ClassBookScreen.isInside(mxPx, myPx, headerJobRect )) { jobOpen  = !jobOpen;  return true; }
        if (headerSubRect  != null && ClassBookScreen.isInside(mxPx, myPx, headerSubRect )) { subOpen  = !subOpen;  return true; }

        // Track Boss icon click
        if (trackBtnRect != null && ClassBookScreen.isInside(mxPx, myPx, trackBtnRect)) {
            onClickTrackBoss();
            return true;
        }

        // Main item click
        for (Hit h : mainHits) {
            // Selecting only stores the list and the index; the quest is resolved again on the
            // next getSelected call.
            if (ClassBookScreen.isInside(mxPx, myPx, h.r)) { selectedList = 0; selectedIndex = h.index; return true; }
        }
        // Job item click
        for (Hit h : jobHits) {
            if (ClassBookScreen.isInside(mxPx, myPx, h.r)) { selectedList = 1; selectedIndex = h.index; return true; }
        }
        // Sub item click
        for (Hit h : subHits) {
            if (ClassBookScreen.isInside(mxPx, myPx, h.r)) { selectedList = 2; selectedIndex = h.index; return true; }
        }

        return false;
    }

    /**
     * Scroll input is never consumed by this page.
     */
    boolean mouseScrolled(ClassBookScreen s, double delta, int mxPx, int myPx) {

        return false;
    }

    /** Tracker target for the selected quest. */
    private String trackTargetFor(QuestDef sel) {
        // Talk objective not done yet: point at the job master NPC
        boolean singleTalkOnly = (sel != null) && sel.titleKey != null && !ClientJobQuestProgress.talkDone(sel.titleKey)
                && sel.objectives.stream().anyMatch(o -> o.type == QuestObjective.Type.TALK_NPC);
        // While any talk objective of the quest is pending, the tracker targets the job master;
        // otherwise it targets the class structure.
        if (singleTalkOnly) return "epicclassmod:job_master";
        // Otherwise use the class structure
        return structureFor(currentClass);
    }
    /** Map job → single structure id used by the tracker (empty when none). */
    private static String structureFor(com.example.epicclassmod.data.JobClass cls) {
        // A null class gives an empty id. An empty id hides the track icon and makes a click do
        // nothing.
        if (cls == null) return "";
        return switch (cls) {
            case WARRIOR   -> "cataclysm:burning_arena";
            case PALADIN   -> "cataclysm:acropolis";
            case BERSERKER -> "cataclysm:soul_black_smith";
            case REAPER    -> "cataclysm:cursed_pyramid";
            case ARCHER    -> "cataclysm:frosted_prison";
            case SORCERER  -> "";                          // no boss tracker
        };
    }

    private boolean canTrackStructureForCurrentClass() {
        String id = structureFor(currentClass);
        return id != null && !id.isEmpty();
    }

    private void onClickTrackBoss() {
        // The target is recomputed from the current selection instead of being kept from render.
        String structureId = trackTargetFor(getSelected());

        if (structureId == null || structureId.isEmpty()) {
            return;
        }


        boolean alreadyTrackingSame = ClientStructureTracker.isEnabled()
                && structureId.equals(ClientStructureTracker.getStructureId());

        // Tracking off, or tracking a different target, turns tracking on for this one. A click on
        // the target already tracked turns tracking off.
        boolean enable = !alreadyTrackingSame; // off or tracking another target → turn on
        ModNetwork.sendToServer(new TrackStructurePacket(structureId, enable));

        Player p = Minecraft.m_91087_().f_91074_;
        if (p != null) {
            if (enable) {
                p.m_5661_(Component.m_237110_(
                        "gui.epicclassmod.structuretrack.request_on", trackTargetLabel(structureId)), true);
            } else {
                p.m_5661_(Component.m_237115_(
                        "gui.epicclassmod.structuretrack.request_off"), true);
            }
        }
    }

/**
 * The list is re-filtered on every call. An index past the end, for example after the server
 * removes a quest, returns null instead of throwing.
 */
private QuestDef getSelected() {
    Player p = Minecraft.m_91087_().f_91074_;
    return switch (selectedList) {
        case 0 -> safeGet(MainQuestChain.currentForDisplay(p, COMPLETED_GLOBAL), selectedIndex);
        case 1 -> safeGet(filterAccepted(p, getJobQuests(currentClass)), selectedIndex);
        case 2 -> safeGet(filterAccepted(p, subAllForDisplay()), selectedIndex);
        default -> null;
    };
}

    private void renderHoverTooltips(GuiGraphics g, ClassBookScreen s) {
        int mx = s.getMouseXpx();
        int my = s.getMouseYpx();

        // Draw only the topmost hovered slot
        for (int i = hoverSlots.size() - 1; i >= 0; i--) {
            // Slots are walked from the end, and the loop breaks after the first hit, so only the
            // last-registered slot under the mouse shows a tooltip.
            HoverSlot hs = hoverSlots.get(i);
            if (hs == null || hs.r == null) continue;
            if (!ClassBookScreen.isInside(mx, my, hs.r)) continue;

            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(0, 0, 500); // tooltips on top of everything

            if (hs.stack != null && !hs.stack.m_41619_()) {
                // The tooltip is offset 12 px down and to the right of the cursor.
                g.m_280153_(s.getUIFont(), hs.stack, mx + 12, my + 12);
            } else if (hs.text != null && !hs.text.isEmpty()) {
                List<Component> lines = List.of(Component.m_237113_(hs.text));
                g.m_280666_(s.getUIFont(), lines, mx + 12, my + 12);
            }

            g.m_280168_().m_85849_();
            break;
        }
    }

private static QuestDef safeGet(QuestDef[] arr, int idx) {
    // A null array or any out-of-range index gives null.
    return (arr != null && idx >= 0 && idx < arr.length) ? arr[idx] : null;
    }

    

        // ===== Utils =====
    private static List<String> wrap(String text, int maxWpx, float scale, Font font, ClassBookScreen s) {
        // Lines are filled greedily, word by word, with the screen's width measure. A single word
        // wider than maxWpx stays on its own line unbroken. Null or empty text gives no lines.
        List<String> out = new ArrayList<>();
        if (text == null || text.isEmpty()) return out;

        String[] paras = text.split("\n");
        for (String p : paras) {
            p = p.trim();
            // Blank paragraphs become empty lines, so paragraph breaks survive wrapping.
            if (p.isEmpty()) { out.add(""); continue; }

            String[] words = p.split("\\s+");
            String line = "";
            for (String w : words) {
                String trial = line.isEmpty() ? w : (line + " " + w);

                // Width in layout px
                if (s.fixedWidthPx(trial, scale, font) <= maxWpx) {
                    line = trial;
                } else {
                    if (!line.isEmpty()) out.add(line);
                    line = w;
                }
            }
            // The partial last line of each paragraph is flushed.
            if (!line.isEmpty()) out.add(line);
        }
        return out;
    }

    

    // Kill objective icons, keyed by entity id
    private static final Map<String, ResourceLocation> MOB_ICONS = Map.of(
            "minecraft:zombie", new ResourceLocation("epicclassmod", "textures/gui/icons/quest/zombie.png"),
            "minecraft:skeleton", new ResourceLocation("epicclassmod", "textures/gui/icons/quest/skeleton.png")
    );

    // Display names of "id|id|..." joined with "/"
    private static String entityDisplayName(String entityId) {
        // Each "|"-separated id is shown by its entity type name when the id resolves, or as the
        // raw trimmed id otherwise, joined with "/".
        String[] ids = entityId.split("\\|");
        StringBuilder sb = new StringBuilder();
        for (String id : ids) {
            if (sb.length() > 0) sb.append("/");
            sb.append(EntityType.m_20632_(id.trim()).map(t -> t.m_20676_().getString()).orElse(id.trim()));
        }
        return sb.toString();
    }

    private static boolean hasAllRequirements(Player p, QuestDef q) {
        // An empty or all-empty requirement list passes. Callers check for a non-empty list before
        // relying on this.
        if (p == null || q == null) return false;
        for (ItemStack req : q.requires) {
            if (req == null || req.m_41619_()) continue;
            int have = countReq(p, req);
            int need = Math.max(1, req.m_41613_());
            if (have < need) return false;
        }
        return true;
    }
    /**
     * Matching stack counts are summed across three stack lists of the inventory. A null player or
     * an empty requirement gives 0.
     */
    private static int countReq(Player p, ItemStack req) {
        if (p == null || req == null || req.m_41619_()) return 0;
        int c = 0;
        Inventory inv = p.m_150109_();
        for (ItemStack st : inv.f_35974_)     if (!st.m_41619_() && matchesReq(st, req)) c += st.m_41613_();
        for (ItemStack st : inv.f_35976_)     if (!st.m_41619_() && matchesReq(st, req)) c += st.m_41613_();
        for (ItemStack st : inv.f_35975_)     if (!st.m_41619_() && matchesReq(st, req)) c += st.m_41613_();
        return c;
    }
    private static boolean matchesReq(ItemStack stack, ItemStack req) {
        // A tag stored on the requirement stack takes precedence over its item, so any item in
        // that tag counts.
        TagKey<Item> tag = reqTag(req);
        if (tag != null) return stack.m_204117_(tag);
        return stack.m_150930_(req.m_41720_());
    }
    private static TagKey<Item> reqTag(ItemStack req) {
        // The tag id is read from the requirement's "ecmReqTag" string. A missing key, or an id
        // that parses to null, falls back to item matching.
        if (req.m_41782_() && req.m_41783_().m_128441_("ecmReqTag")) {
            ResourceLocation rl = ResourceLocation.m_135820_(req.m_41783_().m_128461_("ecmReqTag"));
            if (rl != null) return TagKey.m_203882_(Registries.f_256913_, rl);
        }
        return null;
    }

    private static String trKeyOrText(String key, String fallback, Object... args) {
        // A key present in the current language is formatted with args. Otherwise the fallback
        // string is returned as it is.
        Language lang = Language.m_128107_();
        return lang.m_6722_(key)
                ? Component.m_237110_(key, args).getString()
                : fallback;
    }

    private static String trOrDash(String key) {
        // Unlike trKeyOrText, this takes no arguments and returns "-" for a key with no
        // translation.
        Language lang = Language.m_128107_();
        return lang.m_6722_(key) ? Component.m_237115_(key).getString() : "-";
    }



    private static void loadCompletedFromPlayer(Player p) {
        // The cache is cleared before loading, so a null player or a missing list leaves it empty.
        COMPLETED_GLOBAL.clear();
        if (p == null) return;
        CompoundTag tag = p.getPersistentData();
        if (tag.m_128425_(NBT_COMPLETED_KEY, 9)) {
            ListTag list = tag.m_128437_(NBT_COMPLETED_KEY, 8);
            for (int i = 0; i < list.size(); i++) COMPLETED_GLOBAL.add(list.m_128778_(i));
        }
    }

    // Sub quests are not added to the completed set
    public static void markCompletedServerSide(Player p, QuestDef q) {
        // For a sub quest, null is passed on, which adds nothing and only writes the existing list
        // back. Other quests are stored by key(), or by titleKey when key() is empty.
        if (q == null) return;
        if (q.isSub()) {
            addCompletedToPlayer(p, null);
            return;
        }
        String id = q.key();
        if (id == null || id.isEmpty()) id = q.titleKey;
        if (id != null && !id.isEmpty()) {
            addCompletedToPlayer(p, id);
        }
    }

    /** Adds one key to this player's stored completed list, keeping the keys already there. */
    private static void addCompletedToPlayer(Player p, String id) {
        // The contains check keeps a key from being listed twice.
        if (p == null) return;
        CompoundTag tag = p.getPersistentData();
        ListTag list = tag.m_128425_(NBT_COMPLETED_KEY, 9) ? tag.m_128437_(NBT_COMPLETED_KEY, 8) : new ListTag();
        if (id != null && !id.isEmpty() && !list.contains(StringTag.m_129297_(id))) list.add(StringTag.m_129297_(id));
        // The list is written back under the key, which also creates it when it was absent.
        tag.m_128365_(NBT_COMPLETED_KEY, list);
    }

    private static void giveRewards(Player p, QuestDef q) { }

    /** Complete button: checks requirements, sends the completion packet and updates the client state. */
    private void completeSelectedQuest() {
        // Either condition is enough here: all listed items held, or, in the job list, a provider
        // that reports completion. On failure the player gets an action-bar message and nothing is
        // sent.
        Player p = Minecraft.m_91087_().f_91074_;
        QuestDef sel = getSelected();
        if (sel == null || isCompleted(sel)) return;

        boolean hasReqList = (sel.requires != null && !sel.requires.isEmpty());
        boolean ok = (hasReqList && hasAllRequirements(p, sel))
                || (selectedList == 1 && JOB_PROGRESS != null && JOB_PROGRESS.canComplete(sel.titleKey));
        if (!ok) {
            if (p != null) p.m_5661_(Component.m_237115_("gui.epicclassmod.quest.req_not_met"), true);
            return;
        }

        // Completion request packet
        ModNetwork.CHANNEL.sendToServer(
                new CompleteQuestPacket((byte) selectedList, selectedIndex, sel.key()));

        // Apply locally in the same frame
        String id = sel.key();
        // Main and job quests are marked completed locally. Sub quests are removed and hidden
        // instead, because isCompleted never reports a sub quest as completed.
        if (selectedList == 1) {
            clientMarkCompleted(id);
        } else if (selectedList == 2) {
            // Sub quests are removed from the list
            TEMP_HIDDEN.add(sel.titleKey);
            ClientQuestState.removeAccepted(sel.titleKey);
            normalizeSelectionAfterChange();
        } else if (selectedList == 0) {
            clientMarkCompleted(id);
        }

        String questName = sel.displayTitle();
        Minecraft mc = Minecraft.m_91087_();
        if (mc != null && mc.f_91065_ != null) {
            Component bigTitle = Component
                    .m_237110_("gui.epicclassmod.quest.big_complete.title", questName)
                    .m_130938_(s -> s.m_131136_(true));
            Component subTitle = Component
                    .m_237115_("gui.epicclassmod.quest.big_complete.subtitle")
                    .m_130938_(s -> s.m_131155_(true));
            // Show title on screen (10 fade-in, 70 stay, 20 fade-out ticks)
            mc.f_91065_.m_168684_(10, 70, 20);
            // The big title and subtitle use the timings set just above, which are in ticks.
            mc.f_91065_.m_168714_(bigTitle);        // large title
            mc.f_91065_.m_168711_(subTitle);        // subtitle under it
        }
        // quest completion Sound
        if (mc != null && mc.f_91073_ != null && mc.f_91074_ != null) {
            // The completion sound plays at the player's position, on the master channel, at
            // normal volume and pitch.
            mc.f_91073_.m_7785_(mc.f_91074_.m_20185_(), mc.f_91074_.m_20186_(), mc.f_91074_.m_20189_(),
                    SoundEvents.f_12496_, SoundSource.MASTER, 1.0F, 1.0F, false);
        }
        // Close the class book after completing
        if (mc != null) {
            // The book is closed right after completing, so this page is not drawn again with the
            // stale selection.
            mc.m_91152_(null);
        }



        // Local toast
        if (p != null) {
            p.m_5661_(
                    Component.m_237110_("gui.epicclassmod.quest.completed_toast", questName),
                    true
            );
        }
    }

// Draws the quest arrow, rotated around its center
private void drawArrow(GuiGraphics g, ClassBookScreen s,
                       int x, int y, int sizePagePx, float rotateDeg) {
    // Width and height both use the height scale, so the arrow stays square. It is translated to
    // its centre at depth 300 before rotating, so it turns in place.
    int wh = s.pageSizeToScreenH(sizePagePx);

    g.m_280168_().m_85836_();
    // Move the origin to the center so rotation happens around it
    g.m_280168_().m_252880_(x + wh / 2f, y + wh / 2f, 300);
    if (rotateDeg != 0f) g.m_280168_().m_252781_(Axis.f_252403_.m_252977_(rotateDeg));

    g.m_280411_(QUEST_ARROW, -wh/2, -wh/2, wh, wh, 0, 0, 32, 32, 32, 32);
    g.m_280168_().m_85849_();
}

// Hover bar: left cap, stretched middle, right cap
private void drawHoverBar(GuiGraphics g, ClassBookScreen s,
                          int x, int y, int w, int hPx, int extraYShiftPagePx) {
    // Each cap is at most a third of the width and at most 32 page pixels, and the middle
    // stretches over the rest. With w 230 at scale 1: caps of 32 and a middle of 166. With w 60:
    // caps and middle of 20 each.
    int yAdj = y + s.pageSizeToScreenH(extraYShiftPagePx);
    final int srcW = 64, srcH = 32;

    int capW = Math.min(w / 3, s.pageSizeToScreenW(32)); // cap width, at most 32px
    int midW = Math.max(0, w - (capW * 2));

    // Left cap
    g.m_280411_(HOVER_FIRST, x, yAdj, capW, hPx, 0f, 0f, srcW, srcH, srcW, srcH);
    // Middle
    if (midW > 0) {
        g.m_280411_(HOVER_MID, x + capW, yAdj, midW, hPx, 0f, 0f, srcW, srcH, srcW, srcH);
    }
    // Right cap
    g.m_280411_(HOVER_THIRD, x + capW + midW, yAdj, capW, hPx, 0f, 0f, srcW, srcH, srcW, srcH);
}

    // ---- completed helpers ----
    private boolean isCompleted(QuestDef q) {
        // Sub quests never count as completed here; they leave the list through TEMP_HIDDEN and
        // accepted-state removal instead.
        return q != null && !q.isSub() && COMPLETED_GLOBAL.contains(q.key());
    }
}
