/*
 * Hooks player login on the Forge event bus so passive state and HUD packets are refreshed through
 * PassiveHooks.onSelectRefresh.
 */
package com.example.epicclassmod.passives;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "epicclassmod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class PassiveRefreshSubscriber {
    private PassiveRefreshSubscriber() {}

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent e) {
        // The refresh is skipped unless the logged-in entity is a ServerPlayer.
        if (e.getEntity() instanceof ServerPlayer sp) {
            PassiveHooks.onSelectRefresh(sp);
        }
    }
}
