// Stand-in for Minecraft's Potion: only what this mod calls.
package net.minecraft.world.item.alchemy;

/** A potion kind; its id comes from the potion registry. */
public class Potion {
    /**
     * Minecraft's potions carry effects.
     */
    public Potion() {}
}
