package com.example.epicclassmod.item.armor;

/** Every custom OBJ armor piece, tuned to fit its body slot. The fit knobs:
 *    s           — uniform size
 *    sx          — horizontal width scale
 *    sz          — front-to-back depth scale
 *    xOff        — horizontal offset
 *    yOff        — vertical offset
 *    zOff        — depth offset
 *
 *  To add a new accessory: drop a mesh at {@code assets/epicclassmod/models/armor/<name>.json}
 *  and add a config line here. */
public final class ObjArmorSets {
    private ObjArmorSets() {}

    /** Wizard set — robe + sleeves. */
    public static final ObjArmorConfig WIZARD =
            ObjArmorConfig.of("ornate_wizard", 12.5f, 1.0f, 1.0f, 0f, 24.0f, 0f);

    /** Horned hat. */
    public static final ObjArmorConfig HORN_HAT =
            ObjArmorConfig.of("horn_hat", 16.0f, 1.0f, 1.0f, 0f, -7.0f, 0f);

    /** Glowing horns accessory with glow level 11. */
    public static final ObjArmorConfig GLOWING_HORNS =
            ObjArmorConfig.of("glowing_horns", 1.0f, 1.0f, 1.0f, 0f, -6.5f, 0f, 11);
}
