// Stand-in for Minecraft's FireBlock: only what this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** Fire: it only survives on a block whose top face is sturdy. */
public class FireBlock extends Block {
    public FireBlock(BlockBehaviour.Properties properties) { super(properties); }

    /**
     * Flammable neighbours don't keep fire alive here, unlike Minecraft.
     */
    @Override public boolean m_7898_(BlockState state, BlockGetter level, BlockPos pos) {
        BlockPos below = pos.m_7495_();
        return level.m_8055_(below).m_60783_(level, below, Direction.UP);
    }
}
