// Stand-in for Minecraft's RandomState: only what this mod calls.
package net.minecraft.world.level.levelgen;

/** The noise state of a generator; the flat generator needs none, so this is a plain token. */
public final class RandomState {
    public RandomState() {}
}
