// Stand-in for Forge's VanillaGuiOverlay: only what this mod calls.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.resources.ResourceLocation;

// The vanilla HUD layers, in Forge's drawing order; only the title layer draws text here.
public enum VanillaGuiOverlay {
    HOTBAR("hotbar", (gui, g, pt, w, h) -> {}),
    CROSSHAIR("crosshair", (gui, g, pt, w, h) -> {}),
    PLAYER_HEALTH("player_health", (gui, g, pt, w, h) -> {}),
    ARMOR_LEVEL("armor_level", (gui, g, pt, w, h) -> {}),
    TITLE_TEXT("title_text", (gui, g, pt, w, h) -> gui.renderTitle(g, w, h)),
    CHAT_PANEL("chat_panel", (gui, g, pt, w, h) -> {});

    private final ResourceLocation id;
    final IGuiOverlay overlay;

    VanillaGuiOverlay(String id, IGuiOverlay overlay) {
        this.id = new ResourceLocation("minecraft", id);
        this.overlay = overlay;
    }

    public ResourceLocation id() {
        return id;
    }
}
