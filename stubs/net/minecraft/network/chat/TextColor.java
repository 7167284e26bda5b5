// Stand-in for Minecraft's TextColor: only what this mod calls.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/** An RGB text color, named when it is one of the legacy colors. */
public final class TextColor {
    private final int value;
    private final String name;

    private TextColor(int value, String name) {
        this.value = value & 0xFFFFFF;
        this.name = name;
    }

    /** fromLegacyFormat: null for formats */
    public static TextColor m_131270_(ChatFormatting f) {
        return f.m_126664_() ? new TextColor(f.m_126665_(), f.m_126666_()) : null;
    }

    /** fromRgb */
    public static TextColor m_131266_(int rgb) {
        // An RGB equal to a legacy color gets that color's name here, but Minecraft's fromRgb
        // leaves every color unnamed.
        for (ChatFormatting f : ChatFormatting.values())
            if (f.m_126664_() && f.m_126665_() == (rgb & 0xFFFFFF)) return new TextColor(rgb, f.m_126666_());
        return new TextColor(rgb, null);
    }

    /** parseColor: "#rrggbb" or a legacy color name, else null */
    public static TextColor m_131268_(String s) {
        if (s.startsWith("#")) {
            try { return m_131266_(Integer.parseInt(s.substring(1), 16)); } catch (NumberFormatException e) { return null; }
        }
        ChatFormatting f = ChatFormatting.m_126657_(s);
        return f == null ? null : m_131270_(f);
    }

    /** serialize */
    public String m_131274_() { return name != null ? name : String.format("#%06X", value); }

    @Override public boolean equals(Object o) { return o instanceof TextColor t && t.value == value; }

    @Override public int hashCode() { return value; }

    @Override public String toString() { return m_131274_(); }
}
