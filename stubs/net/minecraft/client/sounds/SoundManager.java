// Stand-in for Minecraft's SoundManager: only what this mod calls.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.resources.ResourceLocation;

// Plays nothing: it keeps the sounds "playing" until stopped (tickable ones until they stop
// themselves) and records each sound started.
public class SoundManager {
    private final Set<SoundInstance> active = new LinkedHashSet<>();
    private final List<ResourceLocation> started = new ArrayList<>();

    // play
    public void m_120367_(SoundInstance sound) {
        if (sound instanceof TickableSoundInstance t && t.m_7801_()) return;
        active.add(sound);
        started.add(sound.m_7904_());
    }

    // stop
    public void m_120399_(SoundInstance sound) {
        active.remove(sound);
    }

    // isActive
    public boolean m_120403_(SoundInstance sound) {
        return active.contains(sound);
    }

    // tick: tickable sounds tick; stopped ones end
    public void m_120389_(boolean paused) {
        if (paused) return;
        for (SoundInstance sound : new ArrayList<>(active)) {
            if (!(sound instanceof TickableSoundInstance t)) continue;
            t.m_7788_();
            if (t.m_7801_()) active.remove(sound);
        }
    }

    // host: the sounds started since the last call
    public List<ResourceLocation> takeStarted() {
        List<ResourceLocation> out = new ArrayList<>(started);
        started.clear();
        return out;
    }
}
