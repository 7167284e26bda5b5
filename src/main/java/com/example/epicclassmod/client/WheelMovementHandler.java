package com.example.epicclassmod.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.Input;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * While the spell wheel ({@link RadialSpellScreen}) is open, the movement, jump and sneak inputs are taken from the
 * physically held keys each tick, so the player can keep moving with the wheel up.
 */
@Mod.EventBusSubscriber(modid = "epicclassmod", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class WheelMovementHandler {

    private WheelMovementHandler() {}

    @SubscribeEvent
    public static void onMovementInput(MovementInputUpdateEvent e) {
        Minecraft mc = Minecraft.m_91087_();
        // Only while the spell wheel is open; other screens keep the normal behavior.
        if (!(mc.f_91080_ instanceof RadialSpellScreen)) return;
        // The event can fire for other entities, and only the local player's input is rewritten.
        if (mc.f_91074_ == null || e.getEntity() != mc.f_91074_) return;

        long win = mc.m_91268_().m_85439_();
        Input in = e.getInput();
        boolean f = down(win, mc.f_91066_.f_92085_);
        boolean b = down(win, mc.f_91066_.f_92087_);
        boolean l = down(win, mc.f_91066_.f_92086_);
        boolean r = down(win, mc.f_91066_.f_92088_);
        // Keys are read straight from GLFW because an open screen stops the key mappings from
        // updating.
        in.f_108568_ = f; in.f_108569_ = b; in.f_108570_ = l; in.f_108571_ = r;
        in.f_108572_ = down(win, mc.f_91066_.f_92089_);
        in.f_108573_ = down(win, mc.f_91066_.f_92090_);

        // Rebuild the impulses from the held keys; sneaking slows them to 30%.
        float fb = (f ? 1f : 0f) - (b ? 1f : 0f);
        float lr = (l ? 1f : 0f) - (r ? 1f : 0f);
        // Holding both opposite keys cancels to 0. Sneaking cuts a full impulse of 1 to 0.3.
        if (in.f_108573_) { fb *= 0.3f; lr *= 0.3f; }
        in.f_108567_ = fb;
        in.f_108566_ = lr;
    }

    /** Reads the physical key bound to the action; bindings that aren't keyboard keys read as not held. */
    private static boolean down(long win, KeyMapping km) {
        InputConstants.Key k = km.getKey();
        // Mouse-button bindings cannot be polled as keys here, so they always read as released.
        if (k.m_84868_() != InputConstants.Type.KEYSYM) return false;
        return InputConstants.m_84830_(win, k.m_84873_());
    }
}
