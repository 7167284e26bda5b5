/*
 * Server-to-client message asking the client to show a mob's level over the entity with the given
 * id for a number of ticks. The handler passes all three values to MobNameplateClient, and only on
 * the client dist.
 */
package com.example.epicclassmod.network;

import com.example.epicclassmod.client.MobNameplateClient;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class ShowMobLevelPacket {
    public final int entityId;
    public final int level;
    public final int durationTicks;

    public ShowMobLevelPacket(int entityId, int level, int durationTicks) {
        this.entityId = entityId;
        this.level = level;
        this.durationTicks = durationTicks;
    }

    public static void encode(ShowMobLevelPacket pkt, FriendlyByteBuf buf) {
        buf.m_130130_(pkt.entityId);
        buf.m_130130_(pkt.level);
        buf.m_130130_(pkt.durationTicks);
    }

    public static ShowMobLevelPacket decode(FriendlyByteBuf buf) {
        // Java evaluates arguments left to right, so the three reads fill entityId, level and
        // durationTicks in the same order encode wrote them.
        return new ShowMobLevelPacket(buf.m_130242_(), buf.m_130242_(), buf.m_130242_());
    }

    public static void handle(ShowMobLevelPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        c.enqueueWork(() ->
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () ->
                        () -> MobNameplateClient.showFor(pkt.entityId, pkt.level, pkt.durationTicks)
                )
        );
        c.setPacketHandled(true);
    }
}
