/*
 * Serves a client's request to track a structure or its class's job master and answers with a
 * SyncTrackedStructurePosPacket. Disabled requests, unparsable ids and unregistered structures get
 * a disabled reply. Otherwise the chunk generator searches for the nearest instance around the
 * player. The special id JOB_MASTER_TARGET skips the structure search and looks up the NPC's
 * recorded position instead.
 */
package com.example.epicclassmod.network.tracker;

import com.example.epicclassmod.data.JobClass;
import com.example.epicclassmod.data.PlayerClassData;
import com.example.epicclassmod.network.ModNetwork;
import com.example.epicclassmod.world.JobNpcSavedData;
import com.example.epicclassmod.world.entity.NpcQuestGiverEntity;
import com.mojang.datafixers.util.Pair;

import java.util.Locale;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.network.NetworkEvent;

public class TrackStructurePacket {
    /**
     * Reserved id compared before any structure parsing, so it never reaches the registry lookup.
     */
    public static final String JOB_MASTER_TARGET = "epicclassmod:job_master";

    private final String structureId;
    private final boolean enabled;

    public TrackStructurePacket(String structureId, boolean enabled) {
        this.structureId = structureId;
        this.enabled = enabled;
    }

    public static void encode(TrackStructurePacket pkt, FriendlyByteBuf buf) {
        // A null id is sent as an empty string, which the server handler treats as a request to
        // stop tracking.
        buf.m_130070_(pkt.structureId == null ? "" : pkt.structureId);
        buf.writeBoolean(pkt.enabled);
    }

    public static TrackStructurePacket decode(FriendlyByteBuf buf) {
        String id = buf.m_130277_();
        boolean enabled = buf.readBoolean();
        return new TrackStructurePacket(id, enabled);
    }

    public static void handle(TrackStructurePacket pkt, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        ServerPlayer sp = ctx.getSender();
        // With no sender, the packet came from the server side and there is no player to answer,
        // so it is only marked handled.
        if (sp == null) { ctx.setPacketHandled(true); return; }

        ctx.enqueueWork(() -> {
            if (!pkt.enabled || pkt.structureId == null || pkt.structureId.isEmpty()) {
                // Stop or empty request: the reply has an empty id and enabled=false, using the
                // player's current dimension.
                ModNetwork.sendTo(sp, new SyncTrackedStructurePosPacket("", sp.m_9236_().m_46472_().m_135782_().toString(), 0, 0, 0, false));
                return;
            }

            ServerLevel level = sp.m_284548_();

            if (JOB_MASTER_TARGET.equals(pkt.structureId)) {
                sendJobMasterTarget(sp, level);
                return;
            }

            ResourceLocation location = ResourceLocation.m_135820_(pkt.structureId);
            // An id that does not parse yields null here and gets a disabled reply carrying the
            // requested id.
            if (location == null) {
                ModNetwork.sendTo(sp, new SyncTrackedStructurePosPacket(pkt.structureId, level.m_46472_().m_135782_().toString(), 0, 0, 0, false));
                return;
            }

            ResourceKey<net.minecraft.world.level.levelgen.structure.Structure> key =
                    ResourceKey.m_135785_(Registries.f_256944_, location);
            Optional<Holder.Reference<net.minecraft.world.level.levelgen.structure.Structure>> holderOpt =
                    level.m_9598_().m_175515_(Registries.f_256944_).m_203636_(key);

            // The id parsed but names no registered structure in this level's registry, so the
            // reply is again disabled.
            if (holderOpt.isEmpty()) {
                ModNetwork.sendTo(sp, new SyncTrackedStructurePosPacket(pkt.structureId, level.m_46472_().m_135782_().toString(), 0, 0, 0, false));
                return;
            }

            Holder<net.minecraft.world.level.levelgen.structure.Structure> holder = holderOpt.get();
            HolderSet<net.minecraft.world.level.levelgen.structure.Structure> set = HolderSet.m_205809_(holder);
            // The radius is passed unchanged to the generator's search. skipKnown=false lets
            // already-found structures be returned too.
            int searchRadius = 100;
            boolean skipKnown = false;

            ChunkGenerator generator = level.m_7726_().m_8481_();
            Pair<BlockPos, Holder<net.minecraft.world.level.levelgen.structure.Structure>> found =
                    generator.m_223037_(level, set, sp.m_20183_(), searchRadius, skipKnown);

            // A hit is reported at the found X/Z. Y starts as the found position's own height,
            // with yKnown false.
            if (found != null && found.getFirst() != null) {
                BlockPos pos = found.getFirst();
                int sendY = pos.m_123342_();
                boolean yKnown = false;
                // Only when the dimension type's f_63856_ flag is false is the generator's surface
                // estimate at that X/Z tried. It replaces Y and sets yKnown only if it is above
                // level.m_141937_(); otherwise the raw Y stays.
                if (!level.m_6042_().f_63856_()) {
                    int estimatedGroundY = generator.m_214096_(
                            pos.m_123341_(),
                            pos.m_123343_(),
                            Heightmap.Types.WORLD_SURFACE_WG,
                            level,
                            level.m_7726_().m_214994_()
                    );
                    if (estimatedGroundY > level.m_141937_()) {
                        sendY = estimatedGroundY;
                        yKnown = true;
                    }
                }
                ModNetwork.sendTo(sp, new SyncTrackedStructurePosPacket(
                        pkt.structureId,
                        level.m_46472_().m_135782_().toString(),
                        pos.m_123341_(),
                        sendY,
                        pos.m_123343_(),
                        true,
                        yKnown
                ));
            } else {
                // Search found nothing: tracking stays enabled, but the coordinates are 0,0,0 with
                // yKnown false.
                ModNetwork.sendTo(sp, new SyncTrackedStructurePosPacket(pkt.structureId, level.m_46472_().m_135782_().toString(), 0, 0, 0, true));
            }
        });
        ctx.setPacketHandled(true);
    }

