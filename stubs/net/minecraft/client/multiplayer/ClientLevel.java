// Stand-in for Minecraft's ClientLevel: only what this mod calls.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

// The client's copy of a level; the host fills its entities from the server's.
public class ClientLevel extends Level {
    // host: the client level of a dimension
    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension, true);
    }

    // playLocalSound: played through the client's sound manager
    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch,
                        boolean distanceDelay) {
        // Ignores distanceDelay, which in vanilla delays distant sounds.
        Minecraft.m_91087_().m_91106_().m_120367_(new SimpleSoundInstance(sound, source, volume, pitch, f_46441_, x, y, z));
    }

    // entitiesForRendering
    public Iterable<Entity> m_104735_() {
        return allEntities();
    }
}
