// Stand-in for Minecraft's MutableComponent: only what this mod calls.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

/** A component whose style and siblings can be changed in place. */
public class MutableComponent implements Component {
    private final ComponentContents contents;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.f_131099_;

    MutableComponent(ComponentContents contents) { this.contents = contents; }

    /** create */
    public static MutableComponent m_237204_(ComponentContents contents) { return new MutableComponent(contents); }

    @Override public ComponentContents m_214077_() { return contents; }

    @Override public List<Component> m_7360_() { return siblings; }

    @Override public Style m_7383_() { return style; }

    /** setStyle */
    public MutableComponent m_6270_(Style s) { this.style = s; return this; }

    /** append */
    public MutableComponent m_7220_(Component c) { siblings.add(c); return this; }

    /** withStyle(UnaryOperator) */
    public MutableComponent m_130938_(UnaryOperator<Style> op) { return m_6270_(op.apply(style)); }

    /** withStyle(Style): the given style over the current one */
    public MutableComponent m_130948_(Style s) { return m_6270_(s.m_131146_(style)); }

    /** withStyle(ChatFormatting...) */
    public MutableComponent m_130944_(ChatFormatting... fs) {
        Style s = style;
        for (ChatFormatting f : fs) s = s.m_131157_(f);
        return m_6270_(s);
    }

    /** withStyle(ChatFormatting) */
    public MutableComponent m_130940_(ChatFormatting f) { return m_6270_(style.m_131157_(f)); }

    /**
     * This gives the plain text, whereas Minecraft's toString gives a debug form that lists the
     * contents, style and siblings.
     */
    @Override public String toString() { return getString(); }

    @Override public boolean equals(Object o) {
        return o instanceof MutableComponent m && m.contents.equals(contents) && m.style.equals(style) && m.siblings.equals(siblings);
    }

    @Override public int hashCode() { return java.util.Objects.hash(contents, style, siblings); }
}
