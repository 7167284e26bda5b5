// Stand-in for Forge's IGlobalLootModifier: only what this mod calls.
package net.minecraftforge.common.loot;

import com.mojang.serialization.Codec;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

/** Changes the items of every loot roll it applies to; decoded from JSON through its codec. */
public interface IGlobalLootModifier {
    /** The "conditions" array of a modifier JSON. */
    Codec<LootItemCondition[]> LOOT_CONDITIONS_CODEC = (ops, input) -> LootModifierManager.decodeConditions(input);

    ObjectArrayList<ItemStack> apply(ObjectArrayList<ItemStack> generatedLoot, LootContext context);

    Codec<? extends IGlobalLootModifier> codec();
}
