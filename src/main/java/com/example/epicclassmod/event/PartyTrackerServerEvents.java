/*
 * Every tenth completed server tick, sends each player who is tracking a party target that
 * target's dimension id and position as a SyncTrackedPartyPosPacket. On logout it clears that
 * player's tracking state and map markers. Tracking choices live in PartyTrackerServer and are
 * read by name on each pass. tickCounter is a separate counter from the one in PartyEvents, but
 * both fire on the same ticks.
 */
package com.example.epicclassmod.event;

import com.example.epicclassmod.network.ModNetwork;
import com.example.epicclassmod.network.SyncTrackedPartyPosPacket;
import com.example.epicclassmod.world.PartyTrackerServer;
import com.example.epicclassmod.world.PlayerMapMarkers;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

@Mod.EventBusSubscriber(modid = "epicclassmod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class PartyTrackerServerEvents {

    /**
     * Counts END-phase ticks only, and is static state shared by every call of onServerTick.
     */
    private static int tickCounter = 0;

    /**
     * Runs at the end of every server tick.
     * We limit work to 2x per second to reduce load.
     */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;

        tickCounter++;
        if (tickCounter % 10 != 0) return; // 10 ticks = ~0.5s

        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;

        // Iterate all dimensions' players
        for (ServerLevel level : server.m_129785_()) {
            // Each player in each loaded dimension is treated as a possible watcher, so tracking
            // works across dimensions.
            for (ServerPlayer watcher : level.m_6907_()) {
                String targetName = PartyTrackerServer.getTrackedTarget(watcher);
                // A null or blank name means this watcher tracks nobody, so nothing is sent.
                if (targetName == null || targetName.isBlank()) continue;

                // The target is looked up from the tracked name on every pass. If the lookup
                // returns null, this watcher is skipped for now and the stored tracking is left as
                // it is.
                ServerPlayer target = server.m_6846_().m_11255_(targetName);
                if (target == null) continue;

                SyncTrackedPartyPosPacket packet = new SyncTrackedPartyPosPacket(
                        targetName,
                        target.m_9236_().m_46472_().m_135782_(),
                        target.m_20185_(),
                        target.m_20188_(),
                        target.m_20189_()
                );
                ModNetwork.sendTo(watcher, packet);
            }
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Clears both the watcher's tracking entries and its map markers, so neither is left
        // behind after the player leaves.
        if (event.getEntity() instanceof ServerPlayer sp) {
            PartyTrackerServer.clearAllForDisconnect(sp);
            PlayerMapMarkers.clearForDisconnect(sp);
        }
    }
}
