// Stand-in for Minecraft's MouseHandler: only what this mod calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.client.ForgeHooksClient;

// Mouse input, with the pointer in GUI coordinates: an open screen gets the clicks; otherwise the
// buttons drive the use / attack key mappings.
public class MouseHandler {
    private final Minecraft minecraft;
    private double x;
    private double y;
    private boolean leftDown;

    MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    // host: the pointer moves (GUI coordinates); with the left button held the screen sees a drag
    public void moveTo(double guiX, double guiY) {
        Screen screen = minecraft.f_91080_;
        if (screen != null && leftDown) screen.m_7979_(guiX, guiY, 0, guiX - x, guiY - y);
        this.x = guiX;
        this.y = guiY;
    }

    // host: the pointer position in GUI coordinates
    public double x() {
        return x;
    }

    public double y() {
        return y;
    }

    // host: onPress, a button goes down (action 1) or up (0): 0 left, 1 right
    public void m_91530_(long window, int button, int action, int modifiers) {
        // The window argument is ignored here; Minecraft handles a press only when it comes from
        // its own window.
        if (ForgeHooksClient.onMouseButtonPre(button, action, modifiers)) return;
        boolean press = action == 1;
        if (button == 0) leftDown = press;
        Screen screen = minecraft.f_91080_;
        if (screen != null) {
            if (!press) screen.m_6348_(x, y, button);
            else if (!ForgeHooksClient.onScreenMouseClickedPre(screen, x, y, button)) screen.m_6375_(x, y, button);
            return;
        }
        InputConstants.Key key = InputConstants.Type.MOUSE.m_84895_(button);
        KeyMapping.set(key, press);
        if (press) KeyMapping.click(key);
    }
}
