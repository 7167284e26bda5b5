// Stand-in for Minecraft's Enchantments: only what this mod calls.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistry;

/** The vanilla enchantments the mod applies, registered under their vanilla ids. */
public class Enchantments {
    /** PROTECTION */
    public static final Enchantment f_44965_ = register("protection");
    /** SHARPNESS */
    public static final Enchantment f_44977_ = register("sharpness");
    /** EFFICIENCY */
    public static final Enchantment f_44984_ = register("efficiency");
    /** UNBREAKING */
    public static final Enchantment f_44986_ = register("unbreaking");
    /** POWER */
    public static final Enchantment f_44988_ = register("power");
    /** INFINITY */
    public static final Enchantment f_44952_ = register("infinity");

    private static Enchantment register(String id) {
        Enchantment e = new Enchantment() {};
        ForgeRegistry.byKey(Registries.f_256762_).register(new ResourceLocation("minecraft", id), e);
        return e;
    }
}
