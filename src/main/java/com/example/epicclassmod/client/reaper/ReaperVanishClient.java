/*
 * Client-side hook that stops players from being drawn: a concurrent set holds integer entity ids,
 * added or removed through setHidden or emptied by clear, and each player pre-render event is
 * cancelled when the player's m_19879_() value is in that set.
 */
package com.example.epicclassmod.client.reaper;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "epicclassmod", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ReaperVanishClient {
    private ReaperVanishClient() {}

    private static final Set<Integer> HIDDEN = ConcurrentHashMap.newKeySet();

    public static void setHidden(int entityId, boolean hidden) {
        if (hidden) HIDDEN.add(entityId);
        else HIDDEN.remove(entityId);
    }

    public static void clear() {
        HIDDEN.clear();
    }

    @SubscribeEvent
    public static void onRenderPlayerPre(RenderPlayerEvent.Pre e) {
        Player p = e.getEntity();
        if (p == null) return;
        // Cancelling the pre event skips drawing that player for this frame; players whose value
        // is not in the set render normally.
        if (HIDDEN.contains(p.m_19879_())) {
            e.setCanceled(true);
        }
    }
}
