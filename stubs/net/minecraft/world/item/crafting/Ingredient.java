// Stand-in for Minecraft's Ingredient: only what this mod calls.
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

import java.util.ArrayList;
import java.util.List;

/** Matches stacks of any of a set of items. */
public final class Ingredient implements java.util.function.Predicate<net.minecraft.world.item.ItemStack> {
    private final List<Item> items;

    private Ingredient(List<Item> items) { this.items = items; }

    /** of */
    public static Ingredient m_43929_(ItemLike... items) {
        List<Item> list = new ArrayList<>();
        for (ItemLike i : items) list.add(i.m_5456_());
        return new Ingredient(list);
    }

    @Override public boolean test(ItemStack stack) {
        // An empty ingredient never matches, unlike vanilla, where an empty ingredient matches
        // only empty stacks.
        return stack != null && !stack.m_41619_() && items.contains(stack.m_41720_());
    }
}
