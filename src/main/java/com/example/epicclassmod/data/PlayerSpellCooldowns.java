/*
 * Stores per-spell cooldown tick counts in a compound tag under the player's persistent data,
 * keyed by spell id. setCooldown writes a count, and each tick call lowers every positive count by
 * one.
 */
package com.example.epicclassmod.data;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;

/**
 * Cooldowns por hechizo (ticks), locales a cada jugador.
 */
public final class PlayerSpellCooldowns {
    private PlayerSpellCooldowns() {}

    private static final String KEY = "ecm_spell_cd";

    public static int getCooldown(Player p, String spellId) {
        CompoundTag tag = p.getPersistentData();
        CompoundTag map = tag.m_128469_(KEY);
        return map.m_128451_(spellId);
    }

    public static boolean isOnCooldown(Player p, String spellId) {
        return getCooldown(p, spellId) > 0;
    }

    public static void setCooldown(Player p, String spellId, int ticks) {
        CompoundTag tag = p.getPersistentData();
        CompoundTag map = tag.m_128469_(KEY);
        // Negative ticks are stored as 0. The map is put back under KEY so it is kept even when it
        // did not exist yet.
        map.m_128405_(spellId, Math.max(0, ticks));
        tag.m_128365_(KEY, map);
    }

    /** Tick: resta 1 a cada cooldown activo. */
    public static void tick(Player p) {
        CompoundTag tag = p.getPersistentData();
        if (!tag.m_128441_(KEY)) return;
        CompoundTag map = tag.m_128469_(KEY);
        boolean changed = false;
        for (String k : map.m_128431_()) {
            int v = map.m_128451_(k);
            if (v > 0) {
                map.m_128405_(k, v - 1);
                changed = true;
            }
        }
        // Entries that reach 0 stay in the map. The changed flag skips the write-back when nothing
        // was positive.
        if (changed) tag.m_128365_(KEY, map);
    }
}
