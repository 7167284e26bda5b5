// Stand-in for Minecraft's ClientboundSoundPacket: only what this mod calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

/** A sound played at a place in the level, for one player's client to play. */
public record ClientboundSoundPacket(SoundEvent sound, SoundSource source, double x, double y, double z, float volume,
                                     float pitch) implements Packet<ClientGamePacketListener> {
}
