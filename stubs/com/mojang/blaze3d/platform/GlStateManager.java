// Stand-in for Minecraft's GlStateManager: only what this mod calls.
package com.mojang.blaze3d.platform;

public class GlStateManager {
    public enum DestFactor {
        ONE
    }

    public enum SourceFactor {
        SRC_ALPHA
    }
}
