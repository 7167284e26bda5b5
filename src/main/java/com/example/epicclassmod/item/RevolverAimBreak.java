package com.example.epicclassmod.item;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Central hook that breaks every revolver aiming state the moment a player
 * takes damage greater than zero:
 *
 * <ul>
 *   <li>Deadeye ({@link DeadeyeState#cancel}).</li>
 *   <li>Headshot aim ({@link HeadshotAim#cancelIfAiming}).</li>
 *   <li>Fan fire ({@link RevolverFanFire#breakOnHit}).</li>
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "epicclassmod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class RevolverAimBreak {

    private RevolverAimBreak() {}

    @SubscribeEvent
    public static void onHurt(final LivingHurtEvent event) {
        // Zero or negative damage, for example after full absorption, leaves the aim intact.
        if (event.getAmount() <= 0f) return;
        // Only server players hold aim state.
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        // All three states are broken on every hit; each call handles a player who is not in that
        // state.
        DeadeyeState.cancel(sp);
        HeadshotAim.cancelIfAiming(sp);
        RevolverFanFire.breakOnHit(sp);
    }
}
