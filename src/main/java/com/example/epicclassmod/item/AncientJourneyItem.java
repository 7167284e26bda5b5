/*
 * Handles use of the Ancient Journey item on both sides. The client opens the book screen when the
 * stack already has pages and otherwise shows an opening message. The server fills the book
 * through AncientJourneyBookHelper until the book carries TAG_KEY.
 */
package com.example.epicclassmod.item;

import com.example.epicclassmod.client.AncientJourneyClient;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;

public class AncientJourneyItem extends Item {

    public AncientJourneyItem(Properties props) {
        super(props);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Each side computes this from its own copy of the stack, so on a first use the client
        // shows the opening message while the server fills the pages.
        boolean hasPages = stack.m_41782_() && stack.m_41783_().m_128441_("pages");

        if (level.f_46443_) {
            if (hasPages) {
                // Use DistExecutor to keep client-only classes from loading on server
                DistExecutor.unsafeRunWhenOn(
                        Dist.CLIENT,
                        () -> () -> AncientJourneyClient.open(stack)
                );
            } else {
                player.m_5661_(
                        Component.m_237115_("item.epicclassmod.ancient_journey.opening")
                                .m_130940_(ChatFormatting.GOLD),
                        true
                );
            }
            return InteractionResultHolder.m_19092_(stack, true);
        }

        // The server fills the book until it holds the structure's position; later uses just open
        // the filled pages.
        boolean located = hasPages && stack.m_41783_().m_128471_(AncientJourneyBookHelper.TAG_KEY);
        // Books holding only a fallback page lack TAG_KEY, so each use refills them, picking up a
        // class chosen or a building placed since the last fill.
        if (!located && player instanceof ServerPlayer sp) {
            AncientJourneyBookHelper.fillForPlayer(sp, stack);
            // The ready message is sent after every fill, including one that produced only a
            // fallback page.
            sp.m_5661_(
                    Component.m_237115_("item.epicclassmod.ancient_journey.ready")
                            .m_130940_(ChatFormatting.YELLOW),
                    false
            );
        }
        return InteractionResultHolder.m_19092_(stack, false);
    }
}
