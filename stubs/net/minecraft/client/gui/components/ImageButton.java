// Stand-in for Minecraft's ImageButton: only what this mod calls.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

// A button drawn from a texture, without a label.
public class ImageButton extends Button {
    private final ResourceLocation texture;

    public ImageButton(int x, int y, int width, int height, int xTexStart, int yTexStart, ResourceLocation texture, OnPress onPress) {
        super(x, y, width, height, Component.m_237119_(), onPress, f_252438_);
        this.texture = texture;
    }

    @Override
    protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Texture start and hover offset are ignored here.
        g.m_280411_(texture, m_252754_(), m_252907_(), f_93618_, f_93619_, 0f, 0f, f_93618_, f_93619_, 256, 256);
    }
}
