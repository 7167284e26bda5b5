// Stand-in for Minecraft's LootPool: only what this mod calls.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.entries.LootPoolEntryContainer;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraft.world.level.storage.loot.providers.number.NumberProvider;

/** A pool: when its conditions hold, it rolls n times, each roll picking one entry by weight. */
public class LootPool {
    private final List<LootPoolEntryContainer> entries;
    private final List<LootItemCondition> conditions;
    private final NumberProvider rolls;

    private LootPool(List<LootPoolEntryContainer> entries, List<LootItemCondition> conditions, NumberProvider rolls) {
        this.entries = List.copyOf(entries);
        this.conditions = List.copyOf(conditions);
        this.rolls = rolls;
    }

    /** lootPool(): a new builder. */
    public static Builder m_79043_() { return new Builder(); }

    /**
     * Unlike Minecraft's LootPool, this roll adds no luck-based bonus rolls and applies no pool
     * functions, and every entry counts with its fixed weight, with no luck adjustment and no
     * per-entry conditions to pass.
     */
    void roll(Consumer<ItemStack> out, LootContext ctx) {
        for (LootItemCondition c : conditions) if (!c.test(ctx)) return;
        int n = rolls.m_142683_(ctx);
        for (int i = 0; i < n; i++) {
            int total = 0;
            for (LootPoolEntryContainer e : entries) total += e.weight();
            if (total <= 0) return;
            int pick = ctx.m_230907_().m_188503_(total);
            for (LootPoolEntryContainer e : entries) {
                pick -= e.weight();
                if (pick < 0) { e.createItems(out, ctx); break; }
            }
        }
    }

    public static class Builder {
        private final List<LootPoolEntryContainer> entries = new ArrayList<>();
        private final List<LootItemCondition> conditions = new ArrayList<>();
        private NumberProvider rolls = ConstantValue.m_165692_(1.0F);

        public Builder m_165133_(NumberProvider rolls) { this.rolls = rolls; return this; } // setRolls
        public Builder m_79080_(LootItemCondition.Builder condition) { conditions.add(condition.m_6409_()); return this; } // when
        public Builder m_79076_(LootPoolEntryContainer.Builder entry) { entries.add(entry.m_7512_()); return this; } // add
        public LootPool m_79082_() { return new LootPool(entries, conditions, rolls); } // build
    }
}
