// Stand-in for Minecraft's LootItemCondition: only what this mod calls.
package net.minecraft.world.level.storage.loot.predicates;

import net.minecraft.world.level.storage.loot.LootContext;

/** A test on a loot roll. */
public interface LootItemCondition extends java.util.function.Predicate<LootContext> {
    interface Builder {
        LootItemCondition m_6409_(); // build
    }
}
