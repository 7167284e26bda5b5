/*
 * Draws and runs a full-screen picker for six player classes, then reports the confirmed pick to
 * the server. Each draw pass lays out a left cluster (header, 2x3 emblem grid, one confirm button)
 * and a right column (name, description, passives) from the screen size, and records hit
 * rectangles that the mouse handlers read afterwards. current is the shared state: clicks, arrow
 * keys and the constructor change it, and drawing, choose and the preview-gear helpers read it. A
 * looping music instance starts on init and is stopped on removal, unless choose has already
 * handed it off to fade out on its own.
 */
package com.example.epicclassmod.client;

import com.example.epicclassmod.data.PlayerClassData;
import com.example.epicclassmod.init.ModItems;
import com.example.epicclassmod.init.ModSounds;
import com.example.epicclassmod.network.ChooseClassPacket;
import com.example.epicclassmod.network.ModNetwork;
import com.example.epicclassmod.network.OpenDialoguePacket;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Quaternionf;
import org.lwjgl.glfw.GLFW;

public class ClassSelectScreen extends Screen {

    /**
     * Fixed order that maps tile index to class: index i sits at column i % 2 and row i / 2, and
     * cycle steps through the same order.
     */
    private static final PlayerClassData.ClassType[] CLASSES = {
            PlayerClassData.ClassType.WARRIOR, PlayerClassData.ClassType.PALADIN,
            PlayerClassData.ClassType.BERSERKER, PlayerClassData.ClassType.REAPER,
            PlayerClassData.ClassType.SORCERER, PlayerClassData.ClassType.ARCHER
    };

    /**
     * Must multiply to CLASSES.length, since the grid loop places each class by its index with
     * these values.
     */
    private static final int GRID_COLS = 2, GRID_ROWS = 3;

    /**
     * The highlighted class that every draw pass, the passives list and choose read; it starts as
     * WARRIOR unless the constructor finds a stored pick.
     */
    private PlayerClassData.ClassType current = PlayerClassData.ClassType.WARRIOR;

    // ===================== PALETTE =====================
    private static final int CLR_ACCENT    = 0xFFE0413C;
    /**
     * Colours are packed ARGB, so the first byte is alpha: the box colours starting 0x3C, 0x73,
     * 0x40 and 0x99 are part-transparent, while the text colours are opaque.
     */
    private static final int CLR_TEXT      = 0xFFF2ECDB;
    private static final int CLR_SUBTEXT   = 0xFFB9B19C;
    private static final int CLR_HEADER    = 0xFFE8E1C8;
    private static final int CLR_BOX_BG    = 0x3C000000;
    private static final int CLR_BOX_BG_SEL= 0x73000000;
    private static final int CLR_BOX_EDGE  = 0x40FFFFFF;
    private static final int CLR_BOX_HOVER = 0x99FFFFFF;

    // ===================== PER-CLASS IMAGES + ICONS =====================
    private static final int BG_TEX_W = 1672, BG_TEX_H = 941;

    /**
     * Backdrop paths are built from idOf; drawImageCover assumes every such image is BG_TEX_W by
     * BG_TEX_H pixels.
     */
    private static ResourceLocation bgFor(PlayerClassData.ClassType t) {
        return ResourceLocation.fromNamespaceAndPath("epicclassmod",
                "textures/gui/class_select/bg/" + idOf(t) + "_background.png");
    }
    // Smooth/blurred window backdrop for this class (shown outside the art)
    private static ResourceLocation blurBgFor(PlayerClassData.ClassType t) {
        return ResourceLocation.fromNamespaceAndPath("epicclassmod",
                "textures/gui/class_select/bg/" + idOf(t) + "_background_blur.png");
    }
    /**
     * Emblem PNGs are treated as EMBLEM_TEX pixels square; the grid blit samples the whole image
     * and scales it down to the tile.
     */
    private static final int EMBLEM_TEX = 500;
    // Grid emblem — transparent square PNG, drawn with GuiGraphics.blit()
    private static ResourceLocation emblemFor(PlayerClassData.ClassType t) {
        return ResourceLocation.fromNamespaceAndPath("epicclassmod",
                "textures/gui/class_select/icons/" + emblemIdOf(t) + "_emblem.png");
    }
    /** Archer uses the Gunslinger emblem PNG (gunslinger_emblem.png); other classes map 1:1. */
    private static String emblemIdOf(PlayerClassData.ClassType t) {
        return t == PlayerClassData.ClassType.ARCHER ? "gunslinger" : idOf(t);
    }

    /**
     * Unlisted types such as NONE fall back to "warrior", so every path built from this id still
     * points at an existing class asset.
     */
    private static String idOf(PlayerClassData.ClassType t) {
        return switch (t) {
            case WARRIOR -> "warrior"; case PALADIN -> "paladin"; case BERSERKER -> "berserker";
            case REAPER -> "reaper"; case SORCERER -> "sorcerer"; case ARCHER -> "archer";
            default -> "warrior";
        };
    }

    /**
     * Shared 16x16 passive icons; drawPassives samples them as 16 by 16 textures.
     */
    private static final ResourceLocation ICON_HEART  = ResourceLocation.fromNamespaceAndPath("epicclassmod", "textures/gui/icons/heart.png");
    private static final ResourceLocation ICON_SHIELD = ResourceLocation.fromNamespaceAndPath("epicclassmod", "textures/gui/icons/shield.png");
    private static final ResourceLocation ICON_SWORD  = ResourceLocation.fromNamespaceAndPath("epicclassmod", "textures/gui/icons/sword.png");
    private static final ResourceLocation ICON_SPEED  = ResourceLocation.fromNamespaceAndPath("epicclassmod", "textures/gui/icons/boots.png");

