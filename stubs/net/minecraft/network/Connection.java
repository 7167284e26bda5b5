// Stand-in for Minecraft's Connection: only what this mod calls.
package net.minecraft.network;

/** One player's network connection; here only its identity matters (packets are routed by the host). */
public class Connection {
    // host: one per logged-in player
    public Connection() {}
}
