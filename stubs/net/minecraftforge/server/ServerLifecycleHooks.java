// Stand-in for Forge's ServerLifecycleHooks: only what this mod calls.
package net.minecraftforge.server;

import net.minecraft.server.MinecraftServer;

public class ServerLifecycleHooks {
    /**
     * Only handleServerAboutToStart sets this and nothing clears it, unlike Forge, which resets it
     * to null when the server stops.
     */
    private static volatile MinecraftServer currentServer;

    /** The running server, or null when none runs. */
    public static MinecraftServer getCurrentServer() { return currentServer; }

    // host: call when the server starts (before ServerStartingEvent).
    public static void handleServerAboutToStart(MinecraftServer server) { currentServer = server; }
}
