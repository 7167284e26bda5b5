package com.example.epicclassmod.item.armor;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/** Wires an armor piece to its geo model, texture and animation. */
public class EcmGeoArmorModel extends GeoModel<EcmGeoArmorItem> {
    /**
     * Paths come straight from the item, so the model holds no state and serves every set.
     */
    @Override public ResourceLocation getModelResource(EcmGeoArmorItem a) { return a.geo; }
    @Override public ResourceLocation getTextureResource(EcmGeoArmorItem a) { return a.texture; }
    @Override public ResourceLocation getAnimationResource(EcmGeoArmorItem a) { return a.animation; }
}
