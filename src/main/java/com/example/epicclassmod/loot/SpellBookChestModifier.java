/*
 * A Forge global loot modifier that appends one spell scroll to matched loot. Its CODEC reads only
 * the base LootModifier conditions and builds the modifier from them, and codec() hands that codec
 * back to Forge. On each application, doApply collects the scroll items that exist for the spells,
 * picks one at random, and adds it.
 */
package com.example.epicclassmod.loot;

import com.example.epicclassmod.init.ModItems;
import com.example.epicclassmod.spell.EcmSpell;
import com.google.common.base.Suppliers;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.common.loot.LootModifier;
import net.minecraftforge.registries.RegistryObject;

/**
 * Adds the scroll of one random spell to the loot of the tables this modifier applies to.
 */
public class SpellBookChestModifier extends LootModifier {

    /**
     * Memoized, so the codec is built on the first get() and reused afterwards. The modifier has
     * no serialized fields of its own beyond the conditions.
     */
    public static final Supplier<Codec<SpellBookChestModifier>> CODEC = Suppliers.memoize(() ->
            RecordCodecBuilder.create(inst -> LootModifier.codecStart(inst).apply(inst, SpellBookChestModifier::new)));

    protected SpellBookChestModifier(LootItemCondition[] conditions) {
        super(conditions);
    }

    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> loot, LootContext context) {
        // The scroll list is rebuilt every time loot is generated, so it always reflects what
        // scrollFor returns at that moment.
        List<Item> scrolls = new ArrayList<>();
        for (EcmSpell spell : EcmSpell.values()) {
            RegistryObject<Item> ro = ModItems.scrollFor(spell.id);
            // A null result means the spell has no scroll, and that spell is left out of the draw.
            if (ro != null) scrolls.add(ro.get());
        }
        // With no scrolls, the loot is returned unchanged; this also keeps the random bound below
        // from being zero.
        if (scrolls.isEmpty()) return loot;

        RandomSource random = context.m_230907_();
        // The index is drawn from the context's random source and bounded by the list size. For
        // example, with 3 scrolls each has a 1-in-3 chance, and exactly one single-item stack is
        // appended.
        loot.add(new ItemStack(scrolls.get(random.m_188503_(scrolls.size()))));
        return loot;
    }

    @Override
    public Codec<? extends IGlobalLootModifier> codec() {
        return CODEC.get();
    }
}
