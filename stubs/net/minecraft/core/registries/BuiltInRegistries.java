// Stand-in for Minecraft's BuiltInRegistries: only what this mod calls.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;

/** Vanilla registries: the very same objects as Forge's registry of each key. */
public class BuiltInRegistries {
    /** ATTRIBUTE */
    public static final Registry<Attribute> f_256951_ = (Registry<Attribute>) ForgeRegistries.ATTRIBUTES;
    /** ITEM */
    public static final Registry<Item> f_257033_ = (Registry<Item>) ForgeRegistries.ITEMS;
    /** POTION */
    public static final Registry<Potion> f_256980_ = ForgeRegistry.byKey(Registries.f_256973_);
    /** ENCHANTMENT */
    public static final Registry<Enchantment> f_256876_ = ForgeRegistry.byKey(Registries.f_256762_);
}
