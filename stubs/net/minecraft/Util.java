// Stand-in for Minecraft's Util: only what this mod calls.
package net.minecraft;

/** Clock and platform helpers. */
public class Util {
    private Util() {}

    /** getMillis: a monotonic millisecond clock */
    public static long m_137550_() { return System.nanoTime() / 1_000_000L; }

    /** getPlatform */
    public static OS m_137581_() {
        String os = System.getProperty("os.name", "").toLowerCase(java.util.Locale.ROOT);
        if (os.contains("win")) return OS.WINDOWS;
        if (os.contains("mac")) return OS.OSX;
        return os.contains("linux") || os.contains("unix") ? OS.LINUX : OS.UNKNOWN;
    }

    /** makeDescriptionId: "item.ns.path" */
    public static String m_137492_(String type, net.minecraft.resources.ResourceLocation id) {
        return id == null ? type + ".unregistered_sadface" : type + "." + id.m_135827_() + "." + id.m_135815_().replace('/', '.');
    }

    public enum OS {
        LINUX, WINDOWS, OSX, UNKNOWN;

        /** openUri: the console host has no browser, so nothing is opened. */
        public void m_137646_(String uri) {}
    }
}
