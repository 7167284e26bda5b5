package com.example.epicclassmod.mixin;

import com.example.epicclassmod.client.MainMenuStyler;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.TitleScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Draws the styled title screen backdrop right after the panorama, so vanilla's logo, buttons and
 * text go over it; no Forge event fires between the two.
 */
@Mixin(TitleScreen.class)
public class TitleScreenMixin {

    /**
     * Injects right after each PanoramaRenderer.render(FF)V call inside render. The target
     * descriptor must match that method exactly.
     */
    @Inject(method = "render", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/renderer/PanoramaRenderer;render(FF)V", shift = At.Shift.AFTER))
    private void epicclassmod$backdrop(GuiGraphics g, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        // The cast goes through Object because this class is not a TitleScreen at compile time. At
        // runtime, this is the title screen.
        MainMenuStyler.renderBackgroundBehind((TitleScreen) (Object) this, g);
    }
}
