// Stand-in for Minecraft's ServerLevel: only what this mod calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.ChunkEvent;

/** The server side of a level: its server, saved data, chunk source and the players in it. */
public class ServerLevel extends Level {
    /** Chunks kept loaded around each player, in chunks. */
    private static final int PLAYER_CHUNK_RADIUS = 2;

    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    private final ServerChunkCache chunkSource = new ServerChunkCache();

    // host: made by the server for each dimension.
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    @Override public MinecraftServer m_7654_() { return server; } // getServer

    public DimensionDataStorage m_8895_() { return dataStorage; } // getDataStorage
    public ServerChunkCache m_7726_() { return chunkSource; } // getChunkSource
    public StructureTemplateManager m_215082_() { return server.m_236738_(); } // getStructureManager

    /** getSharedSpawnPos: the centre of the world, on the ground. */
    public BlockPos m_220360_() { return new BlockPos(0, Level.GROUND_TOP + 1, 0); }

    /** players. */
    @Override
    public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Player p : super.m_6907_()) if (p instanceof ServerPlayer sp) out.add(sp);
        return out;
    }

    /** getEntity(UUID). */
    @Nullable
    public Entity m_8791_(UUID id) { return entityByUuid(id); }

    /** getAllEntities. */
    public Iterable<Entity> m_8583_() { return allEntities(); }

    /**
     * sendParticles: nothing is drawn; returns how many players were within 32 blocks (those it
     * would be sent to).
     */
    public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count,
                                                   double dx, double dy, double dz, double speed) {
        int n = 0;
        for (ServerPlayer p : m_6907_()) if (p.m_20275_(x, y, z) < 32 * 32) n++;
        return n;
    }

    /** sendParticles to one player: nothing is drawn; true when it is within range (512 with force). */
    public <T extends ParticleOptions> boolean m_8624_(ServerPlayer player, T particle, boolean force, double x, double y, double z,
                                                       int count, double dx, double dy, double dz, double speed) {
        if (player.m_9236_() != this) return false;
        double range = force ? 512 : 32;
        return player.m_20275_(x, y, z) < range * range;
    }

    /**
     * playSound: sent to the players in this level within hearing range (16 blocks, more when
     * louder), leaving out the one given.
     */
    @Override
    public void m_6263_(@Nullable Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        // No PlayLevelSoundEvent is posted, while Forge fires one that can cancel or change the
        // sound. A sound's fixed range is ignored.
        double range = volume > 1.0F ? 16.0 * volume : 16.0;
        for (ServerPlayer p : m_6907_()) {
            if (p != except && p.f_8906_ != null && p.m_20275_(x, y, z) < range * range)
                p.f_8906_.m_9829_(new ClientboundSoundPacket(sound, source, x, y, z, volume, pitch));
        }
    }

    /** Loading a chunk posts ChunkEvent.Load. */
    @Override
    protected void onChunkLoaded(LevelChunk chunk) {
        // The chunk is always flagged as new, while Forge flags only freshly generated chunks.
        MinecraftForge.EVENT_BUS.post(new ChunkEvent.Load(chunk, this, true));
    }

    // host (through MinecraftServer.tick): keeps the chunks around players loaded, then ticks.
    @Override
    public void tick() {
        for (Player p : new ArrayList<>(m_6907_())) {
            int cx = (int) Math.floor(p.m_20185_()) >> 4, cz = (int) Math.floor(p.m_20189_()) >> 4;
            // This is a fixed 5x5 chunk square around each player, while Minecraft keeps the
            // server view distance loaded.
            for (int dx = -PLAYER_CHUNK_RADIUS; dx <= PLAYER_CHUNK_RADIUS; dx++)
                for (int dz = -PLAYER_CHUNK_RADIUS; dz <= PLAYER_CHUNK_RADIUS; dz++) m_6325_(cx + dx, cz + dz);
        }
        super.tick();
    }

    @Override public String toString() { return "ServerLevel[" + m_46472_().m_135782_() + "]"; }
}
