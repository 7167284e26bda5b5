// Stand-in for Minecraft's TooltipFlag: only what this mod calls.
package net.minecraft.world.item;

/** Whether tooltips show advanced (F3+H) details. */
public interface TooltipFlag {
    // host: the normal (non-advanced) flag used when the host asks for a tooltip
    TooltipFlag f_256752_ = () -> false;

    /** isAdvanced */
    boolean m_7050_();
}
