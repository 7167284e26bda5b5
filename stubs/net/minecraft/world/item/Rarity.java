// Stand-in for Minecraft's Rarity: only what this mod calls.
package net.minecraft.world.item;

import net.minecraft.ChatFormatting;

/** Item rarity: the color of the item name. Forge lets mods add more (create). */
public final class Rarity {
    /**
     * Unlike Minecraft's enum, this is a class, so no values() or switch.
     */
    public static final Rarity COMMON = new Rarity("COMMON", ChatFormatting.WHITE);
    public static final Rarity UNCOMMON = new Rarity("UNCOMMON", ChatFormatting.YELLOW);
    public static final Rarity RARE = new Rarity("RARE", ChatFormatting.AQUA);
    public static final Rarity EPIC = new Rarity("EPIC", ChatFormatting.LIGHT_PURPLE);

    /** color */
    public final ChatFormatting f_43022_;
    private final String name;

    private Rarity(String name, ChatFormatting color) {
        this.name = name;
        this.f_43022_ = color;
    }

    /** Forge's IExtensibleEnum hook: a new rarity with the given color. */
    public static Rarity create(String name, ChatFormatting color) { return new Rarity(name, color); }

    @Override public String toString() { return name; }
}
