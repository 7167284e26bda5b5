/*
 * When a Wither dies on the server to a source whose entity is a Player, this can add one extra
 * item to its drop list. A single random float chooses between Glowing Horns, a Horn Hat, or
 * nothing.
 */
package com.example.epicclassmod.event;

import com.example.epicclassmod.init.ModItems;

import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * プレイヤーがウィザーを倒したとき、低確率で角装備をドロップさせる。
 * - Glowing Horns: 1%
 * - Horn Hat: 10% (上と排他)
 */
@Mod.EventBusSubscriber
public class WitherHornDropHandler {

    private static final float YAMERU_CHANCE = 0.01f;   // 1%
    private static final float HORN_HAT_CHANCE = 0.10f; // 10% (排他ロール)

    @SubscribeEvent
    public static void onLivingDrops(LivingDropsEvent event) {
        if (!(event.getEntity() instanceof WitherBoss wither)) {
            return;
        }
        if (!(event.getSource().m_7639_() instanceof Player)) {
            return;
        }
        if (wither.m_9236_().f_46443_) {
            return;
        }

        // One roll decides both items. Below 0.01 gives Glowing Horns, 0.01 up to 0.11 gives the
        // Horn Hat, and anything higher gives nothing, so the two never drop together. For
        // example, a roll of 0.05 gives the Horn Hat.
        float roll = wither.m_217043_().m_188501_();
        ItemStack drop;
        if (roll < YAMERU_CHANCE) {
            drop = new ItemStack(ModItems.GLOWING_HORNS.get());
        } else if (roll < YAMERU_CHANCE + HORN_HAT_CHANCE) {
            drop = new ItemStack(ModItems.HORN_HAT.get());
        } else {
            return;
        }

        // The drop is added to the event's list 0.5 above the Wither's position.
        event.getDrops().add(new ItemEntity(
                wither.m_9236_(),
                wither.m_20185_(), wither.m_20186_() + 0.5, wither.m_20189_(),
                drop));
    }
}
