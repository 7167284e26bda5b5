package com.example.epicclassmod.data.quest;

/** 任务分类。 */
public enum QuestCategory {
    /**
     * The quest category is the same for every player; only the JOB quests depend on the chosen
     * class.
     */
    MAIN,   // 主线
    JOB,    // 专职
    SUB     // 副线
}
