// Stand-in for Minecraft's FluidState: only what this mod calls.
package net.minecraft.world.level.material;

/** The fluid in a block space: none, or a water source. */
public final class FluidState {
    /** The state of a space without fluid. */
    public static final FluidState EMPTY = new FluidState(true);
    /** A water source, as held by the water block. */
    public static final FluidState WATER = new FluidState(false);

    private final boolean empty;

    private FluidState(boolean empty) { this.empty = empty; }

    public boolean m_76178_() { return empty; } // isEmpty
}
