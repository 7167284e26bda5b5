package com.example.epicclassmod.client;

import com.example.epicclassmod.data.PlayerClassData;

/**
 * Client-local cache of the local player's mana, for the mana HUD bar and
 * anything else that reads the local player's current mana.
 */
public final class ClientManaState {
    private ClientManaState() {}

    /** Current mana. Compared against {@link #maxMana} for the HUD bar. */
    public static volatile float mana    = 0.0f;
    /** Max mana ceiling. {@code 0} until the first sync arrives. */
    public static volatile float maxMana = 0.0f;

    public static void set(float m, float max) {
        mana     = m;
        maxMana  = max;
    }

    /**
     * Sorcerer casts cost 20% less mana. Non-positive costs are returned
     * unchanged.
     */
    public static float effectiveCost(float baseCost) {
        // Zero or negative costs skip the discount so free casts stay free.
        if (baseCost <= 0f) return baseCost;
        // E.g. a 50 mana spell shows 40 for Sorcerers.
        return ClientClassState.selectedType
                == PlayerClassData.ClassType.SORCERER
                ? baseCost * 0.80f : baseCost;
    }
}