    // ===================== CHARACTER PREVIEW DRAG STATE =====================
    private boolean dragging = false;
    /**
     * Mouse position at the previous drag event; the drag handler adds only the difference since
     * then to the rotation.
     */
    private double lastMouseX, lastMouseY;
    // Rotation of the character preview, changed by dragging.
    private float modelYaw = 180f, modelPitch = 0f;

    // Hit boxes from the last layout pass
    private final int[] gridX = new int[CLASSES.length];
    private final int[] gridY = new int[CLASSES.length];
    /**
     * Side of one square tile, recomputed each draw; it stays 0 until the first pass, so before
     * that no tile can match a click.
     */
    private int gridBox = 0;
    private int selBtnX, selBtnY, selBtnW, selBtnH;
    private int cancelBtnX, cancelBtnY, cancelBtnW, cancelBtnH;
    private boolean modelDragArea = false;
    private int modelAreaX, modelAreaY, modelAreaW, modelAreaH;

    /**
     * When true, choose only stores and sends the pick and skips scheduling the intro dialogue.
     */
    private final boolean ritual;

    /**
     * The no-argument form opens the normal, non-ritual picker.
     */
    public ClassSelectScreen()            { this(false); }
    public ClassSelectScreen(boolean ritualMode) {
        super(Component.m_237115_("screen.epicclassmod.class_select"));
        this.ritual = ritualMode;
        // Resumes the last pick stored in ClientClassState; a null or NONE value keeps the WARRIOR
        // default.
        PlayerClassData.ClassType sel = ClientClassState.selectedType;
        if (sel != null && sel != PlayerClassData.ClassType.NONE) current = sel;
    }

    // ===================== HELPERS =====================
    private static String tr(String key, Object... args) {
        // Resolves a key with arguments into a plain string.
        return Component.m_237110_(key, args).getString();
    }
    /**
     * Returns the fallback unless the active language has the key, so a missing entry shows
     * readable text instead of the raw key.
     */
    private static String trOr(String key, String fallback, Object... args) {
        Language lang = Language.m_128107_();
        return lang.m_6722_(key) ? Component.m_237110_(key, args).getString() : fallback;
    }
    /**
     * Names used when no title translation exists; WARRIOR shows as "Swordmaster" and ARCHER as
     * "Gunslinger".
     */
    private static String fallbackName(PlayerClassData.ClassType t) {
        return switch (t) {
            case WARRIOR -> "Swordmaster"; case PALADIN -> "Paladin"; case BERSERKER -> "Berserker";
            case REAPER -> "Reaper"; case SORCERER -> "Sorcerer"; case ARCHER -> "Gunslinger";
            default -> "Class";
        };
    }
    /**
     * Keys follow class.epicclassmod.<id>.title and .select_desc, with id from idOf.
     */
    private String titleKey(PlayerClassData.ClassType t) { return "class.epicclassmod." + idOf(t) + ".title"; }
    private String descKey(PlayerClassData.ClassType t)  { return "class.epicclassmod." + idOf(t) + ".select_desc"; }

    // ===================== PASSIVES PER CLASS =====================
    private static class PassiveEntry {
        /**
         * Keys and icon for one passive; the text is resolved at draw time, so a language change
         * shows up on the next pass.
         */
        final String nameKey, descKey; final ResourceLocation icon;
        PassiveEntry(String n, String d, ResourceLocation i) { nameKey = n; descKey = d; icon = i; }
    }
    /**
     * Each class yields four entries named class.epicclassmod.<id>.effect1 to effect4, each with a
     * .desc key; only the icon order differs per class.
     */
    private List<PassiveEntry> passivesFor(PlayerClassData.ClassType t) {
        String b = "class.epicclassmod." + idOf(t);
        return switch (t) {
            case WARRIOR -> List.of(
                    new PassiveEntry(b + ".effect1", b + ".effect1.desc", ICON_SPEED),
                    new PassiveEntry(b + ".effect2", b + ".effect2.desc", ICON_SWORD),
                    new PassiveEntry(b + ".effect3", b + ".effect3.desc", ICON_SWORD),
                    new PassiveEntry(b + ".effect4", b + ".effect4.desc", ICON_SHIELD));
            case PALADIN -> List.of(
                    new PassiveEntry(b + ".effect1", b + ".effect1.desc", ICON_SHIELD),
                    new PassiveEntry(b + ".effect2", b + ".effect2.desc", ICON_HEART),
                    new PassiveEntry(b + ".effect3", b + ".effect3.desc", ICON_SHIELD),
                    new PassiveEntry(b + ".effect4", b + ".effect4.desc", ICON_SWORD));
            case BERSERKER -> List.of(
                    new PassiveEntry(b + ".effect1", b + ".effect1.desc", ICON_SWORD),
                    new PassiveEntry(b + ".effect2", b + ".effect2.desc", ICON_SHIELD),
                    new PassiveEntry(b + ".effect3", b + ".effect3.desc", ICON_SPEED),
                    new PassiveEntry(b + ".effect4", b + ".effect4.desc", ICON_HEART));
            case REAPER -> List.of(
                    new PassiveEntry(b + ".effect1", b + ".effect1.desc", ICON_SWORD),
                    new PassiveEntry(b + ".effect2", b + ".effect2.desc", ICON_SPEED),
                    new PassiveEntry(b + ".effect3", b + ".effect3.desc", ICON_HEART),
                    new PassiveEntry(b + ".effect4", b + ".effect4.desc", ICON_SHIELD));
            case SORCERER -> List.of(
                    new PassiveEntry(b + ".effect1", b + ".effect1.desc", ICON_SWORD),
                    new PassiveEntry(b + ".effect2", b + ".effect2.desc", ICON_HEART),
                    new PassiveEntry(b + ".effect3", b + ".effect3.desc", ICON_SPEED),
                    new PassiveEntry(b + ".effect4", b + ".effect4.desc", ICON_SHIELD));
            case ARCHER -> List.of(
                    new PassiveEntry(b + ".effect1", b + ".effect1.desc", ICON_SPEED),
                    new PassiveEntry(b + ".effect2", b + ".effect2.desc", ICON_SWORD),
                    new PassiveEntry(b + ".effect3", b + ".effect3.desc", ICON_HEART),
                    new PassiveEntry(b + ".effect4", b + ".effect4.desc", ICON_SHIELD));
            // Unlisted types get no passives, and drawPassives then returns before drawing
            // anything.
            default -> Collections.emptyList();
        };
    }

