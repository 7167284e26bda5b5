package com.example.epicclassmod.item.armor;

import software.bernie.geckolib.renderer.GeoArmorRenderer;

/** Renders any {@link EcmGeoArmorItem} from its geo model. */
public class EcmGeoArmorRenderer extends GeoArmorRenderer<EcmGeoArmorItem> {
    public EcmGeoArmorRenderer() {
        // Each renderer builds its own model instance.
        super(new EcmGeoArmorModel());
    }
}
