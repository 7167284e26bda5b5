package com.example.epicclassmod.item;

import net.minecraft.world.item.Item;

/**
 * Manalith: a plain material item, found in abandoned mineshaft chests (see ManalithLootHandler).
 */
public class ManalithItem extends Item {

    /**
     * Adds no behaviour; all settings come from the properties passed in.
     */
    public ManalithItem(Properties props) {
        super(props);
    }
}
