package com.example.epicclassmod.client;

import java.util.ArrayList;
import java.util.List;

/**
 * Dữ liệu phép của người chơi gửi từ server:
 * danh sách phép ĐÃ HỌC và bảng 8 ô thanh spell mount.
 */
public final class ClientSpells {
    private ClientSpells() {}

    public static final int SLOTS = 8;

    /** Các phép đã học (spellId). */
    public static volatile List<String> known = new ArrayList<>();
    /** 8 ô spell mount. "" = trống. */
    public static final String[] slots = new String[SLOTS];
    /** Ô đang active. */
    public static int activeSlot = 0;

    /** Áp dụng snapshot. */
    public static void set(List<String> k, String[] s, int active) {
        // Copies into a fresh list and swaps the volatile reference, so readers never see a
        // half-filled list.
        known = (k != null) ? new ArrayList<>(k) : new ArrayList<>();
        for (int i = 0; i < SLOTS; i++) {
            // Short, null or missing arrays leave the remaining slots as "".
            slots[i] = (s != null && i < s.length && s[i] != null) ? s[i] : "";
        }
        // An out-of-range active slot resets to 0.
        activeSlot = (active >= 0 && active < SLOTS) ? active : 0;
    }

    public static boolean isKnown(String id) {
        return id != null && !id.isEmpty() && known.contains(id);
    }

    public static boolean slotFilled(int i) {
        return i >= 0 && i < SLOTS && slots[i] != null && !slots[i].isEmpty();
    }

    /** Spell id của ô active, hoặc null nếu mọi ô đều trống. */
    public static String activeId() {
        // When the active slot is empty, it moves to the first filled slot as a side effect.
        if (slotFilled(activeSlot)) return slots[activeSlot];
        // fallback: ô có phép đầu tiên
        for (int i = 0; i < SLOTS; i++) if (slotFilled(i)) { activeSlot = i; return slots[i]; }
        return null;
    }

    /** Xoay sang ô có phép kế tiếp. */
    public static void cycleActive() {
        // Starts at the next slot and wraps; for example, with active 7 it checks 0, 1, …, 7. If
        // no slot is filled, activeSlot stays the same.
        for (int step = 1; step <= SLOTS; step++) {
            int i = (activeSlot + step) % SLOTS;
            if (slotFilled(i)) { activeSlot = i; return; }
        }
    }
}
