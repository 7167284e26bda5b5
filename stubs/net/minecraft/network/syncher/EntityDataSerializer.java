// Stand-in for Minecraft's EntityDataSerializer: only what this mod calls.
package net.minecraft.network.syncher;

import net.minecraft.network.FriendlyByteBuf;

/** Writes and reads one kind of synched value. */
public interface EntityDataSerializer<T> {
    void m_6856_(FriendlyByteBuf buf, T value); // write
    T m_6709_(FriendlyByteBuf buf);             // read
}
