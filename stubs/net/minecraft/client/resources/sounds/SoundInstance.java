// Stand-in for Minecraft's SoundInstance: only what this mod calls.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;

public interface SoundInstance {
    // getLocation
    ResourceLocation m_7904_();

    public enum Attenuation {
        NONE,
        LINEAR
    }
}
