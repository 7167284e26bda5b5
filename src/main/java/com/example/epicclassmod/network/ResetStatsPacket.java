/*
 * Resets the sender's allocated stats and refunds SP, charging an item cost first. handle reads
 * the cost and item from ModSettings and checks payment with countItem before taking it with
 * consumeItem. It then calls PlayerLevelData.resetAllocatedStatsAndRefund with a callback that
 * syncs level data to the client.
 */
package com.example.epicclassmod.network;

import com.example.epicclassmod.data.ModSettings;
import com.example.epicclassmod.data.PlayerLevelData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client → Server: reset allocated stats and refund SP.
 *
 * Unless the player has instant-build abilities, the configured amount of the
 * configured item ({@link ModSettings#getStatResetCost()},
 * {@link ModSettings#getStatResetItem()}) is consumed first; if the player holds
 * too few, nothing is reset.
 */
public class ResetStatsPacket {

    public static void encode(ResetStatsPacket pkt, FriendlyByteBuf buf) {}

    public static ResetStatsPacket decode(FriendlyByteBuf buf) {
        return new ResetStatsPacket();
    }

    public static void handle(ResetStatsPacket pkt, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer sp = ctx.getSender();
            if (sp == null) return;

            boolean free = sp.m_150110_().f_35937_;
            // A negative configured cost is clamped to 0, which switches off both the charge and
            // the paid message.
            int cost = Math.max(0, ModSettings.getStatResetCost());
            Item costItem = ModSettings.getStatResetItem();

            if (!free && cost > 0) {
                int have = countItem(sp, costItem);
                // Example: cost 3 with 2 matching items held shows 3 and 2 in the message and
                // resends level data, and nothing is taken or reset.
                if (have < cost) {
                    sp.m_5661_(Component.m_237110_("gui.epicclassmod.stat_reset.need_item",
                            cost, have, Component.m_237115_(costItem.m_5524_())), true);
                    ModNetwork.syncLevelToClient(sp); // corrects the client UI to reality
                    return;
                }
                // Payment comes before the reset, and countItem has already confirmed enough
                // items, so consumeItem always takes the full cost here.
                consumeItem(sp, costItem, cost);
            }

            PlayerLevelData.resetAllocatedStatsAndRefund(sp, () -> ModNetwork.syncLevelToClient(sp));

            // This repeats the charge condition so the paid message appears only when items were
            // actually taken.
            if (!free && cost > 0) {
                sp.m_5661_(Component.m_237110_("gui.epicclassmod.stat_reset.paid_item",
                        cost, Component.m_237115_(costItem.m_5524_())), true);
            }
        });
        ctx.setPacketHandled(true);
    }

    /**
     * Sums the stack counts of every non-empty slot holding the item, across all inventory slots.
     */
    private static int countItem(ServerPlayer sp, Item item) {
        int total = 0;
        Inventory inv = sp.m_150109_();
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack st = inv.m_8020_(i);
            if (!st.m_41619_() && st.m_150930_(item)) total += st.m_41613_();
        }
        return total;
    }

    private static void consumeItem(ServerPlayer sp, Item item, int amount) {
        int left = amount;
        Inventory inv = sp.m_150109_();
        // Takes from slots in index order and stops once left reaches 0. Example: cost 5 over
        // stacks of 3 then 4 takes all 3, empties that slot, then takes 2 from the next, leaving
        // it at 2.
        for (int i = 0; i < inv.m_6643_() && left > 0; i++) {
            ItemStack st = inv.m_8020_(i);
            if (!st.m_41619_() && st.m_150930_(item)) {
                int take = Math.min(left, st.m_41613_());
                st.m_41774_(take);
                left -= take;
                if (st.m_41619_()) inv.m_6836_(i, ItemStack.f_41583_);
            }
        }
        inv.m_6596_();
    }
}
