// Stand-in for Minecraft's LootTable: only what this mod calls.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.ForgeHooks;

/** A named list of pools; a roll rolls each pool, then Forge's global loot modifiers run. */
public class LootTable {
    private final ResourceLocation id;
    private final List<LootPool> pools = new ArrayList<>();

    public LootTable(ResourceLocation id) { this.id = id; }

    /** addPool (Forge). */
    public void addPool(LootPool pool) { pools.add(pool); }

    /** getRandomItems(params): the rolled stacks after the global loot modifiers. */
    public ObjectArrayList<ItemStack> m_287195_(LootParams params) {
        LootContext ctx = new LootContext(params, RandomSource.m_216327_(), id);
        ObjectArrayList<ItemStack> out = new ObjectArrayList<>();
        for (LootPool pool : pools) pool.roll(out::add, ctx);
        return ForgeHooks.modifyLoot(id, out, ctx);
    }
}
