/*
 * Counts entity kills toward job quest progress. When a living entity dies with a ServerPlayer as
 * the causing entity, the victim's entity-type registry key is passed to JobQuestProgress.onKill
 * as a "namespace:path" string.
 */
package com.example.epicclassmod.event;

import com.example.epicclassmod.data.quest.JobQuestProgress;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "epicclassmod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class QuestKillTracker {
    private QuestKillTracker() {}

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent e) {
        if (e.getEntity().m_9236_().f_46443_) return;
        // Only kills whose causing entity is a ServerPlayer are counted. Deaths with no player as
        // the causing entity are ignored.
        if (!(e.getSource().m_7639_() instanceof ServerPlayer sp)) return;

        // A type with no registry key is skipped, because there is nothing to match quest targets
        // against.
        ResourceLocation rl = ForgeRegistries.ENTITY_TYPES.getKey(e.getEntity().m_6095_());
        if (rl == null) return;

        JobQuestProgress.onKill(sp, rl.toString());
    }
}
