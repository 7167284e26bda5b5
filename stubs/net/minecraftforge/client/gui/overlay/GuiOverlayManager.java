// Stand-in for Forge's GuiOverlayManager: only what this mod calls.
package net.minecraftforge.client.gui.overlay;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

// The HUD overlays in drawing order: vanilla's, plus those registered through RegisterGuiOverlaysEvent.
public final class GuiOverlayManager {
    private static List<NamedGuiOverlay> overlays = List.of();
    private static Map<ResourceLocation, NamedGuiOverlay> byId = Map.of();

    private GuiOverlayManager() {
    }

    public static List<NamedGuiOverlay> getOverlays() {
        return overlays;
    }

    // host: posts RegisterGuiOverlaysEvent on the mod bus and keeps the resulting order
    // (run it with the mod's namespace active: ModLoadingContext.withActiveMod)
    public static void init() {
        Map<ResourceLocation, IGuiOverlay> map = new HashMap<>();
        List<ResourceLocation> order = new ArrayList<>();
        for (VanillaGuiOverlay v : VanillaGuiOverlay.values()) {
            map.put(v.id(), v.overlay);
            order.add(v.id());
        }
        FMLJavaModLoadingContext.get().getModEventBus().post(new RegisterGuiOverlaysEvent(map, order));
        List<NamedGuiOverlay> list = new ArrayList<>();
        Map<ResourceLocation, NamedGuiOverlay> ids = new LinkedHashMap<>();
        for (ResourceLocation id : order) {
            NamedGuiOverlay named = new NamedGuiOverlay(id, map.get(id));
            list.add(named);
            ids.put(id, named);
        }
        overlays = Collections.unmodifiableList(list);
        byId = ids;
    }
}
