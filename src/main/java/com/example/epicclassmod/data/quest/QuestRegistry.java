/*
 * Maps NPC ids to their NpcQuestData. A static block fills the map with job master NPCs, each with
 * a texture, three dialogue keys and no offers. getNpc answers from this map first. An
 * unregistered id that starts with villager_sub__ becomes a newly built sub-quest NPC, whose
 * single offer uses the rest of the id as its quest key. The map is a plain HashMap, filled when
 * the class initializes and by later register calls.
 */
package com.example.epicclassmod.data.quest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** ハードコードされたNPCとクエストを登録・管理するクラス */
public final class QuestRegistry {
    private QuestRegistry() {}

    /**
     * Keyed by NpcQuestData.id; registering the same id again replaces the earlier entry.
     */
    private static final Map<String, NpcQuestData> NPCS = new HashMap<>();

    static {
        // ---- ジョブマスター各種 ----
        register(new NpcQuestData(
                "job_master_warrior",
                "textures/entity/npc/samurai_npc.png",
                List.of(
                        "dialogue.ecm.job_master.warrior.p1",
                        "dialogue.ecm.job_master.warrior.p2",
                        "dialogue.ecm.job_master.warrior.p3_final"
                ),
                List.of()
        ));
        // Each job master entry has an empty offer list, and its dialogue keys follow the
        // dialogue.ecm.job_master.<class>.p1, p2, p3_final pattern.
        register(new NpcQuestData(
                "job_master_paladin",
                "textures/entity/npc/paladin_npc.png",
                List.of(
                        "dialogue.ecm.job_master.paladin.p1",
                        "dialogue.ecm.job_master.paladin.p2",
                        "dialogue.ecm.job_master.paladin.p3_final"
                ),
                List.of()
        ));
        register(new NpcQuestData(
                "job_master_berserker",
                "textures/entity/npc/berserker_npc.png",
                List.of(
                        "dialogue.ecm.job_master.berserker.p1",
                        "dialogue.ecm.job_master.berserker.p2",
                        "dialogue.ecm.job_master.berserker.p3_final"
                ),
                List.of()
        ));
        register(new NpcQuestData(
                "job_master_reaper",
                "textures/entity/npc/reaper_npc.png",
                List.of(
                        "dialogue.ecm.job_master.reaper.p1",
                        "dialogue.ecm.job_master.reaper.p2",
                        "dialogue.ecm.job_master.reaper.p3_final"
                ),
                List.of()
        ));
        register(new NpcQuestData(
                "job_master_sorcerer",
                "textures/entity/npc/sorcerer_npc.png",
                List.of(
                        "dialogue.ecm.job_master.sorcerer.p1",
                        "dialogue.ecm.job_master.sorcerer.p2",
                        "dialogue.ecm.job_master.sorcerer.p3_final"
                ),
                List.of()
        ));
        register(new NpcQuestData(
                "job_master_archer",
                "textures/entity/npc/archer_npc.png",
                List.of(
                        "dialogue.ecm.job_master.archer.p1",
                        "dialogue.ecm.job_master.archer.p2",
                        "dialogue.ecm.job_master.archer.p3_final"
                ),
                List.of()
        ));

        // 互換IDのアーチャー
        register(new NpcQuestData(
                "archer_npc",
                "textures/entity/npc/archer_npc.png",
                List.of(
                        "dialogue.ecm.job_master.archer.p1",
                        "dialogue.ecm.job_master.archer.p2",
                        "dialogue.ecm.job_master.archer.p3_final"
                ),
                List.of()
        ));

        // ---- villager_sub__<KEY> は getNpc のフォールバックで処理 ----
    }

    public static void register(NpcQuestData d) { NPCS.put(d.id, d); }

    /** IDからNPCクエストデータを取得する（villager_sub__*は生成して返す） */
    public static NpcQuestData getNpc(String id) {
        // getNpc(null) gets past this lookup and returns null below, unless an entry was
        // registered with a null id.
        NpcQuestData fixed = NPCS.get(id);
        // A registered id wins even when it starts with villager_sub__.
        if (fixed != null) return fixed;

        // ** サブ依頼用のフォールバック **
        if (id != null && id.startsWith("villager_sub__")) {
            // E.g. "villager_sub__sub.herbs" gives the quest key "sub.herbs"; an id that is only
            // the prefix gives an empty key.
            String questKey = id.substring("villager_sub__".length());
            // A new object is built on every call and never stored in NPCS, so two calls with the
            // same id return different instances.
            return new NpcQuestData(
                    id,
                    "textures/entity/npc/villager_sub.png",
                    List.of(
                            "dialogue.ecm.villager.sub.p1",
                            "dialogue.ecm.villager.sub.p2",
                            "dialogue.ecm.villager.sub.p3_final"
                    ),
                    List.of(new QuestOffer(QuestCategory.SUB, questKey))
            );
        }
        return null;
    }
}
