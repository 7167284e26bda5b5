/*
 * Registers an overlay above the crosshair that draws a marker on the current headshot target. It
 * needs ClientHeadshotTarget to hold a non-negative id naming an alive living entity in the client
 * level. It projects that entity's eye position to the screen and blits a square icon centred
 * there. The icon size follows the inverse of the distance, clamped between fixed pixel bounds,
 * and nothing is drawn if the point cannot be projected.
 */
package com.example.epicclassmod.client;

import net.minecraft.client.Minecraft;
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
 * 爆头标记：在 {@link ClientHeadshotTarget} 指定的目标眼睛高度处绘制一个图标，
 * 让玩家一眼看到谁是下一发爆头目标。
 *
 * <p>实现：对目标头部世界坐标调 {@link ScreenProjector#project}；
 * 大小按 {@code 1/dist} 缩放模拟 3D 近大远小，并 clamp 到 [SIZE_MIN..SIZE_MAX] 像素，免得贴脸一大坨、远处一粒点。
 */
@Mod.EventBusSubscriber(modid = "epicclassmod", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class HeadshotTargetOverlay {
  private HeadshotTargetOverlay() {}

  // 1/dist 缩放参数：size = SIZE_SCALE / dist；远处最小 SIZE_MIN，近处最大 SIZE_MAX
  private static final float SIZE_SCALE = 320f;
  /**
   * Examples: at 10 blocks the size is 32 px, at 5 blocks 64 is capped to 46, and at 20 blocks 16
   * is raised to 18.
   */
  private static final int SIZE_MIN = 18, SIZE_MAX = 46;

  private static final ResourceLocation ICON =
      ResourceLocation.fromNamespaceAndPath("epicclassmod", "textures/gui/icons/headshot_target.png");

  private static final IGuiOverlay TARGET = (gui, g, partialTick, screenW, screenH) -> {
    Minecraft mc = Minecraft.m_91087_();
    if (mc.f_91074_ == null || mc.f_91073_ == null || mc.f_91066_.f_92062_) return;
    int id = ClientHeadshotTarget.get();
    if (id < 0) return;
    // The instanceof test below also rejects a null result when the id has no entity.
    Entity ent = mc.f_91073_.m_6815_(id);
    if (!(ent instanceof LivingEntity le) || !le.m_6084_()) return;   // 失效目标静默跳过

    // 世界点：目标眼睛高度
    Vec3 head = new Vec3(le.m_20185_(), le.m_20188_(), le.m_20189_());
    float[] p = ScreenProjector.project(head);
    if (p == null) return;   // 无法投影 → 不画

    float dist = mc.f_91074_.m_20270_(le);
    // Distance is floored at 1 to avoid dividing by zero before clamping.
    int size = Math.round(Math.max(SIZE_MIN, Math.min(SIZE_MAX, SIZE_SCALE / Math.max(1f, dist))));
    // 整数像素 blit icon（中心对齐到目标点，避免半像素模糊）
    g.m_280163_(ICON, Math.round(p[0]) - size / 2, Math.round(p[1]) - size / 2, 0, 0, size, size, size, size);
  };

  @SubscribeEvent
  public static void onRegisterOverlays(RegisterGuiOverlaysEvent event) {
    event.registerAbove(VanillaGuiOverlay.CROSSHAIR.id(), "headshot_target", TARGET);
  }
}
