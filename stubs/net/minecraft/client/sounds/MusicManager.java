// Stand-in for Minecraft's MusicManager: only what this mod calls.
package net.minecraft.client.sounds;

// Background music; the console host plays none.
public class MusicManager {
    // stopPlaying
    public void m_120186_() {
    }
}
