/*
 * Records where each job class's structure sits the first time a loaded chunk holds its start. On
 * each server-side chunk load, every JobClass runs its origin migration. Classes that already have
 * an origin are skipped. For the rest, the mod structure named by the class's id is looked up, and
 * if this chunk carries a valid start with pieces, the minimum corner of all piece bounding boxes
 * is saved to JobNpcSavedData. Because origins are only set when absent, the first start found is
 * the one kept.
 */
package com.example.epicclassmod.event;

import com.example.epicclassmod.EpicClassMod;
import com.example.epicclassmod.data.JobClass;
import com.example.epicclassmod.world.JobNpcSavedData;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "epicclassmod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class StructureCaptureByChunk {
    @SubscribeEvent
    public static void onChunkLoad(ChunkEvent.Load event) {
        // Client-side chunk loads carry no saved data, so only ServerLevel loads are handled.
        if (!(event.getLevel() instanceof ServerLevel level)) return;

        ChunkAccess chunk = event.getChunk();
        if (chunk == null) return;

        JobNpcSavedData data = JobNpcSavedData.get(level);

        for (JobClass cls : JobClass.values()) {
            // Migration runs for every class on every chunk load, before the origin check, so it
            // is not limited to classes still missing an origin.
            data.migrateNpcPosToOriginIfNeeded(cls);

            if (data.getStructureOrigin(cls) != null) continue;

            ResourceLocation id = ResourceLocation.fromNamespaceAndPath("epicclassmod", cls.getStructureId());
            Structure structure = level.m_9598_()
                    .m_175515_(Registries.f_256944_)
                    .m_7745_(id);
            // An id missing from the structure registry skips that class instead of failing the
            // load.
            if (structure == null) continue;

            StructureStart start = chunk.m_213652_(structure);
            // Only a valid start with at least one piece gives bounds to scan; otherwise the min
            // values would stay at Integer.MAX_VALUE.
            if (start != null && start.m_73603_() && !start.m_73602_().isEmpty()) {
                // Each axis is minimized independently: pieces with min x 100 and 96 give 96. The
                // origin can therefore be a corner that no single piece has.
                int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE;
                for (StructurePiece piece : start.m_73602_()) {
                    minX = Math.min(minX, piece.m_73547_().m_162395_());
                    minY = Math.min(minY, piece.m_73547_().m_162396_());
                    minZ = Math.min(minZ, piece.m_73547_().m_162398_());
                }
                BlockPos trueOrigin = new BlockPos(minX, minY, minZ);
                data.setStructureOrigin(cls, trueOrigin);
                EpicClassMod.LOGGER.info("[ECM] Found {} structure origin at {}", cls.name(), trueOrigin);
            }
        }
    }
}
