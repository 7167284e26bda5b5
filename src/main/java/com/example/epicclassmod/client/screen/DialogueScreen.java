/*
 * A dialogue panel for talking to an NPC: it pages through text with a typewriter reveal, shows a
 * portrait and name for some NPCs, and ends on buttons that accept, decline, close or open
 * trading. The setup override picks the pages and the accepted, no-offer and main-quest flags from
 * the npcId prefix, client quest state and registries, then builds all six buttons. From then on
 * the tick override grows visibleChars and the render override sizes the box from the revealed
 * text. Each frame it draws the panel, portrait, text and cursor, and moves the buttons to sit
 * beside the box. Mouse, Space/Enter and the arrow buttons share one rule: finish the reveal
 * first, then turn the page, then close in some states. respond and requestTrade send packets
 * carrying entityId. The setup override pushes a third-person camera and m_7861_ pops it, so the
 * two must stay paired.
 */
package com.example.epicclassmod.client.screen;

import com.example.epicclassmod.client.AnnouncementScreen;
import com.example.epicclassmod.client.ClientCamera;
import com.example.epicclassmod.client.ClientClassState;
import com.example.epicclassmod.client.ClientQuestState;
import com.example.epicclassmod.data.PlayerClassData;
import com.example.epicclassmod.data.quest.MainQuestDialogue;
import com.example.epicclassmod.data.quest.NpcQuestData;
import com.example.epicclassmod.data.quest.QuestCategory;
import com.example.epicclassmod.data.quest.QuestKeys;
import com.example.epicclassmod.data.quest.QuestOffer;
import com.example.epicclassmod.data.quest.QuestRegistry;
import com.example.epicclassmod.data.quest.SubQuestRegistry;
import com.example.epicclassmod.network.ModNetwork;
import com.example.epicclassmod.network.RequestOpenMerchantPacket;
import com.example.epicclassmod.network.RespondDialoguePacket;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import org.lwjgl.glfw.GLFW;

/**
 * Invariants after setup: pages is non-empty, page stays within 0..pages.size()-1, fullText is the
 * plain text of pages[page], and visibleChars never exceeds fullText.length().
 */
public class DialogueScreen extends Screen {
    /**
     * Sent unchanged in both the dialogue-response and the merchant-request packets.
     */
    private final int entityId;
    /**
     * Its prefix chooses the mode: "main__" for main-quest text, "villager_sub__" for a sub-quest
     * villager, anything else for a registry or job-master NPC.
     */
    private final String npcId;
    /**
     * One of three inputs OR-ed into showAccepted during setup; it is not read again after that.
     */
    private final boolean alreadyAcceptedServer;
    /**
     * When true, the trade button is shown next to close, or below accept/decline, whenever those
     * appear.
     */
    private final boolean canTrade;
    /**
     * When true, loadPagesFromLangOrRegistry returns a single page, respond sends no packet, and
     * clicking or pressing a key on the last page closes the screen.
     */
    private boolean showAccepted;
    /**
     * True when deriveQuestKey found no quest; on the last page this swaps accept/decline for
     * close.
     */
    private boolean noOffer = false;
    private boolean isMainQuestDialogue = false;

    /**
     * Filled in setup; if every source gives null or an empty list, it falls back to a single
     * "..." page.
     */
    private List<Component> pages;
    /**
     * Only changePage writes it, clamped to the valid range, so pages.get(page) cannot go out of
     * bounds.
     */
    private int page = 0;

    private CircleIconButton prevBtn;
    private CircleIconButton nextBtn;

    private CapsuleButton declineBtn;
    private CapsuleButton acceptBtn;
    private CapsuleButton closeBtn;
    private CapsuleButton tradeBtn;

    /**
     * Plain string of the current page, rebuilt by resetTyping whenever the page changes.
     */
    private String fullText = "";
    /**
     * Count of fullText characters revealed so far. At 2 per tick, a 45-character page is fully
     * shown after 23 ticks, because 2*23 = 46 is capped to 45.
     */
    private int visibleChars = 0;
    private int charsPerTick = 2;
    /**
     * Counts up every tick and never resets except on a page change; the cursor blink reads it.
     */
    private int blinkTicks = 0;
    /**
     * The portrait is drawn at 64x64, with the whole texture mapped into that square.
     */
    private static final int PORTRAIT_SIZE = 64;
    private static final ResourceLocation MAIN_PORTRAIT_TEX = ResourceLocation.fromNamespaceAndPath("epicclassmod", "textures/gui/icons/mainquestgiver.png");
    /**
     * Every key here also makes isJobDialogue true. "samurai" reuses the warrior image, and both
     * "archer_npc" and "archer" reuse the archer image.
     */
    private static final Map<String, ResourceLocation> JOB_PORTRAITS = Map.of(
            "job_master_warrior", ResourceLocation.fromNamespaceAndPath("epicclassmod", "textures/gui/portraits/warrior_master_portrait.png"),
            "job_master_paladin", ResourceLocation.fromNamespaceAndPath("epicclassmod", "textures/gui/portraits/paladin_master_portrait.png"),
            "job_master_berserker", ResourceLocation.fromNamespaceAndPath("epicclassmod", "textures/gui/portraits/berserker_master_portrait.png"),
            "job_master_reaper", ResourceLocation.fromNamespaceAndPath("epicclassmod", "textures/gui/portraits/reaper_master_portrait.png"),
            "job_master_sorcerer", ResourceLocation.fromNamespaceAndPath("epicclassmod", "textures/gui/portraits/sorcerer_master_portrait.png"),
            "job_master_archer", ResourceLocation.fromNamespaceAndPath("epicclassmod", "textures/gui/portraits/archer_master_portrait.png"),
            "archer_npc", ResourceLocation.fromNamespaceAndPath("epicclassmod", "textures/gui/portraits/archer_master_portrait.png"),
            "samurai", ResourceLocation.fromNamespaceAndPath("epicclassmod", "textures/gui/portraits/warrior_master_portrait.png"),
            "archer",  ResourceLocation.fromNamespaceAndPath("epicclassmod", "textures/gui/portraits/archer_master_portrait.png")
    );
    private static final ResourceLocation FONT_UNIFORM = ResourceLocation.fromNamespaceAndPath("minecraft", "uniform");
    /**
     * Applied to names and body text, and also used when computeBoxRect measures wrapping, so the
     * measured lines follow the same font as the drawn ones.
     */
    private static final Style UNIFORM_STYLE = Style.f_131099_.m_131150_(FONT_UNIFORM);
    /**
     * -1 means unset; resolvePortraitTex then falls back to index 0.
     */
    private int subPortraitIdx = -1;
    /**
     * Chosen separately from subPortraitIdx, so portrait N is not tied to name N.
     */
    private int subNameIdx = -1;
    /**
     * 14 entries; an index is picked by floorMod of a random number seeded from npcId, so it
     * always lands in 0..13.
     */
    private static final ResourceLocation[] SUB_PORTRAITS = new ResourceLocation[] {
            ResourceLocation.fromNamespaceAndPath("epicclassmod", "textures/gui/portraits/sub/sub1.png"),
            ResourceLocation.fromNamespaceAndPath("epicclassmod", "textures/gui/portraits/sub/sub2.png"),
            ResourceLocation.fromNamespaceAndPath("epicclassmod", "textures/gui/portraits/sub/sub3.png"),
            ResourceLocation.fromNamespaceAndPath("epicclassmod", "textures/gui/portraits/sub/sub4.png"),
            ResourceLocation.fromNamespaceAndPath("epicclassmod", "textures/gui/portraits/sub/sub5.png"),
            ResourceLocation.fromNamespaceAndPath("epicclassmod", "textures/gui/portraits/sub/sub6.png"),
            ResourceLocation.fromNamespaceAndPath("epicclassmod", "textures/gui/portraits/sub/sub7.png"),
            ResourceLocation.fromNamespaceAndPath("epicclassmod", "textures/gui/portraits/sub/sub8.png"),
            ResourceLocation.fromNamespaceAndPath("epicclassmod", "textures/gui/portraits/sub/sub9.png"),
            ResourceLocation.fromNamespaceAndPath("epicclassmod", "textures/gui/portraits/sub/sub10.png"),
            ResourceLocation.fromNamespaceAndPath("epicclassmod", "textures/gui/portraits/sub/sub11.png"),
            ResourceLocation.fromNamespaceAndPath("epicclassmod", "textures/gui/portraits/sub/sub12.png"),
            ResourceLocation.fromNamespaceAndPath("epicclassmod", "textures/gui/portraits/sub/sub13.png"),
            ResourceLocation.fromNamespaceAndPath("epicclassmod", "textures/gui/portraits/sub/sub14.png")
    };
    /**
     * Same length as SUB_PORTRAITS, but it is indexed by its own random draw.
     */
    private static final String[] SUB_NAME_KEYS = new String[] {
            "npc.epicclassmod.subnpc.jason1",
            "npc.epicclassmod.subnpc.jason2",
            "npc.epicclassmod.subnpc.jason3",
            "npc.epicclassmod.subnpc.jason4",
            "npc.epicclassmod.subnpc.jason5",
            "npc.epicclassmod.subnpc.jason6",
            "npc.epicclassmod.subnpc.jason7",
            "npc.epicclassmod.subnpc.jason8",
            "npc.epicclassmod.subnpc.jason9",
            "npc.epicclassmod.subnpc.jason10",
            "npc.epicclassmod.subnpc.jason11",
            "npc.epicclassmod.subnpc.jason12",
            "npc.epicclassmod.subnpc.jason13",
            "npc.epicclassmod.subnpc.jason14"
    };

