/*
 * Draws an exclamation-mark icon above living entities after each one renders, on the client only.
 * An entity whose id is in QuestMarkerClient gets the icon with no further checks. Otherwise only
 * NpcQuestGiverEntity instances qualify, and they must pass three filters: a job check against the
 * player's selected class, a sub-NPC id check, and a scan for an accepted, unfinished quest that
 * still has a TALK objective aimed at this NPC. The job and quest checks read ClientClassState,
 * and the quest scan reads ClientQuestState, ClassBookQuestsPage and ClientJobQuestProgress.
 * drawBillboardIcon turns the pose toward the camera and emits one textured quad.
 */
package com.example.epicclassmod.client;

import com.example.epicclassmod.data.JobClass;
import com.example.epicclassmod.data.PlayerClassData;
import com.example.epicclassmod.data.quest.QuestCatalog;
import com.example.epicclassmod.data.quest.QuestDef;
import com.example.epicclassmod.data.quest.QuestObjective;
import com.example.epicclassmod.world.entity.NpcQuestGiverEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "epicclassmod", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class NpcQuestMarkerRenderer {

    /**
     * Both drawing routes use this texture, so the marked-villager icon and the quest-giver icon
     * always look the same.
     */
    private static final ResourceLocation ICON_EXCL =
            ResourceLocation.fromNamespaceAndPath("epicclassmod","textures/gui/icons/exclamation_mark.png");

    // テクスチャの見た目サイズ（ワールド単位の一辺）
    private static final float  SIZE_WORLD = 1.15f; // ちょっと大きめ
    // 頭の少し上に置く
    private static final double Y_OFFSET   = 0.90;
    // 奥にほんの少し寄せる
    private static final float  Z_BIAS     = -0.08f;

    @SubscribeEvent
    public static void onRenderLiving(RenderLivingEvent.Post<?, ?> e) {
        // A villager the server marked as a quest giver (ShowQuestMarkerPacket) gets the same icon.
        if (QuestMarkerClient.has(e.getEntity().m_19879_())) {
            // The icon sits Y_OFFSET above the value from m_20206_, nudged by Z_BIAS.
            drawBillboardIcon(e.getPoseStack(), e.getMultiBufferSource(), e.getEntity(),
                    ICON_EXCL, SIZE_WORLD, e.getEntity().m_20206_() + Y_OFFSET, Z_BIAS);
            // Returning here keeps the quest-giver checks below from drawing a second icon on the
            // same entity.
            return;
        }
        // Otherwise only quest-giver NPCs get a marker, and every other living entity leaves at once.
        if (!(e.getEntity() instanceof NpcQuestGiverEntity npc)) return;

        // Hide icon for substitute/extra ambient NPCs or when job mismatches your selected job.
        var mc = Minecraft.m_91087_();
        // With no local player the job filter is skipped, but the sub-NPC and quest checks below
        // still apply.
        var player = mc.f_91074_;
        if (player != null) {
            var pType = ClientClassState.selectedType;
            var npcJob = jobClassFromNpcId(npc.getNpcId());
            var playerJob = (pType == null) ? null : JobClass.fromId(pType.name().toLowerCase());
            // Hides the icon only when both jobs are known and differ. For example,
            // "job_master_archer" seen by a paladin is hidden, while an id without the job_master_
            // prefix yields null and always passes.
            if (npcJob != null && playerJob != null && npcJob != playerJob) return;
        }
        String id = npc.getNpcId();
        if (id != null) {
            String s = id.toLowerCase(Locale.ROOT);
            // Ids such as "archer_sub" or "sub_guard" never show a marker; the match ignores case.
            if (s.endsWith("_sub") || s.startsWith("sub_")) return;
        }

        // QUESTタブで「進行中 かつ 未完了 かつ 未報告(TALK)」の TALK ターゲットだけにアイコンを出す
        if (!hasPendingTalkObjective(npc.getNpcId())) return;

        drawBillboardIcon(e.getPoseStack(), e.getMultiBufferSource(), npc,
                ICON_EXCL, SIZE_WORLD, npc.m_20206_() + Y_OFFSET, Z_BIAS);
    }

    // === クライアント側の進行中TALK判定 ===
    private static JobClass jobClassFromNpcId(String npcId) {
        // Returns null for a null id so the caller's job filter treats the NPC as unrestricted.
        if (npcId == null) return null;
        if (npcId.startsWith("job_master_")) {
            // Strips the prefix, so "job_master_warrior" is looked up as "warrior"; any other id
            // returns null.
            var id = npcId.substring("job_master_".length());
            return JobClass.fromId(id);
        }
        return null;
    }

    /**
     * Maps alias NPC ids to the ids that quest objectives name as targets, and returns unknown ids
     * unchanged. For example, "samurai" becomes "job_master_warrior". The job filter in
     * onRenderLiving uses the raw id, so "samurai" gets no job and passes that filter.
     */
    private static String canonicalNpcId(String npcId) {
        if (npcId == null) return null;
        return switch (npcId) {
            case "samurai" -> "job_master_warrior";
            case "archer", "archer_npc" -> "job_master_archer";
            default -> npcId;
        };
    }
    private static boolean hasPendingTalkObjective(String npcId) {
        String canonical = canonicalNpcId(npcId);
        if (canonical == null) return false;

        var pType = ClientClassState.selectedType;
       // With no class selected, or NONE, no quest list is consulted and no marker shows.
       if (pType == null || pType == PlayerClassData.ClassType.NONE) return false;

        var arr = QuestCatalog.getJobQuests(toJobClass(pType));
        if (arr == null) return false;

        // Quests are scanned in catalog order, and null entries or entries with a null or empty
        // key are skipped.
        for (QuestDef q : arr) {
            if (q == null) continue;
            String key = q.key();
            if (key == null || key.isEmpty()) continue;

            // 未受注 / 報告済み / TALK完了済み は除外
            if (!ClientQuestState.isAccepted(key)) continue;
            // A quest counts only while it is accepted, not completed, and its talk step is not
            // done; failing any of these skips it.
            if (ClassBookQuestsPage.clientCompletedContains(key)) continue;
            if (com.example.epicclassmod.client.ClientJobQuestProgress.talkDone(key)) continue;

            // ★ 該当クエストに「このNPCへのTALK」があればOK（報告可否では絞らない）
            for (var o : q.objectives) {
                // The target must equal the canonical id exactly, with case kept, and the first
                // matching objective in any quest ends the scan.
                if (o.type == QuestObjective.Type.TALK_NPC
                        && canonical.equals(o.targetId)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Any class not listed here, WARRIOR included, maps to QuestCatalog.JobClass.WARRIOR; NONE
     * never arrives here from hasPendingTalkObjective.
     */
    private static QuestCatalog.JobClass toJobClass(PlayerClassData.ClassType t) {
        return switch (t) {
            case PALADIN   -> QuestCatalog.JobClass.PALADIN;
            case BERSERKER -> QuestCatalog.JobClass.BERSERKER;
            case REAPER    -> QuestCatalog.JobClass.REAPER;
            case SORCERER  -> QuestCatalog.JobClass.SORCERER;
            case ARCHER    -> QuestCatalog.JobClass.ARCHER;
            default        -> QuestCatalog.JobClass.WARRIOR;
        };
    }

    // === テクスチャをビルボード表示 ===
    private static void drawBillboardIcon(PoseStack ps, MultiBufferSource buf, Entity entity,
                                          ResourceLocation tex, float sizeWorld,
                                          double yOffset, float zBias) {
        // This pose is popped at the end of the method, so none of the translation, rotation or
        // scale leaks into later rendering on this stack.
        ps.m_85836_();
        ps.m_85837_(0.0, yOffset, 0.0);

        // カメラを向く
        var cam = Minecraft.m_91087_().f_91063_.m_109153_();
        // Two rotations built from the camera's angles turn the quad toward the viewer. Rotations
        // do not commute, so swapping these two lines changes the result.
        ps.m_252781_(Axis.f_252436_.m_252977_(-cam.m_90590_()));
        ps.m_252781_(Axis.f_252529_.m_252977_(cam.m_90589_()));

        // 後ろに少し寄せる
        if (zBias != 0.0f) ps.m_85837_(0.0, 0.0, zBias);

        // Scaling comes after the Z bias, so the bias is in unscaled units, and the unit quad
        // becomes sizeWorld (1.15) across.
        ps.m_85841_(sizeWorld, sizeWorld, sizeWorld);

        var vc = buf.m_6299_(RenderType.m_110464_(tex));
        var m  = ps.m_85850_().m_252922_();
        // A half-extent of 0.5 gives a 1×1 quad centred on the pose origin, before scaling.
        float h = 0.5f;
        int light = 0xF000F0;

        // The corners run counterclockwise from bottom-left. V is 1 at the bottom and 0 at the top
        // so the texture stands upright.
        vc.m_252986_(m, -h, -h, 0f).m_6122_(255,255,255,255).m_7421_(0f,1f).m_86008_(OverlayTexture.f_118083_)
                .m_85969_(light).m_5601_(0f,0f,1f).m_5752_();
        vc.m_252986_(m,  h, -h, 0f).m_6122_(255,255,255,255).m_7421_(1f,1f).m_86008_(OverlayTexture.f_118083_)
                .m_85969_(light).m_5601_(0f,0f,1f).m_5752_();
        vc.m_252986_(m,  h,  h, 0f).m_6122_(255,255,255,255).m_7421_(1f,0f).m_86008_(OverlayTexture.f_118083_)
                .m_85969_(light).m_5601_(0f,0f,1f).m_5752_();
        vc.m_252986_(m, -h,  h, 0f).m_6122_(255,255,255,255).m_7421_(0f,0f).m_86008_(OverlayTexture.f_118083_)
                .m_85969_(light).m_5601_(0f,0f,1f).m_5752_();

        // Restores the pose stack the event handed in.
        ps.m_85849_();
    }
}
