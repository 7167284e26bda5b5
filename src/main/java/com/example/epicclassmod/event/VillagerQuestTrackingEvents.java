/*
 * Tells a player's client whether to show a quest marker on a villager as it enters or leaves that
 * player's tracking range. Start-tracking sends a flag that is true when the villager's persistent
 * data holds the sub-quest key, and stop-tracking always sends false to clear the marker.
 */
package com.example.epicclassmod.event;

import com.example.epicclassmod.network.ModNetwork;
import com.example.epicclassmod.network.ShowQuestMarkerPacket;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkDirection;

/**
 * Sends marker data only when the player can actually see (track) the Villager.
 */
@Mod.EventBusSubscriber
public final class VillagerQuestTrackingEvents {
    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking e) {
        if (!(e.getTarget() instanceof Villager v)) return;
        if (!(e.getEntity() instanceof ServerPlayer sp)) return;

        CompoundTag tag = v.getPersistentData();
        // Only the key's presence is checked; VillagerSubQuestAssigner writes the key when a
        // villager has a title and removes it otherwise.
        boolean isGiver = tag.m_128441_("ECM_SubQuestKey");

        ModNetwork.CHANNEL.sendTo(
                new ShowQuestMarkerPacket(v.m_19879_(), isGiver),
                sp.f_8906_.f_9742_,
                NetworkDirection.PLAY_TO_CLIENT
        );
    }

    @SubscribeEvent
    public static void onStopTracking(PlayerEvent.StopTracking e) {
        if (!(e.getTarget() instanceof Villager v)) return;
        if (!(e.getEntity() instanceof ServerPlayer sp)) return;

        // Sending false when tracking stops clears any marker the client still holds for this
        // entity id.
        ModNetwork.CHANNEL.sendTo(
                new ShowQuestMarkerPacket(v.m_19879_(), false),
                sp.f_8906_.f_9742_,
                NetworkDirection.PLAY_TO_CLIENT
        );
    }
}
