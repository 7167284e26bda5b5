package com.example.epicclassmod.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 소환물 남은 지속시간 게이지 — 크로스헤어 왼쪽 아래의 가는 세로 막대.
 *  1) 1px 테두리
 *  2) 안쪽은 반투명 어두운 빈 게이지
 *  3) 남은 지속시간 비율만큼 아래→위로 채움
 *  4) 20% 이하부터 붉게 맥동하며 좌우로 흔들림(경고)
 * 게임 화면에 다른 화면이 없고 GUI 가 보일 때만 그린다.
 */
@Mod.EventBusSubscriber(modid = "epicclassmod", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class SummonGaugeOverlay {
    private SummonGaugeOverlay() {}

    /**
     * Summons longer than 60 s show a full gauge until fewer than 1200 ticks remain, because the
     * ratio is clamped to 1.
     */
    private static final int MAX_TICKS = 1200;   // 게이지 기준 최대 지속시간(60초)
    private static final int W = 3;              // 게이지 폭
    private static final int H = 34;             // 게이지 높이
    private static final int OFF_X = 30;         // 크로스헤어 중심에서 왼쪽으로
    private static final int OFF_Y = 6;          // 크로스헤어 중심에서 아래로
    private static final float LOW = 0.20f;      // 20% 이하 → 점멸(경고)

    private static final IGuiOverlay GAUGE = (gui, g, pt, sw, sh) -> {
        Minecraft mc = Minecraft.m_91087_();
        // The gauge is hidden while the GUI is hidden with F1, while any screen is open, or while
        // there is no world or player.
        if (mc.f_91074_ == null || mc.f_91073_ == null || mc.f_91066_.f_92062_ || mc.f_91080_ != null) return;
        long end = ClientSummonState.endGameTime;
        // An end time of 0 or less means no summon is tracked.
        if (end <= 0) return;
        long remain = end - mc.f_91073_.m_46467_();
        if (remain <= 0) return;

        float ratio = Mth.m_14036_(remain / (float) MAX_TICKS, 0f, 1f);
        boolean low = ratio <= LOW;
        // The time uses client ticks plus partial ticks, so the pulse and shake animate smoothly
        // between ticks.
        float time = mc.f_91074_.f_19797_ + pt;

        int cx = sw / 2, cy = sh / 2;
        // Sine times 1.6, rounded, shifts the gauge by -2 to 2 pixels.
        int shakeX = low ? (int) Math.round(Math.sin(time * 0.9f) * 1.6f) : 0;  // 경고 시 좌우로 살짝 흔들림
        int x0 = cx - OFF_X + shakeX;
        int y0 = cy + OFF_Y;
        int x1 = x0 + W, y1 = y0 + H;

        // 채움색(상태별, 불투명)
        int fill;
        if (low) { // 점멸 — 빨강 밝기 펄스(경고). 초록 성분 40~75 사이 맥동
            float pulse = 0.5f + 0.5f * (float) Math.sin(time * 0.6f);
            // The green channel runs from 0x28 to 0x4B (40 to 75), keeping the colour a red that
            // brightens and dims.
            int gC = 0x28 + (int) (0x23 * pulse);
            fill = 0xFF000000 | (0xE6 << 16) | (gC << 8) | 0x28;
        } else {
            fill = 0xFF35E0B8; // 평시 청록(불투명)
        }
        int emptyColor = 0x80101E1A;     // 빈 게이지 바탕(반투명 어두운 색)
        int outline = 0xFF0A1814;   // 테두리(거의 검정)
        int shine = 0x88FFFFFF;     // 채움 상단 하이라이트 라인(반투명 흰색)

        // 남은 비율 → 채움 높이(아래→위)
        int fillH = Math.round(H * ratio);
        int fillTop = y1 - fillH;

        // 1) 1px 테두리
        g.m_280509_(x0 - 1, y0 - 1, x1 + 1, y1 + 1, outline);
        // 2) 빈 게이지 바탕
        g.m_280509_(x0, y0, x1, y1, emptyColor);
        // 3) 채움(아래에서 ratio만큼 위로) + 상단 하이라이트 라인
        if (fillH > 0) {
            g.m_280509_(x0, fillTop, x1, y1, fill);
            // The highlight is skipped at 1 pixel of fill, or it would cover the whole fill
            // colour.
            if (fillH > 1) g.m_280509_(x0, fillTop, x1, fillTop + 1, shine);
        }
    };

    @SubscribeEvent
    public static void onRegisterOverlays(RegisterGuiOverlaysEvent event) {
        // Registering above the crosshair overlay makes the gauge draw after it, on top.
        event.registerAbove(VanillaGuiOverlay.CROSSHAIR.id(), "ecm_summon_gauge", GAUGE);
    }
}
