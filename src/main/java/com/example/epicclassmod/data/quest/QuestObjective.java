/*
 * Describes one quest goal, either killing a count of matching entities or talking to an NPC,
 * built only through the kill and talk factories.
 */
package com.example.epicclassmod.data.quest;

public final class QuestObjective {
    public enum Type { KILL, TALK_NPC }

    public final Type type;
    /** KILL の場合：
     *  - 単体: "minecraft:zombie"
     *  - 複数: "minecraft:zombie|minecraft:skeleton"  ← どれか一致でOK
     * TALK_NPC の場合: NPCのID（文字列）
     */
    public final String targetId;
    public final int count; // KILL用。TALKは1

    private QuestObjective(Type type, String targetId, int count) {
        this.type = type;
        this.targetId = targetId;
        // Counts below 1 become 1, so kill(id, 0) needs one kill.
        this.count = Math.max(1, count);
    }

    public static QuestObjective kill(String entityId, int count) {
        return new QuestObjective(Type.KILL, entityId, count);
    }
    public static QuestObjective talk(String npcId) {
        return new QuestObjective(Type.TALK_NPC, npcId, 1);
    }

    /** targetId が複数の {@code A|B|C} 表記でも一致判定できる */
    public boolean matchesEntity(String entityId) {
        if (entityId == null || targetId == null) return false;
        // Each part is trimmed, so "minecraft:zombie | minecraft:skeleton" matches
        // "minecraft:skeleton"; entityId itself is not trimmed.
        String[] ids = targetId.split("\\|");
        for (String id : ids) {
            if (entityId.equals(id.trim())) return true;
        }
        return false;
    }
}
