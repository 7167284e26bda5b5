/*
 * A stateless facade that forwards reading and cycling of the selected spell to ClientSpells.
 */
package com.example.epicclassmod.client;

/**
 * クライアント側の現在選択スペル参照（ClientSpells への窓口）。
 */
public final class ClientActiveSpell {
    private ClientActiveSpell() {}

    public static String currentId() {
        return ClientSpells.activeId();
    }

    /** 選択中スペルを次へ切り替える。 */
    public static void cycle() {
        ClientSpells.cycleActive();
    }
}
