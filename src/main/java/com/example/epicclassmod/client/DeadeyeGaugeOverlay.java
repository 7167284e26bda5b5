/*
 * Registers an overlay above the crosshair that draws a charge ring over each target while
 * ClientDeadeyeState is active. It walks the entities the client level renders, and for every
 * living one with a non-negative gauge it projects a point above its head to the screen. It then
 * draws 12 pip textures in a circle whose radius shrinks with distance. The gauge sets how many
 * pips are lit, and a full gauge switches the whole ring to one colour. Each pip is tinted through
 * the shader colour, which is reset to white after each ring.
 */
package com.example.epicclassmod.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 必中充能仪表：在每个有充能数据的目标头顶绘制一圈 pip，
 * 点亮的 pip 数量表示充能进度，充满时整圈变为高亮色。
 */
@Mod.EventBusSubscriber(modid = "epicclassmod", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class DeadeyeGaugeOverlay {
  private DeadeyeGaugeOverlay() {}

  private static final ResourceLocation PIP =
      ResourceLocation.fromNamespaceAndPath("epicclassmod", "textures/gui/icons/deadeye_pip.png");

  // 12 个 pip 围成一圈
  private static final int PIPS = 12;
  /**
   * Pip size in pixels; the texture is drawn 1:1 at this size.
   */
  private static final int PIP_PX = 4;
  // 公式：radius = R_SCALE / dist，然后夹到 [R_MIN, R_MAX]
  // R_MIN=6.5：远距离时的最小半径
  // R_MAX=17：紧贴 1-2 格时也不会太大
  // R_SCALE=115：使得 12 格处 radius = 9.6
  //             4 格处 radius 28 → cap 到 17；2 格处 57 → cap 到 17
  private static final float R_MIN = 6.5f;
  private static final float R_MAX = 17f;
  private static final float R_SCALE = 115f;

  // 颜色参数
  private static final int COL_FULL  = 0xFFFFF5E1;
  private static final int COL_ON    = 0xFFFF5A37;
  private static final int COL_OFF   = 0x99202024;

  private static final IGuiOverlay GAUGE = (gui, g, partialTick, screenW, screenH) -> {
    Minecraft mc = Minecraft.m_91087_();
    if (mc.f_91074_ == null || mc.f_91073_ == null || mc.f_91066_.f_92062_) return;
    if (!ClientDeadeyeState.isActive()) return;

    for (Entity ent : mc.f_91073_.m_104735_()) {
      if (!(ent instanceof LivingEntity le)) continue;
      float gauge = ClientDeadeyeState.gaugeOf(le.m_19879_());
      // A negative gauge means the entity has no charge data, so it gets no ring.
      if (gauge < 0f) continue;

      // 投影到头顶上方 0.35 格处
      Vec3 head = new Vec3(le.m_20185_(), le.m_20186_() + le.m_20206_() + 0.35, le.m_20189_());
      float[] p = ScreenProjector.project(head);
      if (p == null) continue;

      // 距离自适应半径：近处最大，远处缩小到 R_MIN
      float dist = mc.f_91074_.m_20270_(le);
      // Distance is floored at 1 to avoid dividing by zero; at 8 blocks the radius is 115 / 8 =
      // 14.4, and at 0.5 blocks it is 115, capped to 17.
      float radius = Math.max(R_MIN, Math.min(R_MAX, R_SCALE / Math.max(1f, dist)));

      boolean ready = gauge >= 0.999f;
      // Lit pips are the gauge times 12, truncated, so 0.5 lights 6; anything from 0.999 up counts
      // as full to absorb float error.
      int lit = ready ? PIPS : (int) (gauge * PIPS);

      for (int i = 0; i < PIPS; i++) {
        // Starting at -π/2 puts pip 0 at the top; because screen y grows downward, increasing
        // angles run clockwise.
        double a = 2 * Math.PI * i / PIPS - Math.PI / 2;
        // Half the pip size is subtracted so the texture is centred on its ring point.
        int px = Math.round(p[0] + (float) Math.cos(a) * radius) - PIP_PX / 2;
        int py = Math.round(p[1] + (float) Math.sin(a) * radius) - PIP_PX / 2;
        int c = ready ? COL_FULL : (i < lit ? COL_ON : COL_OFF);
        setColor(g, c);
        g.m_280163_(PIP, px, py, 0, 0, PIP_PX, PIP_PX, PIP_PX, PIP_PX);
      }
      // Resets the tint so that HUD drawing after this ring is not coloured.
      g.m_280246_(1f, 1f, 1f, 1f);
    }
  };

  /**
   * Unpacks ARGB into 0–1 floats; the unsigned shift keeps a high alpha byte from sign-extending,
   * so alpha 0x99 becomes 0.6.
   */
  private static void setColor(GuiGraphics g, int argb) {
    g.m_280246_(((argb >> 16) & 0xFF) / 255f,
        ((argb >> 8) & 0xFF) / 255f,
        (argb & 0xFF) / 255f,
        ((argb >>> 24) & 0xFF) / 255f);
  }

  @SubscribeEvent
  public static void onRegisterOverlays(RegisterGuiOverlaysEvent event) {
    event.registerAbove(VanillaGuiOverlay.CROSSHAIR.id(), "deadeye_gauge", GAUGE);
  }
}
