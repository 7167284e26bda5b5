// Stand-in for Minecraft's BookViewScreen: only what this mod calls.
package net.minecraft.client.gui.screens.inventory;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

// Shows a book one page at a time: the page's wrapped text, the page indicator, page buttons and Done.
public class BookViewScreen extends net.minecraft.client.gui.screens.Screen {
    private static final int IMAGE_WIDTH = 192;
    private static final int TEXT_WIDTH = 114;
    private final WrittenBookAccess book;
    private int currentPage;
    private Button forwardButton;
    private Button backButton;

    public BookViewScreen(WrittenBookAccess book) {
        super(Component.m_237119_());
        this.book = book;
    }

    @Override
    protected void m_7856_() {
        int left = (f_96543_ - IMAGE_WIDTH) / 2;
        m_142416_(Button.m_253074_(Component.m_237115_("gui.done"), b -> m_7379_()).m_252987_(f_96543_ / 2 - 100, 196, 200, 20).m_253136_());
        // Plain buttons with empty labels stand in for vanilla's textured page-turn arrows.
        forwardButton = m_142416_(Button.m_253074_(Component.m_237119_(), b -> turn(1)).m_252987_(left + 116, 159, 23, 13).m_253136_());
        backButton = m_142416_(Button.m_253074_(Component.m_237119_(), b -> turn(-1)).m_252987_(left + 43, 159, 23, 13).m_253136_());
        updateButtons();
    }

    private void turn(int by) {
        int next = currentPage + by;
        if (next >= 0 && next < book.getPageCount()) currentPage = next;
        updateButtons();
    }

    private void updateButtons() {
        forwardButton.f_93624_ = currentPage < book.getPageCount() - 1;
        backButton.f_93624_ = currentPage > 0;
    }

    // Page Up / Page Down turn the page.
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 266) { backButton.m_5691_(); return true; }
        if (keyCode == 267) { forwardButton.m_5691_(); return true; }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Only the dim backdrop is drawn; vanilla draws the book's page texture behind the text.
        m_280273_(g);
        int left = (f_96543_ - IMAGE_WIDTH) / 2;
        Component indicator = Component.m_237110_("book.pageIndicator", currentPage + 1, Math.max(book.getPageCount(), 1));
        g.m_280614_(f_96547_, indicator, left - f_96547_.m_92852_(indicator) + IMAGE_WIDTH - 44, 18, 0, false);
        if (book.getPageCount() > 0) {
            List<FormattedCharSequence> lines = f_96547_.m_92923_(book.getPage(currentPage), TEXT_WIDTH);
            int shown = Math.min(128 / f_96547_.f_92710_, lines.size());
            for (int i = 0; i < shown; i++) {
                g.m_280649_(f_96547_, lines.get(i), left + 36, 32 + i * f_96547_.f_92710_, 0, false);
            }
        }
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    // The pages of a written book, read from its "pages" tag (each page a JSON text component).
    public static class WrittenBookAccess {
        private final List<String> pages = new ArrayList<>();

        public WrittenBookAccess(ItemStack stack) {
            CompoundTag tag = stack.m_41783_();
            if (tag == null) return;
            ListTag list = tag.m_128437_("pages", 8);
            for (int i = 0; i < list.size(); i++) pages.add(list.m_128778_(i));
        }

        private int getPageCount() {
            return pages.size();
        }

        private FormattedText getPage(int index) {
            String json = pages.get(index);
            try {
                Component c = Component.Serializer.m_130701_(json);
                if (c != null) return c;
            } catch (RuntimeException ignored) {
                // not JSON: shown as plain text, as vanilla does
            }
            return Component.m_237113_(json);
        }
    }
}
