package com.example.epicclassmod.item.armor;

/** Optional capability: armor that raises the wearer's mana max while worn. */
public interface ManaArmor {
    /** Flat mana max granted while this item is worn. */
    int manaBonus();
}
