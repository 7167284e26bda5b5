package com.example.epicclassmod.data;

import com.example.epicclassmod.item.armor.ManaArmor;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Persistencia de Mana por jugador + utilidades.
 * Guarda en PersistentData con clave "ecm_mana".
 * - Base: MAX 30 para no-Sorcerer, y 100 para Sorcerer.
 * - Bonus: cada punto ATK = +5 MP (no-Sorcerer) o +15 MP (Sorcerer).
 * - Armaduras de Mana: suman manaBonus (ManaArmor).
 * - Bonus de debug: campo NBT 'ecm_mana_debug'.
 * - Bonus de quest: campo NBT 'ecm_quest_mana'.
 */
public final class PlayerMana {
    private PlayerMana() {}

    private static final String KEY = "ecm_mana";
    private static final String KEY_DEBUG = "ecm_mana_debug";
    private static final String KEY_QUEST_MANA = "ecm_quest_mana";

    private static final int MAX_SORCERER = 100;
    private static final int MAX_OTHER = 30;
    // Reducir coste de mana para sorcerer (80% del coste base)
    public static final double SORC_COST_MULT = 0.80;

    /** Aplica el factor de coste según clase (actualmente solo Sorcerer reduce). */
    public static float effectiveCost(Player p, float baseCost) {
        // Zero or negative costs pass through unscaled so consumeRaw treats them as free.
        if (baseCost <= 0f) return baseCost;
        boolean sorc = PlayerClassData.get(p) == PlayerClassData.ClassType.SORCERER;
        return sorc ? (baseCost * (float) SORC_COST_MULT) : baseCost;
    }

    /** Máximo considerando clase + bonus de equipo + bonus de ATK asignado. */
    public static int getMaxMana(Player p) {
        boolean sorc = PlayerClassData.get(p) == PlayerClassData.ClassType.SORCERER;
        int base = sorc ? MAX_SORCERER : MAX_OTHER;
        int bonus = 0;
        // Bonus por armaduras ManaArmor
        for (ItemStack st : p.m_6168_()) {
            if (st.m_41720_() instanceof ManaArmor ma) {
                bonus += ma.manaBonus();
            }
        }
        // Bonus por ATK asignado (5 o 15 por punto)
        if (p instanceof ServerPlayer sp) {
            int atkPts = PlayerLevelData.getAlloc(sp, PlayerLevelData.Stat.ATK);
            int per = sorc ? 15 : 5;
            bonus += Math.max(0, atkPts) * per;
            int dbg = sp.getPersistentData().m_128451_(KEY_DEBUG);
            if (dbg > 0) bonus += dbg;
            int questMana = sp.getPersistentData().m_128451_(KEY_QUEST_MANA);
            if (questMana > 0) bonus += questMana;
        }
        return base + bonus;
    }

    public static void setDebugBonus(Player p, int amount) {
        p.getPersistentData().m_128405_(KEY_DEBUG, Math.max(0, amount));
    }

    public static void grantQuestMana(ServerPlayer sp, int amount) {
        CompoundTag tag = sp.getPersistentData();
        int current = tag.m_128451_(KEY_QUEST_MANA);
        // Quest mana keeps the highest grant rather than adding, so repeating a quest cannot stack
        // it.
        int updated = Math.max(current, Math.max(0, amount));
        tag.m_128405_(KEY_QUEST_MANA, updated);
    }

    public static void clearQuestMana(ServerPlayer sp) {
        sp.getPersistentData().m_128473_(KEY_QUEST_MANA);
    }

    /** Obtiene maná actual (clamp a 0..max). */
    public static float getMana(Player p) {
        CompoundTag tag = p.getPersistentData();
        // A player with no stored value starts at full mana.
        float current = tag.m_128441_(KEY) ? tag.m_128457_(KEY) : getMaxMana(p);
        // Clamped on read too, so losing armor or ATK points lowers current mana to the new max.
        return Mth.m_14036_(current, 0f, getMaxMana(p));
    }

    /** Setea maná (clamp a 0..max). */
    public static void setMana(Player p, float value) {
        p.getPersistentData().m_128350_(KEY, Mth.m_14036_(value, 0f, getMaxMana(p)));
    }

    /** Suma maná (clamp a 0..max). */
    public static void addMana(Player p, float delta) {
        setMana(p, getMana(p) + delta);
    }

    /**
     * Consume maná si hay suficiente.
     * @return true si se consumió; false si no alcanzaba (no consume)
     */
    public static boolean consume(Player p, float amount) {
        amount = effectiveCost(p, amount);
        return consumeRaw(p, amount);
    }

    /**
     * Consume maná SIN aplicar cost multiplier (para usar valores ya escalados).
     * @return true si se consumió; false si no alcanzaba.
     */
    public static boolean consumeRaw(Player p, float amount) {
        if (amount <= 0f) return true;
        float current = getMana(p);
        // The 0.001 slack lets float rounding still allow a cast when mana equals the cost.
        if (current + 0.001f < amount) return false;
        setMana(p, current - amount);
        return true;
    }

    /** Regenera a tope. */
    public static void fill(Player p) { setMana(p, getMaxMana(p)); }
}
