/*
 * Makes a ticket that must be held in use for HOLD_TICKS before anything happens: m_7203_ starts
 * the use, m_8105_ reports the duration, and m_5922_ then opens CharacterResetConfirmScreen on the
 * client only.
 */
package com.example.epicclassmod.item;

import com.example.epicclassmod.client.CharacterResetConfirmScreen;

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
 * 蓄力结束后打开二次确认界面（不扣除物品、不发送请求）。
 */
public class CharacterResetTicketItem extends Item {
    /** 蓄力需要的 tick（60 = 3 秒）。 */
    public static final int HOLD_TICKS = 60;

    public CharacterResetTicketItem(Properties props) { super(props); }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // Four fixed tooltip lines from the keys tip1 to tip4 come before any lines added by the
        // superclass.
        tooltip.add(Component.m_237115_("item.epicclassmod.character_reset_ticket.tip1"));
        tooltip.add(Component.m_237115_("item.epicclassmod.character_reset_ticket.tip2"));
        tooltip.add(Component.m_237115_("item.epicclassmod.character_reset_ticket.tip3"));
        tooltip.add(Component.m_237115_("item.epicclassmod.character_reset_ticket.tip4"));
        super.m_7373_(stack, level, tooltip, flag);
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) { return UseAnim.BOW; }

    @Override
    public int m_8105_(ItemStack stack) { return HOLD_TICKS; }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // This only starts the hold; the stack is returned unchanged and nothing else happens
        // until the hold ends.
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(stack);
    }

    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
        // 只在客户端打开界面；不发包、不扣除
        if (level.f_46443_ && entity instanceof Player) {
            // DistExecutor keeps the client-only screen class from being referenced on a dedicated
            // server.
            DistExecutor.unsafeRunWhenOn(
                    Dist.CLIENT,
                    () -> () -> CharacterResetConfirmScreen.open()
            );
        }
        // Returning the same stack leaves the ticket unspent on both sides; the server passes
        // through this method without doing anything else.
        return stack;
    }
}