    /**
     * Confirms a class: starts the music fade, stores the pick locally, sends it to the server,
     * closes the screen, and outside ritual mode queues the main quest dialogue.
     */
    private void choose(PlayerClassData.ClassType t) {
        // The fade must begin before the screen closes: fadeOutMusic clears bgm, so the stopMusic
        // call in m_7861_ finds nothing to stop and the 1.2 second fade plays out.
        fadeOutMusic(1.2f);
        ClientClassState.selectedType = t;
        ModNetwork.CHANNEL.sendToServer(new ChooseClassPacket(t));
        // Close the screen first so the intro dialogue doesn't open behind it.
        Minecraft.m_91087_().m_91152_(null);
        // Ritual mode ends here, after the store, the packet and the close.
        if (ritual) return; // ritual mode: just switch class + packet, no intro
        String mainTitleKey = "gui.epicclassmod.quest.main.1";
        // Builds a local OpenDialoguePacket with id -1 and key
        // "main__gui.epicclassmod.quest.main.1"; it is handed to ClientPacketHandlers, not sent
        // over the network.
        OpenDialoguePacket fake = new OpenDialoguePacket(-1,
                "main__" + mainTitleKey,
                false);
        // Passes the packet with a 2500 ms value to scheduleMainDialogue.
        ClientPacketHandlers.scheduleMainDialogue(fake, 2500L);
    }

    // ===================== RENDER =====================
    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        // Layout is recomputed from the current width and height on each call, so resizing needs
        // no extra handling.
        int W = this.f_96543_, H = this.f_96544_;
        // Text scale follows height with 300 as the 1.0 reference: H=270 gives 0.9, and H=120
        // would give 0.4, which is raised to the 0.5 floor.
        float ts = Math.max(0.5f, H / 300f);

        // Panel margins are 7% of width and 9% of height; at 480x270 that gives px=34, py=24,
        // pw=412 and ph=222.
        int px = Math.round(W * 0.07f), py = Math.round(H * 0.09f);
        int pw = W - px * 2, ph = H - py * 2;

        g.m_280509_(0, 0, W, H, 0xFF0A0A0A);
        drawImageCover(g, blurBgFor(current), 0, 0, W, H); // smooth backdrop
        g.m_280509_(0, 0, W, H, 0x66000000); // dim the backdrop
        // Clip the class art so it never leaks past the panel
        g.m_280588_(px, py, px + pw, py + ph);
        // In a 412x222 panel the cover scale is about 0.2464, the image becomes 412x232 and sits 5
        // px above the panel top; the clip hides the 5 px that overflow at top and bottom.
        drawImageCover(g, bgFor(current), px, py, pw, ph);
        g.m_280618_();

        // Inner padding is 5% of the shorter panel side, e.g. round(222*0.05)=11, which gives
        // innerX=45 and innerR=435.
        int pad = Math.round(Math.min(pw, ph) * 0.05f);
        int innerX = px + pad, innerR = px + pw - pad, lh = Math.round(f_96547_.f_92710_ * ts);
        int innerTop = py + pad, innerBot = py + ph - pad;

        // ---------- Layout (fixed proportions, no side columns) ----------
        // Grid on the LEFT half, details on the RIGHT half. The whole left cluster
        // (title + grid + buttons) is vertically centered in the panel.
        String header = tr("gui.epicclassmod.class_select.header");
        float headScale = ts * 1.2f;            //  major heading size
        int headLh = Math.round(f_96547_.f_92710_ * headScale);
        float gapRatio = 0.16f;            //  gap between boxes relative to box size
        // Width for the grid runs from innerX to 48% across the panel: 34+198-45=187 in the
        // example.
        int leftW = (px + Math.round(pw * 0.48f)) - innerX;
        // Solves 2*box + 0.16*box = leftW for one box: 187/2.16 rounds to 87.
        int gbW = Math.round(leftW / (GRID_COLS + gapRatio * (GRID_COLS - 1)));
        // The box is also capped at 20% of panel height and floored at 14 px: min(87, 44)=44, so
        // height limits the tile in the example.
        gridBox = Math.max(14, Math.min(gbW, Math.round(ph * 0.20f)));
        // A gap of round(44*0.16)=7 gives a grid 95 wide (2*44+7) and 146 tall (3*44+2*7).
        int gap = Math.round(gridBox * gapRatio);
        int gridBlockH = GRID_ROWS * gridBox + (GRID_ROWS - 1) * gap;
        int gridBlockW = GRID_COLS * gridBox + (GRID_COLS - 1) * gap;

        int btnH = Math.round(lh * 1.7f);
        int titleBlockH = (headLh + Math.round(3 * ts)) + Math.max(1, Math.round(ts * 1.4f)); // header + underline gap
        int gapTitleGrid = Math.round(lh * 0.8f);
        int gapGridBtn   = Math.round(lh * 0.9f);
        int clusterH = titleBlockH + gapTitleGrid + gridBlockH + gapGridBtn + btnH;

        // Centres the whole left cluster vertically; if it is taller than the inner area,
        // max(0,...) pins it to innerTop and it overflows downward.
        int clusterTop = innerTop + Math.max(0, (innerBot - innerTop - clusterH) / 2);

