// Stand-in for Minecraft's NeutralMob: only what this mod calls.
package net.minecraft.world.entity;

import java.util.UUID;

public interface NeutralMob {
    void m_6925_(UUID target);     // setPersistentAngerTarget
    void m_7870_(int ticks);       // setRemainingPersistentAngerTime
}
