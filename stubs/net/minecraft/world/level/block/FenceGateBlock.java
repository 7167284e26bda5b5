// Stand-in for Minecraft's FenceGateBlock: only what this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/** Known to the mod only as a type of usable block. */
public class FenceGateBlock extends HorizontalDirectionalBlock {
    /**
     * Right-clicking passes here, while in Minecraft it opens or closes the gate.
     */
    public FenceGateBlock(BlockBehaviour.Properties properties) { super(properties); }
}
