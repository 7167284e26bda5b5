/*
 * Lets a client move up to five points into or out of one of six stat slots. The server clamps the
 * slot and the amount and maps the slot to a PlayerLevelData.Stat, which depends on the class. It
 * then calls allocate with a callback that adjusts persistent mana or mana regen for the matching
 * slot and sends SyncLevelPacket back.
 */
package com.example.epicclassmod.network;

import com.example.epicclassmod.data.PlayerClassData;
import com.example.epicclassmod.data.PlayerLevelData;
import com.example.epicclassmod.integration.iss.ManaIntegration;
import com.example.epicclassmod.integration.iss.ManaRegenIntegration;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class AllocateStatPacket {
    public AllocateStatPacket(){}
    public AllocateStatPacket(int idx, int d){ statIndex = idx; delta = d; }

    public int statIndex; public int delta;
    public static void encode(AllocateStatPacket m, FriendlyByteBuf buf){ buf.writeInt(m.statIndex); buf.writeInt(m.delta); }
    public static AllocateStatPacket decode(FriendlyByteBuf buf){ return new AllocateStatPacket(buf.readInt(), buf.readInt()); }
    public static void handle(AllocateStatPacket m, Supplier<NetworkEvent.Context> ctx){
        NetworkEvent.Context c = ctx.get();
        c.enqueueWork(()->{
            ServerPlayer sp = c.getSender(); if (sp==null) return;
            // Clamping example: index 9 becomes 5 (REGEN) and delta -12 becomes -5. Index -3
            // becomes 0 (ATK).
            int idx = Math.max(0, Math.min(5, m.statIndex));
            int delta = Math.max(-5, Math.min(5, m.delta));
            var selected = PlayerClassData.get(sp);
            boolean sorc = selected == PlayerClassData.ClassType.SORCERER;
            boolean archer = selected == PlayerClassData.ClassType.ARCHER;
            // Mapování indexů: 0=ATK (Sorcerer: navíc mana), 1=DEF, 2=ASPD (Sorcerer: navíc regenerace many), 3=MSPD, 4=Sorcerer/Archer: COOLDOWN redukce; ostatní: ATK, 5=REGEN
            PlayerLevelData.Stat stat = switch(idx){
                case 0 -> PlayerLevelData.Stat.ATK;
                case 1 -> PlayerLevelData.Stat.DEF;
                case 2 -> PlayerLevelData.Stat.ASPD;
                case 3 -> PlayerLevelData.Stat.MSPD;
                // Slot 4 means COOLDOWN only for sorcerers and archers. Every other class gets a
                // second ATK slot here.
                case 4 -> (sorc || archer) ? PlayerLevelData.Stat.COOLDOWN : PlayerLevelData.Stat.ATK;
                default-> PlayerLevelData.Stat.REGEN;
            };
            // The mana changes and the level sync sit inside the callback handed to allocate. They
            // happen when allocate runs it, not straight from the raw request.
            PlayerLevelData.allocate(sp, stat, delta, () -> {
                try {
                    // The mana slot is index 0 for a sorcerer and index 4 for every other class,
                    // archers included. For example, 2 points in slot 4 for a non-sorcerer give 2
                    // × 5.0 = 10 mana, and 2 points in slot 0 for a sorcerer give 30.
                    boolean manaSlot = (sorc && idx==0) || (!sorc && idx==4);
                    if (manaSlot && delta != 0) {
                        double perPoint = sorc ? 15.0 : 5.0;
                        ManaIntegration.addSorcererManaPersistent(sp, delta * perPoint);
                    }
                    // Sorcerer slot 2 also adds mana regen: 3 points give 3 × 0.03 = 0.09.
                    if (sorc && idx==2 && delta != 0) {
                        // každý vložený bod do Regenerace many přidává +0.03
                        ManaRegenIntegration.addSorcererManaRegenPersistent(sp, delta * 0.03);
                    }
                } catch (Throwable ignored) {}
                // Reached even when a mana call throws, because the catch above swallows any
                // Throwable.
                ModNetwork.sendTo(sp, SyncLevelPacket.of(sp, 0));
            });
        });
        c.setPacketHandled(true);
    }
}
