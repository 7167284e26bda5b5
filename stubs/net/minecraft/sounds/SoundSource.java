// Stand-in for Minecraft's SoundSource: only what this mod calls.
package net.minecraft.sounds;

/** Volume categories of sounds. */
public enum SoundSource {
    MASTER, MUSIC, RECORDS, WEATHER, BLOCKS, HOSTILE, NEUTRAL, PLAYERS, AMBIENT, VOICE
}
