package com.example.epicclassmod.client;

import java.util.List;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Clears the party/invite client mirrors on logout so a later session
 *  doesn't show the previous server's party. */
@Mod.EventBusSubscriber(modid = "epicclassmod", value = Dist.CLIENT,
                        bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ClientPartyClientEvents {
    @SubscribeEvent
    public static void onClientLogout(ClientPlayerNetworkEvent.LoggingOut e) {
        // Runs on every logout, so no party or invite carries into the next server session.
        ClientPartyState.clearParty();
        ClientPartyState.clearPendingInvite();
        // Also clear the HUD mirror and the party tracker.
        ClientPartyHudState.set(List.of());
        // Tracker failures are swallowed so the logout handling finishes regardless.
        try { ClientPartyTracker.clear(); } catch (Throwable ignored) {}
    }
}
