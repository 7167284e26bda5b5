/*
 * Draws the quest-giver NPC with Epic Fight's humanoid patched renderer on the biped mesh; the
 * entity type is passed through with a raw cast.
 */
package com.example.epicclassmod.integration.epicfight;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.EntityType;

import yesman.epicfight.api.client.model.Meshes;
import yesman.epicfight.client.renderer.patched.entity.PHumanoidRenderer;

public class NpcQuestGiverEfRenderer extends PHumanoidRenderer {

    public NpcQuestGiverEfRenderer(EntityRendererProvider.Context context, EntityType<?> entityType) {
        super(Meshes.BIPED, context, (EntityType) entityType);
    }
}
