// Stand-in for Minecraft's TitleScreen: only what this mod calls.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.ImageButton;
import net.minecraft.client.gui.components.SplashRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

// The main menu with Forge's button layout. The screens its buttons lead to do not exist in the
// console host, so pressing them does nothing.
public class TitleScreen extends Screen {
    private static final ResourceLocation WIDGETS = new ResourceLocation("minecraft", "textures/gui/widgets.png");
    private static final ResourceLocation ACCESSIBILITY = new ResourceLocation("minecraft", "textures/gui/accessibility.png");
    private SplashRenderer splash;

    public TitleScreen() {
        super(Component.m_237115_("narrator.screen.title"));
    }

    @Override
    protected void m_7856_() {
        // The splash is one fixed text here; vanilla takes a random one from the splash manager.
        if (splash == null) splash = new SplashRenderer("Also try Terraria!");
        int l = f_96544_ / 4 + 48;
        int cx = f_96543_ / 2;
        m_142416_(Button.m_253074_(Component.m_237115_("menu.singleplayer"), b -> {}).m_252987_(cx - 100, l, 200, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237115_("menu.multiplayer"), b -> {}).m_252987_(cx - 100, l + 24, 200, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237115_("fml.menu.mods"), b -> {}).m_252987_(cx - 100, l + 48, 98, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237115_("menu.online"), b -> {}).m_252987_(cx + 2, l + 48, 98, 20).m_253136_());
        m_142416_(new ImageButton(cx - 124, l + 84, 20, 20, 0, 106, WIDGETS, b -> {}));
        m_142416_(Button.m_253074_(Component.m_237115_("menu.options"), b -> {}).m_252987_(cx - 100, l + 84, 98, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237115_("menu.quit"), b -> {}).m_252987_(cx + 2, l + 84, 98, 20).m_253136_());
        m_142416_(new ImageButton(cx + 104, l + 84, 20, 20, 0, 0, ACCESSIBILITY, b -> {}));
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Only the splash, a fixed version line and the widgets are drawn; vanilla also draws the
        // panorama and the logo.
        if (splash != null) splash.m_280672_(g, f_96543_, f_96547_, 0xFF000000);
        g.m_280056_(f_96547_, "Minecraft 1.20.1", 2, f_96544_ - 10, 0xFFFFFF, true);
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public boolean m_6913_() {
        return false;
    }
}
