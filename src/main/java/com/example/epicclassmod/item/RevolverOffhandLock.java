package com.example.epicclassmod.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * While the main hand holds a {@link WesternRevolverItem}, the off hand can't be
 * used for anything else — no other item's right-click. This blocks use at three
 * entry points (item, block, entity).
 */
@Mod.EventBusSubscriber(modid = "epicclassmod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class RevolverOffhandLock {

    private RevolverOffhandLock() {}

    private static boolean blocked(Player player, InteractionHand hand) {
        // Only the off hand is affected; main-hand interactions with the revolver are left alone.
        return hand == InteractionHand.OFF_HAND
                && player != null
                && player.m_21205_().m_41720_() instanceof WesternRevolverItem;
    }

    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (blocked(event.getEntity(), event.getHand())) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // Only the item use is denied; the block's own interaction is not blocked, so doors and
        // buttons still work with the off hand.
        if (blocked(event.getEntity(), event.getHand())) event.setUseItem(Event.Result.DENY);
    }

    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        // Cancelling the event stops any off-hand interaction with an entity.
        if (blocked(event.getEntity(), event.getHand())) event.setCanceled(true);
    }
}
