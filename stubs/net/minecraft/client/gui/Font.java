// Stand-in for Minecraft's Font: only what this mod calls.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import org.joml.Matrix4f;
import net.minecraft.client.StringSplitter;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

// A fixed-width font: every character is 6 px wide, a line is 9 px high. It records each string drawn.
public class Font {
    public final int f_92710_ = 9; // lineHeight
    /**
     * Every character has this one width here, while Minecraft measures each glyph on its own.
     */
    private static final int CHAR_WIDTH = 6;

    private final StringSplitter splitter = new StringSplitter(s -> width(s));
    private final List<DrawnText> drawn = new ArrayList<>();

    // One string drawn at (x, y) in GUI coordinates.
    public record DrawnText(String text, int x, int y) {
    }

    // width(String)
    public int m_92895_(String text) {
        return width(text);
    }

    // width(FormattedText)
    public int m_92852_(FormattedText text) {
        return width(text.getString());
    }

    // width(FormattedCharSequence)
    public int m_92724_(FormattedCharSequence text) {
        return width(plain(text));
    }

    // plainSubstrByWidth: the longest prefix that fits
    public String m_92834_(String text, int maxWidth) {
        return splitter.plainHeadByWidth(text, maxWidth);
    }

    // split: word-wrapped lines
    public List<FormattedCharSequence> m_92923_(FormattedText text, int maxWidth) {
        List<FormattedCharSequence> out = new ArrayList<>();
        // Lines lose their style here, unlike Minecraft's split.
        for (String line : splitter.wrap(text.getString(), maxWidth)) out.add(FormattedCharSequence.m_13714_(line, Style.f_131099_));
        return out;
    }

    // getSplitter
    public StringSplitter m_92865_() {
        return splitter;
    }

    // host: the strings drawn since the last call, in drawing order; the record is cleared
    public List<DrawnText> takeDrawn() {
        List<DrawnText> out = new ArrayList<>(drawn);
        drawn.clear();
        return out;
    }

    // drawInBatch: in-world text (name tags), recorded at its text-local position
    public int m_272077_(Component text, float x, float y, int color, boolean shadow, Matrix4f pose,
                         MultiBufferSource buffer, DisplayMode mode, int backgroundColor, int packedLight) {
        return (int) x + draw(text.getString(), (int) x, (int) y);
    }

    public enum DisplayMode {
        NORMAL,
        SEE_THROUGH
    }

    // Records a drawn string (formatting codes removed); returns its width.
    int draw(String text, int x, int y) {
        String shown = StringSplitter.stripFormatting(text);
        if (!shown.isEmpty()) drawn.add(new DrawnText(shown, x, y));
        return width(text);
    }

    // The characters of a sequence, as a string.
    static String plain(FormattedCharSequence text) {
        StringBuilder sb = new StringBuilder();
        text.accept((index, style, codePoint) -> {
            sb.appendCodePoint(codePoint);
            return true;
        });
        return sb.toString();
    }

    private static int width(String text) {
        return StringSplitter.stripFormatting(text).length() * CHAR_WIDTH;
    }
}
