// Stand-in for Minecraft's FormattedCharSequence: only what this mod calls.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

/** A styled run of characters fed to a sink (what the font draws). */
@FunctionalInterface
public interface FormattedCharSequence {
    /** accept: feeds every code point; false when the sink stopped early */
    boolean accept(FormattedCharSink sink);

    /** forward: the text as one styled run */
    static FormattedCharSequence m_13714_(String text, Style style) {
        return sink -> {
            for (int i = 0, idx = 0; i < text.length(); idx++) {
                int cp = text.codePointAt(i);
                // The index counts code points here; Minecraft passes each character's char
                // offset.
                if (!sink.m_6411_(idx, style, cp)) return false;
                i += Character.charCount(cp);
            }
            return true;
        };
    }
}
