/*
 * Registers three HUD overlays above the chat panel: a class-name badge in the bottom-right
 * corner, a centered level-up toast and an XP-gain toast below center. The badge reads the local
 * player's class from ClientClassState each frame. The toasts are driven by static fields set by
 * showLevelUp and showXpGain. Each toast draws while its counter is positive and then lowers the
 * counter by elapsed wall-clock time, so it counts down only while its overlay is being drawn, and
 * a new call restarts it.
 */
package com.example.epicclassmod.client;

import com.example.epicclassmod.data.PlayerClassData;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "epicclassmod", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public class ClassBadgeOverlay {

	// 画面右下に小さく表示するクラスバッジ
	// 0.8倍・右下寄せ
	private static Component getClassLabel(PlayerClassData.ClassType type) {
		return switch (type) {
			// NONE maps to an empty label, a case the overlay also skips.
			case NONE -> Component.m_237119_();
			case WARRIOR -> Component.m_237115_("gui.epicclassmod.badge.warrior");
			case PALADIN -> Component.m_237115_("gui.epicclassmod.badge.paladin");
			case BERSERKER -> Component.m_237115_("gui.epicclassmod.badge.berserker");
			case REAPER -> Component.m_237115_("gui.epicclassmod.badge.reaper");
			case SORCERER -> Component.m_237115_("gui.epicclassmod.badge.sorcerer");
			case ARCHER -> Component.m_237115_("gui.epicclassmod.badge.archer");
		};
	}

	private static final IGuiOverlay CLASS_BADGE = (gui, g, pt, sw, sh) -> {
		Minecraft mc = Minecraft.m_91087_();
		if (mc.f_91074_ == null) return;
		if (mc.f_91080_ != null) return; // UIを開いている間は描画しない
		PlayerClassData.ClassType type = ClientClassState.getClassOf(mc.f_91074_.m_20148_());
		if (type == PlayerClassData.ClassType.NONE) return;
		Component label = getClassLabel(type);
		// This check also covers a translation that resolves to an empty string.
		if (label.getString().isEmpty()) return;

		int padding = 4;
		int color = 0xAAFFFFFF; // ほどよい透明度

		int textW = mc.f_91062_.m_92852_(label);
		int textH = mc.f_91062_.f_92710_;

		// 右下に配置（sw/sh は画面サイズ）
		int x = sw - padding - textW;
		int y = sh - padding - textH;

		// 0.8倍の簡易スケーリング
		g.m_280168_().m_85836_();
		float scale = 0.8f;
		g.m_280168_().m_85841_(scale, scale, 1.0f);
		// Scaling multiplies drawn coordinates by 0.8, so dividing by 0.8 brings the text origin
		// back to (x, y). The smaller text leaves extra right margin: sw 480 and textW 40 give x
		// 436 and sx 545, and the text ends near 468.
		int sx = (int)(x / scale);
		int sy = (int)(y / scale);
		g.m_280614_(mc.f_91062_, label, sx, sy, color, true);
		g.m_280168_().m_85849_();
	};

	// 直近のレベルアップトースト表示用
	private static int levelToastTicks = 0;
	private static int fromLv = 0;
	private static int toLv = 0;
	private static long levelToastLastMs = 0;

	public static void showLevelUp(int oldLv, int newLv) {
		fromLv = oldLv;
		toLv = newLv;
		// 40 steps of 50 ms each make about two seconds.
		levelToastTicks = 40; // 約2秒間
		levelToastLastMs = System.currentTimeMillis();
	}

	private static final IGuiOverlay LEVELUP_TOAST = (gui, g, pt, sw, sh) -> {
		// Toasts count down once per 50 ms of elapsed time (one game tick), so the stated durations
		// do not depend on frame rate.
		if (levelToastTicks <= 0) return;
		Minecraft mc = Minecraft.m_91087_();
		Font font = mc.f_91062_;
		String line1 = "Level Up!";
		String line2 = fromLv + "  →  " + toLv;

		int cx = sw / 2;
		int cy = sh / 2;
		// Opacity stays full until the last 10 ticks, then falls linearly; with 5 ticks left, a =
		// 0.5, giving a background alpha of 85 and a text alpha of 127.
		float a = Math.min(1f, levelToastTicks < 10 ? (levelToastTicks / 10f) : 1f);
		g.m_280168_().m_85836_();
		g.m_280168_().m_252880_(0, 0, 500); // 他UIより前面
		int padX = 12, padY = 8;
		int w = Math.max(font.m_92895_(line1), font.m_92895_(line2)) + padX * 2;
		// The height holds two lines, with padding above, between and below them.
		int h = font.f_92710_ * 2 + padY * 3;
		int x = cx - w / 2;
		int y = cy - h / 2 - 12; // 少し上に
		int bg = ((int)(a * 170) << 24) | 0x111111;
		g.m_280509_(x, y, x + w, y + h, bg);
		int c1 = ((int)(a * 255) << 24) | 0xFFD35A; // 金色
		int c2 = ((int)(a * 255) << 24) | 0xFFFFFF;
		g.m_280653_(font, Component.m_237113_(line1), cx, y + padY, c1);
		g.m_280653_(font, Component.m_237113_(line2), cx, y + padY + font.f_92710_ + 6, c2);
		g.m_280168_().m_85849_();
		long now = System.currentTimeMillis();
		// After a slow frame the loop catches up several 50 ms steps. It advances the timestamp by
		// whole steps so the leftover time carries over: 120 ms elapsed gives two decrements and
		// keeps 20 ms.
		while (levelToastTicks > 0 && now - levelToastLastMs >= 50) {
			levelToastTicks--;
			levelToastLastMs += 50;
		}
	};

	private static int xpToastTicks = 0;
	private static int lastGain = 0;
	private static long xpToastLastMs = 0;

	public static void showXpGain(int gain) {
		// A new gain replaces the shown amount rather than adding to it, and restarts the 30-step
		// timer.
		lastGain = gain;
		xpToastTicks = 30; // 約1.5秒
		xpToastLastMs = System.currentTimeMillis();
	}

	private static final IGuiOverlay XP_GAIN_TOAST = (gui, g, pt, sw, sh) -> {
		if (xpToastTicks <= 0) return;
		Minecraft mc = Minecraft.m_91087_();
		Font font = mc.f_91062_;
		String text = "+" + lastGain + " XP";
		int cx = sw / 2;
		// The toast's top edge sits at 62% of the screen height.
		int y = (int)(sh * 0.62f);
		// Opacity fades linearly over the last 8 ticks.
		float a = Math.min(1f, xpToastTicks < 8 ? (xpToastTicks / 8f) : 1f);
		g.m_280168_().m_85836_();
		g.m_280168_().m_252880_(0, 0, 500);
		int padX = 8, padY = 6;
		int w = font.m_92895_(text) + padX * 2;
		int h = font.f_92710_ + padY * 2;
		int x = cx - w / 2;
		int bg = ((int)(a * 150) << 24) | 0x141414;
		g.m_280509_(x, y, x + w, y + h, bg);
		int c = ((int)(a * 255) << 24) | 0x99E0FF;
		g.m_280653_(font, Component.m_237113_(text), cx, y + padY, c);
		g.m_280168_().m_85849_();
		long now = System.currentTimeMillis();
		while (xpToastTicks > 0 && now - xpToastLastMs >= 50) {
			xpToastTicks--;
			xpToastLastMs += 50;
		}
	};

	@SubscribeEvent
	public static void onRegisterOverlays(RegisterGuiOverlaysEvent event) {
		event.registerAbove(VanillaGuiOverlay.CHAT_PANEL.id(), "class_badge", CLASS_BADGE);
		event.registerAbove(VanillaGuiOverlay.CHAT_PANEL.id(), "level_up_toast", LEVELUP_TOAST);
		event.registerAbove(VanillaGuiOverlay.CHAT_PANEL.id(), "xp_gain_toast", XP_GAIN_TOAST);
	}
}
