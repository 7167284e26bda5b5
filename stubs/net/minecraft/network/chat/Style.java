// Stand-in for Minecraft's Style: only what this mod calls.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;
import net.minecraft.resources.ResourceLocation;

import java.util.Objects;

/** Immutable text style: color, bold/italic and font (null = inherit). */
public class Style {
    /** EMPTY */
    public static final Style f_131099_ = new Style(null, null, null);

    private final TextColor color;
    private final Boolean bold;
    private final Boolean italic;
    private final ResourceLocation font;

    private Style(TextColor color, Boolean bold, Boolean italic) { this(color, bold, italic, null); }

    private Style(TextColor color, Boolean bold, Boolean italic, ResourceLocation font) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.font = font;
    }

    /** getColor */
    public TextColor m_131135_() { return color; }

    /** isEmpty */
    public boolean m_131179_() { return this.equals(f_131099_); }

    /** withColor */
    public Style m_131148_(TextColor c) { return new Style(c, bold, italic, font); }

    /** withColor(ChatFormatting) */
    public Style m_131140_(ChatFormatting f) { return m_131148_(f == null ? null : TextColor.m_131270_(f)); }

    /** withColor(rgb) */
    public Style m_178520_(int rgb) { return m_131148_(TextColor.m_131266_(rgb)); }

    /** withBold */
    public Style m_131136_(Boolean b) { return new Style(color, b, italic, font); }

    /** withItalic */
    public Style m_131155_(Boolean b) { return new Style(color, bold, b, font); }

    /** withFont */
    public Style m_131150_(ResourceLocation f) { return new Style(color, bold, italic, f); }

    /** applyFormat: a color replaces the color, a format switches itself on */
    public Style m_131157_(ChatFormatting f) {
        if (f.m_126664_()) return m_131140_(f);
        return switch (f) {
            case BOLD -> m_131136_(true);
            case ITALIC -> m_131155_(true);
            default -> this;
        };
    }

    /** applyTo: this style over a parent (unset values inherit the parent's) */
    public Style m_131146_(Style parent) {
        if (this == f_131099_) return parent;
        if (parent == f_131099_) return this;
        return new Style(color != null ? color : parent.color, bold != null ? bold : parent.bold,
                italic != null ? italic : parent.italic, font != null ? font : parent.font);
    }

    Boolean boldRaw() { return bold; }

    Boolean italicRaw() { return italic; }

    ResourceLocation fontRaw() { return font; }

    @Override public boolean equals(Object o) {
        return o instanceof Style s && Objects.equals(s.color, color) && Objects.equals(s.bold, bold) && Objects.equals(s.italic, italic)
                && Objects.equals(s.font, font);
    }

    @Override public int hashCode() { return Objects.hash(color, bold, italic, font); }

    @Override public String toString() { return "Style{color=" + color + ", bold=" + bold + ", italic=" + italic + "}"; }
}
