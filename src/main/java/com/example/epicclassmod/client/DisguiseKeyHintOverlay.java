/*
 * Provides an overlay that, while ClientDisguiseState reports a disguise for the local player,
 * draws a small panel left of and below centre. The panel holds two translated key hints and a
 * countdown. The remaining time is the info's end tick minus the level's game time, and OVERLAY is
 * the entry point to register.
 */
package com.example.epicclassmod.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

public final class DisguiseKeyHintOverlay {
  private DisguiseKeyHintOverlay() {}
  public static final net.minecraftforge.client.gui.overlay.IGuiOverlay
      OVERLAY = (gui, g, pt, sw, sh) -> render(g, sw, sh);

  private static void render(net.minecraft.client.gui.GuiGraphics g, int sw, int sh) {
    Minecraft mc = Minecraft.m_91087_();
    if (mc.f_91074_ == null || mc.f_91066_.f_92062_ || mc.f_91074_.m_5833_()) return;
    ClientDisguiseState.Info info = ClientDisguiseState.self();
    if (info == null) return;

    Font font = mc.f_91062_;
    int x = sw / 2 - 116, y = sh / 2 + 8;
    Component sound = Component.m_237115_("gui.epicclassmod.transform.sound");
    Component revert = Component.m_237115_("gui.epicclassmod.transform.revert");

    // Without a level the current time is taken as 0.
    long now = (mc.f_91073_ != null) ? mc.f_91073_.m_46467_() : 0L;
    long left = Math.max(0L, info.until() - now);
    // Converts ticks to m:ss at 20 ticks per second; 1500 ticks is 75 s, which shows as "1:15".
    String time = String.format("%d:%02d", left / 20 / 60, (left / 20) % 60);

    int w = 96, h = 40;
    // The background extends 4 px beyond the text origin, with 1 px accent bars along its top and
    // bottom edges.
    g.m_280509_(x - 4, y - 4, x + w, y + h, 0xC0140A04);
    g.m_280509_(x - 4, y - 4, x + w, y - 3, 0xFFD9A441);
    g.m_280509_(x - 4, y + h - 1, x + w, y + h, 0xFFD9A441);

    g.m_280614_(font, sound, x, y, 0xFFFFE066, false);
    g.m_280614_(font, revert, x, y + 12, 0xFFFF8A6A, false);
    g.m_280614_(font, Component.m_237113_("⏱ " + time), x, y + 26, 0xFF9FD8FF, false);
  }
}
