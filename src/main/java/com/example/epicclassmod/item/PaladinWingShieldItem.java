/*
 * A shield with standard shield behaviour; it only passes its properties up.
 */
package com.example.epicclassmod.item;

import net.minecraft.world.item.ShieldItem;

/**
 * 「聖騎士の翼盾」。
 *
 * <p>挙動は標準の {@link ShieldItem} と同じ（構えでガード）。
 */
public class PaladinWingShieldItem extends ShieldItem {

    public PaladinWingShieldItem(final Properties props) {
        super(props);
    }
}
