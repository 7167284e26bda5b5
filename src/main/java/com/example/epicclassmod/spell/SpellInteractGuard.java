package com.example.epicclassmod.spell;

import com.example.epicclassmod.block.MagicTableBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * 💎 يفحص ما ينظر إليه اللاعب: هل هو بلوك قابل للاستخدام
 * (طاولة السحر، حاويات وماكينات ذات شاشة، باب، أزرار، رافعة، سرير...).
 */
public final class SpellInteractGuard
{
    private SpellInteractGuard() {}

    /** ⚖️ مدى فحص التفاعل. */
    private static final double REACH = 5.0;

    /** 🔍 هل ينظر اللاعب إلى بلوك قابل للاستخدام ضمن REACH؟ */
    public static boolean lookingAtInteractableBlock(Level level, Player player)
    {
        if (level == null || player == null) return false;
        // The ray ignores fluids, so water and lava do not count as something the player is
        // looking at.
        HitResult hit = player.m_19907_(REACH, 1.0f, false);

        // Hitting nothing still returns a BLOCK-class result of type MISS, so the type is checked
        // on top of the instanceof test.
        if (!(hit instanceof BlockHitResult bhr) || hit.m_6662_() != HitResult.Type.BLOCK)
            return false; // هواء أو كيان

        return isInteractable(level, bhr.m_82425_());
    }

    /** 📦 هل للبلوك عند الموضع وظيفة استخدام؟ */
    public static boolean isInteractable(Level level, BlockPos pos)
    {
        BlockState state = level.m_8055_(pos);
        Block block = state.m_60734_();

        if (block instanceof MagicTableBlock) return true;        // طاولة السحر
        // A block that can open a menu through its state counts as usable, even when it has no
        // block entity.
        if (state.m_60750_(level, pos) != null) return true; // بلوك يوفّر شاشة
        // This second check covers block entities that provide a menu even though the block itself
        // reports none.
        if (level.m_7702_(pos) instanceof MenuProvider) return true; // كيان بلوك يوفّر شاشة
        return block instanceof DoorBlock                          // بلوكات تفاعل بسيطة
            || block instanceof TrapDoorBlock
            || block instanceof FenceGateBlock
            || block instanceof ButtonBlock
            || block instanceof LeverBlock
            || block instanceof BedBlock;
    }
}
