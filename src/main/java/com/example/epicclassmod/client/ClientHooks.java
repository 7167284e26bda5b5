package com.example.epicclassmod.client;

import com.example.epicclassmod.client.reaper.ReaperVanishClient;
import com.example.epicclassmod.data.ModSettings;
import com.example.epicclassmod.init.ModSounds;
import com.example.epicclassmod.item.armor.MageSetBonus;
import com.example.epicclassmod.network.ModNetwork;
import com.example.epicclassmod.network.tracker.TrackStructurePacket;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "epicclassmod", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class ClientHooks {
    /** Whether the local player wears the full set with the given id. */
    public static boolean fullSetWornByLocalPlayer(String setId) {
        Player p = Minecraft.m_91087_().f_91074_;
        return p != null && MageSetBonus.hasFullSet(p, setId);
    }

    /** Clears client caches on logout. */
    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut e) {
        // Clears all per-session client state, so nothing leaks into the next server join.
        ClassBookQuestsPage.clearClientCache();
        ClientClassState.clearClassCache();
        ReaperVanishClient.clear();
        QuestMarkerClient.clear();
        ClientSummonState.set(0L); // reset summon state
        ClientBerserkState.clear(); // clear berserk state
        ClientGunCooldowns.clear(); // clear gun cooldowns on disconnect
        // Resetting lastDim stops the first tick on the next world from counting as a dimension
        // change.
        lastDim = null;
        trackRefreshCooldownTicks = 0;
    }

    /* =========================================================
     *   Lobby music + refresh-tracking-on-dim-change
     * ========================================================= */

    /** Lobby music instance; stopped on entering a world. */
    private static SimpleSoundInstance lobbyInstance = null;
    /** Last seen dimension, used to detect dimension changes. */
    private static ResourceKey<Level> lastDim = null;
    private static int trackRefreshCooldownTicks = 0;

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Runs once per tick, at the END phase only.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc == null) return;

        // ===== Lobby mode (no world) =====
        if (mc.f_91073_ == null) {
            // stop the vanilla music manager
            mc.m_91397_().m_120186_();

            // When the setting is off, any playing lobby track is stopped right away.
            if (!ModSettings.isLobbyMusicEnabled()) {
                if (lobbyInstance != null) {
                    mc.m_91106_().m_120399_(lobbyInstance);
                    lobbyInstance = null;
                }
                return;
            }

            // If the sound is not registered, music is skipped and the tick still returns.
            if (!ModSounds.LOBBY_BGM.isPresent()) return;

            // Restarts the track when it has finished or was stopped, so it effectively loops.
            if (lobbyInstance == null || !mc.m_91106_().m_120403_(lobbyInstance)) {
                lobbyInstance = SimpleSoundInstance.m_119745_(ModSounds.LOBBY_BGM.get());
                mc.m_91106_().m_120367_(lobbyInstance);
            }
            return;
        }

        // Lobby music stops when entering a world.
        if (lobbyInstance != null) {
            // Lobby music is stopped the first tick a world exists.
            mc.m_91106_().m_120399_(lobbyInstance);
            lobbyInstance = null;
        }

        // ============ Client refresh (only if tracking is active and dim changed) ============
        if (trackRefreshCooldownTicks > 0) trackRefreshCooldownTicks--;

        ResourceKey<Level> nowDim = mc.f_91073_.m_46472_();
        // The first world tick only records the dimension and does not trigger a refresh.
        if (lastDim == null) lastDim = nowDim;

        if (!nowDim.equals(lastDim)) {
            lastDim = nowDim;
            // Set on every change but only counted down here. Nothing shown reads it.
            trackRefreshCooldownTicks = 20;

            if (ClientStructureTracker.isEnabled()) {
                String id = ClientStructureTracker.getStructureId();
                // The request is only sent when tracking is on and a structure id is set.
                if (id != null && !id.isEmpty()) {
                    // Re-request tracking of the structure after the dimension change
                    ModNetwork.sendToServer(new TrackStructurePacket(id, true));
                }
            }
        }
    }

    /* =========================================================
     *   Hooks GUI (Forge overlays)
     * ========================================================= */

    @Mod.EventBusSubscriber(modid = "epicclassmod", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static class ClientGuiOverlayHooks {
        /** Registers the party tracker overlay above all other overlays. */
        @SubscribeEvent
        public static void onRegisterGuiOverlays(RegisterGuiOverlaysEvent event) {
            // Registered on the MOD bus because overlay registration is a mod lifecycle event.
            event.registerAboveAll(
                    "party_tracker",
                    PartyTrackerOverlay.INSTANCE
            );
        }
    }
}
