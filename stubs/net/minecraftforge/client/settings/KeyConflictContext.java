// Stand-in for Forge's KeyConflictContext: only what this mod calls.
package net.minecraftforge.client.settings;

import net.minecraft.client.Minecraft;

public enum KeyConflictContext {
    UNIVERSAL,
    IN_GAME;

    // isActive: an in-game mapping works only while no screen is open
    public boolean isActive() {
        return this != IN_GAME || Minecraft.m_91087_().f_91080_ == null;
    }
}
