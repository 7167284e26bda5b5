// Stand-in for Minecraft's Enchantment: only what this mod calls.
package net.minecraft.world.item.enchantment;

/** An enchantment kind; its id comes from the enchantment registry. */
public abstract class Enchantment {
    protected Enchantment() {}
}
