// Stand-in for Minecraft's GameType: only what this mod calls.
package net.minecraft.world.level;

import net.minecraft.world.entity.player.Abilities;

/** A player's game mode. */
public enum GameType {
    SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR;

    /** updatePlayerAbilities: what this mode allows. */
    public void m_46398_(Abilities a) {
        // mayBuild is left as it was; vanilla also sets it, false in adventure and spectator.
        boolean creative = this == CREATIVE, spectator = this == SPECTATOR;
        a.f_35936_ = creative || spectator;
        a.f_35937_ = creative;
        a.f_35934_ = creative || spectator;
        if (!a.f_35936_) a.f_35935_ = false;
        if (spectator) a.f_35935_ = true;
    }
}
