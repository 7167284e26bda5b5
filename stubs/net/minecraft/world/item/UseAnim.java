// Stand-in for Minecraft's UseAnim: only what this mod calls.
package net.minecraft.world.item;

/** The pose shown while an item is being used. */
public enum UseAnim {
    /**
     * Minecraft adds EAT, SPEAR and more.
     */
    NONE, DRINK, BLOCK, BOW
}
