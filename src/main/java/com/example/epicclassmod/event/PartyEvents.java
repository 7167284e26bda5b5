/*
 * Removes a player who logs out from their party and asks PartyManager to refresh party HUD data
 * on every tenth completed server tick. The static hudTick counter is shared state that only
 * onServerTick advances, and it alone sets the refresh rhythm.
 */
package com.example.epicclassmod.event;

import com.example.epicclassmod.world.PartyManager;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Party lifecycle glue:
 * - On logout: leave party
 * - Every 10 server ticks: refresh party HUD data
 */
@Mod.EventBusSubscriber(modid = "epicclassmod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class PartyEvents {
    private PartyEvents() {}

    private static int hudTick = 0; // server tick counter for HUD refresh

    // ---------------- Player lifecycle ----------------

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer sp)) return;
        PartyManager.leave(sp);
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent e) {}

    // ---------------- HUD refresh ----------------

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent e) {
        // ServerTickEvent fires in both the START and END phases, so keeping only END counts each
        // server tick once.
        if (e.phase != TickEvent.Phase.END) return;
        // The pre-increment makes the first refresh happen on tick 10 rather than tick 0, and then
        // on 20, 30 and so on.
        if (++hudTick % 10 != 0) return;

        MinecraftServer server = e.getServer();
        if (server == null) return;

        PartyManager.tickHud(server);
    }
}