    private static final Component MAIN_PORTRAIT_NAME =
            Component.m_237115_("npc.epicclassmod.aurelia").m_130948_(UNIFORM_STYLE);

    /**
     * Fallback name for job NPCs with no class id, and for sub NPCs if SUB_NAME_KEYS were empty.
     */
    private static final Component MASTER_TEMP_NAME =
            Component.m_237115_("npc.epicclassmod.jason").m_130948_(UNIFORM_STYLE);
    private static final int COL_NAME_MAIN   = 0xFFC9A667;
    private static final int COL_NAME_SHADOW = 0xC0000000;
    /**
     * Shifts the portrait name 6 px right of true centre over the portrait.
     */
    private static final int NAME_X_NUDGE = +6;
    private static final int NAME_Y_NUDGE = 0;
    /**
     * Box width is the larger of 30% of f_96543_ and BOX_MIN_W. With 1000 it is 300; with 800,
     * 0.30*800 = 240, which is raised to 270.
     */
    private static final float BOX_WIDTH_RATIO = 0.30f;
    private static final int   BOX_MIN_W = 270;
    private static final int   BOX_PAD   = 14;
    /**
     * The box's bottom edge sits this many pixels above f_96544_.
     */
    private static final int   BOX_BOTTOM_MARGIN = 70;
    private static final int   MAX_LINES = 5;
    /**
     * Height shared by every side button; positionButtons stacks them in steps of SIDE_H +
     * STACK_GAP.
     */
    private static final int   SIDE_H    = 24;
    private static final int   SIDE_W_ICON = 24;
    private static final int SIDE_W_CAPS = 40;
    /**
     * Horizontal gap between the box edge and the buttons placed outside it.
     */
    private static final int   OUTSIDE_GAP = 12;
    private static final int   STACK_GAP   = 6;
    /**
     * Number of 1 px vignette rows drawn on each side of the panel, fading from alpha 100 down to
     * 0.
     */
    private static final int   FEATHER = 12;
    /**
     * Number of nested shadow rectangles drawn around the panel.
     */
    private static final int   OUTER_GLOW = 8;

    private static final int COL_BG_MAIN    = 0xB00B0C10;
    private static final int COL_BG_TOPLINE = 0x803B2E1E;
    private static final int COL_BG_SIDE    = 0x802E2A24;
    private static final int COL_BRASS_LIGHT= 0xFFC9A667;
    private static final int COL_BRASS_DARK = 0xFF7D6538;
    private static final int COL_STEEL_EDGE = 0x80343A42;
    /**
     * Only the RGB part is used; drawDarkSoulsPanel replaces the alpha on each feather step.
     */
    private static final int COL_VIGNETTE   = 0x00101214;
    private static final int COL_TEXT_MAIN = 0xFFEDE6D6;      //선명하고 정돈된 기본 본문색
    private static final int COL_TEXT_SHADOW = 0x80120A06;    //부드러운 그림자
    private static final int COL_EMBER = 0xFFFF9A3C;          //본문 잉걸불 포인트
    private static final int COL_EMBER_GLOW = 0x40FF9A3C;
    private static final int COL_REQ_LINE      = 0xFFF2B17E; //밝은 요구사항 텍스트
    private static final int COL_REW_LINE = 0xFF7EC8F2;      //보상 강조 텍스트
    private static final int COL_REQ_GLOW = 0x26F2B17E;      //요구사항 소프트 글로우
    private static final int COL_REW_GLOW = 0x267EC8F2;      //보상 소프트 글로우

    /**
     * Only stores its arguments; every derived field is computed in the setup override, which must
     * run before rendering or input.
     */
    public DialogueScreen(int entityId, String npcId, boolean alreadyAccepted, boolean canTrade) {
        super(Component.m_237115_("screen.epicclassmod.class_book"));
        this.entityId = entityId;
        this.npcId = npcId;
        this.alreadyAcceptedServer = alreadyAccepted;
        this.canTrade = canTrade;
    }

