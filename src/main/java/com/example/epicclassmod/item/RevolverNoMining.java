package com.example.epicclassmod.item;

import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The western revolver is a weapon, NOT a tool: holding it must never let the
 * player mine blocks. This cancels the block interaction at
 * {@link PlayerInteractEvent.LeftClickBlock}. The attack-on-entity left-click is
 * untouched, so melee hits still land.
 */
@Mod.EventBusSubscriber(modid = "epicclassmod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class RevolverNoMining {

    private RevolverNoMining() {}

    /**
     * Runs at the highest priority so that lower-priority handlers see the event already
     * cancelled.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock e) {
        if (!(e.getEntity().m_21205_().m_41720_() instanceof WesternRevolverItem)) return;
        // Denying block use as well as cancelling the event stops both the break and the block's
        // own left-click reaction.
        e.setUseBlock(Event.Result.DENY);
        e.setCanceled(true);
    }
}
