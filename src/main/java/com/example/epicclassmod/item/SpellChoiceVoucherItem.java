/*
 * A voucher item that opens a spell-choice screen on the client and adds one coloured tooltip
 * line. The stack is handed back from the use handler without being shrunk or modified.
 */
package com.example.epicclassmod.item;

import com.example.epicclassmod.client.SpellChoiceScreen;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;

/**
 * Spell Choice Voucher: right-click opens the spell-choice screen on the client.
 */
public class SpellChoiceVoucherItem extends Item {
    public SpellChoiceVoucherItem(Properties p) { super(p); }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // The screen opens only on the client-side level; the server's pass through the same use
        // does nothing. DistExecutor keeps the client-only screen class from being loaded on a
        // dedicated server.
        if (level.f_46443_) {
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> SpellChoiceScreen.open());
        }
        // Nothing is consumed here.
        return InteractionResultHolder.m_19090_(stack);
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tip, TooltipFlag flag) {
        // 0xAA88FF is an RGB colour applied to the translated tip line, the same colour the unused
        // spell scroll uses for its tip.
        tip.add(Component.m_237115_("item.epicclassmod.spell_choice_voucher.tip")
                .m_130938_(s -> s.m_178520_(0xAA88FF)));
    }
}
