// Stand-in for Minecraft's PlayerList: only what this mod calls.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.OnDatapackSyncEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;

/**
 * The players on the server, by UUID and name, their operator levels, and the saved data of
 * players who logged out (read back when they log in again).
 */
public class PlayerList {
    /** The level an operator gets (the server's op-permission-level). */
    private static final int OP_LEVEL = 4;

    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, ServerPlayer> byUuid = new HashMap<>();
    private final Map<UUID, Integer> ops = new HashMap<>();
    private final Map<UUID, CompoundTag> savedPlayers = new HashMap<>();

    public PlayerList(MinecraftServer server) { this.server = server; }

    public List<ServerPlayer> m_11314_() { return List.copyOf(players); } // getPlayers

    /** getPlayerByName (case-insensitive), or null. */
    @Nullable
    public ServerPlayer m_11255_(String name) {
        for (ServerPlayer p : players) if (p.m_36316_().getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    /** getPlayer(UUID), or null. */
    @Nullable
    public ServerPlayer m_11259_(UUID id) { return byUuid.get(id); }

    // host: op: makes the profile an operator (level 4).
    public void m_5749_(GameProfile profile) { ops.put(profile.getId(), OP_LEVEL); }

    /** The operator level of a profile, 0 for a non-operator (MinecraftServer.getProfilePermissions). */
    public int opLevel(GameProfile profile) { return ops.getOrDefault(profile.getId(), 0); }

    // host: logs a player in: reads back what it saved at its last logout (including the level it
    // was in), puts it into its level (EntityJoinLevelEvent) and the list, then posts
    // PlayerLoggedInEvent.
    public void placeNewPlayer(ServerPlayer player) {
        CompoundTag saved = savedPlayers.remove(player.m_20148_());
        if (saved != null) {
            player.m_20258_(saved);
            for (ServerLevel level : server.m_129785_()) {
                if (level.m_46472_().m_135782_().toString().equals(saved.m_128461_("Dimension"))) player.m_284535_(level);
            }
        }
        add(player);
        MinecraftForge.EVENT_BUS.post(new OnDatapackSyncEvent(this, player));
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    // host: remove: logs a player out: PlayerLoggedOutEvent, then its data is kept and it leaves its level.
    public void m_11286_(ServerPlayer player) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        CompoundTag tag = player.m_20240_(new CompoundTag());
        tag.m_128359_("Dimension", player.m_9236_().m_46472_().m_135782_().toString());
        // This is kept only in memory; Minecraft writes player data to the world's playerdata
        // files.
        savedPlayers.put(player.m_20148_(), tag);
        players.remove(player);
        byUuid.remove(player.m_20148_(), player);
        player.m_142467_(Entity.RemovalReason.UNLOADED_WITH_PLAYER);
    }

    // host: respawn(old, keepEverything): a new player for the same profile at the world spawn,
    // restored from the old one (restoreFrom). PlayerEvent.Clone (new, old, wasDeath =
    // !keepEverything) is posted before it joins the level, PlayerRespawnEvent after.
    public ServerPlayer m_11236_(ServerPlayer old, boolean keepEverything) {
        players.remove(old);
        byUuid.remove(old.m_20148_(), old);
        old.m_142467_(Entity.RemovalReason.DISCARDED);
        // This always respawns at the overworld spawn; Minecraft's respawn uses the player's set
        // respawn point when valid.
        ServerLevel level = server.m_129783_();
        ServerPlayer fresh = new ServerPlayer(server, level, old.m_36316_());
        BlockPos spawn = level.m_220360_();
        fresh.m_9015_(old, keepEverything);
        fresh.m_7678_(spawn.m_123341_() + 0.5, spawn.m_123342_(), spawn.m_123343_() + 0.5, 0.0F, 0.0F);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(fresh, old, !keepEverything));
        add(fresh);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(fresh, keepEverything));
        return fresh;
    }

    private void add(ServerPlayer player) {
        ((ServerLevel) player.m_9236_()).m_7967_(player);
        players.add(player);
        byUuid.put(player.m_20148_(), player);
    }
}
