// Stand-in for Minecraft's ReloadableServerResources: only what this mod calls.
package net.minecraft.server;

/** The server's reloadable data (its parts are reached through MinecraftServer here); passed in AddReloadListenerEvent. */
public class ReloadableServerResources {
}
