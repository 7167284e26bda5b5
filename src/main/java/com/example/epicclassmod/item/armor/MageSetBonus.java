package com.example.epicclassmod.item.armor;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * Resolves an entity's worn class-armor set and holds the mage set bonus multipliers.
 */
public final class MageSetBonus {
    /** Passive mana regeneration multiplier (+5%). */
    public static final float REGEN_MULT = 1.05F;
    /** Ability cooldown multiplier (every cooldown × 0.8). */
    public static final float COOLDOWN_MULT = 0.8F;

    private MageSetBonus() {}

    /**
     * The single {@code setId} shared by all four equipped pieces, or {@code null} if
     * any slot is empty, holds a non-class-gear item, or the pieces disagree on the set.
     */
    public static String wornSetId(LivingEntity entity) {
        String set = null;
        // Order is irrelevant to the result; any empty slot or foreign item returns null at once.
        for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST,
                EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            ItemStack stack = entity.m_6844_(slot);
            // An empty slot fails this test too, since its item is not class gear.
            if (!(stack.m_41720_() instanceof EcmGeoArmorItem armor)) return null;
            if (set == null) {
                set = armor.setId;
            } else if (!set.equals(armor.setId)) {
                return null;
            }
        }
        return set;
    }

    /** The full set of {@code setId} is equipped on {@code entity}. */
    public static boolean hasFullSet(LivingEntity entity, String setId) {
        // A null setId is always false, even though wornSetId can also return null.
        return setId != null && setId.equals(wornSetId(entity));
    }

    /** Whether any full 4-piece class-armor set is equipped. */
    public static boolean hasAnyFullSet(LivingEntity entity) {
        return wornSetId(entity) != null;
    }
}
