// Stand-in for Minecraft's NumberProvider: only what this mod calls.
package net.minecraft.world.level.storage.loot.providers.number;

import net.minecraft.world.level.storage.loot.LootContext;

/** A number drawn for a loot roll. */
public interface NumberProvider {
    float m_142688_(LootContext ctx); // getFloat

    default int m_142683_(LootContext ctx) { return Math.round(m_142688_(ctx)); } // getInt
}
