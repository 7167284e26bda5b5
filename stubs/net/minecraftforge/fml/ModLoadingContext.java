// Stand-in for Forge's ModLoadingContext: only what this mod calls.
package net.minecraftforge.fml;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ConfigTracker;
import net.minecraftforge.fml.config.ModConfig;

public class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();

    /** Mod id of the mod being constructed (set by FMLJavaModLoadingContext.constructMod). */
    private String activeModId = "minecraft";

    public static ModLoadingContext get() { return INSTANCE; }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        ConfigTracker.INSTANCE.track(new ModConfig(type, spec, activeModId));
    }

    /** Mod id of the mod being loaded. */
    public String getActiveNamespace() { return activeModId; }

    void setActiveModId(String modId) { this.activeModId = modId; }

    // host: used by FMLJavaModLoadingContext.constructMod
    public static void withActiveMod(String modId, Runnable body) {
        String prev = INSTANCE.activeModId;
        INSTANCE.setActiveModId(modId);
        try { body.run(); } finally { INSTANCE.setActiveModId(prev); }
    }
}
