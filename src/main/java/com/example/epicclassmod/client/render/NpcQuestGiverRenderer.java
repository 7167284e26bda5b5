/*
 * Renders quest-giver NPCs with a player-shaped humanoid model and picks the skin from the NPC's
 * id. The id is lowercased and matched against fixed aliases, each mapping to one texture path in
 * the mod's namespace.
 */
package com.example.epicclassmod.client.render;

import com.example.epicclassmod.world.entity.NpcQuestGiverEntity;

import java.util.Locale;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.resources.ResourceLocation;

public class NpcQuestGiverRenderer extends HumanoidMobRenderer<NpcQuestGiverEntity, PlayerModel<NpcQuestGiverEntity>> {
    public NpcQuestGiverRenderer(EntityRendererProvider.Context ctx) {
        // The false argument selects PlayerModel's wide-arm variant, and 0.5 is the shadow radius.
        super(ctx, new PlayerModel<>(ctx.m_174023_(ModelLayers.f_171162_), false), 0.5f);
    }

    @Override
    public ResourceLocation m_5478_(NpcQuestGiverEntity entity) {
        // String.valueOf turns a null id into the text "null", which matches no case. Locale.ROOT
        // keeps lowercasing independent of the user's language settings.
        String id = String.valueOf(entity.getNpcId()).toLowerCase(Locale.ROOT);
        // Default skin for any unmatched id, including null or empty, because the default branch
        // leaves it unchanged.
        String tex = "textures/entity/npc/samurai_npc.png";
        switch (id) {
            case "samurai", "warrior", "water_hashira", "job_master_warrior" -> tex = "textures/entity/npc/samurai_npc.png";
            case "paladin", "job_master_paladin" -> tex = "textures/entity/npc/paladin_npc.png";
            case "berserker", "job_master_berserker" -> tex = "textures/entity/npc/berserker_npc.png";
            case "reaper", "job_master_reaper" -> tex = "textures/entity/npc/reaper_npc.png";
            case "sorcerer", "job_master_sorcerer" -> tex = "textures/entity/npc/sorcerer_npc.png";
            case "archer", "job_master_archer", "archer_npc" -> tex = "textures/entity/npc/archer_npc.png";
            case "warrior_sub", "sub_warrior" -> tex = "textures/entity/npc_sub/warrior_sub.png";
            case "paladin_sub", "sub_paladin" -> tex = "textures/entity/npc_sub/paladin_sub.png";
            case "berserker_sub", "sub_berserker" -> tex = "textures/entity/npc_sub/berserker_sub.png";
            case "reaper_sub", "sub_reaper" -> tex = "textures/entity/npc_sub/reaper_sub.png";
            case "sorcerer_sub", "sub_sorcerer" -> tex = "textures/entity/npc_sub/sorcerer_sub.png";
            case "archer_sub", "sub_archer" -> tex = "textures/entity/npc_sub/archer_sub.png";
            default -> {}
        }
        return ResourceLocation.fromNamespaceAndPath("epicclassmod", tex);
    }
}
