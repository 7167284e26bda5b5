package com.example.epicclassmod.client;

import com.example.epicclassmod.network.JobChangeConfirmPacket;
import com.example.epicclassmod.network.ModNetwork;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

/**
 * 전직 확인 화면.
 *
 * <p>그래픽 레이어: {@code assets/epicclassmod/textures/gui/job_change_frame.png}
 * 단일 풀프레임 텍스처 (707x353). 코드는 이 텍스처를 {@code (x0, y0)}에
 * {@code PANEL_W x PANEL_H} 크기로 한 번 blit 하고, 그 위에 제목/경고문과
 * 예/아니오 {@link Button} 위젯을 올린다.
 *
 * <p>좌표 규칙: {@code TEXT_*_FRAC}, {@code SLOT_*_FRAC} 는 모두 표시 패널
 * 크기(360x179) 대비 비율이다.
 */
public class JobChangeConfirmScreen extends Screen {

    private static final ResourceLocation FRAME =
            ResourceLocation.fromNamespaceAndPath("epicclassmod",
                    "textures/gui/job_change_frame.png");
    private static final int FRAME_TEX_W = 707;
    private static final int FRAME_TEX_H = 353;
    // 표시 크기 — 텍스처 비율(707:353)을 대략 유지.
    private static final int PANEL_W = 360;
    /**
     * 707/353 ≈ 2.003 and 360/179 ≈ 2.011, so the texture is stretched very slightly.
     */
    private static final int PANEL_H = 179;

    // === 배치 ===
    /** 제목/경고문 텍스트 영역의 위/아래 (패널 높이 대비 비율). */
    private static final float TEXT_TOP_FRAC = 0.150f;
    private static final float TEXT_BOTTOM_FRAC = 0.700f;
    /** 텍스트 폭 = 패널 폭의 이 비율. */
    private static final float TEXT_WIDTH_FRAC = 0.76f;

    /** 하단 슬롯의 세로 위치 — 패널 높이 대비 비율. */
    private static final float SLOT_Y_FRAC = 0.812f;
    /** 각 슬롯의 가로 중심 위치 — 패널 폭 대비 비율. */
    private static final float SLOT_LEFT_CX_FRAC = 0.295f;
    private static final float SLOT_RIGHT_CX_FRAC = 0.704f;

    // === 버튼 (슬롯 위치에 놓는 Minecraft Button 위젯) ===
    private static final int BTN_W = 120;
    private static final int BTN_H = 18;

    private static final int COLOR_TITLE = 0xFFFFD27A;
    private static final int COLOR_WARN = 0xFFB0A088;

    public JobChangeConfirmScreen() {
        super(Component.m_237115_("gui.epicclassmod.job_change.confirm.title"));
    }

    /** 클라이언트 메인 스레드에서 이 화면을 연다. */
    public static void open() {
        Minecraft mc = Minecraft.m_91087_();
        // Screen changes are queued on the client thread, so open() is safe to call from a network
        // thread.
        mc.execute(() -> mc.m_91152_(new JobChangeConfirmScreen()));
    }

    private int frameX0() {
        return this.f_96543_ / 2 - PANEL_W / 2;
    }

    private int frameY0() {
        return this.f_96544_ / 2 - PANEL_H / 2;
    }

    @Override
    protected void m_7856_() {
        int x0 = frameX0(), y0 = frameY0();
        int slotY = y0 + Math.round(SLOT_Y_FRAC * PANEL_H);
        // Example: SLOT_Y_FRAC 0.812 × 179 rounds to 145, so the button top is y0 + 136.
        int btnY = slotY - BTN_H / 2; // 슬롯 세로 중심에 버튼을 맞춘다
        int leftCx = x0 + Math.round(SLOT_LEFT_CX_FRAC * PANEL_W);
        int rightCx = x0 + Math.round(SLOT_RIGHT_CX_FRAC * PANEL_W);

        m_142416_(Button.m_253074_(Component.m_237115_("gui.epicclassmod.job_change.confirm.yes"), b -> onConfirm())
                .m_252987_(leftCx - BTN_W / 2, btnY, BTN_W, BTN_H).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237115_("gui.epicclassmod.job_change.confirm.no"), b -> onCancel())
                .m_252987_(rightCx - BTN_W / 2, btnY, BTN_W, BTN_H).m_253136_());
    }

    private void onConfirm() {
        // Only the request is sent here; the job change itself happens on the server.
        ModNetwork.sendToServer(new JobChangeConfirmPacket());
        m_7379_();
    }

    private void onCancel() {
        m_7379_();
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_280273_(g); // 배경 음영
        int x0 = frameX0(), y0 = frameY0();
        int cx = this.f_96543_ / 2;

        // 1) 단일 풀프레임 텍스처를 한 번에 blit.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // The whole 707x353 texture region is scaled down to 360x179 in a single draw.
        g.m_280411_(FRAME, x0, y0, PANEL_W, PANEL_H, 0.0F, 0.0F, FRAME_TEX_W, FRAME_TEX_H, FRAME_TEX_W, FRAME_TEX_H);
        RenderSystem.disableBlend();

        // 2) 텍스트 영역 안에 제목+경고문을 세로 중앙 정렬로 그린다.
        int maxTextW = Math.round(TEXT_WIDTH_FRAC * PANEL_W);
        int areaTop = y0 + Math.round(TEXT_TOP_FRAC * PANEL_H);
        int areaBottom = y0 + Math.round(TEXT_BOTTOM_FRAC * PANEL_H);

        Component title = Component.m_237115_("gui.epicclassmod.job_change.confirm.title");
        Component warn = Component.m_237115_("gui.epicclassmod.job_change.confirm.warn");
        List<FormattedCharSequence> titleLines = this.f_96547_.m_92923_(title, maxTextW);
        List<FormattedCharSequence> warnLines = this.f_96547_.m_92923_(warn, maxTextW);
        int lh = this.f_96547_.f_92710_ + 2;
        int gapTitleWarn = 6;
        int blockH = titleLines.size() * lh + gapTitleWarn + warnLines.size() * lh;
        // The max with 0 keeps tall text pinned to the area top rather than moving it above.
        int y = areaTop + Math.max(0, (areaBottom - areaTop - blockH) / 2);

        for (FormattedCharSequence line : titleLines) {
            g.m_280364_(this.f_96547_, line, cx, y, COLOR_TITLE);
            y += lh;
        }
        y += gapTitleWarn;
        for (FormattedCharSequence line : warnLines) {
            g.m_280364_(this.f_96547_, line, cx, y, COLOR_WARN);
            y += lh;
        }

        // super is called last so the buttons are drawn over the frame and the text.
        super.m_88315_(g, mouseX, mouseY, partialTick); // 버튼 렌더
    }

    @Override
    public boolean m_7043_() {
        // Not pausing means the world keeps running while this screen is open, even in single
        // player.
        return false; // 게임 일시정지 안 함
    }

    @Override
    public boolean m_6913_() {
        // Esc 로 닫을 수 있다.
        return true;
    }
}
