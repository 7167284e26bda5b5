// Stand-in for Forge's IEntityAdditionalSpawnData: only what this mod calls.
package net.minecraftforge.entity;

import net.minecraft.network.FriendlyByteBuf;

/** Extra spawn data an entity writes on the server and reads back on the client copy. */
public interface IEntityAdditionalSpawnData {
    void writeSpawnData(FriendlyByteBuf buffer);

    void readSpawnData(FriendlyByteBuf additionalData);
}
