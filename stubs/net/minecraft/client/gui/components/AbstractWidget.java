// Stand-in for Minecraft's AbstractWidget: only what this mod calls.
package net.minecraft.client.gui.components;

import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget implements GuiEventListener, Renderable {
    protected int f_93618_;          // width
    protected int f_93619_;          // height
    private int x;
    private int y;
    private Component message;
    protected boolean f_93622_;      // isHovered
    public boolean f_93623_ = true;  // active
    public boolean f_93624_ = true;  // visible
    private boolean focused;
    private Tooltip tooltip;

    public AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.f_93618_ = width;
        this.f_93619_ = height;
        this.message = message;
    }

    // render: tracks hovering, draws the widget, then its tooltip while hovered
    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        if (!f_93624_) return;
        f_93622_ = mouseX >= x && mouseY >= y && mouseX < x + f_93618_ && mouseY < y + f_93619_;
        m_87963_(g, mouseX, mouseY, partialTick);
        // The tooltip is drawn at once, inside this render call; Minecraft instead hands it to the
        // screen, to be drawn after the other widgets.
        if (f_93622_ && tooltip != null) {
            g.m_280666_(Minecraft.m_91087_().f_91062_, List.of(tooltip.message()), mouseX, mouseY);
        }
    }

    // renderWidget
    protected abstract void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick);

    // onClick
    public void m_5716_(double mouseX, double mouseY) {
    }

    // mouseClicked: a left click inside an active, visible widget
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (!f_93623_ || !f_93624_ || button != 0 || !clicked(mouseX, mouseY)) return false;
        // No click sound is played here, unlike Minecraft, which plays the button-down sound
        // before calling onClick.
        m_5716_(mouseX, mouseY);
        return true;
    }

    @Override
    public boolean m_5953_(double mouseX, double mouseY) {
        return f_93623_ && f_93624_ && clicked(mouseX, mouseY);
    }

    private boolean clicked(double mouseX, double mouseY) {
        return mouseX >= x && mouseY >= y && mouseX < x + f_93618_ && mouseY < y + f_93619_;
    }

    // isHovered
    public boolean m_274382_() {
        return f_93622_;
    }

    @Override
    public void m_93692_(boolean focused) {
        this.focused = focused;
    }

    // getMessage
    public Component m_6035_() {
        return message;
    }

    // setMessage
    public void m_93666_(Component message) {
        this.message = message;
    }

    // setTooltip
    public void m_257544_(Tooltip tooltip) {
        this.tooltip = tooltip;
    }

    // getX
    public int m_252754_() { return x; }

    // getY
    public int m_252907_() { return y; }

    // setX
    public void m_252865_(int x) { this.x = x; }

    // setY
    public void m_253211_(int y) { this.y = y; }

    // setPosition
    public void m_264152_(int x, int y) {
        m_252865_(x);
        m_253211_(y);
    }

    // getWidth
    public int m_5711_() { return f_93618_; }

    // getHeight
    public int m_93694_() { return f_93619_; }

    // setWidth
    public void m_93674_(int width) { this.f_93618_ = width; }

    // Forge's setHeight
    public void setHeight(int height) { this.f_93619_ = height; }
}
