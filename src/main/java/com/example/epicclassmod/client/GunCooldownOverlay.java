/*
 * While the main hand holds a WesternRevolverItem and no screen is open, draws one thin vertical
 * slot left of the crosshair for each gun kind that has a cooldown end. Slots are packed from
 * right to left. End and total ticks come from ClientGunCooldowns, indexed by position in
 * GunCooldowns.KINDS. A slot fills upward in its kind's colour by the fraction of cooldown
 * remaining, and after expiry it shows a white flash that fades over FLASH_TICKS.
 */
package com.example.epicclassmod.client;

import com.example.epicclassmod.item.GunCooldowns;
import com.example.epicclassmod.item.WesternRevolverItem;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** 枪火冷却槽（位于准星左下侧，极细竖条）。
 *  显示 `KINDS` 中当前有的每种枪火（无该枪火则不画）。横排等槽，从右往左排列。
 *  冷却中（按剩余比例从下往上填充）、刚装填（白光淡出）均显示。 */
@Mod.EventBusSubscriber(modid = "epicclassmod", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class GunCooldownOverlay {
  private GunCooldownOverlay() {}

  private static final int W = 3, H = 34, GAP = 5;       // 槽宽/高/槽间水平间隙
  private static final int OFF_X = 30;                   // 整组右边缘：准星左侧水平偏移
  private static final int OFF_Y = 6;                    // 顶边：准星下方竖直偏移
  private static final float FLASH_TICKS = 6f;           // 冷却结束后白光闪多久（tick）
  private static final int EMPTY = 0x80121016;           // 空槽底：深色，半透明
  private static final int BORDER = 0xFF0A0810;          // 边框：比底更深，定义外轮廓

  private static final IGuiOverlay GAUGE = (gui, g, pt, sw, sh) -> {
    Minecraft mc = Minecraft.m_91087_();
    if (mc.f_91074_ == null || mc.f_91073_ == null || mc.f_91066_.f_92062_ || mc.f_91080_ != null) return;
    // 仅主手持手枪时显示
    if (!(mc.f_91074_.m_21205_().m_41720_() instanceof WesternRevolverItem)) return;

    long now = mc.f_91073_.m_46467_();
    int cx = sw / 2, cy = sh / 2;
    int rightEdge = cx - OFF_X;
    int top = cy + OFF_Y;
    int bottom = top + H;

    // 缺失枪火跳过，显示中的槽从右往左排（保持紧凑）
    int slot = 0;
    for (int i = 0; i < GunCooldowns.KINDS.length; i++) {
      long end = ClientGunCooldowns.endOf(i);
      if (end <= 0) continue;                          // 没学枪火 → 不显示
      // Remaining ticks with the partial tick subtracted, so the fill moves smoothly between
      // ticks; a negative value is the time since the cooldown ended.
      float remain = (end - now) - pt;
      // At -6 ticks or lower the flash has finished, so the slot is not drawn and does not take a
      // position.
      if (remain <= -FLASH_TICKS) continue;            // 刚装填完闪光结束 → 隐藏，等下次启用
      // 槽位坐标：右到左
      int gx = rightEdge - (slot + 1) * W - slot * GAP;
      // The counter advances only for drawn slots, so hidden kinds leave no holes.
      slot++;

      // 外框边框（1px 深色，和填充形成对比）
      g.m_280509_(gx - 1, top - 1, gx + W + 1, bottom + 1, BORDER);
      g.m_280509_(gx, top, gx + W, bottom, EMPTY);

      if (remain > 0) {
        // 冷却中：从下往上填充，剩余时间越多填得越高；顶端 1px 高光
        float ratio = Mth.m_14036_(remain / ClientGunCooldowns.totalOf(i), 0f, 1f);
        int fillH = Math.round(H * ratio);
        int fillTop = bottom - fillH;
        if (fillH > 0) g.m_280509_(gx, fillTop, gx + W, bottom, GunCooldowns.KINDS[i].color);
        // 顶端发光 1px
        if (fillH > 1) g.m_280509_(gx, fillTop, gx + W, fillTop + 1, 0x88FFFFFF);
      } else {
        // 刚装填：白光逐渐淡出
        int alpha = (int)(255 * Mth.m_14036_(1f + remain / FLASH_TICKS, 0f, 1f));
        g.m_280509_(gx, top, gx + W, bottom, (alpha << 24) | 0xFFFFFF);
      }
    }
  };

  @SubscribeEvent
  public static void onRegisterOverlays(RegisterGuiOverlaysEvent event) {
    event.registerAbove(VanillaGuiOverlay.CROSSHAIR.id(), "ecm_gun_cooldown_gauge", GAUGE);
  }
}