        int leftZoneR = px + Math.round(pw * 0.5f);
        // Centres the grid in the left half (innerX to the panel midline): (240-45-95)/2=50, so
        // gx0=95 in the example.
        int gx0 = innerX + Math.max(0, (leftZoneR - innerX - gridBlockW) / 2);

        int headerY  = clusterTop;
        int ulY      = headerY + headLh + Math.round(3 * ts);
        int gy0      = clusterTop + titleBlockH + gapTitleGrid;
        int buttonsTop = gy0 + gridBlockH + gapGridBtn;

        // =================== HEADER (left, above grid) ===================
        // Drawn at 1.2x, left-aligned with the grid.
        int headW = Math.round(f_96547_.m_92895_(header) * headScale);
        drawScaled(g, header, gx0, headerY, CLR_HEADER, headScale, true);
        // Accent underline under the header, as wide as the grid.
        g.m_280509_(gx0, ulY, gx0 + gridBlockW, ulY + Math.max(1, Math.round(ts * 1.4f)), CLR_ACCENT);

        // ===================== CLASS GRID (left) =====================
        // One emblem per tile; the selected tile is drawn at full size.
        RenderSystem.enableBlend();
        // This loop both draws the tiles and records their positions for the click handler.
        for (int i = 0; i < CLASSES.length; i++) {
            // Row-major placement: index 3 (REAPER) lands at column 1, row 1.
            int col = i % GRID_COLS, row = i / GRID_COLS;
            int bx = gx0 + col * (gridBox + gap), by = gy0 + row * (gridBox + gap);
            gridX[i] = bx; gridY[i] = by;
            boolean selected = CLASSES[i] == current;
            // Hover uses half-open bounds, the same test the click handler applies to the stored
            // tile rectangles.
            boolean hover = mx >= bx && mx < bx + gridBox && my >= by && my < by + gridBox;

            // Render icon directly, no panel behind it.
            float a = selected ? 1.0f : (hover ? 0.92f : 0.60f); // dim unselected, bright on hover/selected
            // Unselected emblems are inset 6% per side, e.g. round(44*0.06)=3, so they draw at 38
            // px inside a 44 px tile.
            int inset = selected ? 0 : Math.round(gridBox * 0.06f); // selected fills the tile; others slightly smaller
            int ix = bx + inset, iy = by + inset, isz = gridBox - inset * 2;
            g.m_280246_(1f, 1f, 1f, a);
            g.m_280411_(emblemFor(CLASSES[i]), ix, iy, isz, isz, 0, 0, EMBLEM_TEX, EMBLEM_TEX, EMBLEM_TEX, EMBLEM_TEX);
            g.m_280246_(1f, 1f, 1f, 1f);
        }
        RenderSystem.disableBlend();

        // =================== RIGHT COLUMN ===================
        int rx = px + Math.round(pw * 0.5f);                // midline x
        // The right column starts exactly at the panel midline, so the left zone and the details
        // never overlap.
        int rightW = innerR - rx;

        // Selected class name — at 40% of the inner height, left-aligned.
        String name = trOr(titleKey(current), fallbackName(current));
        // The name is placed at 40% of the inner height rather than after other content, so its
        // position does not move between classes.
        int nameY = innerTop + Math.round((innerBot - innerTop) * 0.40f);
        drawScaled(g, name, rx, nameY, CLR_TEXT, ts * 1.35f, true);
        int afterName = nameY + Math.round(f_96547_.f_92710_ * ts * 1.35f) + Math.round(3 * ts);

        // Per-class accent underline (short, under the name).
        g.m_280509_(rx, afterName, rx + Math.round(rightW * 0.28f),
                afterName + Math.max(1, Math.round(ts)), CLR_ACCENT);
        // Description under the line, small and at most 3 lines.
        int descY = afterName + Math.round(6 * ts);
        // The description goes through tr, not trOr, so a missing key shows as returned by the
        // translation lookup; drawWrapped returns the y below its last drawn line, and the
        // passives start from there.
        int descEnd = drawWrapped(g, tr(descKey(current)), rx, descY, rightW, CLR_SUBTEXT, ts * 0.82f, 3);

        // PASSIVES — flows right under the description.
        int passLabelY = descEnd + Math.round(8 * ts);
        drawScaled(g, trOr("gui.epicclassmod.passives", "Passives"), rx, passLabelY, CLR_ACCENT, ts * 0.85f, true);
        int passGridY = passLabelY + lh + Math.round(4 * ts);
        // Height left for passives down to the inner bottom; it is skipped when less than one line
        // height remains.
        int passH = innerBot - passGridY;
        if (passH > lh) drawPassives(g, rx, passGridY, rightW, passH, ts);

        // Only "Select" — there is no close button.
        drawActionButtons(g, mx, my, gx0, gx0 + gridBox + gap, gridBox, buttonsTop, btnH, ts);

