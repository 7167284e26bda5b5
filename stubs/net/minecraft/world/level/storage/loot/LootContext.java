// Stand-in for Minecraft's LootContext: only what this mod calls.
package net.minecraft.world.level.storage.loot;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

/** One loot roll: its parameters, its random source and (Forge) the id of the table being rolled. */
public class LootContext {
    private final LootParams params;
    private final RandomSource random;
    private ResourceLocation queriedLootTableId;

    public LootContext(LootParams params, RandomSource random, ResourceLocation tableId) {
        this.params = params;
        this.random = random;
        this.queriedLootTableId = tableId;
    }

    public RandomSource m_230907_() { return random; } // getRandom

    public ResourceLocation getQueriedLootTableId() { return queriedLootTableId; }
    public void setQueriedLootTableId(ResourceLocation id) { this.queriedLootTableId = id; }
}
