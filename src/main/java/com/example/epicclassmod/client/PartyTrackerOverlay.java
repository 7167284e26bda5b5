/*
 * Draws a framed head icon showing where the tracked party member is, as a Forge GUI overlay.
 * Nothing draws unless there is a tracked name, ClientPartyTracker reports a fresh remote position
 * in the current dimension, and the target is at least 26 blocks away. The offset to the target is
 * rotated by the player's yaw and pitch. If the target is ahead, it is projected with the FOV and
 * clamped to the screen edges; otherwise the icon is placed on a circle around the screen centre
 * by horizontal bearing. The skin comes from the loaded player entity when there is one, and
 * otherwise from a default skin keyed by the name.
 */
package com.example.epicclassmod.client;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

/** 追跡中のパーティメンバーの方向に頭アイコンを表示する */
@OnlyIn(Dist.CLIENT)
public enum PartyTrackerOverlay implements IGuiOverlay {
    /**
     * A single enum constant gives one instance to register as the overlay.
     */
    INSTANCE;

    @Override
    public void render(ForgeGui gui, GuiGraphics g, float partialTick, int screenWidth, int screenHeight) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc == null || mc.f_91074_ == null || mc.f_91073_ == null) return;
        String targetName = ClientPartyTracker.getTrackedName();
        if (targetName == null || targetName.isBlank()) return;

        // 位置情報が新しくなければ、トラッキングUIを隠す
        if (!ClientPartyTracker.hasFreshRemotePos()) return;

        // 同ディメンション条件：ローカルのレベルIDと比較
        ResourceLocation curDim = mc.f_91073_.m_46472_().m_135782_();
        ResourceLocation targetDim = ClientPartyTracker.getRemoteDim();
        // Dimensions are compared by location, and a null remote dimension hides the icon.
        if (targetDim == null || !curDim.equals(targetDim)) return;

        // 位置とカメラ
        var self = mc.f_91074_;
        double tx = ClientPartyTracker.getRemoteX();
        double ty = ClientPartyTracker.getRemoteY();
        double tz = ClientPartyTracker.getRemoteZ();
        double dx = tx - self.m_20185_();
        double dy = ty - self.m_20188_();
        double dz = tz - self.m_20189_();
        // Straight-line distance. For example, offsets of (30, 0, 40) give 50, which is shown
        // because it is at least 26.
        double dist = Math.sqrt(dx*dx + dy*dy + dz*dz);

        // 26ブロック未満はUI非表示
        if (dist < 26.0) return;

        float yawDeg = Mth.m_14177_(self.m_146908_());
        float pitchDeg = self.m_146909_();

        // ワールド→カメラ（horizontal/vertical の簡易ピンホール）
        double yawRad = Math.toRadians(yawDeg);
        double pitchRad = Math.toRadians(pitchDeg);

        // Yaw を基準に水平回転
        double x1 =  dx*Math.cos(-yawRad) - dz*Math.sin(-yawRad);
        double z1 =  dx*Math.sin(-yawRad) + dz*Math.cos(-yawRad);
        // Pitch を基準に垂直回転
        double y2 =  dy*Math.cos(-pitchRad) - z1*Math.sin(-pitchRad);
        double z2 =  dy*Math.sin(-pitchRad) + z1*Math.cos(-pitchRad);

        // 画面中央
        int cx = screenWidth / 2;
        int cy = screenHeight / 2;

        // 画面中央からの投影座標
        int iconX, iconY;
        // A depth above 0.1 means the target is in front. The threshold also keeps the division
        // below away from zero.
        if (z2 > 0.1) {
            // FOV簡易反映
            double fovYDeg = mc.f_91066_.m_231837_().m_231551_();
            double fovYRad = Math.toRadians(fovYDeg);
            // Pixels per unit at depth 1. For example, a screen height of 480 at 70° gives 480 /
            // (2 × tan 35°) ≈ 343.
            double scale = (screenHeight / (2.0 * Math.tan(fovYRad/2.0)));
            double projX = (-x1 * scale / z2);
            double projY = ( y2 * scale / z2);
            iconX = cx + (int)projX;
            // Screen Y grows downward, so upward view-space offsets are subtracted from the
            // centre.
            iconY = cy - (int)projY;

            // 画面端にクランプ
            int margin = 16;
            // Keeps the icon at least 16 pixels inside every edge, so off-screen targets ahead
            // still point from the border.
            iconX = Mth.m_14045_(iconX, margin, screenWidth - margin);
            iconY = Mth.m_14045_(iconY, margin, screenHeight - margin);
        } else {
            // 視野外は中央を中心とした円周上に置く
            // Behind the camera the icon is placed by horizontal bearing only, on a circle of
            // radius 0.35 times the shorter side.
            double angle = Math.atan2(x1, z1);              // -π..π
            // A bearing of 0 puts the icon directly above the centre, and the sine term shifts it
            // sideways as the bearing turns.
            double dirX = -Math.sin(angle);
            double dirY = -Math.cos(angle);
            // For example, on a 854×480 screen the radius is 480 × 0.35 = 168.
            double radius = Math.min(screenWidth, screenHeight) * 0.35;
            iconX = cx + (int)(dirX * radius);
            iconY = cy + (int)(dirY * radius);
        }

        // クライアントワールドにいれば、相手Playerから直接スキンを取れる
        int headSize = 12;
        Player targetEntity = null;
        // The first world player whose name matches ignoring case is used; if none matches, the
        // skin comes from the name alone.
        for (Player p : mc.f_91073_.m_6907_()) {
            if (p.m_36316_().getName().equalsIgnoreCase(targetName)) { targetEntity = p; break; }
        }
        ResourceLocation skin = skinForName(targetName, targetEntity);

        // 外枠（白）と面
        int half = headSize / 2;
        // The white frame sits one pixel outside the 12-pixel head, spanning iconX − 7 to iconX +
        // 7.
        int left = iconX - half - 1, right = iconX + half + 1;
        int top  = iconY - half - 1, bottom = iconY + half + 1;
        int white = 0xFFFFFFFF;
        g.m_280509_(left, top, right, top+1, white);
        g.m_280509_(left, bottom, right, bottom+1, white);
        g.m_280509_(left, top, left+1, bottom, white);
        g.m_280509_(right, top, right+1, bottom, white);

        // 面とレイヤー2（帽子）
        g.m_280411_(skin, iconX - headSize/2, iconY - headSize/2, headSize, headSize, 8, 8, 8, 8, 64, 64);
        g.m_280411_(skin, iconX - headSize/2, iconY - headSize/2, headSize, headSize, 40, 8, 8, 8, 64, 64);
    }

    private static ResourceLocation skinForName(String name, Player target) {
        if (target instanceof AbstractClientPlayer acp) {
            // Any Throwable while reading the entity's skin falls back to the offline default skin
            // below.
            try { return acp.m_108560_(); } catch (Throwable ignored) {}
        }
        // The UUID comes from "OfflinePlayer:" plus the name, so the same name always gets the
        // same default skin.
        var offline = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        return DefaultPlayerSkin.m_118627_(offline);
    }
}
