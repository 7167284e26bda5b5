// Stand-in for Minecraft's AbstractContainerScreen: only what this mod calls.
package net.minecraft.client.gui.screens.inventory;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

// A screen over a menu: the background, the slots' items and counts, the labels; a click on a
// slot goes to the game mode as a container click.
public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen implements MenuAccess<T> {
    protected int f_97726_ = 176; // imageWidth
    protected int f_97727_ = 166; // imageHeight
    protected final T f_97732_;   // menu
    protected int f_97735_;       // leftPos
    protected int f_97736_;       // topPos
    private final Component playerInventoryTitle;
    private Slot hoveredSlot;

    public AbstractContainerScreen(T menu, Inventory playerInventory, Component title) {
        super(title);
        this.f_97732_ = menu;
        this.playerInventoryTitle = Component.m_237115_("container.inventory");
    }

    @Override
    public T m_6262_() {
        return f_97732_;
    }

    @Override
    protected void m_7856_() {
        this.f_97735_ = (f_96543_ - f_97726_) / 2;
        this.f_97736_ = (f_96544_ - f_97727_) / 2;
    }

    // renderBg
    protected abstract void m_7286_(GuiGraphics g, float partialTick, int mouseX, int mouseY);

    // renderLabels: the title and the player inventory's title
    protected void m_280003_(GuiGraphics g, int mouseX, int mouseY) {
        g.m_280614_(f_96547_, f_96539_, 8, 6, 0x404040, false);
        g.m_280614_(f_96547_, playerInventoryTitle, 8, f_97727_ - 94, 0x404040, false);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_7286_(g, partialTick, mouseX, mouseY);
        super.m_88315_(g, mouseX, mouseY, partialTick);
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(f_97735_, f_97736_, 0f);
        hoveredSlot = null;
        for (Slot slot : f_97732_.f_38839_) {
            ItemStack stack = slot.m_7993_();
            g.m_280480_(stack, slot.f_40220_, slot.f_40221_);
            g.m_280370_(f_96547_, stack, slot.f_40220_, slot.f_40221_);
            if (over(slot, mouseX, mouseY)) hoveredSlot = slot;
        }
        // The hover highlight and the carried stack are not drawn here. Vanilla draws both.
        m_280003_(g, mouseX, mouseY);
        g.m_280168_().m_85849_();
    }

    // renderTooltip: the hovered slot's item, when nothing is carried
    protected void m_280072_(GuiGraphics g, int mouseX, int mouseY) {
        if (f_97732_.m_142621_().m_41619_() && hoveredSlot != null && !hoveredSlot.m_7993_().m_41619_()) {
            g.m_280153_(f_96547_, hoveredSlot.m_7993_(), mouseX, mouseY);
        }
    }

    // mouseClicked: a click on a slot (shift-click moves the stack across)
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (super.m_6375_(mouseX, mouseY, button)) return true;
        for (int i = 0; i < f_97732_.f_38839_.size(); i++) {
            Slot slot = f_97732_.f_38839_.get(i);
            if (!over(slot, mouseX, mouseY)) continue;
            // Shift is read for window handle 0L here. Vanilla reads it from the game window.
            boolean quickMove = InputConstants.m_84830_(0L, 340) || InputConstants.m_84830_(0L, 344);
            if (f_96541_.f_91072_ != null) f_96541_.f_91072_.containerClick(f_97732_.f_38840_, i, button, quickMove);
            return true;
        }
        return false;
    }

    // onClose: the menu is closed too
    @Override
    public void m_7379_() {
        if (f_96541_.f_91072_ != null) f_96541_.f_91072_.containerClose(f_97732_.f_38840_);
        super.m_7379_();
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    private boolean over(Slot slot, double mouseX, double mouseY) {
        double x = mouseX - f_97735_, y = mouseY - f_97736_;
        return x >= slot.f_40220_ - 1 && x < slot.f_40220_ + 17 && y >= slot.f_40221_ - 1 && y < slot.f_40221_ + 17;
    }
}
