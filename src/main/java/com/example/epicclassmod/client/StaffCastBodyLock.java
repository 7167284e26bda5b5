package com.example.epicclassmod.client;

import com.example.epicclassmod.init.ModItems;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 지팡이 차지 중(아이템 사용 중 또는 ClientCasting 시전 중) 매 클라이언트 틱 끝에
 * 로컬 플레이어의 몸 회전을 머리 회전에 맞춘다. 그 밖의 경우엔 건드리지 않는다.
 */
@Mod.EventBusSubscriber(modid = "epicclassmod", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class StaffCastBodyLock {
    private StaffCastBodyLock() {}

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Running at END applies the rotation after this tick's player update, so the player's own
        // turning during the tick does not undo it.
        if (event.phase != TickEvent.Phase.END) return;
        LocalPlayer p = Minecraft.m_91087_().f_91074_;
        if (p == null) return;
        // 주손에 지팡이를 쥔 경우만.
        if (!ModItems.isStaff(p.m_21205_().m_41720_())) return;
        // 아이템 사용 중이거나 로컬 시전(ClientCasting) 중일 때만.
        if (!p.m_6117_() && !ClientCasting.isActive()) return;
        // 몸 회전 = 머리 회전.
        p.m_5618_(p.m_6080_());
    }
}
