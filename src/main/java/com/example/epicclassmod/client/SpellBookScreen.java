/*
 * Shows one spell's details in a centred 260 by 196 panel and lets the player ask to learn it. The
 * constructor resolves the spell once, the init step picks buttons from whether the client already
 * knows it, and rendering stacks title, stat rows and wrapped story above those buttons. Learning
 * only sends a request to the server and closes the screen.
 */
package com.example.epicclassmod.client;

import com.example.epicclassmod.network.LearnSpellPacket;
import com.example.epicclassmod.network.ModNetwork;
import com.example.epicclassmod.spell.EcmSpell;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/** A simple spell detail screen: name, stats and story, plus Learn/Cancel buttons. */
public class SpellBookScreen extends Screen {
    private final String spellId;
    /**
     * Null when the id matches no spell; rendering then skips every stat row and shows only title
     * and story.
     */
    private final EcmSpell spell;

    private static final int PW = 260;
    private static final int PH = 196;

    public SpellBookScreen(String spellId) {
        super(Component.m_237115_("spell.epicclassmod." + spellId));
        this.spellId = spellId;
        this.spell = EcmSpell.byId(spellId);
    }

    /**
     * Centres the panel, e.g. a 480-wide screen gives (480 - 260) / 2 = 110.
     */
    private int left() { return (this.f_96543_ - PW) / 2; }
    private int top() { return (this.f_96544_ - PH) / 2; }

    @Override
    protected void m_7856_() {
        boolean known = ClientSpells.isKnown(this.spellId);
        // The button row sits at top + 168, just below the story cutoff used in rendering.
        int by = top() + PH - 28;
        // A known spell gets one centred 120-wide button, from left + 70 to left + 190, that only
        // closes the screen.
        if (known) {
            this.m_142416_(Button.m_253074_(
                    Component.m_237115_("message.epicclassmod.spell_already_known"),
                    b -> this.m_7379_()).m_252987_(left() + PW / 2 - 60, by, 120, 20).m_253136_());
        } else {
            // Learn sits at left + 20 and Cancel at left + 140, each 100 wide, leaving 20 px
            // margins and a 20 px gap.
            m_142416_(Button.m_253074_(Component.m_237115_("gui.epicclassmod.learn"), b -> {
                ModNetwork.sendToServer(new LearnSpellPacket(spellId));
                m_7379_();
            }).m_252987_(left() + 20, by, 100, 20).m_253136_());
            m_142416_(Button.m_253074_(Component.m_237115_("gui.epicclassmod.cancel"), b -> m_7379_())
                    .m_252987_(left() + PW - 20 - 100, by, 100, 20).m_253136_());
        }
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        m_280273_(g);
        int x = left(), y = top();
        g.m_280509_(x, y, x + PW, y + PH, 0xF21B140C);
        drawBorder(g, x, y, x + PW, y + PH, 0xFF8A6E40);

        String name = Component.m_237115_("spell.epicclassmod." + spellId).getString();
        g.m_280137_(this.f_96547_, name, x + PW / 2, y + 10, 0xFFE8D6A0);
        g.m_280509_(x + 16, y + 24, x + PW - 16, y + 25, 0xFF8A6E40);

        int iy = y + 32;
        if (spell != null) {
            // Each stat call draws one row and returns the next y, so the optional duration row
            // shifts everything below it.
            iy = stat(g, x + 16, iy, I18n.m_118938_("gui.epicclassmod.spellbook.damage"), spell.damageDisplay);
            iy = stat(g, x + 16, iy, I18n.m_118938_("gui.epicclassmod.spellbook.mana"), String.valueOf(spell.manaCost));
            // Ticks become whole seconds by integer division, so 30 ticks shows as 1.
            iy = stat(g, x + 16, iy, I18n.m_118938_("gui.epicclassmod.spellbook.cooldown"),
                    spell.cooldownTicks <= 0 ? I18n.m_118938_("gui.epicclassmod.spellbook.none")
                            : I18n.m_118938_("gui.epicclassmod.unit.sec", spell.cooldownTicks / 20));
            iy = stat(g, x + 16, iy, I18n.m_118938_("gui.epicclassmod.spellbook.cast_speed"),
                    spell.charge ? I18n.m_118938_("gui.epicclassmod.spellbook.charge")
                            : (spell.castTimeTicks <= 0 ? I18n.m_118938_("gui.epicclassmod.spellbook.instant")
                                    : I18n.m_118938_("gui.epicclassmod.unit.sec", spell.castTimeTicks / 20)));
            if (spell.durationTicks > 0) {
                iy = stat(g, x + 16, iy, I18n.m_118938_("gui.epicclassmod.spellbook.duration"),
                        I18n.m_118938_("gui.epicclassmod.unit.sec", spell.durationTicks / 20));
            }
            iy = stat(g, x + 16, iy, I18n.m_118938_("gui.epicclassmod.spellbook.staff"),
                    spell.requiresStaff ? I18n.m_118938_("gui.epicclassmod.spellbook.required")
                            : I18n.m_118938_("gui.epicclassmod.spellbook.not_required"));
        }

        iy += 4;
        String story = Component.m_237115_("spell.epicclassmod." + spellId + ".story").getString();
        // 228 px is the panel width minus its 16 px margins on both sides.
        List<FormattedCharSequence> lines = this.f_96547_.m_92923_(Component.m_237113_(story), 228);
        for (FormattedCharSequence s : lines) {
            // Stops once a line would start past y + 160, keeping text clear of the buttons; the
            // rest of the story is dropped.
            if (iy > y + PH - 36) break;
            g.m_280649_(this.f_96547_, s, x + 16, iy, 0xFFC9B68C, false);
            iy += 11;
        }
        super.m_88315_(g, mx, my, pt);
    }

    private int stat(GuiGraphics g, int x, int y, String label, String value) {
        g.m_280056_(this.f_96547_, label, x, y, 0xFF9C8154, false);
        // Values go in a fixed column 70 px right of the label.
        g.m_280056_(this.f_96547_, value, x + 70, y, 0xFFE8D6A0, false);
        return y + 12;
    }

    private void drawBorder(GuiGraphics g, int x0, int y0, int x1, int y1, int c) {
        g.m_280509_(x0, y0, x1, y0 + 1, c); g.m_280509_(x0, y1 - 1, x1, y1, c);
        g.m_280509_(x0, y0, x0 + 1, y1, c); g.m_280509_(x1 - 1, y0, x1, y1, c);
    }

    @Override
    public boolean m_7043_() { return false; }
}
