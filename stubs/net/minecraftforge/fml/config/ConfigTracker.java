// Stand-in for Forge's ConfigTracker: only what this mod calls.
package net.minecraftforge.fml.config;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/** Keeps the registered configs; values live in memory (defaults until set). */
public class ConfigTracker {
    public static final ConfigTracker INSTANCE = new ConfigTracker();

    private final List<ModConfig> configs = new ArrayList<>();

    public void track(ModConfig config) { configs.add(config); }

    // host: posts ModConfigEvent.Loading on the mod bus for every registered config.
    public void loadConfigs() {
        for (ModConfig c : new ArrayList<>(configs))
            FMLJavaModLoadingContext.get().getModEventBus().post(new ModConfigEvent.Loading(c));
    }

    // host: posts ModConfigEvent.Reloading (after values were changed with set).
    public void reloadConfigs() {
        for (ModConfig c : new ArrayList<>(configs))
            FMLJavaModLoadingContext.get().getModEventBus().post(new ModConfigEvent.Reloading(c));
    }
}
