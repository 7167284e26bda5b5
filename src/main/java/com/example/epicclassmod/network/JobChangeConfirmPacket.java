package com.example.epicclassmod.network;

import com.example.epicclassmod.data.PlayerClassData;
import com.example.epicclassmod.data.PlayerLevelData;
import com.example.epicclassmod.init.ModItems;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client → Server: Confirmed the job change.
 * Server:
 *  - verifies Job Change Ticket,
 *  - resets attribute allocations + refunds SP (using PlayerLevelData helper),
 *  - resets job quests,
 *  - consumes 1 ticket,
 *  - gives:
 *       * Ancient Journey,
 *       * Job Quest Book
 *  - opens Class Selection UI.
 */
public class JobChangeConfirmPacket {

    public static void encode(JobChangeConfirmPacket pkt, FriendlyByteBuf buf) {
        // no data
    }

    public static JobChangeConfirmPacket decode(FriendlyByteBuf buf) {
        return new JobChangeConfirmPacket();
    }

    /**
     * The whole sequence runs on the server thread. A missing sender or a missing ticket aborts it
     * before anything changes.
     */
    public static void handle(JobChangeConfirmPacket pkt, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer sp = ctx.getSender();
            if (sp == null) return;

            // 1) Verify Job Change Ticket present
            if (!hasToken(sp)) return;

            // 2) Reset allocations + refund SP
            PlayerLevelData.resetAllocatedStatsAndRefund(sp, () -> {
                // mirror level data to client right away
                ModNetwork.syncLevelToClient(sp);
            });

            // 3) Reset job quests
            ServerQuestHandler.resetJobQuests(sp);

            // 4) Consume 1 Job Change Ticket from inventory
            consumeOneToken(sp);

            // 5) Give Ancient Journey + Job Quest Book
            giveAncientJourney(sp);
            // giveItem drops whatever doesn't fit at the player's feet, so a full inventory never
            // loses the book.
            giveItem(sp, new ItemStack(ModItems.JOB_QUEST_BOOK.get()));

            // 6) Open class selection
            PlayerClassData.setChosen(sp, false);
            ModNetwork.sendTo(sp, new OpenClassScreenPacket());
        });

        ctx.setPacketHandled(true);
    }

    /* =========================== Helpers =========================== */

    private static boolean hasToken(ServerPlayer sp) {
        // Linear scan over every inventory slot; it returns on the first non-empty stack of the
        // ticket item.
        Inventory inv = sp.m_150109_();
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack st = inv.m_8020_(i);
            if (!st.m_41619_() && st.m_150930_(ModItems.JOB_CHANGE_TICKET.get()))
                return true;
        }
        return false;
    }

    private static void consumeOneToken(ServerPlayer sp) {
        Inventory inv = sp.m_150109_();
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack st = inv.m_8020_(i);
            if (!st.m_41619_() && st.m_150930_(ModItems.JOB_CHANGE_TICKET.get())) {
                // Shrinks by one. An emptied stack is replaced with the empty constant and the
                // inventory is marked changed so it syncs.
                st.m_41774_(1);
                if (st.m_41619_()) inv.m_6836_(i, ItemStack.f_41583_);
                inv.m_6596_();
                return;
            }
        }
    }

    private static void giveAncientJourney(ServerPlayer sp) {
        giveItem(sp, new ItemStack(ModItems.ANCIENT_JOURNEY.get()));
    }

    // Adds to the inventory; whatever doesn't fit is dropped at the player.
    private static void giveItem(ServerPlayer sp, ItemStack stack) {
        // Drops the stack if the add failed, or if it only partly fitted and left a remainder in
        // the stack.
        if (!sp.m_150109_().m_36054_(stack) || !stack.m_41619_()) {
            sp.m_36176_(stack, false);
        }
        sp.m_150109_().m_6596_();
    }
}
