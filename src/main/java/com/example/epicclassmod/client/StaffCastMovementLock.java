package com.example.epicclassmod.client;

import com.example.epicclassmod.init.ModItems;

import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Movement input lock for a staff cast.
 *
 * <p>While the local player holds a staff in the main hand and is either using
 * an item or casting through {@code ClientCasting}, all movement, jump and
 * sneak input is cleared.</p>
 */
@Mod.EventBusSubscriber(modid = "epicclassmod", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class StaffCastMovementLock {
    private StaffCastMovementLock() {}

    @SubscribeEvent
    public static void onMovementInput(MovementInputUpdateEvent event) {
        if (!(event.getEntity() instanceof LocalPlayer player)) return;
        if (!ModItems.isStaff(player.m_21205_().m_41720_())) return;
        // Item use and ClientCasting are separate triggers; either one is enough to lock movement.
        if (!player.m_6117_() && !ClientCasting.isActive()) return;

        Input input = event.getInput();
        // Both move axes are zeroed along with the key flags, because movement is driven by the
        // axis values and clearing only the flags would not stop the player.
        input.f_108567_ = 0f;
        input.f_108566_ = 0f;
        input.f_108568_ = false;
        input.f_108569_ = false;
        input.f_108570_ = false;
        input.f_108571_ = false;
        input.f_108572_ = false;
    }
}
