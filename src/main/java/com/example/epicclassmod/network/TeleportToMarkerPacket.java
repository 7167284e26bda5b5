/*
 * Carries a target x and z from client to server, where the sender pays TELEPORT_COST items of
 * Items.f_42545_ and is moved to the center of that block column, one above where the downward
 * scan stops. Nothing is taken when the point fails the world-border check, and no move happens
 * when payment fails.
 */
package com.example.epicclassmod.network;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.network.NetworkEvent;

public class TeleportToMarkerPacket {
    private final double x;
    private final double z;

    /**
     * Number of items consumeEnderEyes must remove before a teleport; it is also the argument of
     * the refusal message.
     */
    private static final int TELEPORT_COST = 1;

    public TeleportToMarkerPacket(double x, double z) {
        this.x = x;
        this.z = z;
    }

    /**
     * Reads the two doubles in the same order encode writes them, x then z; changing either side
     * alone would swap the coordinates.
     */
    public TeleportToMarkerPacket(FriendlyByteBuf buf) {
        this.x = buf.readDouble();
        this.z = buf.readDouble();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeDouble(x);
        buf.writeDouble(z);
    }

    public static void handle(TeleportToMarkerPacket msg, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        // The checks and the move run inside enqueueWork, not on the network thread; the packet is
        // marked handled right after queueing.
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player == null) return;
            // A spot outside the world border is refused before any eye is taken.
            if (!player.m_284548_().getWorldBorder().m_61937_(BlockPos.m_274561_(msg.x, 0, msg.z))) return;

            if (!consumeEnderEyes(player, TELEPORT_COST)) {
                return;
            }

            ServerLevel level = player.m_284548_();
            int y = level.m_151558_() - 1;
            BlockPos pos = new BlockPos((int) Math.floor(msg.x), y, (int) Math.floor(msg.z));

            // 위에서부터 내려가며 첫 번째 비공기 블록을 찾음
            while (y > level.m_141937_() && level.m_8055_(pos).m_60795_()) {
                pos = pos.m_7495_();
                y--;
            }

            // Flooring then adding 0.5 centers the player in the block, e.g. x = -3.2 floors to -4
            // and lands at -3.5.
            double tpX = Math.floor(msg.x) + 0.5;
            // One above the block the scan stopped on; if the scan ran down to m_141937_, that
            // bound is used instead.
            double tpY = y + 1;
            double tpZ = Math.floor(msg.z) + 0.5;

            player.m_8999_(level, tpX, tpY, tpZ, player.m_146908_(), player.m_146909_());
        });
        ctx.setPacketHandled(true);
    }

    // 인벤토리에서 Eye of Ender 소비
    private static boolean consumeEnderEyes(ServerPlayer player, int cost) {
        int have = player.m_150109_().m_18947_(Items.f_42545_);
        if (have < cost) {
            player.m_5661_(Component.m_237110_("gui.epicclassmod.map.party.teleport_no_eye", cost), false);
            return false;
        }
        int remaining = cost;
        // Shrinks matching stacks slot by slot until cost is paid, e.g. cost 1 with a first stack
        // of 5 leaves 4; the count check above ensures enough items exist.
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (stack.m_150930_(Items.f_42545_)) {
                int take = Math.min(stack.m_41613_(), remaining);
                stack.m_41774_(take);
                remaining -= take;
                if (remaining <= 0) break;
            }
        }
        player.m_150109_().m_6596_();
        return true;
    }
}
