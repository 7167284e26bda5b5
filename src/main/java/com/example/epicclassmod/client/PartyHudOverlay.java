/*
 * Draws a party panel after the vanilla hotbar overlay: one row for each entry in
 * ClientPartyHudState, excluding the local player, all scaled together from a fixed origin. Each
 * row draws a skin portrait, then "level | name", then an optional leader helmet, then an HP bar
 * and a food bar. HP from the entry is replaced by the live entity's values when that player is
 * loaded in the client world; food always comes from the entry. Skins are resolved through the
 * player list first and fall back to a default skin from a UUID derived from the name. ModSettings
 * turns the panel on or off and sets its scale.
 */
package com.example.epicclassmod.client;

import com.example.epicclassmod.data.ModSettings;
import com.example.epicclassmod.data.PlayerClassData;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "epicclassmod", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class PartyHudOverlay {

        private static final int CLR_PORTRAIT_BG = 0xFF121212; // ダークグレー背景
        private static final int CLR_PORTRAIT_BORDER = 0xCCB08A4A; // ゴールドっぽい枠
        private static final int CLR_HP_BG = 0xFF2A1A1A; // 暗い赤みのグレー
        private static final int CLR_HP_FG = 0xFFE84F4F; // 赤 (HP)
        private static final int CLR_FOOD_BG = 0xFF0F1A21; // 満腹度背景（濃い色）
        private static final int CLR_FOOD_FG = 0xFF0F2F3F; // 満腹度（青系）

        private PartyHudOverlay() {
        }

        // 名前からスキンを解決（在線ならSkinManager、無ければオフライン推定/Steve）
        private static ResourceLocation skinForName(String name) {
                // Resolution order: the player-list texture, then the default skin for the
                // profile's UUID, then the offline fallback below.
                Minecraft mc = Minecraft.m_91087_();
                if (mc != null && mc.m_91403_() != null) {
                        var info = mc.m_91403_().m_104938_(name);
                        if (info != null) {
                                ResourceLocation loc = info.m_105337_();
                                if (loc != null)
                                        return loc;
                                UUID u = info.m_105312_().getId();
                                if (u != null)
                                        return DefaultPlayerSkin.m_118627_(u);
                        }
                }
                // 非在線（遠距離など）は名前からオフラインUUID→デフォルトスキン
                var offline = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
                // The UUID is derived only from "OfflinePlayer:" plus the name, so a given name
                // always gets the same default skin, frame after frame.
                return DefaultPlayerSkin.m_118627_(offline);
        }

        /**
         * Draws the 8×8 face region at (8,8) of a 64×64 skin, scaled to size×size. With
         * drawHatLayer it also draws the region at (40,8) over the same rectangle.
         */
        private static void drawFace(GuiGraphics g, ResourceLocation skin, int x, int y, int size, boolean drawHatLayer) {
                g.m_280168_().m_85836_();
                // The Z offset of 60 lifts the face above the portrait background filled just
                // before.
                g.m_280168_().m_252880_(0, 0, 60);
                int u = 8, v = 8, w = 8, h = 8, tw = 64, th = 64;
                g.m_280411_(skin, x, y, size, size, u, v, w, h, tw, th);
                if (drawHatLayer) {
                        int u2 = 40, v2 = 8;
                        g.m_280411_(skin, x, y, size, size, u2, v2, w, h, tw, th);
                }
                g.m_280168_().m_85849_();
        }

        /**
         * Each Post event reaches this handler; only the one following the hotbar draws, so the
         * panel appears once per frame.
         */
        @SubscribeEvent
        public static void onRender(RenderGuiOverlayEvent.Post e) {
                // Post fires for every overlay: draw once per frame, after the hotbar.
                if (!e.getOverlay().id().equals(VanillaGuiOverlay.HOTBAR.id()))
                        return;
                Minecraft mc = Minecraft.m_91087_();
                if (mc == null || mc.f_91074_ == null)
                        return;

                // 設定でオフならそもそも描かない
                if (!ModSettings.isPartyHudEnabled())
                        return;

                // A null or empty list draws nothing, and the pose stack is untouched.
                List<ClientPartyHudState.Entry> hudEntries = ClientPartyHudState.get();
                if (hudEntries == null || hudEntries.isEmpty())
                        return;

                var myName = mc.f_91074_.m_36316_().getName();

                GuiGraphics g = e.getGuiGraphics();

                // レイアウト
                final int startX = 11;
                // Row positions below are relative to this origin, which stays fixed on screen;
                // only the rows are scaled.
                final int startY = 100;
                final int boxW = 188;
                final int boxH = 36;
                // Rows are spaced boxH + gap = 41 units apart before scaling, so rows sit at y =
                // 0, 41, 82 and so on.
                final int gap = 5;

                // 任意でスケール
                float s = (float) ModSettings.getPartyHudScale();
                // Translate and then scale: the scale s multiplies row offsets and sizes but not
                // the (11, 100) origin. Z is left at 1.
                g.m_280168_().m_85836_();
                g.m_280168_().m_252880_(startX, startY, 0);
                g.m_280168_().m_85841_(s, s, 1f);

                // i counts only drawn rows, so skipped null or self entries leave no empty slot.
                int i = 0;
                for (ClientPartyHudState.Entry entry : hudEntries) {
                        if (entry == null)
                                continue;

                        String name = entry.name();
                        // The local player is matched ignoring case; a null name never matches and
                        // is still drawn.
                        if (name != null && myName != null && name.equalsIgnoreCase(myName))
                                continue;

                        float hp = entry.health();
                        float maxHp = entry.maxHealth();
                        float food = entry.food();
                        float maxFood = entry.maxFood();
                        int level = entry.level();
                        boolean leader = entry.leader();
                        PlayerClassData.ClassType ct = entry.classType();

                        // 近距離ならHPを上書き（遠距離はS2Cの値を使う）
                        var conn = mc.m_91403_();
                        // Live HP is used only when the player list knows the name and the world
                        // returns an entity for that profile's UUID; otherwise the entry's values
                        // stand.
                        if (conn != null && mc.f_91073_ != null) {
                                var info = conn.m_104938_(name);
                                if (info != null) {
                                        var online = mc.f_91073_.m_46003_(info.m_105312_().getId());
                                        if (online != null) {
                                                hp = online.m_21223_();
                                                maxHp = online.m_21233_();
                                        }
                                }
                        }

                        int x = 0;
                        int y = i * (boxH + gap);
                        i++;

                        // boxW and boxH give the row's width and height.
                        drawOne(g, mc, name, level, hp, maxHp, food, maxFood, leader, ct, x, y, boxW, boxH);
                }

                // Pops the pose pushed before the loop, undoing the translate and scale.
                g.m_280168_().m_85849_();
        }

        // 単行描画（肖像 → 名前/Lv → リーダー表示 → HP → 満腹度） — クラス色未使用
        private static void drawOne(GuiGraphics g, Minecraft mc,
                        String name, int level, float hp, float maxHp, float food, float maxFood,
                        boolean leader, PlayerClassData.ClassType ct,
                        int x, int y, int w, int h) {
                // レイアウト
                final int portraitSize = 32;
                final int portraitX = x + 6;
                // Centres the 32-pixel portrait in the 36-pixel row: (36 − 32) / 2 = 2.
                final int portraitY = y + (h - portraitSize) / 2;

                // 肖像の背景とフレーム
                g.m_280509_(portraitX, portraitY, portraitX + portraitSize, portraitY + portraitSize, CLR_PORTRAIT_BG);
                // 枠の内側に顔を描く領域
                int inner = portraitSize - 4;
                // inner is 28, so the face starts 2 pixels inside the portrait on both axes.
                int drawX = portraitX + (portraitSize - inner) / 2;
                int drawY = portraitY + (portraitSize - inner) / 2;

                // 顔＋帽子を描画
                ResourceLocation skin = skinForName(name);
                drawFace(g, skin, drawX, drawY, inner, true);

                // フレーム
                g.m_280509_(portraitX, portraitY, portraitX + portraitSize, portraitY + 1, CLR_PORTRAIT_BORDER);
                g.m_280509_(portraitX, portraitY + portraitSize - 1, portraitX + portraitSize, portraitY + portraitSize,
                                CLR_PORTRAIT_BORDER);
                g.m_280509_(portraitX, portraitY, portraitX + 1, portraitY + portraitSize, CLR_PORTRAIT_BORDER);
                g.m_280509_(portraitX + portraitSize - 1, portraitY, portraitX + portraitSize, portraitY + portraitSize,
                                CLR_PORTRAIT_BORDER);

                // テキスト
                int textX = portraitX + portraitSize + 6;
                int textY = y + 5;
                // Text is white with a shadow and starts at x + 44.
                g.m_280056_(mc.f_91062_, level + " | " + name, textX, textY, 0xFFFFFF, true);

                // リーダーアイコン
                int rightPad = 6;
                // The helmet goes at x + w − 24 (x + 164 for the 188-wide box). Raising rightPad
                // to 24 stops the bars before the icon.
                if (leader) {
                        ItemStack helm = new ItemStack(Items.f_42472_);
                        int iconX = x + w - 18 - rightPad;
                        int iconY = y + 4;
                        g.m_280480_(helm, iconX, iconY);
                        rightPad = 24; // アイコン分だけHPバー幅を縮める
                }

                // HPバー
                if (maxHp <= 0)
                        maxHp = 1f;
                // Guards against division by zero and caps the ratio at 1. For example, 15 HP of
                // 20 gives 0.75.
                float hpRatio = Math.min(1f, hp / maxHp);
                int barX = textX;
                int barY = y + 20;
                // Without the leader icon the width is 188 − 6 − 44 = 138; with it, 188 − 24 − 44
                // = 120.
                int barW = (x + w - rightPad) - barX;
                int barH = 6;
                g.m_280509_(barX, barY, barX + barW, barY + barH, CLR_HP_BG);
                // The cast truncates, so 138 × 0.75 = 103.5 fills 103 pixels.
                g.m_280509_(barX, barY, barX + (int) (barW * hpRatio), barY + barH, CLR_HP_FG);

                // 満腹度バー
                int foodGap = 2;
                // The food bar starts at y + 28 and ends at y + 32, inside the 36-pixel row.
                int foodY = barY + barH + foodGap;
                int foodH = 4; // 少し細めにして収める
                g.m_280509_(barX, foodY, barX + barW, foodY + foodH, CLR_FOOD_BG);
                // The food background is already drawn, so a non-positive max changes only the
                // fill, using 20 as the divisor.
                if (maxFood <= 0)
                        maxFood = 20f;
                // For example, 10 food of 20 fills half of the bar, 69 of 138 pixels.
                float ratio = Math.min(1f, food / maxFood);
                g.m_280509_(barX, foodY, barX + (int) (barW * ratio), foodY + foodH, CLR_FOOD_FG);

        }
}
