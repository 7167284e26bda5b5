/*
 * Carries one entity's guardian ward state to the client-side renderer. The seven record fields
 * are written by encode and read by decode in the same fixed order, so the two methods must change
 * together. handle defers the renderer update to the main thread and runs it only on the client
 * dist.
 */
package com.example.epicclassmod.network;

import com.example.epicclassmod.client.render.GuardianWardRenderer;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record GuardianWardStatePacket(
        int entityId,
        boolean active,
        float hpFrac,
        boolean hit,
        float hitDirX,
        float hitDirY,
        float hitDirZ
) {
    /**
     * entityId goes as a four-byte int, followed by the flags and floats; decode must read them
     * back in exactly this sequence.
     */
    public static void encode(GuardianWardStatePacket p, FriendlyByteBuf buf) {
        buf.writeInt(p.entityId());
        buf.writeBoolean(p.active());
        buf.writeFloat(p.hpFrac());
        buf.writeBoolean(p.hit());
        buf.writeFloat(p.hitDirX());
        buf.writeFloat(p.hitDirY());
        buf.writeFloat(p.hitDirZ());
    }

    public static GuardianWardStatePacket decode(FriendlyByteBuf buf) {
        return new GuardianWardStatePacket(
                buf.readInt(),
                buf.readBoolean(),
                buf.readFloat(),
                buf.readBoolean(),
                buf.readFloat(),
                buf.readFloat(),
                buf.readFloat()
        );
    }

    public static void handle(GuardianWardStatePacket p, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // enqueueWork moves the update off the network thread, and unsafeRunWhenOn keeps the
        // client-only renderer class from being loaded on a dedicated server.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                GuardianWardRenderer.update(
                        p.entityId(),
                        p.active(),
                        p.hpFrac(),
                        p.hit(),
                        p.hitDirX(),
                        p.hitDirY(),
                        p.hitDirZ()
                )
        ));
        context.setPacketHandled(true);
    }
}
