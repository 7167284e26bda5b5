/*
 * A potion drunk over 32 ticks that heals its drinker, either by a fixed amount or by setting
 * health to the maximum. A right-click at full health is refused and keeps the stack. Otherwise
 * ItemUtils starts the drink, and when it finishes m_5922_ heals on the server, records the use,
 * uses up one potion, and plays the drinking sound.
 */
package com.example.epicclassmod.item;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.GameEvent;

/**
 * A drinkable healing potion: restores {@link #healAmount} HP instantly, or heals to full when
 * {@link #healAmount} <= 0. Tooltip key: {@code item.epicclassmod.elenia_<tier>.desc}.
 */
public class EleniaPotionItem extends Item {

    /** HP restored on drinking. <= 0 means full heal. */
    private final float healAmount;

    /** Lang-key suffix for the tooltip. */
    private final String tier;

    public EleniaPotionItem(Properties props, float healAmount, String tier) {
        super(props);
        this.healAmount = healAmount;
        this.tier = tier;
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.DRINK;
    }

    @Override
    public int m_8105_(ItemStack stack) {
        return 32; // standard drink duration
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // No point drinking at full health: don't waste the potion.
        if (player.m_21223_() >= player.m_21233_()) {
            // The fail result hands back the stack untouched, so nothing is consumed and no drink
            // animation starts.
            return InteractionResultHolder.m_19100_(player.m_21120_(hand));
        }
        return ItemUtils.m_150959_(level, player, hand);
    }

    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
        // Health changes only on the server, but the stat, stack shrink, game event and sound
        // below run on both sides.
        if (!level.f_46443_) {
            if (healAmount <= 0) {
                entity.m_21153_(entity.m_21233_()); // full heal
            } else {
                entity.m_5634_(healAmount);
            }
        }
        if (entity instanceof Player player) {
            player.m_36246_(Stats.f_12982_.m_12902_(this));
            // Creative-mode players keep the potion.
            if (!player.m_150110_().f_35937_) {
                stack.m_41774_(1);
            }
        }
        entity.m_146850_(GameEvent.f_223704_);
        // The pitch varies randomly between 0.95 and 1.05: a random float of 0.2 gives 1.0 + (0.2
        // - 0.5) * 0.1 = 0.97.
        level.m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
                SoundEvents.f_11911_, entity.m_5720_(), 1.0F, 1.0F + (entity.m_217043_().m_188501_() - 0.5F) * 0.1F);
        // Drinking the last potion of a stack of 1 shrinks it to 0, so the shared empty stack is
        // returned in its place.
        return stack.m_41619_() ? ItemStack.f_41583_ : stack;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("item.epicclassmod.elenia_" + tier + ".desc").m_130940_(ChatFormatting.GRAY));
    }
}
