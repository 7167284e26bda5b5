/*
 * Looks up a structure by id in the level's registry, wraps its holder in a one-element set and
 * hands that to the level's structure search around a position. The result is the found position,
 * or null when the id is not registered or the search finds nothing.
 */
package com.example.epicclassmod.world;

import com.example.epicclassmod.EpicClassMod;
import com.mojang.datafixers.util.Pair;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.levelgen.structure.Structure;

public class JobMasterStructureLocator {

    public static BlockPos findStructureOrigin(ServerLevel level, ResourceLocation structureId, BlockPos around) {
        Registry<Structure> reg = level.m_9598_().m_175515_(Registries.f_256944_);
        ResourceKey<Structure> key = ResourceKey.m_135785_(Registries.f_256944_, structureId);
        Optional<Holder.Reference<Structure>> holderOpt = reg.m_203636_(key);
        if (holderOpt.isEmpty()) {
            EpicClassMod.LOGGER.warn("[ECM] Structure {} not found in registry", structureId);
            return null;
        }
        HolderSet<Structure> set = HolderSet.m_205809_(holderOpt.get());
        // Search radius in chunks; 64 chunks span 1024 blocks.
        int radiusInChunks = 64;

        Pair<BlockPos, Holder<Structure>> result = level.m_7726_()
                .m_8481_()
                .m_223037_(level, set, around, radiusInChunks, false);

        // A null pair means the search found nothing, and callers get null just as for an unknown
        // id.
        if (result == null) {
            return null;
        }
        return result.getFirst();
    }
}
