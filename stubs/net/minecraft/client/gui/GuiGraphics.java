// Stand-in for Minecraft's GuiGraphics: only what this mod calls.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import org.joml.Vector4f;

// Draws nothing except text: each string goes to the font's record at its on-screen position
// (through the pose and inside the scissor area, if any). It keeps the textures blitted, in order.
public class GuiGraphics {
    /**
     * Colours, alpha and setColor have no effect here, while Minecraft tints what it draws.
     */
    private final PoseStack pose = new PoseStack();
    private final Deque<int[]> scissors = new ArrayDeque<>();
    private int draws;
    private final List<Blit> blitted = new ArrayList<>();

    // One texture drawn over the rectangle at (x, y) in GUI coordinates.
    public record Blit(ResourceLocation texture, int x, int y, int width, int height) {
    }

    // host: new GuiGraphics(mc, mc.m_91269_().m_110104_()) for each frame drawn
    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource bufferSource) {
    }

    // pose
    public PoseStack m_280168_() {
        return pose;
    }

    // drawString(Font, String, x, y, color, shadow)
    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        if (text == null) return 0;
        Vector4f p = pose.m_85850_().m_252922_().transform(new Vector4f(x, y, 0f, 1f));
        int sx = Math.round(p.x), sy = Math.round(p.y);
        if (visible(sx, sy)) {
            draws++;
            font.draw(text, sx, sy);
        }
        return x + font.m_92895_(text) + (shadow ? 1 : 0);
    }

    // drawString(Font, Component, x, y, color, shadow)
    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
        return m_280056_(font, text.getString(), x, y, color, shadow);
    }

    // drawString(Font, FormattedCharSequence, x, y, color, shadow)
    public int m_280649_(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        return m_280056_(font, Font.plain(text), x, y, color, shadow);
    }

    // drawCenteredString(Font, String, ...)
    public void m_280137_(Font font, String text, int centerX, int y, int color) {
        m_280056_(font, text, centerX - font.m_92895_(text) / 2, y, color, true);
    }

    // drawCenteredString(Font, Component, ...)
    public void m_280653_(Font font, Component text, int centerX, int y, int color) {
        m_280137_(font, text.getString(), centerX, y, color);
    }

    // drawCenteredString(Font, FormattedCharSequence, ...)
    public void m_280364_(Font font, FormattedCharSequence text, int centerX, int y, int color) {
        m_280137_(font, Font.plain(text), centerX, y, color);
    }

    // renderTooltip(Font, ItemStack, x, y): the item's name by the mouse
    public void m_280153_(Font font, ItemStack stack, int mouseX, int mouseY) {
        m_280056_(font, stack.m_41786_().getString(), mouseX + 12, mouseY - 12, 0xFFFFFF, true);
    }

    // renderComponentTooltip: the lines by the mouse
    public void m_280666_(Font font, List<Component> lines, int mouseX, int mouseY) {
        // Lines sit 10 px apart, with no background and no shift at the screen edge; Minecraft
        // also leaves 2 px more below the first line.
        int y = mouseY - 12;
        for (Component line : lines) {
            m_280614_(font, line, mouseX + 12, y, 0xFFFFFF, true);
            y += font.f_92710_ + 1;
        }
    }

    // renderItemDecorations: the stack count when above one
    public void m_280370_(Font font, ItemStack stack, int x, int y) {
        if (stack.m_41619_() || stack.m_41613_() == 1) return;
        String count = String.valueOf(stack.m_41613_());
        m_280056_(font, count, x + 19 - 2 - font.m_92895_(count), y + 6 + 3, 0xFFFFFF, true);
    }

    // renderItem
    public void m_280480_(ItemStack stack, int x, int y) {
        draws++;
    }

    // fill
    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
        draws++;
    }

    // fillGradient
    public void m_280024_(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {
        draws++;
    }

    // blit(texture, x, y, w, h, u, v, uWidth, vHeight, texW, texH)
    public void m_280411_(ResourceLocation texture, int x, int y, int width, int height, float u, float v,
                          int uWidth, int vHeight, int textureWidth, int textureHeight) {
        draws++;
        blitted.add(new Blit(texture, x, y, width, height));
    }

    // blit(texture, x, y, u, v, w, h, texW, texH)
    public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int width, int height,
                          int textureWidth, int textureHeight) {
        draws++;
        blitted.add(new Blit(texture, x, y, width, height));
    }

    // host: how many strings, fills, images and items have been drawn through this GuiGraphics
    public int draws() {
        return draws;
    }

    // host: the textures blitted through this GuiGraphics, in drawing order
    public List<Blit> blitted() {
        return blitted;
    }

    // setColor
    public void m_280246_(float r, float g, float b, float a) {
    }

    // enableScissor: text outside the rectangle is not shown
    public void m_280588_(int x1, int y1, int x2, int y2) {
        scissors.push(new int[]{x1, y1, x2, y2});
    }

    // disableScissor
    public void m_280618_() {
        scissors.poll();
    }

    private boolean visible(int x, int y) {
        // Only the innermost rectangle is checked, and only text is clipped; Minecraft intersects
        // nested scissor areas and clips fills and images too.
        int[] r = scissors.peek();
        return r == null || (x >= r[0] && x < r[2] && y >= r[1] && y < r[3]);
    }
}
