package com.example.epicclassmod.network;

import com.example.epicclassmod.data.PlayerSpells;
import com.example.epicclassmod.item.SpellScrollItem;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client → Server : Learn a spell (consumes a matching spell scroll item unless the
 * player has instant-build abilities). Sends a SyncSpellsPacket back on success.
 */
public record LearnSpellPacket(String spellId) {

    public static void encode(LearnSpellPacket p, FriendlyByteBuf buf) {
        // A null id is sent as an empty string, and the handler ignores an empty id.
        buf.m_130070_(p.spellId == null ? "" : p.spellId);
    }

    public static LearnSpellPacket decode(FriendlyByteBuf buf) {
        return new LearnSpellPacket(buf.m_130277_());
    }

    /**
     * Order matters: already-known is checked before any scroll is taken, so a known spell never
     * costs a scroll.
     */
    public static void handle(LearnSpellPacket p, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        c.enqueueWork(() -> {
            ServerPlayer sp = c.getSender();
            if (sp == null) return;
            String id = p.spellId();
            if (id == null || id.isEmpty()) return;
            if (PlayerSpells.isKnown(sp, id)) {
                sp.m_5661_(Component.m_237115_("message.epicclassmod.spell_already_known"), true);
                return;
            }
            // Without instant-build: require the scroll in inventory and consume it.
            if (!sp.m_150110_().f_35937_) {
                // Returns true after shrinking the first scroll whose spellId matches. No message
                // is sent when none is found.
                if (!consumeScroll(sp, id)) return; // reject silently
            }
            PlayerSpells.learn(sp, id);
            // Syncs the full spell list back only after learn succeeds.
            com.example.epicclassmod.network.ModNetwork.sendTo(sp, SyncSpellsPacket.of(sp));
            sp.m_5661_(Component.m_237110_("message.epicclassmod.spell_learned",
                    Component.m_237115_("spell.epicclassmod." + id)), true);
        });
        c.setPacketHandled(true);
    }

    /** Find a spell scroll for this id and consume one; false if none present. */
    private static boolean consumeScroll(ServerPlayer sp, String id) {
        Inventory inv = sp.m_150109_();
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack st = inv.m_8020_(i);
            // Empty slots are skipped by the instanceof test. The stack is shrunk in place without
            // replacing an emptied slot.
            if (st.m_41720_() instanceof SpellScrollItem scroll && id.equals(scroll.spellId())) {
                st.m_41774_(1);
                return true;
            }
        }
        return false;
    }
}
