// Stand-in for Minecraft's PotionUtils: only what this mod calls.
package net.minecraft.world.item.alchemy;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;

/** Reads and writes the potion kind of a stack (tag "Potion"). */
public class PotionUtils {
    private PotionUtils() {}

    /** setPotion */
    public static ItemStack m_43549_(ItemStack stack, Potion potion) {
        // Minecraft removes the tag for EMPTY.
        stack.m_41784_().m_128359_("Potion", BuiltInRegistries.f_256980_.m_7981_(potion).toString());
        return stack;
    }
}
