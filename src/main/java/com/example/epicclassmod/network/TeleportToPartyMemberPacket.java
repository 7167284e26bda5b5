/*
 * Handles a client request to teleport to a named online player, whose name travels as a string of
 * at most 64 characters. On the server, handle checks that the sender exists, that the target is
 * online and that both are in the same party. It then charges one item from the sender's inventory
 * and moves the sender to the target's level, position and facing. Each failure, and the success,
 * is reported back to the sender as a chat message. The party check reaches PartyManager by
 * reflection, so any failure there simply refuses the teleport.
 */
package com.example.epicclassmod.network;

import java.lang.reflect.Method;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.network.NetworkEvent;

public class TeleportToPartyMemberPacket {
    private final String targetName;

    public TeleportToPartyMemberPacket(String targetName){
        this.targetName = targetName;
    }

    public TeleportToPartyMemberPacket(FriendlyByteBuf buf){
        // The limit of 64 matches the one used by encode.
        this.targetName = buf.m_130136_(64);
    }

    public void encode(FriendlyByteBuf buf){
        buf.m_130072_(targetName, 64);
    }

    public static void handle(TeleportToPartyMemberPacket msg, Supplier<NetworkEvent.Context> ctxSup){
        NetworkEvent.Context ctx = ctxSup.get();
        ctx.enqueueWork(() -> {
            ServerPlayer sender = ctx.getSender();
            // A null sender, or a null or empty target name, ends the queued task without any
            // message.
            if (sender == null) return;
            if (msg.targetName == null || msg.targetName.isEmpty()) return;

            // 대상 플레이어 찾기 (온라인)
            ServerPlayer target = sender.f_8924_.m_6846_().m_11255_(msg.targetName);
            // Lookup is by name among online players; an offline or unknown name produces the
            // not-found message.
            if (target == null) {
                sender.m_213846_(Component.m_237113_("§cPlayer not found."));
                return;
            }

            // 동일 파티 검증
            if (!isSamePartySafe(sender, target)) {
                sender.m_213846_(Component.m_237113_("§cYou are not in the same party."));
                return;
            }

            sender.m_9236_().m_46472_();
            target.m_9236_().m_46472_();

            // --- 과금: 엔더의 눈 1개 ---
            int cost = 1;
            // The stock is checked before anything is removed, so a sender who lacks the item
            // loses nothing and is not moved.
            int has = countItem(sender, Items.f_42545_);
            if (has < cost) {
                sender.m_213846_(Component.m_237113_("§cNeed " + cost + "x Eye of Ender."));
                return;
            }
            // The count above already covered the cost, so removeItem finds enough matching stacks
            // here.
            removeItem(sender, Items.f_42545_, cost);

            ServerLevel targetLevel = target.m_284548_();

            // 이동
            double x = target.m_20185_();
            double y = target.m_20186_();
            double z = target.m_20189_();
            float yaw = target.m_146908_();
            float pitch = target.m_146909_();
            // The sender is placed in the target's level at the target's coordinates, with the
            // target's yaw and pitch.
            sender.m_8999_(targetLevel, x, y, z, yaw, pitch);

            sender.m_213846_(Component.m_237113_("§aTeleported to party member " + msg.targetName + "."));
        });
        ctx.setPacketHandled(true);
    }

    /**
     * Looks up PartyManager by class name and calls its static areInSameParty, falling back to
     * isSameParty when the first method does not exist; invoke gets a null receiver because static
     * methods ignore it. Only a Boolean true counts as the same party. A missing class, missing
     * methods, a non-Boolean result or any thrown error all return false.
     */
    private static boolean isSamePartySafe(ServerPlayer a, ServerPlayer b){
        try {
            Class<?> pmClass = Class.forName("com.example.epicclassmod.world.PartyManager");
            Object pm = null; // PartyManager's checks are static: no instance
            try {
                Method areInSameParty = pmClass.getMethod("areInSameParty", ServerPlayer.class, ServerPlayer.class);
                Object r = areInSameParty.invoke(pm, a, b);
                return Boolean.TRUE.equals(r);
            } catch (NoSuchMethodException ignore) {
                try {
                    Method sameParty = pmClass.getMethod("isSameParty", ServerPlayer.class, ServerPlayer.class);
                    Object r = sameParty.invoke(pm, a, b);
                    return Boolean.TRUE.equals(r);
                } catch (NoSuchMethodException ignored) {}
            }
            return false; // 판별 메서드를 찾지 못하면 예외 발생시키지 않음.
        } catch (Throwable ignore) {
            return false;
        }
    }


    /**
     * Sums the counts of each non-empty stack in the walked inventory list that matches the item;
     * for example, matching stacks of 3 and 2 give 5.
     */
    private static int countItem(Player p, Item item){
        int total = 0;
        for (int i = 0; i < p.m_150109_().f_35974_.size(); i++) {
            ItemStack st = p.m_150109_().f_35974_.get(i);
            if (!st.m_41619_() && st.m_150930_(item)) total += st.m_41613_();
        }
        return total;
    }

    /**
     * Shrinks matching stacks in list order until count is used up. With a count of 1 and a first
     * matching stack of 3, that stack drops to 2 and the loop stops. If fewer items are held than
     * count, the loop ends after the last stack with the rest still unpaid.
     */
    private static void removeItem(Player p, Item item, int count){
        int needed = count;
        for (int i = 0; i < p.m_150109_().f_35974_.size(); i++) {
            ItemStack st = p.m_150109_().f_35974_.get(i);
            if (st.m_41619_() || !st.m_150930_(item)) continue;
            int take = Math.min(st.m_41613_(), needed);
            st.m_41774_(take);
            needed -= take;
            if (needed <= 0) break;
        }
    }
}
