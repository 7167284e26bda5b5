/*
 * Shows a centered confirmation panel for a character reset, with a translated title, two
 * warnings, an execute button on the left and a cancel button on the right. The layout comes from
 * fixed fractions of a 360×179 panel. m_7856_ places the buttons from those fractions, and the
 * render method recomputes the panel origin each frame, draws the scaled frame texture, wraps the
 * three text blocks to the panel width and centers them vertically. Confirming sends a
 * CharacterResetConfirmPacket to the server and closes the screen; cancelling or pressing Escape
 * just closes it, with nothing sent.
 */
package com.example.epicclassmod.client;

import com.example.epicclassmod.network.CharacterResetConfirmPacket;
import com.example.epicclassmod.network.ModNetwork;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

/**
 * キャラクターリセットの確認画面。
 *
 * <p>フレーム画像 job_change_frame.png (707x353) をパネルとして描き、
 * <b>左=実行／右=中止</b> のボタンを置く。実行するとサーバーへ確認パケットを送る。</p>
 */
public class CharacterResetConfirmScreen extends Screen {

    private static final ResourceLocation FRAME = ResourceLocation.fromNamespaceAndPath(
            "epicclassmod", "textures/gui/job_change_frame.png");
    private static final int FRAME_TEX_W = 707;
    private static final int FRAME_TEX_H = 353;
    /**
     * The on-screen panel is about half the texture size and keeps roughly the same aspect ratio.
     */
    private static final int PANEL_W = 360;
    private static final int PANEL_H = 179;

    /** テキストエリア：パネル上端から y15.0% 〜 y70.0% */
    private static final float TEXT_TOP_FRAC = 0.150f;
    private static final float TEXT_BOTTOM_FRAC = 0.700f;
    /** 左(実行)・右(中止)ボタン中心の x 比率 */
    private static final float SLOT_LEFT_CX_FRAC = 0.295f;
    private static final float SLOT_RIGHT_CX_FRAC = 0.704f;
    /** 本文幅の上限（パネル幅 PANEL_W に対する比率）。パネル内に折り返す */
    private static final float TEXT_WIDTH_FRAC = 0.760f;
    /** ボタン行中央 y 比率 0.812 */
    private static final float SLOT_Y_FRAC = 0.812f;
    private static final int BTN_W = 120;
    private static final int BTN_H = 18;

    private static final int COLOR_TITLE = 0xFFFFD27A;
    private static final int COLOR_WARN = 0xFFE08A7A;
    private static final int COLOR_WARN2 = 0xFFB0A088;

    public CharacterResetConfirmScreen() {
        super(Component.m_237115_("gui.epicclassmod.character_reset.confirm.title"));
    }

    public static void open() {
        Minecraft mc = Minecraft.m_91087_();
        // The screen change is queued on the client thread, so open may be called from other
        // threads.
        mc.execute(() -> mc.m_91152_(new CharacterResetConfirmScreen()));
    }

    private int frameX0() {
        // The panel is centered; for example, a screen width of 480 gives 240 − 180 = 60.
        return this.f_96543_ / 2 - PANEL_W / 2;
    }

    private int frameY0() {
        return this.f_96544_ / 2 - PANEL_H / 2;
    }

    @Override
    protected void m_7856_() {
        int x0 = frameX0();
        int y0 = frameY0();
        // Example: round(179 × 0.812) = 145, so the buttons span y0+136 to y0+154. The left
        // center, round(360 × 0.295) = 106, puts execute at x0+46..x0+166, and the right center,
        // 253, puts cancel at x0+193..x0+313.
        int slotY = y0 + Math.round(PANEL_H * SLOT_Y_FRAC);
        int btnY = slotY - BTN_H / 2;
        int leftCx = x0 + Math.round(PANEL_W * SLOT_LEFT_CX_FRAC);
        int rightCx = x0 + Math.round(PANEL_W * SLOT_RIGHT_CX_FRAC);

        // 左=実行ボタン
        this.m_142416_(Button.m_253074_(
                        Component.m_237115_("gui.epicclassmod.character_reset.confirm.yes")
                                .m_130940_(ChatFormatting.RED),
                        b -> onConfirm())
                .m_252987_(leftCx - BTN_W / 2, btnY, BTN_W, BTN_H).m_253136_());
        // 右=中止ボタン
        this.m_142416_(Button.m_253074_(
                        Component.m_237115_("gui.epicclassmod.character_reset.confirm.no"),
                        b -> onCancel())
                .m_252987_(rightCx - BTN_W / 2, btnY, BTN_W, BTN_H).m_253136_());
    }

