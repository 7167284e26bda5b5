package com.example.epicclassmod.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * HOLD_USE 키를 누르고 있는 동안 사용 키(useKey)를 눌린 상태로 유지해
 * 우클릭 사용을 계속 이어가게 하는 핸들러.
 *
 * 키가 처음 눌리는 순간 한 번 아이템 사용을 시작하고, 눌려 있는 동안 useKey 를
 * 강제로 눌린 상태로 세팅한다. 키를 놓으면 useKey 를 한 번 해제하고, 아직
 * 사용 중이면 사용을 끝낸다.
 */
@Mod.EventBusSubscriber(modid = "epicclassmod", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class HoldUseKeyHandler {

    private HoldUseKeyHandler() {}

    /** useKey 를 강제로 눌린 상태로 유지하고 있는지 기억. */
    private static boolean forcing = false;

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase is handled, so the forced key state is written once per tick, after
        // that tick's input processing.
        if (event.phase != TickEvent.Phase.END) return;

        Minecraft mc = Minecraft.m_91087_();
        if (ModKeys.HOLD_USE == null) return;

        // 인게임 조작이 가능한 상태에서만 동작한다.
        boolean usable = mc.f_91074_ != null && mc.f_91080_ == null && mc.f_91072_ != null;
        // When a screen opens or the player leaves, held becomes false, so the forced key is
        // released the same way as a real key release.
        boolean held = usable && isPhysicallyDown(mc);

        if (held) {
            // 물리 키가 눌려 있는 동안만 useKey 를 '강제로 true 유지'한다.
            if (!forcing) {
                startUse(mc);
            }
            mc.f_91066_.f_92095_.m_7249_(true);
            forcing = true;
        } else if (forcing) {
            // 처음으로 물리 키를 놓는 순간에만 한 번 false 처리하고 손을 뗀다.
            mc.f_91066_.f_92095_.m_7249_(false);
            // The reset runs only on the first tick after release, so later ticks never write
            // false over the player's own use key.
            forcing = false;

            // 키를 놓았을 때 아직 사용 중이면 사용을 해제한다.
            if (mc.f_91074_ != null && mc.f_91072_ != null && mc.f_91074_.m_6117_()) {
                mc.f_91072_.m_105277_(mc.f_91074_);
            }
        }
    }

    /** 게임이 키를 눌렀을 때처럼 한 번 우클릭 시작을 트리거한다. */
    private static void startUse(Minecraft mc) {
        // If an item is already being used, no new use is started; the pressed use key keeps it
        // going.
        if (mc.f_91074_.m_6117_()) return;

        // Hands are tried in enum order, skipping empty ones; the loop stops at the first hand
        // whose result is consumed, so the other hand is not used in the same press.
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = mc.f_91074_.m_21120_(hand);
            if (stack.m_41619_()) continue;
            InteractionResult result = mc.f_91072_.m_233721_(mc.f_91074_, hand);
            if (result.m_19077_()) {
                if (result.m_19080_()) {
                    mc.f_91074_.m_6674_(hand);
                }
                break;
            }
        }
    }

    /** 다른 핸들러들이 hold 상태를 참조할 때 쓰는 헬퍼. */
    public static boolean isKeyHeld() {
        Minecraft mc = Minecraft.m_91087_();
        // Same conditions as the tick handler, except that the game-mode check is left out.
        if (ModKeys.HOLD_USE == null || mc.f_91074_ == null || mc.f_91080_ != null) return false;
        return isPhysicallyDown(mc);
    }

    /** KeyMapping 상태 대신 실제 물리 키를 직접 폴링한다. */
    private static boolean isPhysicallyDown(Minecraft mc) {
        InputConstants.Key key = ModKeys.HOLD_USE.getKey();
        // Raw polling only works for keyboard keys with a valid code; -1 means no key is bound.
        if (key.m_84868_() == InputConstants.Type.KEYSYM && key.m_84873_() != -1) {
            return InputConstants.m_84830_(mc.m_91268_().m_85439_(), key.m_84873_());
        }
        // 키보드 키가 아닌 바인딩은 KeyMapping 의 눌림 상태를 쓴다.
        return ModKeys.HOLD_USE.m_90857_();
    }
}
