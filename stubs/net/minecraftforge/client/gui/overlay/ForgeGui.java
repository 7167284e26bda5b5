// Stand-in for Forge's ForgeGui: only what this mod calls.
package net.minecraftforge.client.gui.overlay;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.common.MinecraftForge;

public class ForgeGui extends Gui {
    private final List<NamedGuiOverlay> drew = new ArrayList<>();

    public ForgeGui(Minecraft minecraft) {
        super(minecraft);
    }

    // render: every overlay in order, each between its Pre (cancellable) and Post events
    @Override
    public void m_280421_(GuiGraphics g, float partialTick) {
        var window = f_92986_.m_91268_();
        int w = window.m_85445_(), h = window.m_85446_();
        drew.clear();
        // Unlike Forge, no RenderGuiEvent.Pre is posted first, so listeners cannot skip the whole
        // HUD.
        for (NamedGuiOverlay overlay : GuiOverlayManager.getOverlays()) {
            if (MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Pre(window, g, partialTick, overlay))) continue;
            int before = g.draws();
            overlay.overlay().render(this, g, partialTick, w, h);
            MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Post(window, g, partialTick, overlay));
            if (g.draws() > before) drew.add(overlay);
        }
        MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(window, g, partialTick));
    }

    // host: the overlays that drew something in the last frame, in drawing order
    public List<NamedGuiOverlay> drewLastFrame() {
        return List.copyOf(drew);
    }
}
