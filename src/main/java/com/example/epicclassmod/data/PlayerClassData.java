package com.example.epicclassmod.data;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;

public final class PlayerClassData {
    private PlayerClassData() {}

    private static final String KEY_CHOSEN = "ecm_class_chosen";

    // Store class as string to avoid reliance on ordinal ordering.
    private static final String KEY_CLASS_NAME = "ecm_class_name";

    // Legacy key (kept for lossless migration of older worlds/saves).
    private static final String KEY_CLASS_ORD = "ecm_class_ord";

    public enum ClassType { NONE, WARRIOR, PALADIN, BERSERKER, REAPER, SORCERER, ARCHER }

    public static boolean isChosen(Player p) {
        return p.getPersistentData().m_128471_(KEY_CHOSEN);
    }

    public static void setChosen(Player p, boolean chosen) {
        p.getPersistentData().m_128379_(KEY_CHOSEN, chosen);
    }

    /**
     * The name key takes priority. A stored name that no longer matches a constant falls through
     * to the ordinal key, and then to NONE. Names are matched case-sensitively, as written by set.
     */
    public static ClassType get(Player p) {
        CompoundTag tag = p.getPersistentData();

        String name = tag.m_128461_(KEY_CLASS_NAME);
        if (name != null && !name.isEmpty()) {
            try { return ClassType.valueOf(name); } catch (Exception ignored) { /* fallthrough */ }
        }

        // Legacy migration: ordinal -> name, then remove old tag (3 = int tag type).
        if (tag.m_128425_(KEY_CLASS_ORD, 3)) {
            int ord = tag.m_128451_(KEY_CLASS_ORD);
            ClassType[] vals = ClassType.values();
            ClassType t = (ord >= 0 && ord < vals.length) ? vals[ord] : ClassType.NONE;
            tag.m_128359_(KEY_CLASS_NAME, t.name());
            tag.m_128473_(KEY_CLASS_ORD);
            return t;
        }

        return ClassType.NONE;
    }

    /**
     * The chosen flag is derived from the type, so setting NONE also marks the class as not
     * chosen. A null type throws before anything is written.
     */
    public static void set(Player p, ClassType t) {
        CompoundTag tag = p.getPersistentData();
        tag.m_128359_(KEY_CLASS_NAME, t.name());
        tag.m_128379_(KEY_CHOSEN, t != ClassType.NONE);
        // Remove legacy ordinal if present.
        tag.m_128473_(KEY_CLASS_ORD);
    }
}
