/*
 * Draws a ring of spell slots around a point near the screen center and finds the slot the mouse
 * points at by angle. Rendering and clicks both recompute the hovered index through updateHovered,
 * which shares the hovered field with drawSlot. A left click on a filled slot sends
 * SetActiveSlotPacket to the server and closes the screen, and the key code given to the
 * constructor also closes it. Slot contents and the active slot are read from ClientSpells each
 * frame.
 */
package com.example.epicclassmod.client;

import com.example.epicclassmod.network.ModNetwork;
import com.example.epicclassmod.network.SetActiveSlotPacket;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * Spell wheel: the 8 spell slots around the screen center, laid out like {@link TransformWheelScreen}.
 * Clicking a filled slot makes it the active spell; releasing the key that opened the wheel closes it.
 */
public class RadialSpellScreen extends Screen {

    private static final ResourceLocation SPELL_FRAME =
            ResourceLocation.fromNamespaceAndPath("epicclassmod", "textures/gui/spell_wheel_frame.png");

    private static final int RADIUS = 70;
    private static final int FRAME = 42, FRAME_HL = 52, ICON = 16;
    /**
     * Within 16 pixels of the center no slot is hovered, so a click there does nothing.
     */
    private static final double DEADZONE = ICON * 1.0;
    private static final int CENTER_Y_OFFSET = -4;

    /** The key that opened the wheel; its release closes it. */
    private final int keyCode;
    /**
     * Index of the slot under the mouse, or -1 when the mouse is inside the dead zone; it is
     * rewritten on every render and every click.
     */
    private int hovered = -1;

    public RadialSpellScreen(int keyCode) {
        super(Component.m_237115_("gui.epicclassmod.spell_wheel.title"));
        this.keyCode = keyCode;
    }

    @Override public boolean m_7043_() { return false; }

    /**
     * Slot 0 sits straight above the center and the others follow clockwise, since screen y grows
     * downward; with 8 slots, slot 2 lands at angle 0, to the right.
     */
    private static double angleOf(int i) { return -Math.PI / 2 + i * (2 * Math.PI / ClientSpells.SLOTS); }

    private int cx() { return f_96543_ / 2; }
    private int cy() { return f_96544_ / 2 + CENTER_Y_OFFSET; }

    private void updateHovered(double mx, double my) {
        hovered = -1;
        double dx = mx - cx(), dy = my - cy();
        if (Math.sqrt(dx * dx + dy * dy) <= DEADZONE) return;
        double a = Math.atan2(dy, dx);
        double best = Double.MAX_VALUE;
        for (int i = 0; i < ClientSpells.SLOTS; i++) {
            // IEEEremainder folds the difference into -π..π, so its absolute value is the angular
            // distance even across the wrap; the strict < keeps the lower index on ties.
            double diff = Math.abs(Math.IEEEremainder(a - angleOf(i), 2 * Math.PI));
            if (diff < best) { best = diff; hovered = i; }
        }
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        m_280273_(g);
        updateHovered(mx, my);
        for (int i = 0; i < ClientSpells.SLOTS; i++) if (i != hovered) drawSlot(g, i, false);
        // The hovered slot is drawn last so its larger frame lies over its neighbours.
        if (hovered >= 0) drawSlot(g, hovered, true);
        if (hovered >= 0 && ClientSpells.slotFilled(hovered)) {
            String name = Component.m_237115_("spell.epicclassmod." + ClientSpells.slots[hovered]).getString();
            g.m_280137_(f_96547_, name, cx(), cy() - 4, 0xFFEAF9FF);
        }
    }

    private void drawSlot(GuiGraphics g, int i, boolean hl) {
        int radius = RADIUS + (hl ? 5 : 0);
        int px = cx() + (int) Math.round(Math.cos(angleOf(i)) * radius);
        int py = cy() + (int) Math.round(Math.sin(angleOf(i)) * radius);
        int frameSize = hl ? FRAME_HL : FRAME;
        if (ClientSpells.slotFilled(i)) {
            ResourceLocation icon = ResourceLocation.fromNamespaceAndPath("epicclassmod",
                    "textures/gui/spell_icons/" + ClientSpells.slots[i] + ".png");
            g.m_280163_(icon, px - ICON / 2, py - ICON / 2, 0, 0, ICON, ICON, ICON, ICON);
        }
        // The active slot keeps full brightness; the others are dimmed like unhovered wheel slots.
        if (hl || i == ClientSpells.activeSlot) g.m_280246_(1f, 1f, 1f, 1f);
        else g.m_280246_(0.82f, 0.84f, 0.88f, 0.94f);
        g.m_280411_(SPELL_FRAME, px - frameSize / 2, py - frameSize / 2, frameSize, frameSize, 0, 0, 1, 1, 1, 1);
        g.m_280246_(1f, 1f, 1f, 1f);
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // The hovered slot is recomputed from the click position rather than taken from the last
        // render.
        updateHovered(mx, my);
        if (button == 0 && hovered >= 0 && ClientSpells.slotFilled(hovered)) {
            ModNetwork.sendToServer(new SetActiveSlotPacket(hovered));
            m_7379_();
            return true;
        }
        return super.m_6375_(mx, my, button);
    }

    @Override
    public boolean m_7920_(int key, int scanCode, int modifiers) {
        if (key == keyCode) {
            m_7379_();
            return true;
        }
        return super.m_7920_(key, scanCode, modifiers);
    }
}
