// Stand-in for Minecraft's RenderType: only what this mod calls.
package net.minecraft.client.renderer;

import java.util.Objects;
import net.minecraft.resources.ResourceLocation;

// A named way of drawing, with its texture (none for untextured types).
public abstract class RenderType {
    private final String name;
    private final ResourceLocation texture;

    private RenderType(String name, ResourceLocation texture) {
        this.name = name;
        this.texture = texture;
    }

    private static RenderType of(String name, ResourceLocation texture) {
        return new RenderType(name, texture) {};
    }

    // entityCutoutNoCull
    public static RenderType m_110458_(ResourceLocation texture) { return of("entity_cutout_no_cull", texture); }

    // entityCutoutNoCullZOffset
    public static RenderType m_110464_(ResourceLocation texture) { return of("entity_cutout_no_cull_z_offset", texture); }

    // entityTranslucent
    public static RenderType m_110473_(ResourceLocation texture) { return of("entity_translucent", texture); }

    // entityTranslucentEmissive
    public static RenderType m_234338_(ResourceLocation texture) { return of("entity_translucent_emissive", texture); }

    // lightning
    public static RenderType m_110502_() { return of("lightning", null); }

    /**
     * Types are equal when name and texture match, so each call's fresh instance keys the same
     * buffer; Minecraft instead caches one instance per texture.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof RenderType other && name.equals(other.name) && Objects.equals(texture, other.texture);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, texture);
    }

    @Override
    public String toString() {
        return texture == null ? name : name + "[" + texture + "]";
    }
}
