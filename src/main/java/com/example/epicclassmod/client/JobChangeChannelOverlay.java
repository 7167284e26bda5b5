package com.example.epicclassmod.client;

import com.example.epicclassmod.init.ModItems;
import com.example.epicclassmod.item.CharacterResetTicketItem;
import com.example.epicclassmod.item.JobChangeTicketItem;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 전직서/초기화서를 사용하는 동안 화면을 "채널링 오라" 연출로 채운다.
 *
 * <p><b>순수 2D HUD</b>로 그린다 — 화면 중심을 기준으로 회전하며 바깥에서 중심으로
 * 흘러드는 오라 줄기 + 테마 톤 바인네트 + 은은한 전면 톤 + 말미의 중심 글로우.
 */
@Mod.EventBusSubscriber(modid = "epicclassmod", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class JobChangeChannelOverlay {

    private JobChangeChannelOverlay() {}

    private static final ResourceLocation VIGNETTE =
            new ResourceLocation("textures/misc/vignette.png");

    /** 방사 오라 줄기 수. 많을수록 촘촘하다. */
    private static final int STREAKS = 80;

    /** 줄기가 화면 가장자리→중심으로 흘러드는 주기(ms). 작을수록 빠르다. */
    private static final float CYCLE_MS = 850f;

    private record Theme(
            int streakRgb,     // 오라 줄기 RGB
            float vigR, float vigG, float vigB, // 바인네트 톤(0~1)
            int tintRgb,       // 전면 톤 RGB
            int glowRgb        // 중심 글로우 RGB
    ) {}

    /** 전직 — 청록/시안 계열. */
    private static final Theme THEME_JOB_CHANGE = new Theme(
            0xAEE6FF,
            0.45f, 0.70f, 1.00f,
            0x0A1830,
            0xCFF1FF);

    /** 초기화 — 붉은 계열. */
    private static final Theme THEME_RESET = new Theme(
            0xFFB0B8,
            1.00f, 0.32f, 0.36f,
            0x2A060A,
            0xFFDCE0);

    /** 현재 사용 중인 전직/초기화 서에 맞는 테마. 아니면 null. */
    private static Theme themeFor(ItemStack use) {
        if (use.m_41619_()) return null;
        // Both checks must pass: the item class and the exact registered item.
        if (use.m_41720_() instanceof JobChangeTicketItem
                && use.m_150930_(ModItems.JOB_CHANGE_TICKET.get())) {
            return THEME_JOB_CHANGE;
        }
        if (use.m_41720_() instanceof CharacterResetTicketItem
                && use.m_150930_(ModItems.CHARACTER_RESET_TICKET.get())) {
            return THEME_RESET;
        }
        return null;
    }

    @SubscribeEvent
    public static void onRenderHUD(RenderGuiEvent.Post e) {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer p = mc.f_91074_;
        if (p == null) return;
        if (!p.m_6117_()) return;

        ItemStack use = p.m_21211_();
        Theme theme = themeFor(use);
        if (theme == null) return;

        // A duration of zero or less would divide by zero in the progress below, so nothing is
        // drawn.
        int dur = use.m_41779_();
        if (dur <= 0) return;
        // Partial tick is subtracted so that progress moves smoothly between ticks. Example: dur
        // 40, 30 ticks left, partial 0.5 gives (40 - 29.5) / 40 ≈ 0.26.
        float remaining = p.m_21212_() - mc.m_91296_();
        float progress = Mth.m_14036_((dur - remaining) / dur, 0f, 1f);
        // Nothing is drawn during the first 2% of the use, so a brief click does not flash the
        // effect.
        if (progress <= 0.02f) return;

        // 사용 중 강도. 지수 곡선으로 막바지로 갈수록 가속.
        float intensity = (float) Math.pow(progress, 1.3);

        GuiGraphics g = e.getGuiGraphics();
        final int sw = mc.m_91268_().m_85445_();
        final int sh = mc.m_91268_().m_85446_();
        final float cx = sw / 2f, cy = sh / 2f;
        double now = System.currentTimeMillis();

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        // 1) 네온 바인네트 — 테마 톤으로 가장자리를 채운다.
        float vig = intensity * 0.55f;
        g.m_280246_(theme.vigR(), theme.vigG(), theme.vigB(), vig);
        g.m_280411_(VIGNETTE, 0, 0, sw, sh, 0.0F, 0.0F, 256, 256, 256, 256);
        // The shader color is reset to white, or later draws would keep the vignette tint.
        g.m_280246_(1f, 1f, 1f, 1f);

        // 2) 은은한 전면 톤(화면 전체에 미세한 빛무리).
        int tintA = ((int) (intensity * 42f)) & 0xff;
        if (tintA > 2) {
            g.m_280509_(0, 0, sw, sh, (tintA << 24) | theme.tintRgb());
        }

        // 3) 진행형 방사 오라 줄기.
        //    중심 둘레로 STREAKS 개. 각 줄기는 시간위상에 따라 화면 밖 → 중심으로
        //    흘러들며, 사용 말미로 갈수록 길고 밝아진다.
        float diag = (float) Math.sqrt((double) sw * sw + (double) sh * sh);
        // 0.62 of the diagonal is more than the half-diagonal (0.5), so streaks begin off screen.
        float rMax = diag * 0.62f;                       // 가장자리 너머까지
        // Rotation speed is 0.02 degrees per ms, which is 20 degrees per second.
        float globalRot = (float) ((now * 0.02) % 360);  // 오라 전체 천천히 회전
        for (int i = 0; i < STREAKS; i++) {
            float baseAngle = (360f / STREAKS) * i;
            float angle = baseAngle + globalRot;
            // 줄기별 위상을 황금비 간격으로 엇갈리게.
            float phase = (float) (((now / CYCLE_MS) + i * 0.6180339F) % 1.0);
            float radius = rMax * (1f - phase);          // 밖(0) → 중심(1) 으로 전진
            float len = Mth.m_14179_(phase, 14f, 46f) * (0.55f + 0.45f * intensity);
            // 양 끝 페이드: 바깥에서 페이드인, 중심 부근에서 페이드아웃.
            float edgeFade = Mth.m_14036_(phase * 3f, 0f, 1f);
            // The streak fades out over the last quarter of its path, so the center stays clear.
            // It fades in over the first third.
            float coreFade = Mth.m_14036_((1f - phase) * 4f, 0f, 1f);
            float a = intensity * edgeFade * coreFade * 0.60f;
            if (a <= 0.02f) continue;
            int alpha = ((int) (a * 255f)) & 0xff;
            int col = (alpha << 24) | theme.streakRgb();

            // Each streak has its own push and pop, so its translate and rotate do not carry over
            // to the next streak.
            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(cx, cy, 0);
            g.m_280168_().m_252781_(Axis.f_252403_.m_252977_(angle));
            // 세로 긴 막대 = 중심에서 radius 만큼 떨어진 가는 줄기.
            g.m_280509_(-1, (int) radius, 1, (int) (radius + len), col);
            g.m_280168_().m_85849_();
        }

        // 4) 중심 글로우 — 말미에 차오르는 코어 플래시.
        float glow = Mth.m_14036_((progress - 0.55f) / 0.45f, 0f, 1f);
        if (glow > 0.01f) {
            int ga = ((int) (glow * 160f)) & 0xff;
            int gcol = (ga << 24) | theme.glowRgb();
            // Half-size grows from 3 to 10 px as the glow goes from 0 to 1.
            int rad = (int) (3 + glow * 7);
            g.m_280509_((int) cx - rad, (int) cy - rad, (int) cx + rad, (int) cy + rad, gcol);
        }

        // Blend is turned off again so later HUD rendering is not affected.
        RenderSystem.disableBlend();
    }
}
