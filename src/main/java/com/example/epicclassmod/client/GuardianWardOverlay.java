/*
 * Registers an overlay above the hotbar that shows the local health fraction from
 * GuardianWardRenderer as 48 square beads along an arc bowed upward. The same fraction appears as
 * a 0–100 number under the peak. The gauge is hidden when the fraction is negative, when the GUI
 * is hidden or when a screen is open. The fill colour is interpolated from the fraction on every
 * frame.
 */
package com.example.epicclassmod.client;

import com.example.epicclassmod.client.render.GuardianWardRenderer;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 守护立场量表（玩家 HUD，屏幕上方约 30% 高度处）。
 * <p>一段向上弯曲的圆弧，颜色随占比从红渐变到浅蓝，中央显示百分比数值。
 * 无数据时整条量表隐藏。
 */
@Mod.EventBusSubscriber(modid = "epicclassmod", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class GuardianWardOverlay {
  private GuardianWardOverlay() {}

  // 圆弧几何：圆心在屏幕中轴、峰值下方一个半径处
  private static final int RADIUS = 74;           // 圆弧半径（px）
  private static final float PEAK_Y = 0.30f;      // 峰（顶）位于屏幕上方 ~30% 处
  private static final double ARC_DEG = 80;       // 圆弧张角（度），越大越深越接近 U 形
  private static final int BEADS = 48;            // 沿弧线的珠子数
  private static final int BEAD = 2;              // 珠子半边长（px）

  private static final IGuiOverlay GAUGE = (gui, g, pt, sw, sh) -> {
    Minecraft mc = Minecraft.m_91087_();
    if (mc.f_91074_ == null || mc.f_91066_.f_92062_ || mc.f_91080_ != null) return;
    float frac = GuardianWardRenderer.localHpFrac();  // 当前血量占比（满血=满条）
    if (frac < 0f) return;                            // 未激活（无血量数据）→ 不显示

    int cx = sw / 2;
    // Example: a screen 240 px tall puts the peak at 72 + 26 = 98.
    int peakY = (int) (sh * PEAK_Y) + 26;             // 屏幕 30% 高度处再下移 26px
    int ccy = peakY + RADIUS;                          // 圆心在峰值下方 RADIUS
    double span = Math.toRadians(ARC_DEG);

    // Each channel is interpolated between its two endpoint values; a fraction of 0.5 gives (167,
    // 140, 162).
    int rr = (int) Mth.m_14179_(frac, 255, 80);
    int gg = (int) Mth.m_14179_(frac, 70, 210);
    int bb = (int) Mth.m_14179_(frac, 70, 255);
    int cFill  = 0xFF000000 | (rr << 16) | (gg << 8) | bb;
    int cEmpty = 0x66223038;

    for (int i = 0; i < BEADS; i++) {
      double t = i / (double) (BEADS - 1);              // 0..1，左→右沿弧线
      // The angle runs from -40° to +40°; sine gives the x offset, and cosine lifts the middle to
      // peakY, while the ends sit about 17 px lower.
      double th = -span / 2 + span * t;
      int x = cx + (int) Math.round(Math.sin(th) * RADIUS);
      int y = ccy - (int) Math.round(Math.cos(th) * RADIUS);
      // A bead is filled when t <= frac, so the leftmost bead at t = 0 is filled even at a
      // fraction of 0.
      g.m_280509_(x - BEAD, y - BEAD, x + BEAD, y + BEAD, t <= frac ? cFill : cEmpty);
    }
    // 中央数值（满血=满条=100）
    int hp = Math.round(frac * 100f);
    String s = String.valueOf(hp);
    int w = mc.f_91062_.m_92895_(s);
    // The number is centred horizontally 5 px below the peak, in the fill colour with a drop
    // shadow.
    g.m_280056_(mc.f_91062_, s, cx - w / 2, peakY + 5, cFill, true);
  };

  @SubscribeEvent
  public static void onRegisterOverlays(RegisterGuiOverlaysEvent event) {
    event.registerAbove(VanillaGuiOverlay.HOTBAR.id(), "guardian_ward_gauge", GAUGE);
  }
}
