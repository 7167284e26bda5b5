/*
 * When one server player starts tracking another, sends the tracked player's class to the tracker
 * alone, so the tracker's client has it without a wider broadcast; a tracker or target that is not
 * a ServerPlayer is skipped.
 */
package com.example.epicclassmod.event;

import com.example.epicclassmod.data.PlayerClassData;
import com.example.epicclassmod.network.ModNetwork;
import com.example.epicclassmod.network.SyncClassPacket;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "epicclassmod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class ClassSyncTrackingEvents {
    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking e) {
        if (!(e.getEntity() instanceof ServerPlayer tracker)) return;
        if (!(e.getTarget() instanceof ServerPlayer target))   return;

        ModNetwork.sendTo(tracker, new SyncClassPacket(target.m_20148_(), PlayerClassData.get(target)));
    }
}
