// Stand-in for Minecraft's BlockGetter: only what this mod calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;

/** Read access to blocks. */
public interface BlockGetter {
    BlockState m_8055_(BlockPos pos); // getBlockState

    default FluidState m_6425_(BlockPos pos) { return m_8055_(pos).m_60819_(); } // getFluidState

    BlockEntity m_7702_(BlockPos pos); // getBlockEntity

    BlockHitResult m_45547_(ClipContext ctx); // clip
}
