// Stand-in for Minecraft's DoorBlock: only what this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/** Known to the mod only as a type of usable block. */
public class DoorBlock extends Block {
    /**
     * Right-clicking passes here, while in Minecraft it opens wooden doors.
     */
    public DoorBlock(BlockBehaviour.Properties properties) { super(properties); }
}
