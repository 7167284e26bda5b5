// Stand-in for Minecraft's ShieldItem: only what this mod calls.
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.ToolAction;
import net.minecraftforge.common.ToolActions;

/** A shield: holding use raises it (the entity's hurt pipeline blocks while it is up). */
public class ShieldItem extends Item {
    public ShieldItem(Properties properties) {
        // Minecraft's constructor sets no default durability; this stub sets 336.
        super(properties.m_41499_(336));
    }

    /** A shield blocks. */
    @Override public boolean canPerformAction(ItemStack stack, ToolAction action) { return action == ToolActions.SHIELD_BLOCK; }

    @Override public UseAnim m_6164_(ItemStack stack) { return UseAnim.BLOCK; }

    @Override public int m_8105_(ItemStack stack) { return 72000; }

    @Override public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        return ItemUtils.m_150959_(level, player, hand);
    }
}