        // No 3-D preview in this screen — images characterize each class.
        super.m_88315_(g, mx, my, pt);
    }

    // Draw a texture to fill a rect while keeping aspect (crop overflow) — background art.
    private void drawImageCover(GuiGraphics g, ResourceLocation tex, int rx, int ry, int rw, int rh) {
        // Cover fit: the larger of the two ratios makes the image fill both sides of the rect, and
        // the other side overflows and is centred.
        float scale = Math.max(rw / (float) BG_TEX_W, rh / (float) BG_TEX_H);
        int dw = Math.round(BG_TEX_W * scale), dh = Math.round(BG_TEX_H * scale);
        // Centring with a negative overflow moves the origin before the rect; callers that must
        // not spill outside the rect clip first, as the panel draw does.
        int dx = rx + (rw - dw) / 2, dy = ry + (rh - dh) / 2;
        g.m_280411_(tex, dx, dy, dw, dh, 0, 0, BG_TEX_W, BG_TEX_H, BG_TEX_W, BG_TEX_H);
    }

    // ===================== PASSIVES (2 columns, full detail) =====================
    private void drawPassives(GuiGraphics g, int x, int y, int w, int h, float ts) {
        // Entries fill two columns row by row, and each row is as tall as its taller cell.
        List<PassiveEntry> pv = passivesFor(current);
        if (pv.isEmpty()) return;
        int cols = 2, colGap = Math.round(w * 0.05f);
        // Column gap is 5% of the width: at w=200 the gap is 10 and each column 95.
        int colW = (w - colGap) / cols;
        float nameScale = ts * 0.78f, descScale = ts * 0.62f;
        int nameLh = Math.round(f_96547_.f_92710_ * nameScale);
        int descLh = Math.round(f_96547_.f_92710_ * descScale);
        int descGap = Math.round(2 * ts);
        int rowGap = Math.round(f_96547_.f_92710_ * ts * 0.3f);

        // Row count rounds up, so four entries make two rows and three would also make two.
        int rowsCount = (pv.size() + cols - 1) / cols, cy = y;
        for (int r = 0; r < rowsCount; r++) {
            int rowH = 0;
            for (int c = 0; c < cols; c++) {
                int i = r * cols + c; if (i >= pv.size()) break;
                PassiveEntry p = pv.get(i);
                int cx = x + c * (colW + colGap);
                int isz = nameLh;                       // square icon, height of the name line
                RenderSystem.enableBlend();
                g.m_280411_(p.icon, cx, cy, isz, isz, 0, 0, 16, 16, 16, 16);
                RenderSystem.disableBlend();
                drawScaledClamped(g, trOr(p.nameKey, p.nameKey), cx + isz + Math.round(4 * ts), cy,
                        CLR_TEXT, nameScale, colW - isz - Math.round(4 * ts), true);
                int descY = cy + nameLh + descGap;
                int endY = drawWrapped(g, trOr(p.descKey, p.descKey), cx, descY, colW, CLR_SUBTEXT, descScale);
                // endY comes from drawWrapped, so a cell's height includes every wrapped
                // description line.
                rowH = Math.max(rowH, endY - cy);
            }
            cy += rowH + rowGap;
            // The bound is checked after a row is drawn, so the last drawn row can extend past
            // y+h; only later rows are dropped.
            if (cy > y + h) break;
        }
    }

    // Draw text at `scale`, hard-clamped so its scaled width never exceeds maxWpx (truncates).
    private void drawScaledClamped(GuiGraphics g, String text, int x, int y, int color, float scale, int maxWpx, boolean shadow) {
        // The limit is converted to unscaled font units so it can be compared with the unscaled
        // width: 80 px at scale 0.702 allows 114 units.
        int virtualW = Math.max(1, Math.round(maxWpx / scale));
        String s = text;
        // Text is trimmed only when it is wider than the limit, so short names pass through
        // unchanged.
        if (f_96547_.m_92895_(s) > virtualW) s = f_96547_.m_92834_(s, virtualW);
        drawScaled(g, s, x, y, color, scale, shadow);
    }

    // ===================== ACTION BUTTONS (Select only) =====================
    private void drawActionButtons(GuiGraphics g, int mx, int my, int firstColX, int secondColX, int btnW, int topY, int btnH, float ts) {
        // Starting halfway between the two column starts centres the button under the grid: with
        // box 44 and gap 7 it spans gx0+25 to gx0+69 in a 95 px grid.
        selBtnX = (firstColX + secondColX) / 2;   // center the single button under the grid
        selBtnY = topY; selBtnW = btnW; selBtnH = btnH;
        cancelBtnX = 0; cancelBtnY = 0; cancelBtnW = 0; cancelBtnH = 0; // no close button

        boolean selHover = mx >= selBtnX && mx < selBtnX + selBtnW && my >= selBtnY && my < selBtnY + selBtnH;

        drawMarkerButton(g, selBtnX, topY, btnW, btnH, tr("gui.epicclassmod.button.select"),
                true, selHover ? 0xFFFF6A62 : CLR_ACCENT, selHover, ts);
    }

    /** Classic button rendered as an accent MARKER (filled square or hairline square)
     *  + label text — no boxes. filled = solid accent mark; else hairline. */
    private void drawMarkerButton(GuiGraphics g, int bx, int by, int bw, int bh,
                                  String txt, boolean filled, int markColor, boolean hover, float ts) {
        // The mark is a square scaled from the label's line height so it stays in step with the
        // text at any scale.
        float lblScale = ts * 0.72f;
        int markSz = Math.round(f_96547_.f_92710_ * lblScale * 0.90f); // mark sized to the label
        int gapM = Math.round(3 * ts);
        // Fit the label to the button width: scale down if needed, then center.
        int tw = Math.max(1, f_96547_.m_92895_(txt));
        int avail = bw - markSz - gapM - Math.round(2 * ts);
        // The label shrinks only when it does not fit beside the mark and gaps; it is never
        // enlarged past lblScale.
        float s = Math.min(lblScale, avail / (float) tw);
        int lw = Math.round(tw * s);
        int groupW = markSz + gapM + lw;
        // Centres mark, gap and label as one group; when the group is wider than the button,
        // max(0,...) left-aligns it instead.
        int gxs = bx + Math.max(0, (bw - groupW) / 2);
        int mY = by + (bh - markSz) / 2;
        if (filled) g.m_280509_(gxs, mY, gxs + markSz, mY + markSz, markColor);
        else        drawBorder(g, gxs, mY, markSz, markSz, markColor, Math.max(1, Math.round(ts)));
        int ty = by + (bh - Math.round(f_96547_.f_92710_ * s)) / 2;
        drawScaled(g, txt, gxs + markSz + gapM, ty, hover ? 0xFFFFFFFF : CLR_TEXT, s, true);
    }

    /** Draw text centered on cx, auto-SHRINKING (max 1 line) to fit maxWpx. */
    private void drawCenteredFit(GuiGraphics g, String text, int cx, int y, int color, float scale, int maxWpx, boolean shadow) {
        // The width is floored at 1 so an empty string does not divide by zero; e.g. tw=100,
        // maxWpx=60 and scale 1 give s=0.6, a width of 60, and x=cx-30.
        int tw = Math.max(1, f_96547_.m_92895_(text));
        float s = Math.min(scale, maxWpx / (float) tw);
        int w = Math.round(tw * s);
        drawScaled(g, text, cx - w / 2, y, color, s, shadow);
    }

    // ===================== 3-D CHARACTER RENDER (drag to rotate) =====================
    private void renderCharacter(GuiGraphics g, int cx, int feetY, int size) {
        // Returns without drawing when no local player exists.
        Player player = Minecraft.m_91087_().f_91074_;
        if (player == null) return;
        // The current hand and armour stacks are kept in the *Bak locals before
        // applyPreviewEquipment overwrites those six slots.
        ItemStack mainBak = player.m_21205_().m_41777_();
        ItemStack offBak = player.m_21206_().m_41777_();
        ItemStack headBak = player.m_6844_(EquipmentSlot.HEAD).m_41777_();
        ItemStack chestBak = player.m_6844_(EquipmentSlot.CHEST).m_41777_();
        ItemStack legsBak = player.m_6844_(EquipmentSlot.LEGS).m_41777_();
        ItemStack feetBak = player.m_6844_(EquipmentSlot.FEET).m_41777_();
        applyPreviewEquipment(player, current);

        // Temporarily dress the player in the class preview gear, render, then restore.
        Quaternionf entityRotation = new Quaternionf().rotationYXZ(
                (float) Math.toRadians(modelYaw),
                (float) Math.toRadians(modelPitch),
                (float) Math.toRadians(180f));
        // Rotation: modelYaw around Y, modelPitch around X, and a fixed 180 degrees around Z, all
        // converted from degrees.
        Quaternionf cameraRotation = new Quaternionf().rotationXYZ(0f, 0f, 0f);
        InventoryScreen.m_280432_(g, cx, feetY, size,
                entityRotation, cameraRotation, player);

        // The restore must follow the draw; skipping it would leave the preview gear in the
        // player's real slots.
        player.m_21008_(InteractionHand.MAIN_HAND, mainBak);
        player.m_21008_(InteractionHand.OFF_HAND, offBak);
        player.m_8061_(EquipmentSlot.HEAD, headBak);
        player.m_8061_(EquipmentSlot.CHEST, chestBak);
        player.m_8061_(EquipmentSlot.LEGS, legsBak);
        player.m_8061_(EquipmentSlot.FEET, feetBak);
    }

    /**
     * Slots are set per class; unlisted types such as NONE leave the player's gear untouched.
     */
    private void applyPreviewEquipment(Player player, PlayerClassData.ClassType type) {
        switch (type) {
            case WARRIOR -> {
                equipArmorSet(player, "dungeons_and_combat:oni_slayer_");
                player.m_21008_(InteractionHand.MAIN_HAND, modItem("efn:yamato_dmc4_in_sheath", new ItemStack(Items.f_42383_)));
                player.m_21008_(InteractionHand.OFF_HAND, ItemStack.f_41583_);
            }
            case PALADIN -> {
                equipArmorSet(player, "dungeons_and_combat:silver_");
                player.m_21008_(InteractionHand.MAIN_HAND, modItem("dungeons_and_combat:cobalt_long_sword", new ItemStack(Items.f_42383_)));
                player.m_21008_(InteractionHand.OFF_HAND, modItem("dungeons_and_combat:silver_shield", new ItemStack(Items.f_42740_)));
            }
            case BERSERKER -> {
                // A full per-slot id works here too: normalizeArmorBase trims "crimson_helmet" to
                // "crimson_" before each slot suffix is added.
                equipArmorSet(player, "dungeons_and_combat:crimson_helmet");
                player.m_21008_(InteractionHand.MAIN_HAND, modItem("efn:ruinsgreatsword", new ItemStack(Items.f_42383_)));
                player.m_21008_(InteractionHand.OFF_HAND, ItemStack.f_41583_);
            }
            case REAPER -> {
                equipArmorSet(player, "dungeons_and_combat:rogue_helmet");
                player.m_21008_(InteractionHand.MAIN_HAND, modItem("efn:nf_dual_sword", new ItemStack(Items.f_42383_)));
                player.m_21008_(InteractionHand.OFF_HAND, ItemStack.f_41583_);
            }
            // Each SORCERER piece is set with its own full id, since these ids do not follow the
            // base-plus-suffix pattern used by equipArmorSet.
            case SORCERER -> {
                player.m_21008_(InteractionHand.MAIN_HAND, modItem("dungeons_and_combat:fairy_scepter", new ItemStack(Items.f_42398_)));
                player.m_21008_(InteractionHand.OFF_HAND, ItemStack.f_41583_);
                player.m_8061_(EquipmentSlot.HEAD, modItem("irons_spellbooks:netherite_mage_helmet", new ItemStack(Items.f_42468_)));
                player.m_8061_(EquipmentSlot.CHEST, modItem("irons_spellbooks:netherite_mage_chestplate", new ItemStack(Items.f_42469_)));
                player.m_8061_(EquipmentSlot.LEGS, modItem("irons_spellbooks:netherite_mage_leggings", new ItemStack(Items.f_42470_)));
                player.m_8061_(EquipmentSlot.FEET, modItem("irons_spellbooks:netherite_mage_boots", new ItemStack(Items.f_42471_)));
            }
            case ARCHER -> {
                equipArmorSet(player, "dungeons_and_combat:forgotten_knight_");
                player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.WESTERN_REVOLVER.get()));
                player.m_21008_(InteractionHand.OFF_HAND, ItemStack.f_41583_);
            }
        }
    }

    /**
     * Falls back when the id does not parse or the registry lookup gives null; a registered item
     * yields a new one-item stack.
     */
    private static ItemStack modItem(String id, ItemStack fallback) {
        ResourceLocation rl = ResourceLocation.m_135820_(id);
        if (rl != null) {
            Item it = ForgeRegistries.ITEMS.getValue(rl);
            if (it != null) return new ItemStack(it);
        }
        return fallback;
    }

    /** Like {@link #modItem} but only resolves the item when Epic Fight is installed;
     *  otherwise returns the fallback. */
    private static ItemStack efWeapon(String id, ItemStack fallback) {
        // Checks the mod list first, so the registry is not queried when "epicfight" is absent.
        if (!ModList.get().isLoaded("epicfight")) return fallback;
        return modItem(id, fallback);
    }

    /** Normalize an armor "base" so it ALWAYS ends with a single trailing underscore, then the
     *  slot suffix is appended. Accepts a bare "oni_slayer", a trailing "oni_slayer_", or a
     *  full per-slot id "oni_slayer_helmet". */
    private static String normalizeArmorBase(String idOrBase) {
        // For null or empty input the result is "", so the final id is the bare slot suffix.
        if (idOrBase == null || idOrBase.isEmpty()) return "";
        String s = idOrBase;
        // Only the first matching suffix is removed, and the underscore before it is kept:
        // "oni_slayer_helmet" becomes "oni_slayer_".
        for (String suf : new String[] { "helmet", "chestplate", "leggings", "boots" }) {
            String tail = "_" + suf;
            if (s.endsWith(tail)) { s = s.substring(0, s.length() - suf.length()); break; }
        }
        // Bare bases get the separator added: "oni_slayer" becomes "oni_slayer_", while
        // "oni_slayer_" is left unchanged.
        if (!s.endsWith("_")) s = s + "_";
        return s;
    }

    /**
     * Slots other than the four armour slots map to "helmet".
     */
    private static String armorSuffix(EquipmentSlot slot) {
        return switch (slot) {
            case HEAD -> "helmet";
            case CHEST -> "chestplate";
            case LEGS -> "leggings";
            case FEET -> "boots";
            default -> "helmet";
        };
    }

    /**
     * Example: ("dungeons_and_combat:silver_", CHEST) resolves
     * "dungeons_and_combat:silver_chestplate", or returns the fallback stack.
     */
    private static ItemStack modArmor(String idOrBase, EquipmentSlot slot, ItemStack fallback) {
        return modItem(normalizeArmorBase(idOrBase) + armorSuffix(slot), fallback);
    }

    /**
     * Each slot falls back to its own vanilla stack independently, so a set with some missing
     * pieces still fills all four slots.
     */
    private static void equipArmorSet(Player player, String idOrBase) {
        player.m_8061_(EquipmentSlot.HEAD, modArmor(idOrBase, EquipmentSlot.HEAD, new ItemStack(Items.f_42468_)));
        player.m_8061_(EquipmentSlot.CHEST, modArmor(idOrBase, EquipmentSlot.CHEST, new ItemStack(Items.f_42469_)));
        player.m_8061_(EquipmentSlot.LEGS, modArmor(idOrBase, EquipmentSlot.LEGS, new ItemStack(Items.f_42470_)));
        player.m_8061_(EquipmentSlot.FEET, modArmor(idOrBase, EquipmentSlot.FEET, new ItemStack(Items.f_42471_)));
    }

    // ===================== SCALED TEXT HELPERS =====================
    private void drawScaled(GuiGraphics g, String text, int x, int y, int color, float scale, boolean shadow) {
        // The text is drawn at the origin of a pose moved to (x,y) and then scaled, so x and y
        // stay in screen pixels while only the glyphs scale; the pose is restored afterwards.
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(x, y, 0);
        g.m_280168_().m_85841_(scale, scale, 1f);
        g.m_280056_(f_96547_, text, 0, 0, color, shadow);
        g.m_280168_().m_85849_();
    }

    /**
     * With no line limit the whole text is drawn.
     */
    private int drawWrapped(GuiGraphics g, String text, int x, int y, int wPx, int color, float scale) {
        return drawWrapped(g, text, x, y, wPx, color, scale, Integer.MAX_VALUE);
    }

    /**
     * Wraps at the unscaled width, draws each line with the same moved-and-scaled pose as
     * drawScaled, and returns the y just below the last drawn line.
     */
    private int drawWrapped(GuiGraphics g, String text, int x, int y, int wPx, int color, float scale, int maxLines) {
        Font f = f_96547_;
        // Wrapping works in font units: wPx=200 at scale 0.738 allows 271 units per line.
        int virtualW = Math.max(1, Math.round(wPx / scale));
        int lh = Math.round(f.f_92710_ * scale);
        int n = 0;
        for (FormattedCharSequence line : f.m_92923_(Component.m_237113_(text), virtualW)) {
            // The count is checked before drawing, so exactly maxLines lines are drawn at most: 5
            // wrapped lines with maxLines 3 return y+3*lh.
            if (n++ >= maxLines) break;
            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(x, y, 0);
            g.m_280168_().m_85841_(scale, scale, 1f);
            g.m_280649_(f, line, 0, 0, color, true);
            g.m_280168_().m_85849_();
            y += lh;
        }
        // y equals the starting y when the text produces no lines.
        return y;
    }

    /**
     * Four strips of thickness t along the top, bottom, left and right edges; the corners are
     * covered twice.
     */
    private void drawBorder(GuiGraphics g, int x, int y, int w, int h, int color, int t) {
        g.m_280509_(x, y, x + w, y + t, color);
        g.m_280509_(x, y + h - t, x + w, y + h, color);
        g.m_280509_(x, y, x + t, y + h, color);
        g.m_280509_(x + w - t, y, x + w, y + h, color);
    }

    // ===================== INPUT =====================
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only the primary button is handled here; the checks run in order grid, confirm button,
        // drag area, and the first hit consumes the click.
        if (button == 0) {
            for (int i = 0; i < CLASSES.length; i++) {
                // Tests the rectangles recorded by the last draw pass, so clicks match what is on
                // screen.
                if (mouseX >= gridX[i] && mouseX < gridX[i] + gridBox && mouseY >= gridY[i] && mouseY < gridY[i] + gridBox) {
                    current = CLASSES[i];
                    return true;
                }
            }
            // Clicking the button confirms current right away, the same as Enter.
            if (mouseX >= selBtnX && mouseX < selBtnX + selBtnW && mouseY >= selBtnY && mouseY < selBtnY + selBtnH) {
                choose(current);
                return true;
            }
            if (mouseX >= modelAreaX && mouseX < modelAreaX + modelAreaW && mouseY >= modelAreaY && mouseY < modelAreaY + modelAreaH) {
                dragging = true; modelDragArea = true; lastMouseX = mouseX; lastMouseY = mouseY;
                return true;
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Rotation changes only while a drag started in the model area is active.
        if (dragging && modelDragArea && button == 0) {
            modelYaw += (float) (mouseX - lastMouseX);
            modelPitch -= (float) (mouseY - lastMouseY);
            // One pixel of movement is one degree; moving up 10 px adds 10 to pitch, which is
            // clamped to -80..80 while yaw is unbounded.
            modelPitch = Math.max(-80f, Math.min(80f, modelPitch));
            lastMouseX = mouseX; lastMouseY = mouseY;
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        // Any primary release ends the drag, wherever the pointer is.
        if (button == 0 && dragging) { dragging = false; modelDragArea = false; return true; }
        return super.m_6348_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Left and right step through CLASSES and wrap around; Enter confirms.
        if (keyCode == GLFW.GLFW_KEY_LEFT) { cycle(-1); return true; }
        if (keyCode == GLFW.GLFW_KEY_RIGHT) { cycle(1); return true; }
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            choose(current); return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    /**
     * If current is not in CLASSES, idx stays 0 and stepping starts from WARRIOR.
     */
    private void cycle(int dir) {
        int idx = 0;
        for (int i = 0; i < CLASSES.length; i++) if (CLASSES[i] == current) { idx = i; break; }
        // Adding the length keeps the sum non-negative: from index 0 with -1, (0-1+6)%6=5
        // (ARCHER); from 5 with +1 the result is 0.
        idx = (idx + dir + CLASSES.length) % CLASSES.length;
        current = CLASSES[idx];
    }

    @Override
    public boolean m_7043_() { return true; }

    @Override
    public boolean m_6913_() { return false; }

    // =================== BACKGROUND MUSIC ===================

    private FadeMusicInstance bgm;

    @Override
    protected void m_7856_() {
        super.m_7856_();
        startMusic();
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        // Keep vanilla background music silent while this screen is open
        Minecraft.m_91087_().m_91397_().m_120186_();
    }

    @Override
    public void m_7861_() {
        super.m_7861_();
        stopMusic();
    }

    /**
     * Exits when the class-select sound is absent, so the screen works without it.
     */
    private void startMusic() {
        if (!ModSounds.CLASS_SELECT.isPresent()) return;
        Minecraft mc = Minecraft.m_91087_();
        // Skips when the previous instance still counts as playing, so repeated calls do not stack
        // a second copy.
        if (bgm != null && mc.m_91106_().m_120403_(bgm)) return;
        bgm = new FadeMusicInstance(ModSounds.CLASS_SELECT.get());
        mc.m_91106_().m_120367_(bgm);
    }

    /**
     * Hands the instance to its own fade and drops the screen's reference to it.
     */
    private void fadeOutMusic(float seconds) {
        if (bgm != null) {
            bgm.beginFade(seconds);
            bgm = null; // detach so removed() won't cut it short
        }
    }

    /**
     * Ends the music at once; bgm is cleared so a later call does nothing.
     */
    private void stopMusic() {
        if (bgm != null) {
            Minecraft.m_91087_().m_91106_().m_120399_(bgm);
            bgm = null;
        }
    }

    /**
     * Music instance that can fade itself out; the screen only starts it, and the fade continues
     * in m_7788_ after the screen lets go of it.
     */
    private static final class FadeMusicInstance extends AbstractTickableSoundInstance {
        private boolean fading = false;
        /**
         * Amount taken from f_119573_ on each m_7788_ call while fading.
         */
        private float fadeStep = 0f;

        FadeMusicInstance(SoundEvent event) {
            super(event, SoundSource.MUSIC, RandomSource.m_216327_());
            this.f_119578_ = true; this.f_119579_ = 0; this.f_119573_ = 1.0F;
            this.f_119582_ = true; this.f_119580_ = SoundInstance.Attenuation.NONE;
        }
        /**
         * Starting from f_119573_ at 1.0, a 1.2 s fade gives fadeStep=1.0/24, about 0.0417, so the
         * value reaches zero on the 24th call.
         */
        void beginFade(float seconds) {
            // A zero or negative duration skips the fade and calls m_119609_ at once.
            if (seconds <= 0f) { m_119609_(); return; }
            this.fading = true;
            this.fadeStep = f_119573_ / (seconds * 20f); // 20 ticks per second
        }
        /**
         * Does nothing until beginFade has run.
         */
        @Override public void m_7788_() {
            if (!fading) return;
            f_119573_ -= fadeStep;
            // The value is clamped to 0 before m_119609_, so it never goes below zero.
            if (f_119573_ <= 0f) { f_119573_ = 0f; m_119609_(); }
        }
    }
}
