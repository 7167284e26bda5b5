package com.example.epicclassmod.item;

import com.example.epicclassmod.data.XpBoostData;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * The Experience Scroll grants a timed XP boost through {@link XpBoostData}. Use is refused, and the
 * scroll kept, when no more boost time can be added.
 */
public class ExperienceScrollItem extends Item {

    private static final int USE_COOLDOWN_TICKS = 20;

    public ExperienceScrollItem(Properties props) {
        super(props);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // The client reports success without consuming, and the server decides whether the use
        // happens.
        if (level.f_46443_) return InteractionResultHolder.m_19092_(stack, true);
        if (!(player instanceof ServerPlayer sp)) return InteractionResultHolder.m_19098_(stack);

        // DURATION_TICKS is 5 minutes; the return value is the time actually added, and 0 or
        // less means the cap was reached.
        int added = XpBoostData.grant(sp, XpBoostData.DURATION_TICKS);
        if (added <= 0) {
            // Boost already at its cap: report it and leave the scroll in hand.
            sp.m_5661_(Component.m_237110_("msg.epicclassmod.xp_boost_capped", 15)
                    .m_130940_(ChatFormatting.RED), true);
            return InteractionResultHolder.m_19100_(stack);
        }
        int remaining = XpBoostData.getRemaining(sp);
        // MULTIPLIER is the boost multiplier shown to the player; keep it the same as the
        // tooltip's.
        sp.m_5661_(Component.m_237110_("msg.epicclassmod.xp_boost_start", XpBoostData.MULTIPLIER,
                        XpBoostData.formatTime(remaining))
                .m_130940_(ChatFormatting.GREEN), false);
        level.m_6263_(null, sp.m_20185_(), sp.m_20186_(), sp.m_20189_(),
                SoundEvents.f_12275_, SoundSource.PLAYERS, 0.7F, 1.4F);

        sp.m_36246_(Stats.f_12982_.m_12902_(this));
        // Short cooldown so that a held use button does not drink several scrolls in a row.
        sp.m_36335_().m_41524_(this, USE_COOLDOWN_TICKS);
        if (!sp.m_150110_().f_35937_) stack.m_41774_(1);
        return InteractionResultHolder.m_19092_(stack, false);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // The arguments MULTIPLIER and 5 are the multiplier and the minutes for one scroll; keep
        // them in step with the grant above.
        tooltip.add(Component.m_237110_("item.epicclassmod.experience_scroll.desc", XpBoostData.MULTIPLIER, 5)
                .m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237110_("item.epicclassmod.experience_scroll.desc2", 15)
                .m_130940_(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.m_237115_("item.epicclassmod.experience_scroll.desc3")
                .m_130940_(ChatFormatting.DARK_RED));
    }
}
