// Stand-in for Minecraft's LootParams: only what this mod calls.
package net.minecraft.world.level.storage.loot;

import net.minecraft.server.level.ServerLevel;

/** What a loot roll happens in: the level. */
public class LootParams {
    private final ServerLevel level;

    public LootParams(ServerLevel level) { this.level = level; }
}
