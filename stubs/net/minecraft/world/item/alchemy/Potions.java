// Stand-in for Minecraft's Potions: only what this mod calls.
package net.minecraft.world.item.alchemy;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistry;

/** The vanilla potions the mod hands out, registered under their vanilla ids. */
public class Potions {
    /** STRONG_HEALING */
    public static final Potion f_43581_ = register("strong_healing");
    /** NIGHT_VISION */
    public static final Potion f_43603_ = register("night_vision");
    /** INVISIBILITY */
    public static final Potion f_43605_ = register("invisibility");
    /** SWIFTNESS */
    public static final Potion f_43612_ = register("swiftness");

    private static Potion register(String id) {
        // Unlike Minecraft's, these potions carry no effects.
        Potion potion = new Potion();
        ForgeRegistry.byKey(Registries.f_256973_).register(new ResourceLocation("minecraft", id), potion);
        return potion;
    }
}
