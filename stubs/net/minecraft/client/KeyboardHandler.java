// Stand-in for Minecraft's KeyboardHandler: only what this mod calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.client.ForgeHooksClient;

// Keyboard input: an open screen gets it first; otherwise it drives the key mappings.
public class KeyboardHandler {
    private final Minecraft minecraft;

    KeyboardHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    // host: keyPress, a key goes down (action 1) or up (0); GLFW key codes
    public void m_90893_(long window, int key, int scanCode, int action, int modifiers) {
        InputConstants.setKeyHeld(key, action != 0);
        Screen screen = minecraft.f_91080_;
        if (screen != null) {
            boolean handled = action == 0 ? screen.m_7920_(key, scanCode, modifiers) : screen.m_7933_(key, scanCode, modifiers);
            if (handled) return;
        }
        InputConstants.Key k = InputConstants.Type.KEYSYM.m_84895_(key);
        if (action == 0) {
            KeyMapping.set(k, false);
        } else if (minecraft.f_91080_ == null) {
            KeyMapping.set(k, true);
            KeyMapping.click(k);
        }
        ForgeHooksClient.onKeyInput(key, scanCode, action, modifiers);
    }

    // host: charTyped, a character typed into the open screen
    public void m_90889_(long window, int codePoint, int modifiers) {
        Screen screen = minecraft.f_91080_;
        if (screen != null) screen.m_5534_((char) codePoint, modifiers);
    }
}
