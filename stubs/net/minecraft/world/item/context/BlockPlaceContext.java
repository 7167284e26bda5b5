// Stand-in for Minecraft's BlockPlaceContext: only what this mod calls.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;

/** A use-on that places a block: in the clicked block if replaceable, else against the clicked face. */
public class BlockPlaceContext extends UseOnContext {
    private final BlockPos relativePos;
    private boolean replaceClicked = true;

    public BlockPlaceContext(UseOnContext ctx) {
        super(ctx.m_43725_(), ctx.m_43723_(), ctx.m_43724_(), ctx.m_43722_(), ctx.hit());
        BlockPos p = ctx.m_8083_();
        this.relativePos = switch (ctx.m_43719_()) {
            case DOWN -> p.m_7918_(0, -1, 0);
            case UP -> p.m_7918_(0, 1, 0);
            case NORTH -> p.m_7918_(0, 0, -1);
            case SOUTH -> p.m_7918_(0, 0, 1);
            case WEST -> p.m_7918_(-1, 0, 0);
            case EAST -> p.m_7918_(1, 0, 0);
        };
        this.replaceClicked = m_43725_().m_8055_(ctx.m_8083_()).m_60629_(this);
    }

    /** getClickedPos: where the block goes */
    @Override public BlockPos m_8083_() { return replaceClicked ? super.m_8083_() : relativePos; }

    /** canPlace: the target can be replaced */
    public boolean m_7059_() { return replaceClicked || m_43725_().m_8055_(m_8083_()).m_60629_(this); }
}
