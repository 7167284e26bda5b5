// Stand-in for Minecraft's LootItem: only what this mod calls.
package net.minecraft.world.level.storage.loot.entries;

import java.util.function.Consumer;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.storage.loot.LootContext;

/** An entry that yields one stack of one item (weight 1). */
public class LootItem extends LootPoolEntryContainer {
    private final Item item;

    private LootItem(Item item) { this.item = item; }

    @Override public int weight() { return 1; }

    @Override public void createItems(Consumer<ItemStack> out, LootContext ctx) { out.accept(new ItemStack(item)); }

    /** lootTableItem(item). */
    public static Builder m_79579_(ItemLike item) {
        Item it = item.m_5456_();
        return new Builder() {
            @Override public LootPoolEntryContainer m_7512_() { return new LootItem(it); }
        };
    }
}
