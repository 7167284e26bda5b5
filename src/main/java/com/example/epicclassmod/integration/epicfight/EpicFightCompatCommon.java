/*
 * Two mod-bus hooks make the quest-giver NPC an Epic Fight biped. The patch registry event maps
 * its entity type to a factory for NpcQuestGiverPatch. Common setup then queues the work that
 * gives that type the BIPED armature.
 */
package com.example.epicclassmod.integration.epicfight;

import com.example.epicclassmod.init.ModEntities;
import com.example.epicclassmod.world.entity.NpcQuestGiverEntity;

import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;

import yesman.epicfight.api.forgeevent.EntityPatchRegistryEvent;
import yesman.epicfight.gameasset.Armatures;
import yesman.epicfight.world.capabilities.entitypatch.EntityPatch;

@Mod.EventBusSubscriber(modid = "epicclassmod", bus = Mod.EventBusSubscriber.Bus.MOD)
public class EpicFightCompatCommon {

    @SubscribeEvent
    public static void registerPatchedEntities(EntityPatchRegistryEvent event) {
        // For each entity, the factory returns a supplier that builds a fresh patch. It casts
        // blindly, so this entry must stay keyed to the quest-giver type alone.
        event.getTypeEntry().put(
                ModEntities.NPC_QUEST_GIVER.get(),
                (Function<Entity, Supplier<EntityPatch<?>>>) entity ->
                        () -> new NpcQuestGiverPatch((NpcQuestGiverEntity) entity));
    }

    @SubscribeEvent
    public static void commonSetup(FMLCommonSetupEvent event) {
        // enqueueWork defers the armature registration to the main thread, after the parallel
        // setup stage.
        event.enqueueWork(EpicFightCompatCommon::registerEntityTypeArmatures);
    }

    private static void registerEntityTypeArmatures() {
        Armatures.registerEntityTypeArmature((EntityType) ModEntities.NPC_QUEST_GIVER.get(), Armatures.BIPED);
    }
}
