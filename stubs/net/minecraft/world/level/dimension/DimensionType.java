// Stand-in for Minecraft's DimensionType: only what this mod calls.
package net.minecraft.world.level.dimension;

/** What kind of dimension a level is. */
public record DimensionType(boolean f_63856_) { // hasCeiling
}
