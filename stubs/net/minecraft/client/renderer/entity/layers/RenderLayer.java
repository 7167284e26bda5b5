// Stand-in for Minecraft's RenderLayer: only what this mod calls.
package net.minecraft.client.renderer.entity.layers;

/**
 * Lacks vanilla's render method.
 */
public abstract class RenderLayer<T extends net.minecraft.world.entity.Entity, M> {
}
