package com.example.epicclassmod.mixin;

import com.example.epicclassmod.client.DualWieldItems;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * For a dual-wield item in the main hand with an empty off hand, lends renderHandsWithItems
 * the main-hand stack as the off-hand item for the duration of the call, then restores it.
 */
@Mixin(ItemInHandRenderer.class)
public class ItemInHandRendererMixin {

    @Shadow private ItemStack f_109301_; // offhandItem

    /**
     * Holds the real off-hand stack only between the HEAD and RETURN injections; null means
     * nothing was borrowed.
     */
    @Unique private ItemStack epicclassmod$borrowedOffhand;

    @Inject(method = "renderHandsWithItems", at = @At("HEAD"))
    private void epicclassmod$lendOffhand(float partialTicks, PoseStack poseStack, MultiBufferSource.BufferSource buffer,
                                          LocalPlayer player, int light, CallbackInfo ci) {
        // Cleared first so a stale value from an earlier frame cannot be written back at RETURN.
        epicclassmod$borrowedOffhand = null;
        // only borrow when the off hand is empty; a real off-hand item renders normally
        if (!f_109301_.m_41619_()) return;
        ItemStack mainHand = player.m_21205_();
        if (!DualWieldItems.isDualWield(mainHand)) return;
        // The original stack is saved before the swap so the field can be restored after
        // rendering.
        epicclassmod$borrowedOffhand = f_109301_;
        f_109301_ = mainHand;
    }

    /**
     * Injects at every return, so the field is restored on each normal exit path of the render
     * call.
     */
    @Inject(method = "renderHandsWithItems", at = @At("RETURN"))
    private void epicclassmod$returnOffhand(float partialTicks, PoseStack poseStack, MultiBufferSource.BufferSource buffer,
                                            LocalPlayer player, int light, CallbackInfo ci) {
        // Only a frame that borrowed restores, so a real off-hand item set during rendering is
        // never overwritten.
        if (epicclassmod$borrowedOffhand != null) {
            f_109301_ = epicclassmod$borrowedOffhand;
            epicclassmod$borrowedOffhand = null;
        }
    }
}
