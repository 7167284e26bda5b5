// Stand-in for Forge's PlayMessages: only what this mod calls.
package net.minecraftforge.network;

import io.netty.buffer.ByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.entity.Entity;

public class PlayMessages {
    /** Forge's spawn packet: the entity plus its IEntityAdditionalSpawnData bytes. */
    public static class SpawnEntity implements Packet<ClientGamePacketListener> {
        private final Entity entity;
        private final ByteBuf additionalData;

        /**
         * Only stored, never written to bytes; Forge encodes the entity's spawn fields.
         */
        SpawnEntity(Entity entity, ByteBuf additionalData) {
            this.entity = entity;
            this.additionalData = additionalData;
        }
    }
}
