/*
 * On login, a server player with no chosen class is sent the class selection packet unless a reset
 * ritual is pending, while a player with a class gets its health floor and level modifiers
 * reapplied; after either branch, level and class are synced.
 */
package com.example.epicclassmod.event;

import com.example.epicclassmod.data.ClassHealth;
import com.example.epicclassmod.data.PlayerClassData;
import com.example.epicclassmod.data.PlayerLevelData;
import com.example.epicclassmod.network.ModNetwork;
import com.example.epicclassmod.network.OpenClassScreenPacket;
import com.example.epicclassmod.network.SyncClassPacket;
import com.example.epicclassmod.network.SyncLevelPacket;
import com.example.epicclassmod.system.CharacterResetRitual;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "epicclassmod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class CommonEvents {
    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer sp)) return;

        sp.f_8924_.execute(() -> {
            if (!PlayerClassData.isChosen(sp)) {
                if (!CharacterResetRitual.isPending(sp)) {
                    ModNetwork.sendTo(sp, new OpenClassScreenPacket());
                }
            } else {
                ClassHealth.ensureFloor(sp);
                PlayerLevelData.applyAllModifiers(sp);
            }

            // This sync runs in both branches, so a player without a class still receives level
            // data and has its class state sent to itself and to players tracking it.
            ModNetwork.sendTo(sp, SyncLevelPacket.of(sp, 0));

            ModNetwork.sendToTrackingAndSelf(sp, new SyncClassPacket(sp.m_20148_(), PlayerClassData.get(sp)));
        });
    }
}
