// Stand-in for Minecraft's LootPoolEntryContainer: only what this mod calls.
package net.minecraft.world.level.storage.loot.entries;

import java.util.function.Consumer;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;

/** One entry of a pool: its weight and the stacks it yields when picked. */
public abstract class LootPoolEntryContainer {
    public abstract int weight();

    public abstract void createItems(Consumer<ItemStack> out, LootContext ctx);

    public abstract static class Builder {
        public abstract LootPoolEntryContainer m_7512_(); // build
    }
}
