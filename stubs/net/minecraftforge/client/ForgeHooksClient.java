// Stand-in for Forge's ForgeHooksClient: only what this mod calls.
package net.minecraftforge.client;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.InteractionHand;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;

// The hooks Forge wraps around screen drawing and input; the host calls them as the game loop would.
public class ForgeHooksClient {
    // host: draws the screen, then posts ScreenEvent.Render.Post
    public static void drawScreen(Screen screen, GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Unlike Forge, no cancellable ScreenEvent.Render.Pre is posted first, so listeners cannot
        // skip the screen's draw.
        screen.m_88315_(g, mouseX, mouseY, partialTick);
        MinecraftForge.EVENT_BUS.post(new ScreenEvent.Render.Post(screen, g, mouseX, mouseY, partialTick));
    }

    // Posts InputEvent.Key for a key press (1), release (0) or repeat (2).
    public static void onKeyInput(int key, int scanCode, int action, int modifiers) {
        MinecraftForge.EVENT_BUS.post(new InputEvent.Key(key, scanCode, action, modifiers));
    }

    // True when a listener cancelled the mouse button before the game saw it.
    public static boolean onMouseButtonPre(int button, int action, int mods) {
        return MinecraftForge.EVENT_BUS.post(new InputEvent.MouseButton.Pre(button, action, mods));
    }

    // The use (1) / attack (0) key fired for a hand; cancelled means the action does not happen.
    public static InputEvent.InteractionKeyMappingTriggered onClickInput(int button, KeyMapping keyMapping, InteractionHand hand) {
        InputEvent.InteractionKeyMappingTriggered event = new InputEvent.InteractionKeyMappingTriggered(button, keyMapping, hand);
        MinecraftForge.EVENT_BUS.post(event);
        return event;
    }

    // True when a listener cancelled the click before the screen saw it.
    public static boolean onScreenMouseClickedPre(Screen screen, double mouseX, double mouseY, int button) {
        return MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Pre(screen, mouseX, mouseY, button));
    }
}