    @Override
    protected void m_7856_() {
        // Paired with ClientCamera.pop in m_7861_.
        ClientCamera.pushThirdPerson();

        final String MAIN = "main__";
        final String DYN_SUB = "villager_sub__";

        // Main-quest pages come from the part after the prefix; for example "main__k.title" looks
        // up "k.title". Quest-acceptance flags are skipped, so showAccepted stays false.
        if (npcId != null && npcId.startsWith(MAIN)) {
            isMainQuestDialogue = true;
            showAccepted = false;
            String titleKey = npcId.substring(MAIN.length());
            this.pages = MainQuestDialogue.pagesByTitleKey(titleKey);
        } else {
            // The key is normalized before the lookup, so a sub key stored with a ".title" suffix
            // matches one derived without it.
            String questKey = deriveQuestKey(npcId);
            boolean clientAccepted = (questKey != null) && ClientQuestState.isAccepted(normalizeSubKey(questKey));

            var playerClass   = ClientClassState.selectedType;
            var masterClass   = npcIdToClassType(npcId);
            // Makes a master of another class act as already accepted. For example, an ARCHER
            // player speaking to "samurai" (WARRIOR) gets the close button and no accept. A player
            // with no class, or an NPC that is not a master, never triggers this.
            boolean forceNoOffer = (playerClass != null && playerClass != PlayerClassData.ClassType.NONE)
                    && (masterClass != null) && (masterClass != playerClass);

            this.showAccepted = forceNoOffer || this.alreadyAcceptedServer || clientAccepted;
            // Computed regardless of showAccepted; updateButtons checks showAccepted first, so
            // noOffer only matters when nothing is accepted.
            this.noOffer = (questKey == null);

            if (npcId != null && npcId.startsWith(DYN_SUB)) {
                String titleKey = npcId.substring(DYN_SUB.length());
                // For example, "villager_sub__gui.epicclassmod.quest.sub.x" becomes
                // "gui.epicclassmod.quest.sub.x.title" before the registry lookup.
                if (!titleKey.endsWith(".title")) titleKey = titleKey + ".title";

                List<Component> pagesFromReg = SubQuestRegistry.storyPagesByTitleKey(titleKey);
                if (!pagesFromReg.isEmpty()) {
                    this.pages = pagesFromReg;
                } else {
                    // Strips the prefix and suffix to a base name:
                    // "gui.epicclassmod.quest.sub.x.title" becomes "x", which gives the keys
                    // "dialogue.ecm.sub.x.p1" to ".p3". These are not checked against the
                    // language, so a missing key shows as raw text.
                    String base = titleKey.replace("gui.epicclassmod.quest.sub.", "").replace(".title", "");
                    this.pages = List.of(
                            Component.m_237115_("dialogue.ecm.sub." + base + ".p1"),
                            Component.m_237115_("dialogue.ecm.sub." + base + ".p2"),
                            Component.m_237115_("dialogue.ecm.sub." + base + ".p3")
                    );
                }
            } else {
                this.pages = loadPagesFromLangOrRegistry();
            }
        }

        // This fallback guarantees the list is non-empty, which resetTyping's get(page) and every
        // size()-1 comparison rely on.
        if (pages == null || pages.isEmpty()) {
            pages = List.of(Component.m_237113_("..."));
        }

        if (isSubDialogue()) {
            // Same NPC id always gets the same portrait and name
            int seed = (npcId == null ? 0 : npcId.hashCode());
            var r = new Random(seed);
            // floorMod is needed because nextInt() can be negative. Both indices come from
            // successive draws of the same seeded generator.
            this.subPortraitIdx = Math.floorMod(r.nextInt(), SUB_PORTRAITS.length);
            this.subNameIdx = Math.floorMod(r.nextInt(), SUB_NAME_KEYS.length);
        }

        // Must run after the page fallback above, because it reads pages.get(page).
        resetTyping();

        // The Component passed here is the button message, reused below as its tooltip. The button
        // draws the icon glyph, not this text.
        this.prevBtn = this.m_142416_(new CircleIconButton(0, 0, b -> onPrevPressed(), t("gui.epicclassmod.prev", "Previous"), "〈"));
        this.nextBtn = this.m_142416_(new CircleIconButton(0, 0, b -> onNextPressed(), t("gui.epicclassmod.next", "Next"), "〉"));
        prevBtn.setSize(SIDE_W_ICON, SIDE_H);
        nextBtn.setSize(SIDE_W_ICON, SIDE_H);

        this.declineBtn = this.m_142416_(new CapsuleButton(0, 0, t("gui.epicclassmod.decline", "Decline"), b -> respond(false)));
        this.acceptBtn  = this.m_142416_(new CapsuleButton(0, 0, t("gui.epicclassmod.accept",  "Accept"),  b -> respond(true)));
        this.closeBtn   = this.m_142416_(new CapsuleButton(0, 0, t("gui.epicclassmod.close", "Close"), b -> m_7379_()));
        declineBtn.setSize(SIDE_W_CAPS, SIDE_H);
        acceptBtn.setSize(SIDE_W_CAPS, SIDE_H);
        closeBtn.setSize(SIDE_W_CAPS, SIDE_H);
        this.tradeBtn   = this.m_142416_(new CapsuleButton(0, 0, t("gui.epicclassmod.trade", "Trade"), b -> requestTrade()));
        tradeBtn.setSize(SIDE_W_CAPS, SIDE_H);
        tradeBtn.m_257544_(Tooltip.m_257550_(t("gui.epicclassmod.trade.tooltip", "Open merchant")));
        // Hidden at first; updateButtons decides whether it shows.
        tradeBtn.f_93624_ = false;

        prevBtn.m_257544_(Tooltip.m_257550_(prevBtn.m_6035_()));
        nextBtn.m_257544_(Tooltip.m_257550_(nextBtn.m_6035_()));
        declineBtn.m_257544_(Tooltip.m_257550_(declineBtn.m_6035_()));
        acceptBtn.m_257544_(Tooltip.m_257550_(acceptBtn.m_6035_()));
        closeBtn.m_257544_(Tooltip.m_257550_(closeBtn.m_6035_()));

        // updateButtons must run before positionButtons, because the layout reads the f_93624_
        // flags it sets.
        updateButtons();
        positionButtons();
    }

    /**
     * Uses the key if the current language has it; otherwise it shows the literal English fallback
     * instead of the raw key.
     */
    private static Component t(String key, String fallback) {
        return Language.m_128107_().m_6722_(key) ? Component.m_237115_(key) : Component.m_237113_(fallback);
    }

