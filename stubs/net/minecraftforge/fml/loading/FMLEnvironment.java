// Stand-in for Forge's FMLEnvironment: only what this mod calls.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

/**
 * Fixed to CLIENT here; Forge sets it at launch.
 */
public class FMLEnvironment {
    /** One JVM holds both sides with a client, as single-player does. */
    public static final Dist dist = Dist.CLIENT;
}
