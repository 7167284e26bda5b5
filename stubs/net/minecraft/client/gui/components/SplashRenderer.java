// Stand-in for Minecraft's SplashRenderer: only what this mod calls.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

// The yellow splash line of the title screen.
public class SplashRenderer {
    private final String splash;

    public SplashRenderer(String splash) {
        this.splash = splash;
    }

    // render
    public void m_280672_(GuiGraphics g, int screenWidth, Font font, int alpha) {
        // The splash is neither tilted nor pulsing, unlike Minecraft's.
        g.m_280137_(font, splash, screenWidth / 2 + 90, 70, 0xFFFF00 | alpha);
    }
}
