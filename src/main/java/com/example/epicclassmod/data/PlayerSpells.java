/*
 * Stores a player's spell data in the player's persistent data under fixed string keys: the spells
 * they have learned, eight spell slots, the active slot index, the saved spell-table item stacks
 * and a disguise mob id with its end tick. All methods are static and read or rewrite those keys
 * on each call, so nothing is cached between calls. The slot list has two writers: setSlot edits
 * one entry, and setTableItems rebuilds all eight from the scrolls in the table. Whichever runs
 * last decides the slots. forgetAll removes every key at once.
 */
package com.example.epicclassmod.data;

import com.example.epicclassmod.item.SpellScrollItem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class PlayerSpells {

    /**
     * Bounds the slot array, the table item list and the active index. Every range check in this
     * class compares against it.
     */
    public static final int SLOTS = 8;

    private static final String K_KNOWN      = "ecm_known_spells";
    private static final String K_SLOTS      = "ecm_spell_slots";
    private static final String K_ACTIVE     = "ecm_active_slot";
    private static final String K_TABLE      = "ecm_table_items";
    private static final String K_DISGUISE_MOB = "ecm_disguise_mob";
    private static final String K_DISGUISE_UNTIL = "ecm_disguise_until";

    private PlayerSpells() {}

    /* ── 습득한 마법 ── */

    public static boolean isKnown(Player p, String spellId) {
        // A null or empty id is never reported as known, even if the list holds an empty string.
        if (spellId == null || spellId.isEmpty()) return false;
        // 8 = 문자열 태그 타입
        ListTag list = p.getPersistentData().m_128437_(K_KNOWN, 8);
        for (int i = 0; i < list.size(); i++) {
            // Linear scan over the list, which keeps the order spells were learned in.
            if (list.m_128778_(i).equals(spellId)) return true;
        }
        return false;
    }

    public static List<String> known(Player p) {
        ListTag list = p.getPersistentData().m_128437_(K_KNOWN, 8);
        // A fresh list, so callers can change it without touching stored data.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) out.add(list.m_128778_(i));
        return out;
    }

    /** @return 새로 배웠으면 true, 이미 알고 있거나 id가 비정상이면 false. */
    public static boolean learn(Player p, String spellId) {
        // Rejecting known ids keeps each id in the list at most once.
        if (spellId == null || spellId.isEmpty() || isKnown(p, spellId)) return false;
        ListTag list = p.getPersistentData().m_128437_(K_KNOWN, 8);
        list.add(StringTag.m_129297_(spellId));
        // Writing the list back under the key is what makes the added entry persist.
        p.getPersistentData().m_128365_(K_KNOWN, list);
        return true;
    }

    /* ── 슬롯 ── */

    public static String[] slots(Player p) {
        String[] out = new String[SLOTS];
        ListTag list = p.getPersistentData().m_128437_(K_SLOTS, 8);
        for (int i = 0; i < SLOTS; i++) {
            // A stored list shorter than eight is padded with empty strings. With three saved
            // entries, slots 3 to 7 come back as "".
            out[i] = i < list.size() ? list.m_128778_(i) : "";
        }
        return out;
    }

    public static void setSlot(Player p, int slot, String spellId) {
        // Out-of-range slots are ignored without any error.
        if (slot < 0 || slot >= SLOTS) return;
        String[] cur = slots(p);
        // A null id is stored as "", which empties the slot.
        String nid = spellId == null ? "" : spellId;
        if (!nid.isEmpty()) {
            // 한 마법이 두 슬롯에 동시에 들어가지 않게 — 다른 슬롯에 같은 마법이 있으면 비운다.
            for (int i = 0; i < SLOTS; i++) if (i != slot && nid.equals(cur[i])) cur[i] = "";
        }
        cur[slot] = nid;
        // All eight entries are rewritten, so a short or missing list is normalised to full
        // length.
        ListTag list = new ListTag();
        for (int i = 0; i < SLOTS; i++) list.add(StringTag.m_129297_(cur[i]));
        p.getPersistentData().m_128365_(K_SLOTS, list);
    }

    /* ── 마법서 테이블의 실제 책 보관 ──
       8슬롯 ItemStack들을 NBT로 저장/복원.
       동시에 spell_slots도 각 슬롯 책의 SpellScrollItem spellId로 동기. */

    public static NonNullList<ItemStack> getTableItems(Player p) {
        NonNullList<ItemStack> out = NonNullList.m_122780_(SLOTS, ItemStack.f_41583_);
        CompoundTag data = p.getPersistentData();
        // 10 = 컴파운드 태그 타입
        if (data.m_128425_(K_TABLE, 10)) {
            // If no table tag is saved, the eight empty stacks are returned unchanged.
            ContainerHelper.m_18980_(data.m_128469_(K_TABLE), out);
        }
        return out;
    }

    public static void setTableItems(Player p, NonNullList<ItemStack> items) {
        CompoundTag tag = new CompoundTag();
        ContainerHelper.m_18976_(tag, items, true);
        p.getPersistentData().m_128365_(K_TABLE, tag);
        // spell_slots을 동기화
        ListTag slots = new ListTag();
        for (int i = 0; i < SLOTS; i++) {
            // A list shorter than eight gives empty slots for the missing indexes. Stacks past
            // index 7 are saved in the table tag but never assigned to a slot.
            ItemStack s = i < items.size() ? items.get(i) : ItemStack.f_41583_;
            // Any item that is not a spell scroll leaves its slot empty.
            String id = (s.m_41720_() instanceof SpellScrollItem scroll) ? scroll.spellId() : "";
            slots.add(StringTag.m_129297_(id));
        }
        // This replaces any slot assignments made earlier through setSlot.
        p.getPersistentData().m_128365_(K_SLOTS, slots);
    }

    /* ── 전체 초기화 ── */

    public static void forgetAll(Player p) {
        CompoundTag data = p.getPersistentData();
        // Once every key is gone, slots read as all "", the active slot reads as 0 and the player
        // is not disguised.
        data.m_128473_(K_KNOWN);
        data.m_128473_(K_SLOTS);
        data.m_128473_(K_ACTIVE);
        data.m_128473_(K_TABLE);
        data.m_128473_(K_DISGUISE_MOB);
        data.m_128473_(K_DISGUISE_UNTIL);
    }

    /* ── 변신 상태 ──
       mobId가 비어있으면 해제. until은 게임 시간 기준 종료 tick. */

    public static void setDisguise(Player p, String mobId, long untilGameTime) {
        CompoundTag data = p.getPersistentData();
        // A null or empty mob id clears both disguise keys, so the end tick is never left without
        // a mob.
        if (mobId == null || mobId.isEmpty()) {
            data.m_128473_(K_DISGUISE_MOB);
            data.m_128473_(K_DISGUISE_UNTIL);
        } else {
            data.m_128359_(K_DISGUISE_MOB, mobId);
            data.m_128356_(K_DISGUISE_UNTIL, untilGameTime);
        }
    }

    public static String getDisguiseMob(Player p) {
        return p.getPersistentData().m_128461_(K_DISGUISE_MOB);
    }

    public static long getDisguiseUntil(Player p) {
        // Only the stored tick is returned. Comparing it to the current game time is left to
        // callers.
        return p.getPersistentData().m_128454_(K_DISGUISE_UNTIL);
    }

    public static boolean isDisguised(Player p) {
        String m = getDisguiseMob(p);
        return m != null && !m.isEmpty();
    }

    /* ── 활성 슬롯 ── */

    public static int getActiveSlot(Player p) {
        int v = p.getPersistentData().m_128451_(K_ACTIVE);
        // A stored value outside 0 to 7 falls back to 0. A stored 9, for example, reads as slot 0.
        return (v < 0 || v >= SLOTS) ? 0 : v;
    }

    public static void setActiveSlot(Player p, int slot) {
        if (slot < 0 || slot >= SLOTS) return;
        p.getPersistentData().m_128405_(K_ACTIVE, slot);
    }

    /** 활성 spellId. 활성 슬롯이 비어있으면 첫 비어있지 않은 슬롯, 모두 비어있으면 null. */
    public static String activeSpellId(Player p) {
        String[] s = slots(p);
        int act = getActiveSlot(p);
        if (s[act] != null && !s[act].isEmpty()) return s[act];
        // If the active slot 3 is empty and slot 1 holds "ice", the result is "ice". The scan goes
        // from slot 0 upward.
        for (int i = 0; i < SLOTS; i++) if (s[i] != null && !s[i].isEmpty()) return s[i];
        return null;
    }
}
