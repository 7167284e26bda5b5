// Stand-in for Minecraft's LeverBlock: only what this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/** Known to the mod only as a type of usable block. */
public class LeverBlock extends Block {
    /**
     * Right-clicking passes here, while in Minecraft it flips the lever.
     */
    public LeverBlock(BlockBehaviour.Properties properties) { super(properties); }
}
