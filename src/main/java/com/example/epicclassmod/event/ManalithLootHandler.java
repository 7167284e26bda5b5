/*
 * Adds one extra pool to the abandoned mineshaft chest loot table as it loads. That pool has a
 * single roll and a 4% chance of yielding one Manalith.
 */
package com.example.epicclassmod.event;

import com.example.epicclassmod.init.ModItems;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraftforge.event.LootTableLoadEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Přidá Mánalit do lootu opuštěného dolu o malé šanci. */
@Mod.EventBusSubscriber(modid = "epicclassmod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ManalithLootHandler {
    private ManalithLootHandler() {}

    // Loot table pro normální Abandoned Mineshaft
    private static final ResourceLocation LT_MINESHAFT =
            new ResourceLocation("minecraft", "chests/abandoned_mineshaft");

    //   1.0 = 100%   | 0.1 = 10%  | 0.01 = 1%
    private static final float CHANCE = 0.04f; // 4%

    @SubscribeEvent
    public static void onLootLoad(LootTableLoadEvent e) {
        // Only the exact vanilla mineshaft table id matches; every other table passes through
        // unchanged.
        if (!LT_MINESHAFT.equals(e.getName())) return;

        // With one constant roll and the chance condition on the pool, each generated chest gets
        // at most one Manalith from this pool.
        LootPool pool = LootPool.m_79043_()
                .m_165133_(ConstantValue.m_165692_(1.0F))
                .m_79080_(LootItemRandomChanceCondition.m_81927_(CHANCE))
                .m_79076_(LootItem.m_79579_(ModItems.MANALITH.get()))
                .m_79082_();

        // The pool is added alongside the table's existing pools, so vanilla loot is unaffected.
        e.getTable().addPool(pool);
    }
}
