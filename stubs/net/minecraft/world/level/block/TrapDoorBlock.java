// Stand-in for Minecraft's TrapDoorBlock: only what this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/** Known to the mod only as a type of usable block. */
public class TrapDoorBlock extends HorizontalDirectionalBlock {
    /**
     * Right-clicking passes here, while in Minecraft it toggles wooden trapdoors.
     */
    public TrapDoorBlock(BlockBehaviour.Properties properties) { super(properties); }
}
