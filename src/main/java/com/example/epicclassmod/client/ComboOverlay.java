/*
 * Draws a combo counter panel just right of and below screen centre after every HUD render,
 * reading the combo count, last update time, visible fraction and last damage from
 * ClientComboState. The visible fraction sets the alpha, the upward slide and the bottom gauge
 * fill. The milliseconds since the last update set the bounce pulse and the shake. Rectangles are
 * drawn in plain screen coordinates, then the text is drawn inside a pushed pose that is
 * translated, shaken and scaled, and popped at the end.
 */
package com.example.epicclassmod.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Combo 数字 HUD：位置在准心右下方偏右（不干扰准心判定）。
 * 视觉特性：
 * - 根据 combo 阶段动态颜色；
 * - 时间剩余比例：底部细进度条 + 整体透明淡出；
 * - 更新瞬间弹跳放大；高 combo 轻抖动增强张力；
 * - 顶部显示最近一次伤害。
 */
@Mod.EventBusSubscriber(modid = "epicclassmod", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ComboOverlay {
    private ComboOverlay() {}

    @SubscribeEvent
    public static void onRenderHUD(RenderGuiEvent.Post e) {
        if (!ClientComboState.isVisible()) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;

        GuiGraphics g = e.getGuiGraphics();
        Font font = mc.f_91062_;
        final int sw = mc.m_91268_().m_85445_();
        final int sh = mc.m_91268_().m_85446_();

        int combo = ClientComboState.getCombo();
        // Wall-clock milliseconds since the last combo update; this drives the bounce pulse and
        // the shake phase.
        long ageMs = System.currentTimeMillis() - ClientComboState.lastTime();
        float remain = ClientComboState.visibleFrac(); // 1 -> 0 随时间衰减
        float lastDamage = ClientComboState.getLastDamage();

        // 颜色阈值：越刺激越亮
        final int accentRgb;
        // Thresholds are checked from the highest down, so the first match wins; a combo of 10
        // falls through to the orange branch.
        if (combo >= 15) accentRgb = 0xFFEF4444;       // 红
        else if (combo >= 12) accentRgb = 0xFFF97316;  // 橙红
        else if (combo >= 8) accentRgb = 0xFFF59E0B;   // 橙
        else accentRgb = 0xFF9CA3AF;                    // 灰（低 combo）

        // 透明（随剩余时间线性淡出）
        int alpha = (int)(remain * 255);
        // A fraction of 0.01 gives alpha 2, so nothing is drawn in the last moments of the fade.
        if (alpha <= 3) return; // 基本不可见就不画
        // Keeps the accent's RGB and replaces its alpha byte with the fade alpha, so all three
        // colours fade together.
        int accent = (alpha << 24) | (accentRgb & 0x00FFFFFF);
        int textCol = (alpha << 24) | (0xF9FAFB); // 几乎白色
        int outline = (alpha << 24) | 0x000000;

        // 文本
        String comboLabel = Component.m_237115_("hud.epicclassmod.combo_label").getString();
        String dmgLabel = Component.m_237115_("hud.epicclassmod.damage_label_short").getString();
        boolean hasDamage = lastDamage > 0.01f;
        // %.0f rounds to a whole number, so 12.6 damage shows as "13" followed by the label.
        String damageLine = hasDamage ? String.format("%.0f %s", lastDamage, dmgLabel) : null;
        String comboLine = "x" + combo + " " + comboLabel;

        int damageWidth = damageLine != null ? font.m_92895_(damageLine) : 0;
        int comboWidth = font.m_92895_(comboLine);
        int contentWidth = Math.max(damageWidth, comboWidth);
        int paddingX = 4, paddingY = 4; // 背板留白
        int lineHeight = 10;
        // Example: 50 px of content gives 50 + 8 + 4 = 62 px.
        int panelWidth = contentWidth + paddingX * 2 + 4; // +4 左侧竖线区域
        // With a damage line the panel is 2 * 10 + 4 = 24 px tall; without one it is 14 px.
        int panelHeight = lineHeight * (hasDamage ? 2 : 1) + paddingY;

        // 位置：准心右下侧 + 一些偏移（避免与准心/动作条遮挡）
        int baseX = (sw / 2) + 30; // 屏幕中心向右偏移
        int baseY = (sh / 2) + 8;  // 屏幕中心稍微靠下
        float slideUp = (1f - remain) * 4f; // 淡出时轻微上移
        // Pulse is 1 at the moment of update and falls linearly to 0 at 140 ms; at 70 ms it is
        // 0.5, which gives a scale of 0.99.
        float pulse = Math.max(0f, 140f - ageMs) / 140f; // 0..1
        float scaleBlock = 0.9f + 0.18f * pulse; // 弹跳放大
        // Amplitude tiers are 2, 1.2 and 0.6 px at combos of 15, 10 and 5; vertical shake is 40%
        // of horizontal and uses a different frequency.
        float shakeAmp = combo >= 15 ? 2f : combo >= 10 ? 1.2f : combo >= 5 ? 0.6f : 0f;
        float shakeX = (float)Math.sin(ageMs * 0.045) * shakeAmp;
        float shakeY = (float)Math.cos(ageMs * 0.060) * (shakeAmp * 0.4f);

        // 面板区域
        int panelLeft = baseX;
        // slideUp reaches 4 px as the fraction reaches 0, so the panel rises while it fades.
        int panelTop = (int)(baseY - slideUp);
        int panelRight = panelLeft + panelWidth;
        int panelBot = panelTop + panelHeight;

        // 左侧彩色竖线
        int barWidth = 2;
        g.m_280509_(panelLeft, panelTop, panelLeft + barWidth, panelBot, accent);

        // 底部进度条（剩余时间）
        int gaugeHeight = 2;
        int gaugeTop = panelBot - gaugeHeight;
        int gaugeLeft = panelLeft + barWidth + 2;
        int gaugeRight = panelRight;
        // Fill width is proportional to the fraction; a 60 px gauge at a fraction of 0.5 fills 30
        // px.
        int filledRight = gaugeLeft + (int)((gaugeRight - gaugeLeft) * remain);
        g.m_280509_(gaugeLeft, gaugeTop, filledRight, gaugeTop + gaugeHeight, accent);

        // 文本（带动画缩放：需要 push）
        g.m_280168_().m_85836_();
        // This push must be matched by the pop below; after the translate, text coordinates are
        // relative to the panel's top-left corner plus the shake.
        g.m_280168_().m_252880_(panelLeft + shakeX, panelTop + shakeY, 0);
        g.m_280168_().m_85841_(scaleBlock, scaleBlock, 1f); // 以文本区域左上为中心缩放
        // Text is right-aligned against the panel width in local units, so the scale also moves
        // its right edge.
        int innerXRight = panelWidth;
        int innerY = 0;
        if (damageLine != null) {
            int w = font.m_92895_(damageLine);
            int tx = innerXRight - w - paddingX;
            drawStringOutlined(g, font, damageLine, tx, innerY, textCol, outline);
            // Moves the combo line one line down when a damage line is drawn above it.
            innerY += lineHeight;
        }
        // combo 行
        int comboW = font.m_92895_(comboLine);
        int comboX = innerXRight - comboW - paddingX;
        drawStringOutlined(g, font, comboLine, comboX, innerY, textCol, outline);
        // Restores the pose so that later HUD layers are not translated or scaled.
        g.m_280168_().m_85849_();
    }

    /**
     * Draws the text four times, offset by one pixel in each direction, in the outline colour, and
     * then once on top in the main colour; the font shadow is off for every pass.
     */
    private static void drawStringOutlined(GuiGraphics g, Font font, String text, int x, int y, int argb, int outlineArgb) {
        // 轻微描边确保在复杂背景上仍可读
        // 4 向描边
        g.m_280056_(font, text, x + 1, y, outlineArgb, false);
        g.m_280056_(font, text, x - 1, y, outlineArgb, false);
        g.m_280056_(font, text, x, y + 1, outlineArgb, false);
        g.m_280056_(font, text, x, y - 1, outlineArgb, false);
        g.m_280056_(font, text, x, y, argb, false);
    }
}
