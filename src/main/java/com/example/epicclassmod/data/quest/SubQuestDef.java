/*
 * Holds one sub quest's definition, which is assembled through Builder: a base id, XP, required
 * items, reward items and optional story page keys. The base id is the only input for the GUI
 * title, summary and require keys. toQuestDefForBook turns the definition into a QuestDef for the
 * quest book, and storyPagesAsComponents yields either the given page keys or ten numbered
 * dialogue keys. Builder collects values in mutable lists, and build copies them, so a built
 * definition no longer shares them with its Builder.
 */
package com.example.epicclassmod.data.quest;

import java.util.List;

import net.minecraft.world.item.ItemStack;

/**
 * One sub quest: required items plus XP, max health and item rewards.
 * Story pages come from the given keys, or from dialogue.ecm.sub.{id}.p1 to p10 when none are set.
 */
public final class SubQuestDef {

    public final String baseId;

    public final int xp;
    public final int addMaxHealth;
    public final List<ItemStack> requires;
    public final List<ItemStack> rewardItems;

    public final List<String> storyPageKeys;

    @SuppressWarnings("unused")
    private SubQuestDef(Builder b) {
        this.baseId = b.baseId;
        this.xp = b.xp;
        // Hearts are stored as health points at two per heart, so the Builder default of hearts 1
        // gives addMaxHealth 2, and hearts(0) gives 0.
        this.addMaxHealth = b.hearts * 2;
        // List.copyOf makes unmodifiable copies, so later Builder calls cannot change this
        // definition. It throws NullPointerException if any stack or key passed to the Builder was
        // null.
        this.requires = List.copyOf(b.requires);
        this.rewardItems = List.copyOf(b.rewardItems);
        this.storyPageKeys = List.copyOf(b.storyPageKeys);
    }

    @SuppressWarnings("unused")
    public String titleKey() {
        return "gui.epicclassmod.quest.sub." + baseId + ".title";
    }

    @SuppressWarnings("unused")
    public String summaryKey() {
        return "gui.epicclassmod.quest.sub." + baseId + ".summary";
    }

    @SuppressWarnings("unused")
    public String requireKey() {
        return "gui.epicclassmod.quest.sub." + baseId + ".require";
    }

    @SuppressWarnings("unused")
    public QuestDef toQuestDefForBook() {
        // Rewards are added in a fixed order: max health, then XP, then each item in Builder
        // order. Zero amounts are left out, so xp(0).hearts(0) yields only the item rewards.
        QuestDef q = new QuestDef(titleKey(), summaryKey(), requireKey());
        if (!requires.isEmpty()) q.req(requires.toArray(ItemStack[]::new));
        if (addMaxHealth > 0) q.rewards.add(QuestReward.maxHealth(addMaxHealth));
        if (xp > 0) q.rewards.add(QuestReward.xp(xp));
        for (ItemStack st : rewardItems) q.rewards.add(new QuestReward(st));
        return q;
    }

    @SuppressWarnings("unused")
    public List<net.minecraft.network.chat.Component> storyPagesAsComponents() {

        // Explicit keys take priority and keep their given order. With none set, exactly ten keys
        // p1 to p10 are built, whatever translations exist.
        if (!storyPageKeys.isEmpty()) {
            var out = new java.util.ArrayList<net.minecraft.network.chat.Component>();
            for (String k : storyPageKeys) {
                out.add(net.minecraft.network.chat.Component.m_237115_(k));
            }
            return out;
        }

        // No explicit story keys: fall back to ten numbered dialogue pages
        var out = new java.util.ArrayList<net.minecraft.network.chat.Component>();
        for (int i = 1; i <= 10; i++) {
            String k = "dialogue.ecm.sub." + baseId + ".p" + i;
            out.add(
                net.minecraft.network.chat.Component.m_237115_(k)
            );
        }
        return out;
    }

    @SuppressWarnings("unused")
    public static Builder builder(String baseId) { return new Builder(baseId); }

    @SuppressWarnings("unused")
    public static final class Builder {
        private final String baseId;
        /**
         * These defaults apply when a setter is never called. Setters clamp negatives, so xp(-50)
         * stores 0, which toQuestDefForBook then skips.
         */
        private int xp = 1000;
        private int hearts = 1;
        private final List<ItemStack> requires = new java.util.ArrayList<>();
        private final List<ItemStack> rewardItems = new java.util.ArrayList<>();
        private final List<String> storyPageKeys = new java.util.ArrayList<>();

        private Builder(String baseId) { this.baseId = baseId; }
        public Builder xp(int v) { this.xp = Math.max(0, v); return this; }
        public Builder hearts(int v) { this.hearts = Math.max(0, v); return this; }
        /**
         * Each call appends to its list, so repeated require, reward or story calls add entries
         * rather than replace earlier ones.
         */
        public Builder require(ItemStack... reqs) { java.util.Collections.addAll(requires, reqs); return this; }
        public Builder reward(ItemStack... items) { java.util.Collections.addAll(rewardItems, items); return this; }
        public Builder story(String... pageKeys) { java.util.Collections.addAll(storyPageKeys, pageKeys); return this; }

        @SuppressWarnings("unused")
        public SubQuestDef build() { return new SubQuestDef(this); }
    }
}
