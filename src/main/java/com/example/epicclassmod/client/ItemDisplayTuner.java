/*
 * Lets a developer tune a held item's display transform while in game. The /itemtune client
 * command turns the tuner on or off, and key presses build up rotation, position and scale deltas
 * for one selected display context. A dump merges those deltas with the held item's baked
 * transform and prints a model JSON display entry. All state is static and shared: onKey and the
 * command change mode, ctxIndex and the deltas, while dump, showBar and any renderer calling
 * active() or reading the public fields consume them.
 */
package com.example.epicclassmod.client;

import com.example.epicclassmod.EpicClassMod;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.model.ItemTransform;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix3f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.lwjgl.glfw.GLFW;

/**
 * 인-게임 아이템 디스플레이 트랜스폼 튜너. /itemtune 으로 켜고, P 로 모드, I/J/K/L/U/O 로 조절,
 * ' 로 채팅+로그에 최종 수치 출력, ; 로 현재 모드 초기화, [ / ] 로 시점 전환. 손에 든 아이템의
 * 현재 트랜스폼에 누적 델타를 더하거나 scale 을 곱해 결과를 출력한다.
 */
@Mod.EventBusSubscriber(modid = "epicclassmod", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ItemDisplayTuner {

    private ItemDisplayTuner() {}

    /** 조절 시점 순서. [ / ] 로 순환. */
    private static final ItemDisplayContext[] CONTEXTS = {
            ItemDisplayContext.THIRD_PERSON_RIGHT_HAND,
            ItemDisplayContext.THIRD_PERSON_LEFT_HAND,
            ItemDisplayContext.FIRST_PERSON_RIGHT_HAND,
            ItemDisplayContext.FIRST_PERSON_LEFT_HAND,
            ItemDisplayContext.GUI,
            ItemDisplayContext.GROUND,
            ItemDisplayContext.FIXED
    };

    /**
     * P cycles through these in declared order using ordinal(), so reordering the constants
     * changes the cycle.
     */
    private enum Mode { ROTATION, POSITION, SCALE }

    /**
     * Each press moves rotation by 5 degrees, position by a quarter of a model pixel, and the
     * scale multiplier by 0.02 (added, not multiplied).
     */
    private static final float ROT_STEP = 5.0F;
    private static final float POS_STEP = 0.25F;
    private static final float SCALE_STEP = 0.02F;

    /** /itemtune 명령으로 토글. 기본 비활성. */
    public static boolean enabled = false;

    // 누적 델타. 시점 변경으로 초기화.
    private static Mode mode = Mode.ROTATION;
    /**
     * Index into CONTEXTS; it is only changed modulo CONTEXTS.length, so it stays within 0..6.
     */
    private static int ctxIndex = 0;
    public static final Vector3f rotDelta = new Vector3f();   // degrees, x/y/z
    // 위치: JSON 상 16-px 단위로 저장
    public static final Vector3f posDelta = new Vector3f();
    /**
     * Multiplier on the baked scale; onKey keeps it at 0.02 or above.
     */
    public static float scaleMul = 1.0F;

    public static ItemDisplayContext target() {
        return CONTEXTS[ctxIndex];
    }

    /** 튜너가 켜져 있고 현재 편집 중인 시점이면 true. */
    public static boolean active(ItemDisplayContext ctx) {
        // Meant to be asked once per rendered context; it returns false for every context while
        // the tuner is off.
        return enabled && ctx == target();
    }

    // --- 명령 ---

    @SubscribeEvent
    public static void onRegisterCommands(RegisterClientCommandsEvent event) {
        // The bare command flips enabled; the reset child clears the deltas without changing
        // enabled.
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_("itemtune")
                .executes(ctx -> {
                    enabled = !enabled;
                    say(ctx.getSource(), (enabled ? "§a켜짐" : "§7꺼짐")
                            + " §f— 대상 §e" + target() + "§f, 모드 §e" + mode
                            + "§f  (P 모드전환, IJKL/UO 조절, [ ] 시점, ' 출력, ; 초기화)");
                    // Brigadier treats the returned count as success.
                    return 1;
                });
        root.then(Commands.m_82127_("reset").executes(ctx -> {
            resetAll();
            say(ctx.getSource(), "§7모든 델타 초기화");
            return 1;
        }));
        event.getDispatcher().register(root);
    }

    private static void say(CommandSourceStack src, String msg) {
        src.m_288197_(() -> Component.m_237113_(msg), false);
    }

    /** 명령 소스 대신 플레이어 채팅으로 출력. */
    private static void toPlayer(String msg) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ != null) {
            // The false flag sends the message to chat, unlike showBar, whose true puts text on
            // the action bar.
            mc.f_91074_.m_5661_(Component.m_237113_(msg), false);
        }
    }

    private static void resetAll() {
        rotDelta.set(0, 0, 0);
        posDelta.set(0, 0, 0);
        scaleMul = 1.0F;
    }

    // --- 입력 (바인드) ---

    @SubscribeEvent
    public static void onKey(InputEvent.Key e) {
        // 비활성 + 인-게임 필터: 메뉴 타이핑 절대 가로채지 않음.
        if (!enabled) return;
        // Release events are ignored, and repeat events count, so holding a key keeps stepping the
        // value.
        if (e.getAction() != GLFW.GLFW_PRESS && e.getAction() != GLFW.GLFW_REPEAT) return;
        Minecraft mc = Minecraft.m_91087_();
        // 모든 키는 인 월드 + 노 Screen 필터.
        if (mc.f_91074_ == null || mc.f_91080_ != null) return;

        // Control keys return here; any other key falls through to the nudge switch below.
        switch (e.getKey()) {
            case GLFW.GLFW_KEY_APOSTROPHE -> { dump(); return; } // 채팅+로그에 최종 수치 출력
            case GLFW.GLFW_KEY_SEMICOLON -> {                     // 현재 모드 초기화
                switch (mode) {
                    case ROTATION -> rotDelta.set(0, 0, 0);
                    case POSITION -> posDelta.set(0, 0, 0);
                    case SCALE -> scaleMul = 1.0F;
                }
                toPlayer("§7" + mode + " 초기화");
                return;
            }
            case GLFW.GLFW_KEY_P -> {                             // 모드 순환
                // ROTATION(0) goes to POSITION(1), then SCALE(2), then wraps back to ROTATION(0).
                mode = Mode.values()[(mode.ordinal() + 1) % Mode.values().length];
                toPlayer("§e모드 §f" + mode);
                return;
            }
            case GLFW.GLFW_KEY_LEFT_BRACKET, GLFW.GLFW_KEY_RIGHT_BRACKET -> {
                // Stepping back adds length-1 instead of subtracting 1 so the modulo never goes
                // negative: from index 0, (0+6)%7 gives 6.
                int dir = (e.getKey() == GLFW.GLFW_KEY_RIGHT_BRACKET) ? 1 : CONTEXTS.length - 1;
                ctxIndex = (ctxIndex + dir) % CONTEXTS.length;
                // Each context has its own baked base, so deltas are cleared instead of carried
                // over.
                resetAll();                                        // 시점 전환 시 누적값 해제
                toPlayer("§e시점 §f" + target() + " §7(델타 초기화)");
                return;
            }
            default -> {}
        }

        // I/K move x, L/J move y, O/U move z; any other key returns before showBar.
        float ux = 0, uy = 0, uz = 0;
        switch (e.getKey()) {
            case GLFW.GLFW_KEY_I -> ux = 1;
            case GLFW.GLFW_KEY_K -> ux = -1;
            case GLFW.GLFW_KEY_L -> uy = 1;
            case GLFW.GLFW_KEY_J -> uy = -1;
            case GLFW.GLFW_KEY_O -> uz = 1;
            case GLFW.GLFW_KEY_U -> uz = -1;
            default -> { return; }
        }

        switch (mode) {
            case ROTATION -> rotDelta.add(ux * ROT_STEP, uy * ROT_STEP, uz * ROT_STEP);
            case POSITION -> posDelta.add(ux * POS_STEP, uy * POS_STEP, uz * POS_STEP);
            // In scale mode every axis key changes one uniform value, e.g. 1.0 + 1×0.02 = 1.02;
            // the 0.02 floor stops repeated decreases from reaching zero or a negative scale.
            case SCALE -> scaleMul = Math.max(0.02F, scaleMul + (ux + uy + uz) * SCALE_STEP);
        }
        showBar();
    }

    /** 액션바로 현재 델타 표시. */
    private static void showBar() {
        String val = switch (mode) {
            case ROTATION -> String.format("회전 Δ  %.1f / %.1f / %.1f", rotDelta.x, rotDelta.y, rotDelta.z);
            case POSITION -> String.format("위치 Δ  %.2f / %.2f / %.2f", posDelta.x, posDelta.y, posDelta.z);
            case SCALE -> String.format("크기 ×%.3f", scaleMul);
        };
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ != null) {
            mc.f_91074_.m_5661_(Component.m_237113_("§b" + target() + "  §f" + val), true);
        }
    }

    // --- 출력 ---

    private static void dump() {
        Minecraft mc = Minecraft.m_91087_();
        // The level is needed for the model lookup below, so both checks must pass.
        if (mc.f_91074_ == null || mc.f_91073_ == null) return;
        ItemStack stack = mc.f_91074_.m_21205_();
        if (stack.m_41619_()) {
            toPlayer("§c손에 아이템이 없다");
            return;
        }
        // 이 시점의 현재 베이크 값 (부모/override 해소됨).
        ItemTransform base = mc.m_91291_().m_174264_(stack, mc.f_91073_, mc.f_91074_, 0)
                .m_7442_().m_269404_(target());

        // 기본 Euler + 델타 Euler 합성.
        Quaternionf q = new Quaternionf().rotationXYZ(
                (float) Math.toRadians(base.f_111755_.x()),
                (float) Math.toRadians(base.f_111755_.y()),
                (float) Math.toRadians(base.f_111755_.z()));
        // Computes base × delta instead of adding Euler angles, because XYZ Euler angles don't
        // combine by addition; with a zero base, the result is just the delta.
        q.mul(new Quaternionf().rotationXYZ(
                (float) Math.toRadians(rotDelta.x),
                (float) Math.toRadians(rotDelta.y),
                (float) Math.toRadians(rotDelta.z)));

        // 베이크 JSON 형식으로 쿼터니언 -> Euler 추출.
        Vector3f euler = new Vector3f();
        // Converts back to XYZ Euler angles in the order used to build q. The printed angles can
        // be an equivalent set that differs from the plain sum.
        new Matrix3f().set(q).getEulerAnglesXYZ(euler);

        double rx = Math.toDegrees(euler.x);
        double ry = Math.toDegrees(euler.y);
        double rz = Math.toDegrees(euler.z);
        // The baked translation is in block units; ×16 turns it into the pixel units of posDelta,
        // e.g. 0.0625 becomes 1.0 px, and a 0.25 delta makes 1.25.
        float tx = base.f_111756_.x() * 16 + posDelta.x;
        float ty = base.f_111756_.y() * 16 + posDelta.y;
        float tz = base.f_111756_.z() * 16 + posDelta.z;
        // Only the x component is scaled, and it is written to all three scale slots.
        float sx = base.f_111757_.x() * scaleMul;

        // Uses the same precision as showBar: one decimal for rotation, two for translation, three
        // for scale.
        String json = String.format(
                "\"%s\": { \"rotation\": [ %.1f, %.1f, %.1f ], \"translation\": [ %.2f, %.2f, %.2f ], \"scale\": [ %.3f, %.3f, %.3f ] }",
                perspectiveKey(target()), rx, ry, rz, tx, ty, tz, sx, sx, sx);

        // 채팅 + 로그 (콘솔).
        toPlayer("§a" + json);
        // Also logged, so the line can be copied from the console.
        EpicClassMod.LOGGER.info("[itemtune] {}", json);
    }

    /**
     * Gives the display key names used in model JSON; the default branch covers constants that are
     * not in CONTEXTS.
     */
    private static String perspectiveKey(ItemDisplayContext ctx) {
        return switch (ctx) {
            case THIRD_PERSON_RIGHT_HAND -> "thirdperson_righthand";
            case THIRD_PERSON_LEFT_HAND -> "thirdperson_lefthand";
            case FIRST_PERSON_RIGHT_HAND -> "firstperson_righthand";
            case FIRST_PERSON_LEFT_HAND -> "firstperson_lefthand";
            case GUI -> "gui";
            case GROUND -> "ground";
            case FIXED -> "fixed";
            default -> ctx.name().toLowerCase();
        };
    }
}
