// Stand-in for Forge's KeyModifier: only what this mod calls.
package net.minecraftforge.client.settings;

import com.mojang.blaze3d.platform.InputConstants;

public enum KeyModifier {
    SHIFT,
    NONE;

    private static final int LEFT_SHIFT = 340, RIGHT_SHIFT = 344;

    // isActive: the modifier key is held (NONE is always satisfied)
    public boolean isActive() {
        if (this == NONE) return true;
        // Window handle 0 is passed here; Forge checks Shift on the game window.
        return InputConstants.m_84830_(0L, LEFT_SHIFT) || InputConstants.m_84830_(0L, RIGHT_SHIFT);
    }
}
