// Stand-in for Forge's RegisterGuiOverlaysEvent: only what this mod calls.
package net.minecraftforge.client.event;

import java.util.List;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.fml.ModLoadingContext;

public class RegisterGuiOverlaysEvent extends net.minecraftforge.eventbus.api.Event {
    private final Map<ResourceLocation, IGuiOverlay> overlays;
    private final List<ResourceLocation> orderedOverlays;

    public RegisterGuiOverlaysEvent(Map<ResourceLocation, IGuiOverlay> overlays, List<ResourceLocation> orderedOverlays) {
        this.overlays = overlays;
        this.orderedOverlays = orderedOverlays;
    }

    // Drawn right after the given overlay.
    public void registerAbove(ResourceLocation other, String id, IGuiOverlay overlay) {
        int at = orderedOverlays.indexOf(other);
        if (at < 0) throw new IllegalArgumentException("Unknown overlay " + other);
        add(at + 1, id, overlay);
    }

    // Drawn after every other overlay.
    public void registerAboveAll(String id, IGuiOverlay overlay) {
        add(orderedOverlays.size(), id, overlay);
    }

    private void add(int index, String id, IGuiOverlay overlay) {
        ResourceLocation key = new ResourceLocation(ModLoadingContext.get().getActiveNamespace(), id);
        if (overlays.containsKey(key)) throw new IllegalStateException("Overlay already registered: " + key);
        overlays.put(key, overlay);
        orderedOverlays.add(index, key);
    }
}
