package com.example.epicclassmod.client;

import com.example.epicclassmod.block.MagicTableMenu;
import com.example.epicclassmod.item.SpellScrollItem;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Magic Table GUI: a 280x280 painted codex background with two faint sketches on
 * its margins, dark backings behind the slots from index 8 on, and a notice while
 * an unused spell scroll is carried. Labels are left to the background art.
 */
public class MagicTableScreen extends AbstractContainerScreen<MagicTableMenu> {

    private static final ResourceLocation BG = ResourceLocation.fromNamespaceAndPath(
            "epicclassmod", "textures/gui/bg/arcane_codex.png");
    private static final int TEX_W = 1024;
    private static final int TEX_H = 1024;

    // Sketches drawn translucently on the left and right margins of the page.
    private static final ResourceLocation SKETCH_L = ResourceLocation.fromNamespaceAndPath(
            "epicclassmod", "textures/gui/bg/codex_sketch_left.png");
    private static final ResourceLocation SKETCH_R = ResourceLocation.fromNamespaceAndPath(
            "epicclassmod", "textures/gui/bg/codex_sketch_right.png");
    private static final int SKETCH_TEX = 256;
    private static final int SKETCH_SIZE = 46;  // on-screen px (square)
    private static final int SKETCH_Y = 205;    // relative y of both sketches
    private static final int SKETCH_LX = 9;     // relative x of the left sketch
    /**
     * The right sketch ends at 225 + 46 = 271, which keeps it inside the 280 px panel.
     */
    private static final int SKETCH_RX = 225;   // relative x of the right sketch
    private static final float SKETCH_ALPHA = 0.5F; // half-transparent

    // Slot backing: a dark inset with a faint light edge.
    private static final int SLOT_INSET = 0x66000000;
    private static final int SLOT_EDGE  = 0x33D9C28A;

    public MagicTableScreen(MagicTableMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        // The notice position below assumes this width. Its centre, 140, is half of 280.
        this.f_97726_ = 280;
        this.f_97727_ = 280;
    }

    @Override
    protected void m_7286_(GuiGraphics g, float pt, int mx, int my) {
        int x = this.f_97735_, y = this.f_97736_;
        // Stretches the whole texture into the panel rectangle.
        g.m_280411_(BG, x, y, this.f_97726_, this.f_97727_, 0, 0, TEX_W, TEX_H, TEX_W, TEX_H);

        RenderSystem.enableBlend();
        // The tint multiplies every later draw, so it only becomes translucent with blending on.
        // It is reset to opaque white before blending is disabled, so later draws on this screen
        // are not faded.
        g.m_280246_(1f, 1f, 1f, SKETCH_ALPHA);
        g.m_280411_(SKETCH_L, x + SKETCH_LX, y + SKETCH_Y, SKETCH_SIZE, SKETCH_SIZE,
                0f, 0f, SKETCH_TEX, SKETCH_TEX, SKETCH_TEX, SKETCH_TEX);
        g.m_280411_(SKETCH_R, x + SKETCH_RX, y + SKETCH_Y, SKETCH_SIZE, SKETCH_SIZE,
                0f, 0f, SKETCH_TEX, SKETCH_TEX, SKETCH_TEX, SKETCH_TEX);
        g.m_280246_(1f, 1f, 1f, 1f);
        RenderSystem.disableBlend();

        // Slots from index 8 on get a backing; the first eight are left to the art.
        for (int i = 8; i < this.f_97732_.f_38839_.size(); i++) {
            Slot s = this.f_97732_.f_38839_.get(i);
            int sx = x + s.f_40220_, sy = y + s.f_40221_;
            // The 16x16 inset covers the item area. The four edge strips that follow frame it as
            // an 18x18 outline, 1 px outside each side.
            g.m_280509_(sx, sy, sx + 16, sy + 16, SLOT_INSET);
            g.m_280509_(sx - 1, sy - 1, sx + 17, sy, SLOT_EDGE);
            g.m_280509_(sx - 1, sy - 1, sx, sy + 17, SLOT_EDGE);
            g.m_280509_(sx - 1, sy + 16, sx + 17, sy + 17, SLOT_EDGE);
            g.m_280509_(sx + 16, sy - 1, sx + 17, sy + 17, SLOT_EDGE);
        }
    }

    @Override
    protected void m_280003_(GuiGraphics g, int mx, int my) {
        // No labels: the title and inventory text are part of the background art.
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        // Dim the world behind the screen, then draw the menu.
        this.m_280273_(g);
        super.m_88315_(g, mx, my, pt);
        ItemStack carried = this.f_97732_.m_142621_();
        if (carried.m_41720_() instanceof SpellScrollItem && !SpellScrollItem.isUsed(carried)) {
            Component line1 = Component.m_237115_("gui.epicclassmod.magic_table.unused1");
            Component line2 = Component.m_237115_("gui.epicclassmod.magic_table.unused2");
            // Notice box centred horizontally on the panel, 84 px below its top.
            int cx = this.f_97735_ + 140, y = this.f_97736_ + 84;
            // 16 px of padding is added to the wider of the two lines, 8 px on each side.
            int w = Math.max(this.f_96547_.m_92852_(line1), this.f_96547_.m_92852_(line2)) + 16;
            // The box runs from 6 px above the first line to 22 px below it, covering both lines,
            // which are 11 px apart. For an odd width, w / 2 truncates, so the box comes out 1 px
            // narrower than w.
            int x0 = cx - w / 2, x1 = cx + w / 2, y0 = y - 6, y1 = y + 22;
            g.m_280509_(x0, y0, x1, y1, 0xE0140A04);         // dark backdrop
            g.m_280509_(x0, y0, x1, y0 + 1, 0xFFD9A441);     // gold trim
            g.m_280509_(x0, y1 - 1, x1, y1, 0xFFD9A441);
            g.m_280509_(x0, y0, x0 + 1, y1, 0xFF7A5A22);     // darker side rims
            g.m_280509_(x1 - 1, y0, x1, y1, 0xFF7A5A22);
            g.m_280653_(this.f_96547_, line1, cx, y, 0xFFFFC65A);
            g.m_280653_(this.f_96547_, line2, cx, y + 11, 0xFFE8D9B5);
        }
        // Tooltips are drawn last so they appear above the unused-scroll notice.
        this.m_280072_(g, mx, my);
    }
}
