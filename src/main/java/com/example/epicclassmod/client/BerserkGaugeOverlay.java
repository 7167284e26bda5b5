/*
 * Draws a thin vertical berserk timer just left of and below the crosshair, filled from the bottom
 * in proportion to the time left. Each frame the overlay reads the end time and duration from
 * ClientBerserkState and compares the end time with the world game time to get a 0–1 ratio. It
 * then paints the glow, frame, empty tube, a per-row gradient fill built by lerpColor and channel,
 * and a wobbling surface line, in that order, so later rectangles cover earlier ones. At or below
 * a quarter remaining it adds a pulsing glow, a faster wobble and a small sideways shake.
 */
package com.example.epicclassmod.client;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 狂戦士状態の残り時間ゲージ（クロスヘア直近）。
 * 残量に応じて下から血液色で満たし、残り比率が LOW 以下になると赤いグローのパルスと揺れで警告する。
 */
@Mod.EventBusSubscriber(modid = "epicclassmod", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class BerserkGaugeOverlay {
    private BerserkGaugeOverlay() {}

    private static final int W = 3;   // 細い幅
    private static final int H = 34;  // 短い高さ
    private static final int OFF_X = 54;  // クロスヘア中心から左へ離す
    private static final int OFF_Y = 6;   // 中央よりやや下〜クロスヘア直近

    /** 残り比率がこの値以下なら低残量扱い */
    private static final float LOW = 0.25f;

    // ── 色
    private static final int BLOOD_TOP   = 0xD91A1A; // 液面側の鮮血
    private static final int BLOOD_BOT   = 0x6E0202; // 底側の深い暗赤（立体感）
    private static final int EMPTY       = 0x80190404; // 空き部分（半透明の暗赤）
    private static final int BORDER      = 0xFF1A0303; // 外枠フレーム（ほぼ黒の暗赤）

    private static final IGuiOverlay GAUGE = (gui, g, pt, sw, sh) -> {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) return;
        // Nothing is drawn while the HUD is hidden or any screen is open.
        if (mc.f_91066_.f_92062_ || mc.f_91080_ != null) return;

        long end = ClientBerserkState.endGameTime;
        int total = ClientBerserkState.totalTicks;
        // A cleared state (both zero) hides the gauge.
        if (end <= 0 || total <= 0) return;
        long remain = end - mc.f_91073_.m_46467_();
        if (remain <= 0) return; // 終了済みなら描かない
        float ratio = Mth.m_14036_((float) remain / total, 0f, 1f);

        // The test is <=, so a total of 200 with the end 50 ticks away gives a ratio of 0.25,
        // which already counts as low.
        boolean low = ratio <= LOW;
        float time = mc.f_91074_.f_19797_ + pt;

        int cx = sw / 2;
        int cy = sh / 2;
        // 低残量時だけ左右に小さく揺らす
        int shake = low ? (int) Math.round(Math.sin(time * 0.9f) * 1.6f) : 0;
        int gx = cx - OFF_X + shake;
        int top = cy + OFF_Y;
        int bottom = top + H;

        // 明滅ファクタ（0〜1）。低残量の時は速い心拍パルス
        float pulse = 0.5f + 0.5f * (float) Math.sin(time * (low ? 0.75f : 0.22f));

        // 低残量時は赤グロー、普段も淡く明るさを加算
        float boost = low ? 0.25f + 0.40f * pulse : 0.06f * pulse;
        if (low) {
            // Alpha runs from 0x28 to 0x70 with the pulse; the glow reaches 3 px past the tube and
            // is drawn first, so the frame and background cover its inner part.
            int a = 0x28 + (int) (0x48 * pulse);
            g.m_280509_(gx - 3, top - 3, gx + W + 3, bottom + 3, (a << 24) | 0xD91A1A);
        }

        // 残量の高さと液面のY
        int fillH = Math.round(H * ratio);
        int levelY = bottom - fillH;

        // ── ゲージ外枠フレーム
        g.m_280509_(gx - 1, top - 1, gx + W + 1, bottom + 1, BORDER);

        // ── チューブ内の下地
        g.m_280509_(gx, top, gx + W, bottom, EMPTY);

        // ── 残量ぶんの血液 ＋ 液面の揺らぎ
        if (fillH > 0) {
            // 液面側が鮮やかな本体色、底へ向かって深い暗赤になる縦グラデーション
            for (int row = 0; row < fillH; row++) {
                int y = levelY + row;
                // Row 0 at the surface gets BLOOD_TOP and the last row gets BLOOD_BOT; a one-row
                // fill uses f = 0 so there is no division by zero.
                float f = fillH <= 1 ? 0f : (float) row / (fillH - 1);
                g.m_280509_(gx, y, gx + W, y + 1, lerpColor(BLOOD_TOP, BLOOD_BOT, f, boost));
            }
            // 各列が位相の異なるサインで上下し、液面が動いて見える
            for (int c = 0; c < W; c++) {
                float phase = time * (low ? 0.85f : 0.45f) + c * 1.9f;
                // The clamp to [top, bottom-1] keeps the highlight inside the tube when the gauge
                // is full.
                int surf = Mth.m_14045_(levelY + Math.round((float) Math.sin(phase)), top, bottom - 1); // 液面の揺らぎ(±1px)
                // 液面ハイライト
                g.m_280509_(gx + c, surf, gx + c + 1, surf + 1, 0xFFFF6A6A);
            }
        }
    };

    /** 2色の間を補間し、boost ぶん白側へ明るくした不透明色を返す */
    private static int lerpColor(int top, int bot, float f, float boost) {
        int r = channel(top, 16, bot, f, boost);
        int gr = channel(top, 8, bot, f, boost);
        int b = channel(top, 0, bot, f, boost);
        // Alpha is forced to 0xFF, so every fill row is opaque.
        return 0xFF000000 | (r << 16) | (gr << 8) | b;
    }

    /**
     * 1チャンネルのlerp。f=0.0 で top、1.0 で bot の色になる。
     */
    private static int channel(int top, int shift, int bot, float f, float boost) {
        int a = (top >> shift) & 0xFF;
        int c = (bot >> shift) & 0xFF;
        // Example: red goes from 0xD9 (217) to 0x6E (110), so f = 0.5 gives 164; a boost of 0.25
        // then adds round(91 × 0.25) = 23, for 187.
        int v = Math.round(Mth.m_14179_(f, a, c));
        // 明るさの加算ブースト
        v = v + Math.round((255 - v) * boost);
        return Mth.m_14045_(v, 0, 255);
    }

    /**
     * Registered on the mod bus during overlay registration, drawn above the vanilla crosshair
     * layer.
     */
    @SubscribeEvent
    public static void onRegisterOverlays(RegisterGuiOverlaysEvent event) {
        // クロスヘアより上にHUDとして描く
        event.registerAbove(VanillaGuiOverlay.CROSSHAIR.id(), "ecm_berserk_gauge", GAUGE);
    }
}
