// Stand-in for Minecraft's TranslatableContents: only what this mod calls.
package net.minecraft.network.chat.contents;

import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;

import java.util.StringJoiner;

/** A translation key with arguments. With no language file a key reads as itself, followed by its args in brackets. */
public class TranslatableContents implements ComponentContents {
    private final String key;
    private final Object[] args;

    public TranslatableContents(String key, Object[] args) {
        this.key = key;
        this.args = args == null ? new Object[0] : args;
    }

    /** getKey */
    public String m_237508_() { return key; }

    /** getArgs */
    public Object[] m_237523_() { return args; }

    @Override public String text() {
        String s = Language.m_128107_().m_118919_(key);
        if (args.length == 0) return s;
        // Args are added in brackets here, while Minecraft fills them only into %s slots.
        StringJoiner j = new StringJoiner(", ", " [", "]");
        for (Object a : args) j.add(a instanceof Component c ? c.getString() : String.valueOf(a));
        return s + j;
    }

    @Override public boolean equals(Object o) {
        return o instanceof TranslatableContents t && t.key.equals(key) && java.util.Arrays.equals(t.args, args);
    }

    @Override public int hashCode() { return key.hashCode() * 31 + java.util.Arrays.hashCode(args); }
}
