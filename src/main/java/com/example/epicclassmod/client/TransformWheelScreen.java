/*
 * Shows a radial picker with one item icon per mob, spaced evenly around a circle centred just
 * above the screen centre. Each frame recomputes which slot is hovered from the cursor's angle. It
 * draws the other slots first and the hovered one last, then a centred name-and-stats block for
 * that mob. A left click on a hovered slot sends that mob's id to the server and closes the
 * screen. The single mutable field, hovered, is written while rendering and read on click, so a
 * click acts on the slot shown in the last frame.
 */
package com.example.epicclassmod.client;

import com.example.epicclassmod.network.ModNetwork;
import com.example.epicclassmod.network.SelectTransformPacket;
import com.example.epicclassmod.spell.PolymorphSpell;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.lwjgl.glfw.GLFW;

/**
 * Polymorph path -- transform wheel.  Clicking a mob slot sends {@link SelectTransformPacket} and closes the screen.
 *
 * <p>The center text shows the hovered mob's name, move speed %, and duration in two columns.
 */
public class TransformWheelScreen extends Screen {

    /** Shown order (same as PolymorphSpell.MOBS); the icons follow this order. */
    private static final String[] MOBS = PolymorphSpell.MOBS;

    /** Item icon for each mob, in MOBS order. */
    private final ItemStack[] icons = {
            new ItemStack(Items.f_42608_), new ItemStack(Items.f_42555_),
            new ItemStack(Items.f_42642_), new ItemStack(Items.f_42631_),
            new ItemStack(Items.f_42550_), new ItemStack(Items.f_42560_),
            new ItemStack(Items.f_42630_), new ItemStack(Items.f_42554_)
    };

    private static final ResourceLocation SPELL_FRAME =
            ResourceLocation.fromNamespaceAndPath("epicclassmod", "textures/gui/spell_wheel_frame.png");

    private static final int RADIUS = 70;
    private static final int FRAME = 42, FRAME_HL = 52, ICON = 16;
    /**
     * A cursor within 16 px of the wheel centre hovers no slot.
     */
    private static final double DEADZONE = ICON * 1.0;
    /** The wheel center sits 4 px above the screen center. */
    private static final int CENTER_Y_OFFSET = -4;

    /**
     * -1 means nothing is hovered; any other value indexes both MOBS and icons.
     */
    private int hovered = -1;

    public TransformWheelScreen() {
        super(Component.m_237115_("gui.epicclassmod.transform.title"));
    }

    @Override public boolean m_7043_() { return false; }

    @Override
    protected void m_7856_() {
        long win = f_96541_.m_91268_().m_85439_();
        // Center the cursor so that no slot starts out hovered.
        GLFW.glfwSetCursorPos(win, f_96541_.m_91268_().m_85441_() / 2.0, f_96541_.m_91268_().m_85442_() / 2.0);
    }

    /** Begins at the top (-PI/2) and goes clockwise (increasing angle). */
    private static double angleOf(int i, int n) { return -Math.PI / 2 + i * (2 * Math.PI / n); }

    private int cx() { return f_96543_ / 2; }
    private int cy() { return f_96544_ / 2 + CENTER_Y_OFFSET; }

    /**
     * Picks the slot whose angle is closest to the cursor's angle. With 8 mobs the slots are 45
     * degrees apart, so a cursor straight right of centre (angle 0) selects slot 2, since -PI/2 +
     * 2 * PI/4 = 0.
     */
    private void updateHovered(int mx, int my) {
        hovered = -1;
        double dx = mx - cx(), dy = my - cy();
        if (Math.sqrt(dx * dx + dy * dy) <= DEADZONE) return;
        double a = Math.atan2(dy, dx);
        double best = Double.MAX_VALUE;
        for (int i = 0; i < MOBS.length; i++) {
            // The wrap keeps differences across the -PI/PI seam small, so a cursor just left of
            // the top still matches slot 0 and not the slot on the other side.
            double diff = Math.abs(wrap(a - angleOf(i, MOBS.length)));
            if (diff < best) { best = diff; hovered = i; }
        }
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        m_280273_(g);
        updateHovered(mx, my);
        // The hovered slot is skipped here and drawn afterwards, so its larger frame sits on top
        // of its neighbours.
        for (int i = 0; i < MOBS.length; i++) if (i != hovered) drawSlot(g, i, false);
        if (hovered >= 0) drawSlot(g, hovered, true);
        drawCenterInfo(g);
    }

