/*
 * Client-only hook on the mod event bus: when Epic Fight gathers patched renderers, the
 * quest-giver NPC type gets a factory that builds one humanoid renderer for that entity type.
 */
package com.example.epicclassmod.integration.epicfight;

import com.example.epicclassmod.init.ModEntities;

import net.minecraft.world.entity.EntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import yesman.epicfight.api.client.forgeevent.PatchedRenderersEvent;

@Mod.EventBusSubscriber(modid = "epicclassmod", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class EpicFightCompatClient {

    @SubscribeEvent
    public static void registerPatchedEntityRenderers(PatchedRenderersEvent.Add event) {
        // Raw casts let the mod's entity type fit the generic signature the event expects.
        event.addPatchedEntityRenderer(
                (EntityType) ModEntities.NPC_QUEST_GIVER.get(),
                entityType -> new NpcQuestGiverEfRenderer(event.getContext(), entityType));
    }
}
