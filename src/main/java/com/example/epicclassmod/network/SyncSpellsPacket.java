/*
 * Snapshots a player's known spells, spell slots and active slot and serializes them. of reads all
 * three from PlayerSpells for a server player. encode writes the known list with its count, then
 * exactly PlayerSpells.SLOTS slot strings, then the active slot, and decode reads the same layout.
 */
package com.example.epicclassmod.network;

import com.example.epicclassmod.data.PlayerSpells;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

public record SyncSpellsPacket(List<String> known, String[] slots, int activeSlot) {

    public static SyncSpellsPacket of(ServerPlayer sp) {
        return new SyncSpellsPacket(PlayerSpells.known(sp), PlayerSpells.slots(sp), PlayerSpells.getActiveSlot(sp));
    }

    public static void encode(SyncSpellsPacket p, FriendlyByteBuf buf) {
        buf.m_130130_(p.known.size());
        for (String s : p.known) buf.m_130070_(s);

        for (int i = 0; i < PlayerSpells.SLOTS; i++) {
            // Pads the slot section to a fixed width: a null array, a missing index or a null
            // entry is sent as "". With a two-element array and a larger SLOTS, the remaining
            // slots therefore go out empty, and decode can read SLOTS strings without a length
            // prefix.
            String v = (p.slots != null && i < p.slots.length && p.slots[i] != null) ? p.slots[i] : "";
            buf.m_130070_(v);
        }
        buf.m_130130_(p.activeSlot);
    }

    public static SyncSpellsPacket decode(FriendlyByteBuf buf) {
        int n = buf.m_130242_();
        List<String> k = new ArrayList<>();
        for (int i = 0; i < n; i++) k.add(buf.m_130277_());

        // Empty slots arrive as "" and never as null.
        String[] s = new String[PlayerSpells.SLOTS];
        for (int i = 0; i < PlayerSpells.SLOTS; i++) {
            s[i] = buf.m_130277_();
        }
        int active = buf.m_130242_();
        return new SyncSpellsPacket(k, s, active);
    }
}
