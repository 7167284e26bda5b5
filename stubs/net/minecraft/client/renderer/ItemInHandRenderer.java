// Stand-in for Minecraft's ItemInHandRenderer: only what this mod calls.
package net.minecraft.client.renderer;

public class ItemInHandRenderer {
}