    /**
     * Sources are tried in order: the single accepted page, the NPC's registry dialogue pages,
     * job-master keys, generic keys from npcId, and finally "..." when npcId is null or empty. The
     * key-based pages are not checked for existence.
     */
    private List<Component> loadPagesFromLangOrRegistry() {
        if (showAccepted) {
            return List.of(t("gui.epicclassmod.dialogue.alreadyAccepted", "Anything else you need?"));
        }

        NpcQuestData data = QuestRegistry.getNpc(npcId);
        if (data != null) {
            var fromDef = data.dialoguePagesAsComponents();
            if (fromDef != null && !fromDef.isEmpty()) return fromDef;
        }

        List<Component> out = new ArrayList<>();
        if (npcId != null && !npcId.isEmpty()) {
            // For example, "job_master_paladin" gives "dialogue.ecm.job_master.paladin.p1", ".p2"
            // and ".p3_final"; "npc_x" gives "dialogue.ecm.npc_x.p1" and so on.
            String jmBase = jobMasterDialogueBase(npcId);
            if (jmBase != null) {
                out.add(Component.m_237115_(jmBase + ".p1"));
                out.add(Component.m_237115_(jmBase + ".p2"));
                out.add(Component.m_237115_(jmBase + ".p3_final"));
            } else {
                String base = "dialogue.ecm." + npcId;
                out.add(Component.m_237115_(base + ".p1"));
                out.add(Component.m_237115_(base + ".p2"));
                out.add(Component.m_237115_(base + ".p3_final"));
            }
        }
        else {
            out.add(Component.m_237113_("..."));
        }
        return out;
    }

    /**
     * Flattens the page to a plain string, so any style in the page component is lost. Rendering
     * styles it again with UNIFORM_STYLE.
     */
    private void resetTyping() {
        fullText = pages.get(page).getString();
        visibleChars = 0;
        blinkTicks = 0;
    }

    /**
     * Clamps the target page. With 3 pages on page 2, d=+1 gives np=2, so nothing resets and the
     * buttons stay as they are.
     */
    private void changePage(int d) {
        int np = Math.max(0, Math.min(pages.size() - 1, page + d));
        if (np != page) {
            page = np;
            resetTyping();
            updateButtons();
        }
    }

    /**
     * Reveals charsPerTick more characters per call until the text is complete. blinkTicks
     * increases on every call, even after the text is done.
     */
    @Override
    public void m_86600_() {
        if (!typingDone()) visibleChars = Math.min(fullText.length(), visibleChars + charsPerTick);
        blinkTicks++;
    }

    private boolean typingDone() { return visibleChars >= fullText.length(); }

    /**
     * The first press only completes the reveal; a second press moves back.
     */
    private void onPrevPressed() {
        if (!typingDone()) { visibleChars = fullText.length(); return; }
        if (page > 0) changePage(-1);
    }

    /**
     * On the last page it closes only for main-quest dialogue. Other modes finish through the
     * buttons or the click and key handlers.
     */
    private void onNextPressed() {
        if (!typingDone()) { visibleChars = fullText.length(); return; }
        if (page < pages.size()-1) changePage(+1);
        else if (isMainQuestDialogue) m_7379_();
    }

    /**
     * A click inside the box is always consumed. On the last page of a dialogue that still offers
     * a quest, the click does nothing, so the choice has to be made with the side buttons. Clicks
     * outside go to super, which is where the buttons sit.
     */
    @Override
    public boolean m_6375_(double mx, double my, int btn) {
        if (isInsideBox((int)mx, (int)my)) {
            if (!typingDone()) visibleChars = fullText.length();
            else if (page < pages.size()-1) changePage(+1);
            else if (isMainQuestDialogue || showAccepted || noOffer) m_7379_();
            return true;
        }
        return super.m_6375_(mx, my, btn);
    }

    /**
     * Space and Enter follow the same steps as a click in the box. In the offer state on the last
     * page they fall through to super.
     */
    @Override
    public boolean m_7933_(int key, int sc, int mods) {
        if (key == GLFW.GLFW_KEY_SPACE || key == GLFW.GLFW_KEY_ENTER) {
            if (!typingDone()) { visibleChars = fullText.length(); return true; }
            if (page < pages.size()-1) { changePage(+1); return true; }
            if (isMainQuestDialogue || showAccepted || noOffer) { m_7379_(); return true; }
        }
        return super.m_7933_(key, sc, mods);
    }

    /**
     * Clears both flags on every button, then sets them for the current state. Accept/decline
     * appear only on the last page of a non-main dialogue that is not accepted and has an offer.
     * Prev/next appear on pages before that, with prev inactive on page 0.
     */
    private void updateButtons() {
        boolean lastPage = (page == pages.size()-1);
        prevBtn.f_93624_ = false; nextBtn.f_93624_ = false;
        declineBtn.f_93624_ = false; acceptBtn.f_93624_ = false; closeBtn.f_93624_ = false; tradeBtn.f_93624_ = false;

        if (isMainQuestDialogue) {
            // Main quest: close (plus trade if allowed) on the last page, otherwise the arrows.
            if (lastPage) { closeBtn.f_93624_ = true; closeBtn.f_93623_ = true; styleButton(closeBtn, BrassStyle.BRASS); if (canTrade) { tradeBtn.f_93624_ = true; tradeBtn.f_93623_ = true; styleButton(tradeBtn, BrassStyle.BRASS); } }
            else { prevBtn.f_93624_ = true; nextBtn.f_93624_ = true; prevBtn.f_93623_ = page > 0; nextBtn.f_93623_ = true; }
            return;
        }
        // When accepted, close is shown on every page and the arrows never are, so pages are
        // turned only by clicks or keys.
        if (showAccepted) { closeBtn.f_93624_ = true; closeBtn.f_93623_ = true; styleButton(closeBtn, BrassStyle.BRASS); if (canTrade) { tradeBtn.f_93624_ = true; tradeBtn.f_93623_ = true; styleButton(tradeBtn, BrassStyle.BRASS); } }
        else if (lastPage && noOffer) { closeBtn.f_93624_ = true; closeBtn.f_93623_ = true; styleButton(closeBtn, BrassStyle.BRASS); if (canTrade) { tradeBtn.f_93624_ = true; tradeBtn.f_93623_ = true; styleButton(tradeBtn, BrassStyle.BRASS); } }
        else if (lastPage) { declineBtn.f_93624_ = acceptBtn.f_93624_ = true; declineBtn.f_93623_ = acceptBtn.f_93623_ = true; styleButton(declineBtn, BrassStyle.ASHEN); styleButton(acceptBtn, BrassStyle.EMBER);
                if (canTrade) { tradeBtn.f_93624_ = true; tradeBtn.f_93623_ = true; styleButton(tradeBtn, BrassStyle.BRASS); } }
        else { prevBtn.f_93624_ = true; nextBtn.f_93624_ = true; prevBtn.f_93623_ = page > 0; nextBtn.f_93623_ = true; }
    }

    private void positionButtons() {
        positionButtons(currentViewText());
    }