    /**
     * Resolves the job master for the player's class by checking the player's level first and then
     * the level from sp.f_8924_.m_129783_(). In each level, a loaded, live NpcQuestGiverEntity
     * with the stored UUID wins, and its position is written back into the saved data. Failing
     * that, the last stored position is used. The first level that yields either stops the search.
     */
    private static void sendJobMasterTarget(ServerPlayer sp, ServerLevel playerLevel) {
        // The player's class name is lower-cased before lookup; a name with no JobClass gives
        // null, which skips the search entirely.
        JobClass cls = JobClass.fromId(PlayerClassData.get(sp).name().toLowerCase(Locale.ROOT));
        ServerLevel bestLevel = null;
        BlockPos bestPos = null;
        if (cls != null) {
            ServerLevel[] levels = new ServerLevel[] { playerLevel, sp.f_8924_.m_129783_() };
            for (ServerLevel candidate : levels) {
                if (candidate == null) continue;
                JobNpcSavedData data = JobNpcSavedData.get(candidate);
                UUID uuid = data.getUuid(cls);
                if (uuid != null) {
                    Entity entity = candidate.m_8791_(uuid);
                    if (entity instanceof NpcQuestGiverEntity npc && npc.m_6084_()) {
                        bestLevel = candidate;
                        bestPos = npc.m_20183_();
                        data.setNpcPos(cls, bestPos);
                        break;
                    }
                }
                // Reached when no UUID is stored or the entity is not loaded or not alive, so a
                // stale stored position still counts.
                BlockPos pos = data.getNpcPos(cls);
                if (pos != null) {
                    bestLevel = candidate;
                    bestPos = pos;
                    break;
                }
            }
        }

        // No position anywhere: an enabled reply at 0,0,0 in the player's dimension with yKnown
        // false. A found position is sent with yKnown true, since it is an exact entity or stored
        // block position.
        if (bestPos == null) {
            ModNetwork.sendTo(sp, new SyncTrackedStructurePosPacket(JOB_MASTER_TARGET,
                    playerLevel.m_46472_().m_135782_().toString(), 0, 0, 0, true, false));
        } else {
            ModNetwork.sendTo(sp, new SyncTrackedStructurePosPacket(JOB_MASTER_TARGET,
                    bestLevel.m_46472_().m_135782_().toString(),
                    bestPos.m_123341_(), bestPos.m_123342_(), bestPos.m_123343_(), true, true));
        }
    }
}
