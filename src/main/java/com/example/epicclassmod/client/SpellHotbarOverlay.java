package com.example.epicclassmod.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

/** HUD bars for spell casting and the Skyward Leap charge. */
public final class SpellHotbarOverlay {
    private SpellHotbarOverlay() {}

    private static final int SLOT = 10;
    private static final int GAP = 6;
    private static final int SIDE_OFFSET = 20;
    private static final int START_DY = 6;

    public static final IGuiOverlay OVERLAY = SpellHotbarOverlay::render;

    private static ResourceLocation icon(String id) {
        return ResourceLocation.fromNamespaceAndPath("epicclassmod", "textures/gui/spell_icons/" + id + ".png");
    }

    private static void render(ForgeGui gui, GuiGraphics g, float pt, int w, int h) {
        Minecraft mc = Minecraft.m_91087_();
        // Hidden when the HUD is toggled off.
        if (mc.f_91074_ == null || mc.f_91066_.f_92062_) return;
        // Hidden in spectator mode.
        if (mc.f_91074_.m_5833_()) return;

        // Both bars use the same position, so they overlap if a cast and a charge are shown at
        // once.
        renderCastBar(mc, g, w, h);
        renderChargeBar(mc, g, w, h);
    }

    /** The Skyward Leap charge, shown as a power bar above the hotbar with the spell name and
     *  the charged seconds (or "MAX" once full). */
    private static void renderChargeBar(Minecraft mc, GuiGraphics g, int w, int h) {
        if (!SkywardLeapClientCharge.isCharging()) return;

        int barW = 96, barH = 2;
        int x = (w - barW) / 2;
        int y = h - 54;

        int charged = SkywardLeapClientCharge.elapsedTicks();
        // 100 ticks fill the bar. For example, 50 ticks gives 0.5, a 48 px fill.
        float prog = Mth.m_14036_(charged / 100.0f, 0.0f, 1.0f);   // full power after 5 s
        boolean full = prog >= 1.0f;
        int fill = Math.round(barW * prog);

        // Backing track
        g.m_280509_(x, y, x + barW, y + barH, 0x55121016);
        // Fill — gold when full
        int accent = full ? 0xFFFFD75A : 0xFFC2B0FF;
        if (fill > 0) {
            g.m_280509_(x, y, x + fill, y + barH, accent);
        }
        if (full) {
            // At max, glow the whole bar
            g.m_280509_(x - 1, y - 1, x + barW + 1, y + barH + 1, 0x33FFE9A8);
        } else if (fill > 1) {
            // Leading-edge highlight
            g.m_280509_(x + fill - 1, y - 1, x + fill + 1, y + barH + 1, 0x66FFFFFF);
            g.m_280509_(x + fill - 1, y, x + fill, y + barH, 0xFFFFFFFF);
        }

        // Label above + a small "MAX" or charged-seconds readout to the right.
        String name = Component.m_237115_("spell.epicclassmod.skyward_leap").getString();
        // Push and pop keep the scale and translation from reaching the later drawing.
        g.m_280168_().m_85836_();
        g.m_280168_().m_85837_(w / 2.0, y - 12, 0);
        g.m_280168_().m_85841_(0.85f, 0.85f, 1f);
        // The half width is in unscaled units. After the 0.85 scale the name sits a little right
        // of centre.
        g.m_280056_(mc.f_91062_, name, -mc.f_91062_.m_92895_(name) / 2, 0, full ? 0xFFFFE9A8 : 0xFFD9D0F2, false);
        g.m_280168_().m_85849_();

        // Reads the elapsed time again, so the text can differ from the bar by a tick.
        String secStr = full ? "MAX"
                : String.format("%.1f", SkywardLeapClientCharge.elapsedTicks() / 20.0f);
        g.m_280168_().m_85836_();
        g.m_280168_().m_85837_(x + barW + 4, y - 3, 0);
        g.m_280168_().m_85841_(0.7f, 0.7f, 1f);
        g.m_280056_(mc.f_91062_, secStr, 0, 0, full ? 0xFFFFD75A : 0x99B8AEDB, false);
        g.m_280168_().m_85849_();
    }

    /** The cast indicator: a progress bar above the hotbar with the spell name and a
     *  seconds-remaining readout. Only rendered while a cast-time spell is channelling. */
    private static void renderCastBar(Minecraft mc, GuiGraphics g, int w, int h) {
        if (!ClientCasting.isActive()) return;

        int barW = 96, barH = 2;
        int x = (w - barW) / 2;
        int y = h - 54;

        // The progress is clamped here, so the fill never goes past the bar.
        float prog = Mth.m_14036_(ClientCasting.progress(), 0f, 1f);
        int fill = Math.round(barW * prog);
        final int ACCENT = 0xFFC2B0FF, ACCENT_DIM = 0x55121016, WHITE = 0xFFFFFFFF;

        // Bar.
        g.m_280509_(x, y, x + barW, y + barH, ACCENT_DIM);
        if (fill > 0) g.m_280509_(x, y, x + fill, y + barH, ACCENT);
        // Leading-edge highlight, so the fill's progress reads clearly at any width.
        if (fill > 1) {
            g.m_280509_(x + fill - 1, y - 1, x + fill + 1, y + barH + 1, 0x66FFFFFF);
            g.m_280509_(x + fill - 1, y, x + fill, y + barH, WHITE);
        }

        // Spell name, centred above the bar (small, so it doesn't crowd the screen).
        String name = Component.m_237115_("spell.epicclassmod." + ClientCasting.spellId).getString();
        g.m_280168_().m_85836_();
        g.m_280168_().m_85837_(w / 2.0, y - 12, 0);
        g.m_280168_().m_85841_(0.85f, 0.85f, 1f);
        g.m_280056_(mc.f_91062_, name, -mc.f_91062_.m_92895_(name) / 2, 0, 0xFFD9D0F2, false);
        g.m_280168_().m_85849_();

        // Seconds remaining, just right of the bar's end.
        float sec = ClientCasting.remainingTicks() / 20.0f;
        String secStr = String.format("%.1f", sec);
        g.m_280168_().m_85836_();
        g.m_280168_().m_85837_(x + barW + 4, y - 3, 0);
        g.m_280168_().m_85841_(0.7f, 0.7f, 1f);
        g.m_280056_(mc.f_91062_, secStr, 0, 0, 0x99B8AEDB, false);
        g.m_280168_().m_85849_();
    }
}
