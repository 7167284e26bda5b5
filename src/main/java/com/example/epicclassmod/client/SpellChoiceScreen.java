/*
 * Lets the player pick a reward spell from a grid of scroll icons. Entries are rebuilt on each
 * init from every non-mythic spell with a scroll item, and the grid is centred from their count.
 * Render and mouse click use the same cell hit test, so clicking a highlighted icon sends its
 * spell id to the server and closes the screen.
 */
package com.example.epicclassmod.client;

import com.example.epicclassmod.init.ModItems;
import com.example.epicclassmod.item.EcmRarity;
import com.example.epicclassmod.network.ChooseSpellRewardPacket;
import com.example.epicclassmod.network.ModNetwork;
import com.example.epicclassmod.spell.EcmSpell;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.RegistryObject;

/** A grid of spell scrolls; clicking one picks that spell as the reward. */
public class SpellChoiceScreen extends Screen {
    private static final int COLS = 6;
    private static final int CELL = 20;

    /** A selectable spell: its id plus its scroll item stack (icon + tooltip). */
    private record Entry(String spellId, ItemStack stack) {}

    /**
     * Filled only by init and cleared first there, so a repeated init does not duplicate cells.
     */
    private final List<Entry> entries = new ArrayList<>();
    private int gridX;
    private int gridY;

    public SpellChoiceScreen() {
        super(Component.m_237115_("gui.epicclassmod.spell_choice.title"));
    }

    public static void open() {
        Minecraft.m_91087_().m_91152_(new SpellChoiceScreen());
    }

    @Override
    protected void m_7856_() {
        entries.clear();
        for (EcmSpell s : EcmSpell.values()) {
            if (s.tier == EcmRarity.MYTHIC) continue; // mythic spells are not offered
            RegistryObject<Item> ro = ModItems.scrollFor(s.id);
            if (ro != null) entries.add(new Entry(s.id, new ItemStack(ro.get())));
        }
        // Rows round up with a minimum of one, e.g. 13 entries give (13 + 5) / 6 = 3 rows.
        int rows = Math.max(1, (entries.size() + COLS - 1) / COLS);
        // Six 20 px cells span 120 px; the extra 2 px shifts icons right because each hit box
        // starts 2 px before its icon.
        gridX = (this.f_96543_ - COLS * CELL) / 2 + 2;
        gridY = (this.f_96544_ - rows * CELL) / 2;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        m_280273_(g);
        g.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, gridY - 28, 0xFFFFFF);
        g.m_280653_(this.f_96547_, Component.m_237115_("gui.epicclassmod.spell_choice.hint"),
                this.f_96543_ / 2, gridY - 16, 0xFFAA88FF);

        Entry hovered = null;
        for (int i = 0; i < entries.size(); i++) {
            // Entries fill row by row, e.g. entry 7 is column 1, row 1, at gridX + 20, gridY + 20.
            int cx = gridX + (i % COLS) * CELL;
            int cy = gridY + (i / COLS) * CELL;
            boolean hl = mx >= cx - 2 && mx < cx + CELL - 2 && my >= cy - 2 && my < cy + CELL - 2;
            if (hl) {
                g.m_280509_(cx - 2, cy - 2, cx + CELL - 2, cy + CELL - 2, 0x66FFFFFF);
                hovered = entries.get(i);
            }
            g.m_280480_(entries.get(i).stack(), cx, cy);
        }
        super.m_88315_(g, mx, my, pt);
        // The tooltip is drawn after the base render so it lands on top.
        if (hovered != null) g.m_280153_(this.f_96547_, hovered.stack(), mx, my);
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // Only the left button picks; other buttons and misses fall through to the base handler.
        if (button == 0) {
            for (int i = 0; i < entries.size(); i++) {
                int cx = gridX + (i % COLS) * CELL;
                int cy = gridY + (i / COLS) * CELL;
                // Must match the hover test in render, or the highlighted cell and the picked one
                // would differ.
                if (mx >= cx - 2 && mx < cx + CELL - 2 && my >= cy - 2 && my < cy + CELL - 2) {
                    ModNetwork.sendToServer(new ChooseSpellRewardPacket(entries.get(i).spellId()));
                    this.m_7379_();
                    return true;
                }
            }
        }
        return super.m_6375_(mx, my, button);
    }

    @Override
    public boolean m_7043_() { return false; }
}