    /**
     * The box height depends on how much text is revealed, so the render override calls this each
     * frame with the same text it draws.
     */
    private void positionButtons(String viewText) {
        int[] box = computeBoxRect(viewText);
        int x = box[0], y = box[1], w = box[2], h = box[3];

        // Vertically centres a single button: with h = 48, it goes at y + (48-24)/2 = y + 12.
        int centerY = y + (h - SIDE_H) / 2;
        int leftXOutside  = x - OUTSIDE_GAP - SIDE_W_ICON;
        int rightXOutside = x + w + OUTSIDE_GAP;

        prevBtn.m_264152_(leftXOutside,  centerY);
        nextBtn.m_264152_(rightXOutside, centerY);

        int cursorY = y + (h - SIDE_H) / 2;
        // Stacks accept, decline and trade (if shown) as one column centred on the box. With
        // trade, totalH = 24+6+24+6+24 = 84; for h = 48 the top is y + (48-84)/2 = y - 18, above
        // the box top.
        if (acceptBtn.f_93624_ && declineBtn.f_93624_) {
            int totalH = SIDE_H + STACK_GAP + SIDE_H + (tradeBtn.f_93624_ ? STACK_GAP + SIDE_H : 0);
            int topY = y + (h - totalH) / 2;
            acceptBtn.m_264152_(rightXOutside, topY);
            declineBtn.m_264152_(rightXOutside, topY + SIDE_H + STACK_GAP);
            if (tradeBtn.f_93624_) tradeBtn.m_264152_(rightXOutside, topY + SIDE_H + STACK_GAP + SIDE_H + STACK_GAP);
        } else {
            // Close is centred; trade goes one step below it.
            if (closeBtn.f_93624_) { closeBtn.m_264152_(rightXOutside, cursorY); cursorY += SIDE_H + STACK_GAP; }
            if (tradeBtn.f_93624_) { tradeBtn.m_264152_(rightXOutside, cursorY); }
        }
    }

    /**
     * Revealed prefix of fullText; the min guards against visibleChars running past the length.
     */
    private String currentViewText() {
        return fullText.substring(0, Math.min(visibleChars, fullText.length()));
    }

    private boolean isSubDialogue() { return npcId != null && npcId.startsWith("villager_sub__"); }

    /**
     * True for any JOB_PORTRAITS key, or for a registered NPC with at least one JOB-category
     * offer. It queries the registry on each call, and the portrait resolvers call it every frame.
     */
    private boolean isJobDialogue() {
        if (npcId == null) return false;
        if (JOB_PORTRAITS.containsKey(npcId)) return true;
        NpcQuestData def = QuestRegistry.getNpc(npcId);
        if (def == null) return false;
        List<Object> offers = QuestKeys.offersFrom(def);
        for (Object o : offers) if (o instanceof QuestOffer qo && qo.category() == QuestCategory.JOB) return true;
        return false;
    }

    /**
     * Priority is sub, then main, then job. Any other NPC returns null, and drawPortrait64 then
     * draws neither portrait nor name.
     */
    private ResourceLocation resolvePortraitTex() {
        if (isSubDialogue()) {
            if (SUB_PORTRAITS.length == 0) return null;
            int idx = (subPortraitIdx >= 0) ? subPortraitIdx : 0;
            return SUB_PORTRAITS[Math.floorMod(idx, SUB_PORTRAITS.length)];
        }
        if (isMainQuestDialogue) return MAIN_PORTRAIT_TEX;
        if (isJobDialogue()) {
            ResourceLocation t = JOB_PORTRAITS.get(npcId);
            if (t != null) return t;
            String k = deriveQuestKey(npcId);
            if (k != null) {
                var ct = npcIdToClassType(npcId);
                if (ct != null) return switch (ct) {
                    case WARRIOR   -> JOB_PORTRAITS.get("job_master_warrior");
                    case PALADIN   -> JOB_PORTRAITS.get("job_master_paladin");
                    case BERSERKER -> JOB_PORTRAITS.get("job_master_berserker");
                    case REAPER    -> JOB_PORTRAITS.get("job_master_reaper");
                    case SORCERER  -> JOB_PORTRAITS.get("job_master_sorcerer");
                    case ARCHER    -> JOB_PORTRAITS.get("job_master_archer");
                    default -> null;
                };
            }
        }
        return null;
    }

    /**
     * Uses the same priority as resolvePortraitTex. For example, "samurai" maps to class
     * "warrior", giving key "npc.epicclassmod.job_master.warrior".
     */
    private Component resolvePortraitName() {
        if (isSubDialogue()) {
            if (SUB_NAME_KEYS.length == 0) return MASTER_TEMP_NAME;
            int idx = (subNameIdx >= 0) ? subNameIdx : 0;
            String key = SUB_NAME_KEYS[Math.floorMod(idx, SUB_NAME_KEYS.length)];
            return Component.m_237115_(key).m_130948_(UNIFORM_STYLE);
        }
        if (isMainQuestDialogue) return MAIN_PORTRAIT_NAME;
        if (isJobDialogue()) {
            String cls = jobMasterClassId(npcId);
            if (cls != null) return Component.m_237115_("npc.epicclassmod.job_master." + cls).m_130948_(UNIFORM_STYLE);
            return MASTER_TEMP_NAME;
        }
        return null;
    }

    /**
     * Input is trimmed and lowercased, and the aliases are checked before prefix and suffix. "
     * Fire_Master " gives "fire", while "job_master_" gives an empty string, not null.
     */
    private static String jobMasterClassId(String npcId) {
        if (npcId == null) return null;
        String id = npcId.trim().toLowerCase(Locale.ROOT);
        if (id.equals("samurai")) return "warrior";
        if (id.equals("archer_npc") || id.equals("archer")) return "archer";

        final String PREFIX = "job_master_";
        if (id.startsWith(PREFIX)) return id.substring(PREFIX.length());

        final String SUFFIX = "_master";
        if (id.endsWith(SUFFIX)) return id.substring(0, id.length() - SUFFIX.length());

        return null;
    }



