package com.example.epicclassmod.client;

import com.example.epicclassmod.init.ModItems;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 지팡이로 차지하는 동안 플레이어를 렌더할 때 머리 회전을 몸 회전에 맞춰 정면으로 고정한다.
 *
 * <p>RenderPlayerEvent.Pre 에서 머리 회전 값을 저장하고 몸 회전으로 바꾼 뒤,
 * Post 에서 저장한 값으로 되돌린다.</p>
 */
@Mod.EventBusSubscriber(modid = "epicclassmod", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class StaffCastHeadLock {
    private StaffCastHeadLock() {}

    /**
     * The values are kept in static fields, which relies on every Pre being followed by its own
     * Post before the next player is rendered.
     */
    private static boolean active;          // 이번 렌더에서 머리 회전을 바꿨는지
    private static float savedHeadRot;
    private static float savedHeadRotO;

    @SubscribeEvent
    public static void pre(RenderPlayerEvent.Pre event) {
        Player p = event.getEntity();
        active = isStaffCasting(p);
        if (!active) return;
        savedHeadRot = p.f_20885_;
        savedHeadRotO = p.f_20886_;
        // 렌더 동안만 머리 yaw 를 몸 yaw 로 당긴다.
        p.f_20885_ = p.f_20883_;   // yHeadRot  = yBodyRot
        p.f_20886_ = p.f_20884_;   // yHeadRotO = yBodyRotO
    }

    @SubscribeEvent
    public static void post(RenderPlayerEvent.Post event) {
        if (!active) return;
        // Cleared first, so that a Post without a matching Pre cannot restore stale values onto
        // another player.
        active = false;
        Player p = event.getEntity();
        p.f_20885_ = savedHeadRot;
        p.f_20886_ = savedHeadRotO;
    }

    private static boolean isStaffCasting(Player p) {
        if (!ModItems.isStaff(p.m_21205_().m_41720_())) return false;
        // 주손 지팡이 + (아이템 사용 중, 또는 로컬 플레이어의 ClientCasting 시전 중).
        return p.m_6117_()
                || (p == Minecraft.m_91087_().f_91074_ && ClientCasting.isActive());
    }
}
