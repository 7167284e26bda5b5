/*
 * Lets a client put a spell into a slot or clear it. An empty id clears the slot, an id that
 * PlayerSpells.isKnown accepts is stored, and any other id is ignored. SyncSpellsPacket goes back
 * only after a slot was set.
 */
package com.example.epicclassmod.network;

import com.example.epicclassmod.data.PlayerSpells;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record AssignSpellSlotPacket(int slot, String spellId) {
    public static void encode(AssignSpellSlotPacket p, FriendlyByteBuf buf) {
        buf.m_130130_(p.slot);
        // A null id is written as an empty string, which the handler treats as "clear slot".
        buf.m_130070_(p.spellId == null ? "" : p.spellId);
    }

    public static AssignSpellSlotPacket decode(FriendlyByteBuf buf) {
        int slot = buf.m_130242_();
        String id = buf.m_130277_();
        return new AssignSpellSlotPacket(slot, id);
    }

    public static void handle(AssignSpellSlotPacket p, Supplier<NetworkEvent.Context> ctx) {
        var c = ctx.get();
        c.enqueueWork(() -> {
            ServerPlayer sp = c.getSender();
            if (sp == null) return;
            String id = p.spellId();
            if (id == null || id.isEmpty()) {
                PlayerSpells.setSlot(sp, p.slot(), "");
            } else if (PlayerSpells.isKnown(sp, id)) {
                PlayerSpells.setSlot(sp, p.slot(), id);
            } else {
                // nepovolené kouzlo => ignoruj
                return;
            }
            // Only reached after a setSlot call, since the unknown-spell branch returns first.
            ModNetwork.sendTo(sp, SyncSpellsPacket.of(sp));
        });
        c.setPacketHandled(true);
    }
}
