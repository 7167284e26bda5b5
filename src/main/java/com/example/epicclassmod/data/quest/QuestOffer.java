package com.example.epicclassmod.data.quest;

/** クエスト提供定義 */
public record QuestOffer(QuestCategory category, String questKey) {}
