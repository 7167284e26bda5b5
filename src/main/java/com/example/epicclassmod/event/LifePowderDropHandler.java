package com.example.epicclassmod.event;

import com.example.epicclassmod.init.ModItems;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Adds a chance-based powder drop to monsters killed by a player.
 */
@Mod.EventBusSubscriber
public class LifePowderDropHandler {

    /** šance na dropnutí ze jednoho zabití */
    private static final float DROP_CHANCE = 0.12f; // 12 %

    /**
     * Drops added to the event list spawn with the rest of the loot, so cancelling the event also
     * removes this drop.
     */
    @SubscribeEvent
    public static void onLivingDrops(LivingDropsEvent event) {
        // Reagujeme jen na monstra
        if (!(event.getEntity() instanceof Monster monster)) return;

        // Hráč musí monstrum zabít (ne environmentální okolnosti)
        if (!(event.getSource().m_7639_() instanceof Player)) return;

        // Důležité: přidat jen na serveru
        if (monster.m_9236_().f_46443_) return;

        // RNG + samotný drop do seznamu event.getDrops()
        if (monster.m_217043_().m_188501_() < DROP_CHANCE) {
            // One item per successful roll; with 0.12 roughly 12 kills in 100 yield powder.
            ItemStack drop = new ItemStack(ModItems.LIFE_POWDER.get());

            // Spawned half a block above the monster's position.
            event.getDrops().add(new ItemEntity(
                    monster.m_9236_(),
                    monster.m_20185_(),
                    monster.m_20186_() + 0.5D,
                    monster.m_20189_(),
                    drop));
        }
    }
}
