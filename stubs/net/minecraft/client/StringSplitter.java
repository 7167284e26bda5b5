// Stand-in for Minecraft's StringSplitter: only what this mod calls.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;
import java.util.function.ToIntFunction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;

// Plain word wrapping by a width function.
public class StringSplitter {
    private final ToIntFunction<String> width;

    /**
     * Widths come from a function over a whole string; Minecraft's splitter measures each
     * character with its style instead.
     */
    public StringSplitter(ToIntFunction<String> width) {
        this.width = width;
    }

    // splitLines
    public List<FormattedText> m_92432_(String text, int maxWidth, Style style) {
        List<FormattedText> out = new ArrayList<>();
        // Each line becomes a literal component carrying the one given style; Minecraft's
        // splitLines parses § formatting codes into separately styled runs.
        for (String line : wrap(text, maxWidth)) out.add(Component.m_237113_(line).m_130948_(style));
        return out;
    }

    // Lines of at most maxWidth: breaks at newlines and spaces; a word too long is cut.
    public List<String> wrap(String text, int maxWidth) {
        List<String> lines = new ArrayList<>();
        for (String para : text.split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : para.split(" ", -1)) {
                String candidate = line.length() == 0 ? word : line + " " + word;
                if (width.applyAsInt(candidate) <= maxWidth) {
                    line.setLength(0);
                    line.append(candidate);
                    continue;
                }
                if (line.length() > 0) lines.add(line.toString());
                line.setLength(0);
                String rest = word;
                while (width.applyAsInt(rest) > maxWidth && rest.length() > 1) {
                    String head = plainHeadByWidth(rest, maxWidth);
                    if (head.isEmpty()) head = rest.substring(0, 1);
                    lines.add(head);
                    rest = rest.substring(head.length());
                }
                line.append(rest);
            }
            lines.add(line.toString());
        }
        return lines;
    }

    // The longest prefix of text no wider than maxWidth.
    public String plainHeadByWidth(String text, int maxWidth) {
        int end = 0;
        while (end < text.length() && width.applyAsInt(text.substring(0, end + 1)) <= maxWidth) end++;
        return text.substring(0, end);
    }

    // Text without its § formatting codes.
    public static String stripFormatting(String text) {
        if (text.indexOf('\u00a7') < 0) return text;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\u00a7' && i + 1 < text.length()) { i++; continue; }
            sb.append(c);
        }
        return sb.toString();
    }
}
