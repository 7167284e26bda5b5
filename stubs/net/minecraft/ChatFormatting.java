// Stand-in for Minecraft's ChatFormatting: only what this mod calls.
package net.minecraft;

/** Legacy text colors and formats, each with its section-sign code. */
public enum ChatFormatting {
    DARK_RED('4', 0xAA0000),
    GOLD('6', 0xFFAA00),
    GRAY('7', 0xAAAAAA),
    DARK_GRAY('8', 0x555555),
    GREEN('a', 0x55FF55),
    AQUA('b', 0x55FFFF),
    RED('c', 0xFF5555),
    LIGHT_PURPLE('d', 0xFF55FF),
    YELLOW('e', 0xFFFF55),
    WHITE('f', 0xFFFFFF),
    BOLD('l', null),
    ITALIC('o', null);

    private final char code;
    private final Integer color;

    ChatFormatting(char code, Integer color) {
        this.code = code;
        this.color = color;
    }

    /** getColor: the RGB value, null for formats */
    public Integer m_126665_() { return color; }

    /** isColor */
    public boolean m_126664_() { return color != null; }

    /** getName */
    public String m_126666_() { return name().toLowerCase(java.util.Locale.ROOT); }

    /** getByName */
    public static ChatFormatting m_126657_(String name) {
        if (name == null) return null;
        // Exact lowercase match; Minecraft also strips non-letters, so "darkred" finds DARK_RED
        // there.
        for (ChatFormatting f : values()) if (f.m_126666_().equals(name.toLowerCase(java.util.Locale.ROOT))) return f;
        return null;
    }

    @Override public String toString() { return "\u00a7" + code; }
}
