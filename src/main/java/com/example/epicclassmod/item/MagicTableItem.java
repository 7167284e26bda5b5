/*
 * Places the Magic Table block from the inventory and adds two translated description lines to its
 * tooltip.
 */
package com.example.epicclassmod.item;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

/**
 * Block item for the Magic Table; adds two description lines to its tooltip.
 */
public class MagicTableItem extends BlockItem {

    public MagicTableItem(final Block block, final Properties props) {
        super(block, props);
    }

    @Override
    public void m_7373_(final ItemStack stack, @Nullable final Level level, final List<Component> tip,
                        final TooltipFlag flag) {
        // The first line is gray and the second dark gray; both go in before the superclass's
        // lines, so they show first.
        tip.add(Component.m_237115_("block.epicclassmod.magic_table.desc1")
                .m_130940_(ChatFormatting.GRAY));
        tip.add(Component.m_237115_("block.epicclassmod.magic_table.desc2")
                .m_130940_(ChatFormatting.DARK_GRAY));
        super.m_7373_(stack, level, tip, flag);
    }
}
