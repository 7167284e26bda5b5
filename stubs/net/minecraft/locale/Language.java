// Stand-in for Minecraft's Language: only what this mod calls.
package net.minecraft.locale;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

/** The active language. No language file is loaded, so no key has a translation: keys read as themselves. */
public abstract class Language {
    private static final Language INSTANCE = new Language() {
        @Override public String m_118919_(String key) { return key; }
        @Override public boolean m_6722_(String key) { return false; }
    };

    /** getInstance */
    public static Language m_128107_() { return INSTANCE; }

    /** getOrDefault: the translation, or the key itself */
    public abstract String m_118919_(String key);

    /** has: whether a translation exists */
    public abstract boolean m_6722_(String key);

    /** getVisualOrder */
    public FormattedCharSequence m_5536_(FormattedText text) {
        // Drops each part's own style; Minecraft keeps them.
        return FormattedCharSequence.m_13714_(text.getString(), Style.f_131099_);
    }
}