    private void drawSlot(GuiGraphics g, int i, boolean hl) {
        double a = angleOf(i, MOBS.length);
        // The highlighted slot is pushed 5 px further out along its spoke.
        int radius = RADIUS + (hl ? 5 : 0);
        int px = cx() + (int) Math.round(Math.cos(a) * radius);
        int py = cy() + (int) Math.round(Math.sin(a) * radius);
        int frameSize = hl ? FRAME_HL : FRAME;
        float iconScale = hl ? 1.5f : 1.2f;
        g.m_280168_().m_85836_();
        // Centres the scaled icon on the slot point: at scale 1.5 the icon is 24 px wide, so it
        // starts 12 px left of and above px, py.
        g.m_280168_().m_252880_(px - ICON * iconScale / 2, py - ICON * iconScale / 2, 0);
        g.m_280168_().m_85841_(iconScale, iconScale, 1f);
        g.m_280480_(icons[i], 0, 0);
        g.m_280168_().m_85849_();
        // The tint applies to the frame blit and is reset to white afterwards so later drawing is
        // not dimmed.
        if (hl) g.m_280246_(1f, 1f, 1f, 1f);
        else g.m_280246_(0.82f, 0.84f, 0.88f, 0.94f);
        g.m_280411_(SPELL_FRAME, px - frameSize / 2, py - frameSize / 2, frameSize, frameSize, 0, 0, 1, 1, 1, 1);
        g.m_280246_(1f, 1f, 1f, 1f);
    }

    /** Mob name centered on top, then two-column stat rows: labels left-aligned, values right-aligned. */
    private void drawCenterInfo(GuiGraphics g) {
        if (hovered < 0 || hovered >= MOBS.length) return;
        String mob = MOBS[hovered];
        String name = Component.m_237115_("entity.minecraft." + mob).getString();
        // Speed is shown relative to a base of 0.1, so a target speed of 0.1 reads 100% and 0.13
        // reads 130%.
        int speedPct = (int) Math.round(PolymorphSpell.targetSpeed(mob) / 0.1 * 100.0);
        int sec = 120;
        // 120 divides evenly by 60, so the minute form with the value 2 is chosen.
        String duration = sec % 60 == 0
                ? I18n.m_118938_("gui.epicclassmod.unit.min", sec / 60) : I18n.m_118938_("gui.epicclassmod.unit.sec", sec);
        // Rows: { label, value }.
        String[][] rows = {
                {I18n.m_118938_("gui.epicclassmod.transform.move_speed"), speedPct + "%"},
                {I18n.m_118938_("gui.epicclassmod.transform.duration"), duration},
        };
        float nameScale = 1.0f, statScale = 0.85f;
        int valGap = 18;
        // round(11 * 0.85) = round(9.35) = 9 px per stat row.
        int rowH = Math.round((9 + 2) * statScale);
        // Compute the block width = max(name, widest row block).
        int contentW = f_96547_.m_92895_(name);
        for (String[] r : rows)
            contentW = Math.max(contentW, Math.round(
                    (f_96547_.m_92895_(r[0]) + valGap + f_96547_.m_92895_(r[1])) * statScale));
        int nameH = Math.round(10 * nameScale);
        // With two rows this is 10 + 5 + 18 = 33, so the block starts 16 px above the wheel
        // centre.
        int blockH = nameH + 5 + rows.length * rowH;
        int y0 = cy() - blockH / 2;
        outlined(g, name, cx(), y0, nameScale, 0xFFEAF9FF, 1);
        // Labels start at the left edge of the block and values end at its right edge, so the
        // widest row fills the block.
        int lx = cx() - contentW / 2;
        int rx = cx() + contentW / 2;
        int ry = y0 + nameH + 5;
        for (String[] r : rows) {
            outlined(g, r[0], lx, ry, statScale, 0xFFBFE2F0, 0);
            outlined(g, r[1], rx, ry, statScale, 0xFFF3F0FF, 2);
            ry += rowH;
        }
    }

    /** Outlined text: align 0 left_x, 1 center x, 2 right-aligned x. */
    private void outlined(GuiGraphics g, String t, float x, float y, float scale, int color, int align) {
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(x, y, 0f);
        g.m_280168_().m_85841_(scale, scale, 1f);
        // dx is applied after scaling, so it is in unscaled text units and alignment holds at any
        // scale.
        int w = f_96547_.m_92895_(t), dx = align == 1 ? -w / 2 : align == 2 ? -w : 0;
        // Eight black copies offset by one unit give the outline, and the coloured text is drawn
        // over them.
        int[][] off = {{-1,0},{1,0},{0,-1},{0,1},{-1,-1},{1,-1},{-1,1},{1,1}};
        for (int[] o : off) g.m_280056_(f_96547_, t, dx + o[0], o[1], 0xFF000000, false);
        g.m_280056_(f_96547_, t, dx, 0, color, false);
        g.m_280168_().m_85849_();
    }

    /**
     * Loops rather than a single step, so inputs several turns away from the range still end up in
     * [-PI, PI].
     */
    private static double wrap(double a) {
        while (a > Math.PI) a -= 2 * Math.PI;
        while (a < -Math.PI) a += 2 * Math.PI;
        return a;
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        if (button == 0 && hovered >= 0 && hovered < MOBS.length) {
            ModNetwork.sendToServer(new SelectTransformPacket(MOBS[hovered]));
            m_7379_();
            return true;
        }
        // Other buttons, and clicks with no slot hovered, get the default handling.
        return super.m_6375_(mx, my, button);
    }

}
