package com.example.epicclassmod.item.armor;

import net.minecraft.resources.ResourceLocation;

/** Describes one OBJ armor set: its mesh, texture, and how to fit it to the body:
 *  {@code s} uniform size, {@code sx}/{@code sz} width/depth scale, {@code xOff}/{@code yOff}/{@code zOff} offsets. */
public record ObjArmorConfig(String name, ResourceLocation mesh, ResourceLocation texture,
                             float s, float sx, float sz, float xOff, float yOff, float zOff,
                             int glow) {

    public static ObjArmorConfig of(String name, float s, float sx, float sz, float xOff, float yOff, float zOff) {
        // Defaults glow to 0, so glow parts use normal lighting.
        return of(name, s, sx, sz, xOff, yOff, zOff, 0);
    }

    /** glow: 0 = render glow parts with normal lighting; >0 = raise their block and sky light
     *  to at least that level (0-15). */
    public static ObjArmorConfig of(String name, float s, float sx, float sz, float xOff, float yOff, float zOff, int glow) {
        // Mesh and texture share the name, e.g. "horn_hat" maps to models/armor/horn_hat.json and
        // textures/armor/horn_hat.png.
        return new ObjArmorConfig(name,
                rl("models/armor/" + name + ".json"),
                rl("textures/armor/" + name + ".png"),
                s, sx, sz, xOff, yOff, zOff, glow);
    }

    private static ResourceLocation rl(String path) {
        return ResourceLocation.fromNamespaceAndPath("epicclassmod", path);
    }
}
