/*
 * Shows an item stack's tag contents in the vanilla book-view screen by placing them on a new
 * stack.
 */
package com.example.epicclassmod.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.BookViewScreen;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class AncientJourneyClient {
    private AncientJourneyClient() {}

    // Opens the token's tag contents as a written book.
    public static void open(ItemStack token) {
        // Returns without opening anything for a null token or for one the m_41782_ check rejects.
        if (token == null || !token.m_41782_()) return;
        ItemStack view = new ItemStack(Items.f_42615_);
        view.m_41751_(token.m_41783_().m_6426_());
        Minecraft.m_91087_().m_91152_(new BookViewScreen(new BookViewScreen.WrittenBookAccess(view)));
    }
}
