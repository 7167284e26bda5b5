// Stand-in for Minecraft's Gui: only what this mod calls.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

// The in-game HUD; Forge's ForgeGui draws it overlay by overlay.
public class Gui {
    protected final Minecraft f_92986_; // minecraft
    private Component title;
    private Component subtitle;
    private int titleTime;
    private int titleFadeInTime = 10;
    private int titleStayTime = 70;
    private int titleFadeOutTime = 20;

    public Gui(Minecraft minecraft) {
        this.f_92986_ = minecraft;
    }

    // setTimes
    public void m_168684_(int fadeIn, int stay, int fadeOut) {
        this.titleFadeInTime = fadeIn;
        this.titleStayTime = stay;
        this.titleFadeOutTime = fadeOut;
    }

    // setTitle: shows it for the fade-in, stay and fade-out ticks
    public void m_168714_(Component title) {
        this.title = title;
        this.titleTime = titleFadeInTime + titleStayTime + titleFadeOutTime;
    }

    // setSubtitle
    public void m_168711_(Component subtitle) {
        this.subtitle = subtitle;
    }

    // tick: the title counts down, then goes away
    public void m_193832_(boolean paused) {
        if (paused || titleTime <= 0) return;
        if (--titleTime == 0) {
            title = null;
            subtitle = null;
        }
    }

    // render
    public void m_280421_(GuiGraphics g, float partialTick) {
    }

    // Draws the title (x4) and subtitle (x2) centred, as the title layer of the HUD.
    public void renderTitle(GuiGraphics g, int screenWidth, int screenHeight) {
        if (title == null || titleTime <= 0) return;
        Font font = f_92986_.f_91062_;
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(screenWidth / 2f, screenHeight / 2f, 0f);
        g.m_280168_().m_85836_();
        g.m_280168_().m_85841_(4f, 4f, 4f);
        g.m_280614_(font, title, -font.m_92852_(title) / 2, -10, 0xFFFFFF, true);
        g.m_280168_().m_85849_();
        if (subtitle != null) {
            g.m_280168_().m_85836_();
            g.m_280168_().m_85841_(2f, 2f, 2f);
            g.m_280614_(font, subtitle, -font.m_92852_(subtitle) / 2, 5, 0xFFFFFF, true);
            g.m_280168_().m_85849_();
        }
        g.m_280168_().m_85849_();
    }
}
