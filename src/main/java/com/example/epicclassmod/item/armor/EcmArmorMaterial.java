/*
 * Supplies one armor material through a single enum constant, so each piece built on it shares
 * these values. The first switch scales per-slot bases by DURA_MULT; the other values are
 * literals.
 */
package com.example.epicclassmod.item.armor;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;

/** Single armor material shared by the class gear; model variation comes from the set id, not the material. */
public enum EcmArmorMaterial implements ArmorMaterial {
    /**
     * The only constant. A piece made with the short EcmGeoArmorItem constructor uses it.
     */
    INSTANCE;

    // Multiplier applied to the per-slot base durability.
    private static final int DURA_MULT = 34;

    /**
     * Each slot's base is multiplied by DURA_MULT, so HELMET gives 11 × 34 = 374 and CHESTPLATE 16
     * × 34 = 544. The switch names all four slot types, so it needs no default.
     */
    @Override public int m_266425_(ArmorItem.Type type) {
        return switch (type) {
            case HELMET -> 11 * DURA_MULT;
            case CHESTPLATE -> 16 * DURA_MULT;
            case LEGGINGS -> 15 * DURA_MULT;
            case BOOTS -> 13 * DURA_MULT;
        };
    }

    /**
     * These per-slot literals are not scaled and sum to 20 across the full set.
     */
    @Override public int m_7366_(ArmorItem.Type type) {
        return switch (type) {
            case HELMET -> 3;
            case CHESTPLATE -> 8;
            case LEGGINGS -> 6;
            case BOOTS -> 3;
        };
    }

    @Override public int m_6646_() { return 18; }
    @Override public SoundEvent m_7344_() { return SoundEvents.f_11679_; }
    @Override public Ingredient m_6230_() { return Ingredient.m_43929_(new ItemLike[]{Items.f_42418_}); }
    @Override public String m_6082_() { return "epicclassmod:ecm_armor"; }
    @Override public float m_6651_() { return 2.0F; }
    @Override public float m_6649_() { return 0.0F; }
}
