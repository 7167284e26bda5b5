/*
 * A sword built from the given tier, damage and speed that never loses durability.
 */
package com.example.epicclassmod.item;

import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;

/**
 * 「聖騎士の長剣」。
 *
 * <p><b>破壊不能</b>：{@link #m_41465_()} が false を返すため耐久が減らない。
 */
public class PaladinLongswordItem extends SwordItem {

    public PaladinLongswordItem(final Tier tier, final int attackDamage, final float attackSpeed,
                                final Properties props) {
        super(tier, attackDamage, attackSpeed, props);
    }

    /** 耐久を消費しない */
    @Override
    public boolean m_41465_() {
        // Returning false reports the item as not damageable, so use never wears it down.
        return false;
    }
}
