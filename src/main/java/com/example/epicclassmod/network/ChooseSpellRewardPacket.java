/*
 * Trades one spell voucher for the matching spell scroll. The id must be known to EcmSpell.byId.
 * One voucher is then taken from the inventory, and only after that is the scroll from
 * ModItems.scrollFor given and a message naming the spell shown. A player without a voucher gets
 * nothing, since the voucher check comes before any item is made.
 */
package com.example.epicclassmod.network;

import com.example.epicclassmod.init.ModItems;
import com.example.epicclassmod.spell.EcmSpell;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.registries.RegistryObject;

/** C→S po dialogu za 1 kus kouzelné knihy za 1 voucher. */
public record ChooseSpellRewardPacket(String spellId) {
    public static void encode(ChooseSpellRewardPacket p, FriendlyByteBuf buf) {
        buf.m_130070_(p.spellId == null ? "" : p.spellId);
    }

    public static ChooseSpellRewardPacket decode(FriendlyByteBuf buf) {
        return new ChooseSpellRewardPacket(buf.m_130277_());
    }

    public static void handle(ChooseSpellRewardPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        var c = ctx.get();
        c.enqueueWork(() -> {
            ServerPlayer sp = c.getSender();
            if (sp == null) return;

            String id = pkt.spellId();
            // Unknown ids stop here, before any voucher is touched.
            if (id == null || EcmSpell.byId(id) == null) return; // neznáme kouzlo

            // odečti 1 voucher, jinak nic neuděluj
            if (!consumeOneVoucher(sp)) return;

            RegistryObject<Item> scroll = ModItems.scrollFor(id);
            if (scroll == null) return;
            ItemStack book = new ItemStack(scroll.get());
            boolean added = sp.m_150109_().m_36054_(book);
            // The book goes to m_36176_ when m_36054_ returns false or the stack is still not
            // empty afterwards.
            if (!added || !book.m_41619_()) {
                sp.m_36176_(book, false);
            }
            // The message takes the spell's name from the key "spell.epicclassmod." + id.
            sp.m_5661_(Component.m_237110_("message.epicclassmod.spell_reward_granted",
                    Component.m_237115_("spell.epicclassmod." + id)), true);
        });
        c.setPacketHandled(true);
    }

    /**
     * Walks every inventory slot from 0 and shrinks the first stack of the voucher item by one.
     * For example, two vouchers in slot 5 become one, and later slots are left alone. Returns
     * false when no voucher is found.
     */
    private static boolean consumeOneVoucher(ServerPlayer sp) {
        Item voucher = ModItems.SPELL_CHOICE_VOUCHER.get();
        Inventory inv = sp.m_150109_();
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack st = inv.m_8020_(i);
            if (!st.m_41619_() && st.m_150930_(voucher)) {
                st.m_41774_(1);
                sp.f_36095_.m_38946_();
                return true;
            }
        }
        return false;
    }
}
