// Stand-in for Forge's ModList: only what this mod calls.
package net.minecraftforge.fml;

import java.util.Set;

public class ModList {
    private static final ModList INSTANCE = new ModList();

    /** The mods present in this build: the game, Forge, this mod and the libraries with stand-ins. */
    private final Set<String> loaded = Set.of("minecraft", "forge", "epicclassmod", "epicfight", "geckolib");

    public static ModList get() { return INSTANCE; }

    /**
     * Answers from the fixed set above, unlike Forge, which checks the mods actually loaded.
     */
    public boolean isLoaded(String modId) { return loaded.contains(modId); }
}
