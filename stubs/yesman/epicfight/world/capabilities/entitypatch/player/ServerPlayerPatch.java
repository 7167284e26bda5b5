// Stand-in for Epic Fight's ServerPlayerPatch: only what this mod calls.
package yesman.epicfight.world.capabilities.entitypatch.player;

/** Patch of a server-side player. */
public class ServerPlayerPatch extends PlayerPatch<net.minecraft.server.level.ServerPlayer> {
}
