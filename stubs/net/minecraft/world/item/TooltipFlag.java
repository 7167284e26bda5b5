// Stand-in for Minecraft's TooltipFlag: only what this mod calls.
package net.minecraft.world.item;

/** Whether tooltips show advanced (F3+H) details. */
public interface TooltipFlag {
}
