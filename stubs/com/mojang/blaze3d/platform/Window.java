// Stand-in for Minecraft's Window: only what this mod calls.
package com.mojang.blaze3d.platform;

// A fixed 854x480 window at GUI scale 2 (427x240 in GUI units); no real GLFW window.
public final class Window {
    private final long handle;
    private final int width;
    private final int height;
    private final double guiScale;

    public Window(long handle, int width, int height, double guiScale) {
        this.handle = handle;
        this.width = width;
        this.height = height;
        this.guiScale = guiScale;
    }

    // getWindow (the GLFW handle)
    public long m_85439_() { return handle; }

    // getScreenWidth
    public int m_85441_() { return width; }

    // getScreenHeight
    public int m_85442_() { return height; }

    // getGuiScale
    public double m_85449_() { return guiScale; }

    // getGuiScaledWidth
    public int m_85445_() { return (int) Math.ceil(width / guiScale); }

    // getGuiScaledHeight
    public int m_85446_() { return (int) Math.ceil(height / guiScale); }
}
