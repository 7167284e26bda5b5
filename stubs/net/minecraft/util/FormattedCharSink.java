// Stand-in for Minecraft's FormattedCharSink: only what this mod calls.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

/** Receives the characters of a FormattedCharSequence one code point at a time. */
@FunctionalInterface
public interface FormattedCharSink {
    /** accept: return false to stop */
    boolean m_6411_(int index, Style style, int codePoint);
}