    /**
     * Places the portrait with its right edge 10 px inside the box's right edge and its bottom on
     * the box's top edge. For a box at x = 365, w = 270, y = 300, that gives px = 561 and py =
     * 236.
     */
    private void drawPortrait64(GuiGraphics g, int boxX, int boxY, int boxW, int boxH) {
        ResourceLocation tex = resolvePortraitTex();
        Component nameComp = resolvePortraitName();
        if (tex == null) return;

        final int s = PORTRAIT_SIZE;
        int px = boxX + boxW - s - 10;
        int py = boxY - s;

        // Keeps the portrait at least 8 px from the top of the screen when the box is tall.
        if (py < 8) py = 8;

        g.m_280163_(tex, px, py, 0.0F, 0.0F, s, s, s, s);

        if (nameComp != null) {
            Font font = Minecraft.m_91087_().f_91062_;
            FormattedCharSequence nameSeq = Language.m_128107_().m_5536_(nameComp);
            int tw = font.m_92724_(nameSeq);
            // Centres the name over the portrait, plus the nudge, 2 px above it. If that lands
            // above y = 4, it moves to 2 px inside the portrait's top instead.
            int nameX = px + (s - tw) / 2 + NAME_X_NUDGE;
            // 9 = font line height
            int nameY = py - 9 - 2 + NAME_Y_NUDGE;
            if (nameY < 4) nameY = py + 2;

            // A dark copy drawn 1 px down-right before the gold text acts as its shadow.
            g.m_280649_(font, nameSeq, nameX + 1, nameY + 1, COL_NAME_SHADOW, false);
            g.m_280649_(font, nameSeq, nameX, nameY, COL_NAME_MAIN, false);
        }
    }

    /**
     * Drawing order is panel, portrait, text, cursor, then super. The buttons are drawn by super
     * last, so they appear above the panel.
     */
    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        String view = currentViewText();
        int[] box = computeBoxRect(view);
        int x = box[0], y = box[1], w = box[2], h = box[3];

        drawDarkSoulsPanel(g, x, y, w, h);
        drawPortrait64(g, x, y, w, h);

        Font font = Minecraft.m_91087_().f_91062_;
        int innerW = w - BOX_PAD * 2;
        int textX = x + BOX_PAD;
        int lh = 9; // font line height
        int ty = y + BOX_PAD;
        int cursorX = textX, cursorY = ty;

        // The -1 limit keeps trailing empty strings, so a text ending in "\n" still reserves a
        // blank line.
        String[] paragraphs = view.split("\n", -1);
        for (String para : paragraphs) {
            // Requirement is tested first, so a paragraph is never styled as both requirement and
            // reward.
            boolean req = isRequirementParagraph(para);
            boolean rew = !req && isRewardParagraph(para);
            int lineColor = req ? COL_REQ_LINE : (rew ? COL_REW_LINE : COL_TEXT_MAIN);
            int glowColor = req ? COL_REQ_GLOW : (rew ? COL_REW_GLOW : 0);

            Component wrapped = Component.m_237113_(para).m_130948_(UNIFORM_STYLE);
            // The width floor of 10 keeps wrapping valid when the inner width is tiny.
            List<FormattedCharSequence> wraps = font.m_92923_(wrapped, Math.max(10, innerW));
            // An empty paragraph wraps to no lines, so one line height is added by hand.
            if (wraps.isEmpty()) { ty += lh + 1; cursorX = textX; cursorY = ty; continue; }

            // The tinted band covers the paragraph's full wrapped height plus 2 px on each side.
            // For 2 lines it is 20 px tall, starting 1 px above the first line.
            if (glowColor != 0) {
                int paraHeight = wraps.size() * (lh + 1);
                int pad = 2;
                g.m_280509_(textX - pad, ty - 1, textX - pad + innerW + pad * 2, ty + paraHeight, glowColor);
            }

            for (int i = 0; i < wraps.size(); i++) {
                FormattedCharSequence line = wraps.get(i);
                // Drawing requirement and reward lines a second time, 1 px to the right, thickens
                // them.
                if (req || rew) {
                    g.m_280649_(font, line, textX, ty, lineColor, false);
                    g.m_280649_(font, line, textX + 1, ty, lineColor, false);
                } else {
                    g.m_280649_(font, line, textX, ty, COL_TEXT_MAIN, false);
                }
                // Records where the last line of the last paragraph ends, so the cursor follows
                // the revealed text.
                if (i == wraps.size() - 1) { cursorX = textX + font.m_92724_(line); cursorY = ty; }
                ty += lh + 1;
            }
        }

        // blinkTicks/8 % 2 shows the cursor for 8 ticks, then hides it for 8. It never shows once
        // the reveal is complete.
        if (!typingDone() && ((blinkTicks / 8) % 2 == 0)) {
            int cx = cursorX, cy = cursorY;
            g.m_280509_(cx - 2, cy - 2, cx + lh, cy + lh + 2, COL_EMBER_GLOW);
            g.m_280614_(Minecraft.m_91087_().f_91062_, Component.m_237113_("✦"), cx, cy, COL_EMBER, false);
        }

