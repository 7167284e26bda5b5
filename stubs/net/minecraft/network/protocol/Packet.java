// Stand-in for Minecraft's Packet: only what this mod calls.
package net.minecraft.network.protocol;

/**
 * Minecraft's Packet declares write and handle, and this one declares neither.
 */
public interface Packet<T> {
}
