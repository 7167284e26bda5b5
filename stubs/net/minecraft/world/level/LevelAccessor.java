// Stand-in for Minecraft's LevelAccessor: only what this mod calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.block.state.BlockState;

/** Read/write access to a level's blocks. */
public interface LevelAccessor extends BlockGetter {
    boolean m_5776_(); // isClientSide

    MinecraftServer m_7654_(); // getServer: null on the client

    boolean m_7731_(BlockPos pos, BlockState state, int flags); // setBlock

    int m_141937_(); // getMinBuildHeight
    int m_141928_(); // getHeight
}
