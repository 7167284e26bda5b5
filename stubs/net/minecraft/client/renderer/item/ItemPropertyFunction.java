// Stand-in for Minecraft's ItemPropertyFunction: only what this mod calls.
package net.minecraft.client.renderer.item;

/**
 * Lacks vanilla's call method.
 */
public interface ItemPropertyFunction {
}
