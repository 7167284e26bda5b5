package com.example.epicclassmod.event;

import com.example.epicclassmod.network.ModNetwork;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.OnDatapackSyncEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * DatapackSync: push the main and job quest chains to the affected players.
 */
@Mod.EventBusSubscriber(modid = "epicclassmod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class QuestDatapackSyncEvents {
    private QuestDatapackSyncEvents() {}

    @SubscribeEvent
    public static void onDatapackSync(OnDatapackSyncEvent e) {
        // If a joining player is specified, sync just them.
        // If null, it's a broadcast sync — push to everyone.
        ServerPlayer sp = e.getPlayer();
        // A non-null player means one joining player; null means a reload, so every online player
        // is resynced.
        if (sp != null) {
            ModNetwork.syncMainQuestChain(sp);
            ModNetwork.syncJobQuestChains(sp);
        } else {
            for (ServerPlayer p : e.getPlayerList().m_11314_()) {
                ModNetwork.syncMainQuestChain(p);
                ModNetwork.syncJobQuestChains(p);
            }
        }
    }
}
