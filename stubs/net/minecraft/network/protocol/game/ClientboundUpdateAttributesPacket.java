// Stand-in for Minecraft's ClientboundUpdateAttributesPacket: only what this mod calls.
package net.minecraft.network.protocol.game;

import net.minecraft.world.entity.ai.attributes.AttributeInstance;

import java.util.Collection;
import java.util.List;

/** Tells a client the current attribute instances of one entity. */
public class ClientboundUpdateAttributesPacket implements net.minecraft.network.protocol.Packet<ClientGamePacketListener> {
    private final int entityId;
    private final List<AttributeInstance> attributes;

    public ClientboundUpdateAttributesPacket(int entityId, Collection<AttributeInstance> attributes) {
        this.entityId = entityId;
        // This holds the instances themselves, while Minecraft's packet holds snapshots of them.
        this.attributes = List.copyOf(attributes);
    }

    // host: the entity whose attributes these are
    public int m_133588_() { return entityId; }

    // host: the attribute instances to mirror on the client
    public List<AttributeInstance> m_133591_() { return attributes; }
}