        positionButtons(view);
        super.m_88315_(g, mx, my, pt);
    }

    /**
     * If already accepted, no packet is sent and the screen just closes. On accept, the normalized
     * key is stored in ClientQuestState before the packet goes out, so the next setup sees it
     * through clientAccepted.
     */
    private void respond(boolean ok) {
        if (!showAccepted) {
            if (ok) {
                String questKey = deriveQuestKey(npcId);
                if (questKey != null) {
                    String normalized = normalizeSubKey(questKey);
                    ClientQuestState.addAccepted(normalized);
                }
            }
            ModNetwork.CHANNEL.sendToServer(new RespondDialoguePacket(entityId, npcId, ok));
        }
        m_7379_();
    }

    /**
     * Sends only the request; this screen stays open.
     */
    private void requestTrade() {
        ModNetwork.CHANNEL.sendToServer(new RequestOpenMerchantPacket(entityId));
    }

    @Override
    public void m_7379_() {
        super.m_7379_();
        AnnouncementScreen.kick();
    }

    @Override
    public void m_7861_() {
        ClientCamera.pop(); // removed: on close and when the merchant screen replaces this one
    }


    /**
     * The right and bottom edges are excluded. The rectangle is recomputed from the current
     * revealed text, so it matches the drawn box for that moment.
     */
    private boolean isInsideBox(int mx, int my) {
        int[] b = computeBoxRect(currentViewText());
        return mx >= b[0] && my >= b[1] && mx < b[0] + b[2] && my < b[1] + b[3];
    }

    /**
     * Width comes from BOX_WIDTH_RATIO and BOX_MIN_W; height comes from the wrapped line count.
     * With f_96543_ = 1000: w = 300, innerW = 272, and 3 lines give h = 28 + 30 = 58. The box is
     * centred horizontally, with y = f_96544_ - 58 - 70.
     */
    private int[] computeBoxRect(String viewText) {
        Font font = Minecraft.m_91087_().f_91062_;
        int w = Math.max(BOX_MIN_W, (int)(this.f_96543_ * BOX_WIDTH_RATIO));
        int innerW = w - BOX_PAD * 2;
        Component wrapped = Component.m_237113_(viewText).m_130948_(UNIFORM_STYLE);
        List<FormattedCharSequence> lines = font.m_92923_(wrapped, Math.max(10, innerW));
        // At least one line is counted, so empty text still gives a box 38 px tall.
        int lineCount = Math.max(1, lines.size());
        // 9 = font line height
        int h = BOX_PAD * 2 + lineCount * (9 + 1);
        int x = (this.f_96543_ - w) / 2;
        int y = this.f_96544_ - h - BOX_BOTTOM_MARGIN;
        return new int[]{x, y, w, h};
    }

    /**
     * A sub NPC's key is everything after its prefix. Otherwise it is the key of the NPC's first
     * registry offer, and null when there is no NPC, no offer, or the key is empty.
     */
    private static String deriveQuestKey(String npcId) {
        final String DYN = "villager_sub__";
        if (npcId != null && npcId.startsWith(DYN)) return npcId.substring(DYN.length());
        NpcQuestData def = QuestRegistry.getNpc(npcId);
        if (def != null) {
            List<Object> offers = QuestKeys.offersFrom(def);
            if (!offers.isEmpty()) {
                String k = QuestKeys.keyFrom(offers.get(0));
                if (k != null && !k.isEmpty()) return k;
            }
        }
        return null;
    }

    /**
     * Adds ".title" only to sub-quest keys that lack it: "gui.epicclassmod.quest.sub.x" becomes
     * "gui.epicclassmod.quest.sub.x.title". Other keys and null pass through unchanged.
     */
    private static String normalizeSubKey(String questKey) {
        final String SUB_PREFIX = "gui.epicclassmod.quest.sub.";
        if (questKey != null && questKey.startsWith(SUB_PREFIX) && !questKey.endsWith(".title")) {
            return questKey + ".title";
        }
        return questKey;
    }

    /**
     * Matches exactly and is case-sensitive, unlike jobMasterClassId, which trims and lowercases
     * first.
     */
    private static PlayerClassData.ClassType npcIdToClassType(String npcId) {
        if (npcId == null) return null;
        return switch (npcId) {
            case "job_master_warrior", "samurai"   -> PlayerClassData.ClassType.WARRIOR;
            case "job_master_berserker"            -> PlayerClassData.ClassType.BERSERKER;
            case "job_master_paladin"              -> PlayerClassData.ClassType.PALADIN;
            case "job_master_reaper"               -> PlayerClassData.ClassType.REAPER;
            case "job_master_sorcerer"             -> PlayerClassData.ClassType.SORCERER;
            case "job_master_archer", "archer_npc", "archer"        -> PlayerClassData.ClassType.ARCHER;
            default -> null;
        };
    }

    /**
     * Spaces are removed and the text lowercased before the prefix test, so "Require ments: 3" and
     * "REQUIRE" both match one of the listed Korean or English prefixes.
     */
    private static boolean isRequirementParagraph(String s) {
        if (s == null) return false;
        String t = s.replace(" ", "").toLowerCase(Locale.ROOT);
        return t.startsWith("요구") || t.startsWith("요구사항") || t.startsWith("필요")
                || t.startsWith("require") || t.startsWith("requirement");
    }

    /**
     * Uses the same normalization as isRequirementParagraph.
     */
    private static boolean isRewardParagraph(String s) {
        if (s == null) return false;
        String t = s.replace(" ", "").toLowerCase(Locale.ROOT);
        return t.startsWith("보상") || t.startsWith("reward");
    }

    /**
     * Has no aliases, unlike jobMasterClassId, so "samurai" returns null and falls through to
     * "dialogue.ecm.samurai" keys. "wolf_master" gives "dialogue.ecm.job_master.wolf", and an
     * empty class gives null.
     */
    private static String jobMasterDialogueBase(String npcId) {
        if (npcId == null) return null;
        String id = npcId.trim().toLowerCase(Locale.ROOT);
        String cls = null;

        final String PREFIX = "job_master_";
        if (id.startsWith(PREFIX)) cls = id.substring(PREFIX.length());
        else {
            final String SUFFIX = "_master";
            if (id.endsWith(SUFFIX)) cls = id.substring(0, id.length() - SUFFIX.length());
        }
        if (cls == null || cls.isEmpty()) return null;
        return "dialogue.ecm.job_master." + cls;
    }



    /**
     * Shadow rings are drawn from outside in with alpha 18*i/8, from 18 at i=8 down to 2 at i=1.
     * They overlap, so the shade builds up toward the panel. Then come the fill, steel and brass
     * borders, four rivets, a feather fade, and a final highlight on top.
     */
    private void drawDarkSoulsPanel(GuiGraphics g, int x, int y, int w, int h) {
        for (int i = OUTER_GLOW; i >= 1; i--) {
            int a = (int)(18 * (i / (float)OUTER_GLOW));
            int col = (a << 24);
            g.m_280509_(x - i, y - i, x + w + i, y + h + i, col);
        }

        g.m_280509_(x, y, x + w, y + h, COL_BG_MAIN);

        g.m_280509_(x, y, x + w, y + 1, COL_BG_TOPLINE);
        g.m_280509_(x, y, x + w, y + 1, COL_STEEL_EDGE);
        g.m_280509_(x, y + h - 1, x + w, y + h, COL_STEEL_EDGE);
        g.m_280509_(x, y, x + 1, y + h, COL_STEEL_EDGE);
        g.m_280509_(x + w - 1, y, x + w, y + h, COL_STEEL_EDGE);

        g.m_280509_(x + 1, y + 1, x + w - 1, y + 2, COL_BRASS_DARK);
        g.m_280509_(x + 1, y + h - 2, x + w - 1, y + h - 1, COL_BRASS_DARK);
        g.m_280509_(x + 1, y + 1, x + 2, y + h - 1, COL_BRASS_DARK);
        g.m_280509_(x + w - 2, y + 1, x + w - 1, y + h - 1, COL_BRASS_DARK);

        drawRivet(g, x + 3,         y + 3);
        drawRivet(g, x + w - 7,     y + 3);
        drawRivet(g, x + 3,         y + h - 7);
        drawRivet(g, x + w - 7,     y + h - 7);

        // Feather alpha is (1 - i/12)*110, truncated: i=1 gives 100, i=6 gives 55, i=12 gives 0.
        // Rows are drawn outward on all four sides, skipping the corners.
        for (int i = 1; i <= FEATHER; i++) {
            float t = (i / (float)FEATHER);
            int a = (int)((1f - t) * 110);
            int col = (a << 24) | (COL_VIGNETTE & 0x00FFFFFF);
            g.m_280509_(x + 1,     y - i,         x + w - 1, y - i + 1, col);
            g.m_280509_(x + 1,     y + h + i - 1, x + w - 1, y + h + i, col);
            g.m_280509_(x - i,     y + 1,         x - i + 1, y + h - 1, col);
            g.m_280509_(x + w + i - 1, y + 1,     x + w + i, y + h - 1, col);
        }

        g.m_280509_(x, y, x + w, y + 1, 0x40C9A667);
        g.m_280509_(x, y + h - 1, x + w, y + h, COL_BG_SIDE);
    }

    /**
     * A 3x3 dark square with a 1 px light centre.
     */
    private void drawRivet(GuiGraphics g, int rx, int ry) {
        g.m_280509_(rx, ry, rx + 3, ry + 3, COL_BRASS_DARK);
        g.m_280509_(rx + 1, ry + 1, rx + 2, ry + 2, COL_BRASS_LIGHT);
    }

    private enum BrassStyle { EMBER, ASHEN, BRASS }
    private void styleButton(CapsuleButton b, BrassStyle s) { b.style = s; }

    /**
     * A flat three-band button whose colours depend on style, which styleButton sets from
     * updateButtons. Its text turns gray when f_93623_ is false.
     */
    private static class CapsuleButton extends Button {
        private BrassStyle style = BrassStyle.BRASS;

        public CapsuleButton(int x, int y, Component msg, OnPress onPress) {
            // Starts at the capsule size; setSize can change it afterwards.
            super(x, y, SIDE_W_CAPS, SIDE_H, msg, onPress, f_252438_);
        }

        public void setSize(int w, int h) {
            this.f_93618_ = w;
            this.f_93619_ = h;
        }

        @Override
        public void m_87963_(GuiGraphics g, int mx, int my, float pt) {
            int x = this.m_252754_(), y = this.m_252907_(), w = this.m_5711_(), h = this.m_93694_();
            boolean hovered = this.m_274382_();

            int top, mid, bot, edgeTop, edgeBot, bevel;
            switch (style) {
                case EMBER -> {
                    top     = hovered ? 0xFF2C1C14 : 0xFF1F1712;
                    mid     = 0xFF3A2316;
                    bot     = 0xFF4B2814;
                    edgeTop = 0xFF7D4A1F;
                    edgeBot = 0xFF120C09;
                    bevel   = 0x80FF9A3C;
                }
                case ASHEN -> {
                    top     = hovered ? 0xFF2C2C2F : 0xFF1E1E21;
                    mid     = 0xFF2D2F35;
                    bot     = 0xFF1A1C20;
                    edgeTop = 0xFF50383A;
                    edgeBot = 0xFF121416;
                    bevel   = 0x809C3B3B;
                }
                default -> {
                    top     = hovered ? 0xFF2A2418 : 0xFF201B13;
                    mid     = 0xFF342A1B;
                    bot     = 0xFF1C160F;
                    edgeTop = COL_BRASS_DARK;
                    edgeBot = 0xFF0E0C09;
                    bevel   = 0x80C9A667;
                }
            }

            // Splits the height into three bands: for h = 24, seg = 8, covering rows 0-8, 8-16 and
            // 16-24. The floor of 1 keeps the bands valid when h < 3.
            int seg = Math.max(1, h / 3);
            g.m_280509_(x, y,             x + w, y + seg,       top);
            g.m_280509_(x, y + seg,       x + w, y + h - seg,   mid);
            g.m_280509_(x, y + h - seg,   x + w, y + h,         bot);

            g.m_280509_(x, y,     x + w, y + 1, edgeTop);
            g.m_280509_(x, y+h-1, x + w, y + h, edgeBot);

            g.m_280509_(x,     y, x + 1, y + h, bevel);
            g.m_280509_(x+w-1, y, x + w, y + h, bevel);

            Font font = Minecraft.m_91087_().f_91062_;
            Component msg = this.m_6035_();
            int tw = font.m_92852_(msg);
            // Centres the label: for w = 40 and a 30 px label, tx = x + 5; ty = y + (24-9)/2 = y +
            // 7.
            int tx = x + (w - tw) / 2;
            // 9 = font line height
            int ty = y + (h - 9) / 2;

            int color = this.f_93623_ ? COL_TEXT_MAIN : 0xFF9AA3AD;
            g.m_280614_(font, msg, tx + 1, ty + 1, COL_TEXT_SHADOW, false);
            g.m_280614_(font, msg, tx,     ty,     color,           false);

            // The glow is drawn after the text, on top of the button, and only for a hovered EMBER
            // button.
            if (style == BrassStyle.EMBER && hovered) {
                g.m_280509_(x - 2, y - 2, x + w + 2, y + h + 2, COL_EMBER_GLOW);
            }
        }
    }

    /**
     * Draws the icon glyph instead of its message; the setup override reuses that message as the
     * tooltip.
     */
    private static class CircleIconButton extends Button {
        private final String icon;

        public CircleIconButton(int x, int y, OnPress onPress, Component tooltip, String icon) {
            super(x, y, SIDE_W_ICON, SIDE_H, tooltip, onPress, f_252438_);
            this.icon = icon;
        }

        public void setSize(int w, int h) {
            this.f_93618_ = w;
            this.f_93619_ = h;
        }

        @Override
        public void m_87963_(GuiGraphics g, int mx, int my, float pt) {
            int x = this.m_252754_(), y = this.m_252907_(), w = this.m_5711_(), h = this.m_93694_();
            boolean hovered = this.m_274382_();

            // The hovered state lightens the fill and inner line and switches the outer edge to
            // light brass.
            int base   = hovered ? 0xFF2B2F36 : 0xFF22262C;   // 안쪽 채움
            int edgeOuter = hovered ? COL_BRASS_LIGHT : COL_BRASS_DARK; // 금속 외곽선
            int edgeInner = hovered ? 0xFF474F5A : 0xFF3B434D; // 안쪽 음영선

            g.m_280509_(x, y, x + w, y + h, base);

            g.m_280509_(x, y, x + w, y + 1, edgeOuter);
            g.m_280509_(x, y + h - 1, x + w, y + h, edgeOuter);
            g.m_280509_(x, y, x + 1, y + h, edgeOuter);
            g.m_280509_(x + w - 1, y, x + w, y + h, edgeOuter);

            g.m_280509_(x + 1, y + 1, x + w - 1, y + 2, edgeInner);
            g.m_280509_(x + 1, y + h - 2, x + w - 1, y + h - 1, edgeInner);

            Font font = Minecraft.m_91087_().f_91062_;
            int tw = font.m_92895_(icon);
            // Centres the glyph with the same arithmetic as CapsuleButton's label.
            int tx = x + (w - tw) / 2;
            // 9 = font line height
            int ty = y + (h - 9) / 2;

            int color = this.f_93623_ ? COL_TEXT_MAIN : 0xFF9AA3AD;
            g.m_280056_(font, icon, tx + 1, ty + 1, COL_TEXT_SHADOW, false);
            g.m_280056_(font, icon, tx,     ty,     color,          false);

            if (hovered) {
                g.m_280509_(x - 1, y - 1, x + w + 1, y + 1, 0x00FF9A3C);
                g.m_280509_(x - 1, y + h - 1, x + w + 1, y + h + 1, 0x00FF9A3C);
            }
        }
    }

}
