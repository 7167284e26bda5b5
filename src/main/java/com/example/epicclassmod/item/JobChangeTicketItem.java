/*
 * Makes the ticket a held-use item: using it starts a hold shown with the bow pose. When the
 * hold's full use duration of HOLD_TICKS runs out, the client opens the confirmation screen. The
 * stack is handed back unchanged at every step.
 */
package com.example.epicclassmod.item;

import com.example.epicclassmod.client.JobChangeConfirmScreen;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;

/**
 * Job Change Ticket.
 *
 * <p>Right-click starts a hold of {@link #HOLD_TICKS} ticks with the bow-draw
 * animation. When the hold completes, the client opens the job change
 * confirmation screen. The ticket itself is not consumed here.
 */
public class JobChangeTicketItem extends Item {

    /** ~3 seconds of continuous holding. */
    public static final int HOLD_TICKS = 60;

    public JobChangeTicketItem(final Properties props) {
        super(props);
    }

    @Override
    public void m_7373_(final ItemStack stack, @Nullable final Level level,
                        final List<Component> tooltip, final TooltipFlag flag) {
        // Both translated lines go in before the superclass's own lines, so they show first in the
        // tooltip.
        tooltip.add(Component.m_237115_("item.epicclassmod.job_change_ticket.tip1"));
        tooltip.add(Component.m_237115_("item.epicclassmod.job_change_ticket.tip2"));
        super.m_7373_(stack, level, tooltip, flag);
    }

    @Override
    public UseAnim m_6164_(final ItemStack stack) {
        return UseAnim.BOW;
    }

    @Override
    public int m_8105_(final ItemStack stack) {
        // Finishing use only fires after this many ticks of unbroken holding.
        return HOLD_TICKS;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(final Level level, final Player player,
                                                      final InteractionHand hand) {
        final ItemStack stack = player.m_21120_(hand);
        // Starts the hold in the clicked hand and hands the stack back with a consume result.
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(stack);
    }

    @Override
    public ItemStack m_5922_(final ItemStack stack, final Level level, final LivingEntity entity) {
        // Only the client side opens the screen, and only for a player; the server does nothing
        // here.
        if (level.f_46443_ && entity instanceof Player) {
            // The nested supplier keeps the screen class from loading on a dedicated server.
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> JobChangeConfirmScreen.open());
        }
        return stack;
    }
}