    private void onConfirm() {
        // The packet is sent before closing; the client performs no reset itself.
        ModNetwork.sendToServer(new CharacterResetConfirmPacket());
        this.m_7379_();
    }

    private void onCancel() {
        this.m_7379_();
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The background is drawn first, then the frame and text, and the super call draws the
        // buttons last so they sit on top.
        this.m_280273_(g);

        int x0 = frameX0();
        int y0 = frameY0();
        int cx = this.f_96543_ / 2;

        // Blending is enabled so the frame texture's transparent areas let the background show
        // through.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // 707x353 のフレーム画像を 360x179 に縮小描画
        g.m_280411_(FRAME, x0, y0, PANEL_W, PANEL_H, 0, 0, FRAME_TEX_W, FRAME_TEX_H, FRAME_TEX_W, FRAME_TEX_H);
        RenderSystem.disableBlend();

        // 文字表示域をフレーム比率で固定
        int maxTextW = Math.round(PANEL_W * TEXT_WIDTH_FRAC);
        int areaTop = y0 + Math.round(PANEL_H * TEXT_TOP_FRAC);
        int areaBottom = y0 + Math.round(PANEL_H * TEXT_BOTTOM_FRAC);

        List<FormattedCharSequence> titleLines = this.f_96547_.m_92923_(
                Component.m_237115_("gui.epicclassmod.character_reset.confirm.title"), maxTextW);
        List<FormattedCharSequence> warnLines = this.f_96547_.m_92923_(
                Component.m_237115_("gui.epicclassmod.character_reset.confirm.warn"), maxTextW);
        List<FormattedCharSequence> warn2Lines = this.f_96547_.m_92923_(
                Component.m_237115_("gui.epicclassmod.character_reset.confirm.warn2"), maxTextW);

        // 本文全体（複数行）をエリア内で縦中央に配置
        int lh = this.f_96547_.f_92710_ + 2;
        int gap = 5;
        int blockH = titleLines.size() * lh + gap + warnLines.size() * lh + gap + warn2Lines.size() * lh;
        // With one line per block and a 9 px font line, blockH = 3 × 11 + 10 = 43, so text starts
        // (98 − 43) / 2 = 27 px into the area. Text taller than the area starts at its top and
        // runs downward.
        int y = areaTop + Math.max(0, (areaBottom - areaTop - blockH) / 2);

        List<List<FormattedCharSequence>> blocks = new ArrayList<>(List.of(titleLines, warnLines, warn2Lines));
        int[] colors = {COLOR_TITLE, COLOR_WARN, COLOR_WARN2};
        for (int i = 0; i < blocks.size(); i++) {
            for (FormattedCharSequence line : blocks.get(i)) {
                // Each wrapped line is centered on the screen's horizontal center.
                g.m_280364_(this.f_96547_, line, cx, y, colors[i]);
                y += lh;
            }
            // The gap goes only between blocks, matching the two gaps counted in blockH.
            if (i < blocks.size() - 1) {
                y += gap;
            }
        }

        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_7043_() {
        // Returning false keeps the game running while the confirmation is shown.
        return false;
    }

    /** Esc で閉じられる（中止扱い）。 */
    @Override
    public boolean m_6913_() {
        return true;
    }
}
