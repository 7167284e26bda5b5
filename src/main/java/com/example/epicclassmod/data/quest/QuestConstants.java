package com.example.epicclassmod.data.quest;

/**
 * QuestConstants 逻辑单元
 * - 作用：集中管理任务系统硬编码的可调参数（概率、上限、NBT key 等）
 * - 要点：纯静态常量持有类；无依赖无副作用。
 */
public final class QuestConstants {
    private QuestConstants() {}

    /** 村民随机提供任务的概率 */
    public static final double RANDOM_VILLAGER_OFFER_CHANCE = 0.05d;

    /** 副线并行接取上限 */
    public static final int SUB_ACCEPT_LIMIT = 4;

    /**
     * 记录当前副线任务 key 的 NBT 字段名。
     */
    public static final String NBT_SUB_QUEST_KEY = "ECM_SubQuestKey";

    // ================ SUB_PREFIX — I18n key 前缀 ================
    // 副线任务的 i18n key 前缀
    public static final String SUB_PREFIX = "gui.epicclassmod.quest.sub.";
}
