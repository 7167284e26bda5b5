// Stand-in for Minecraft's StringTag: only what this mod calls.
package net.minecraft.nbt;

/** NBT string (type id 8). */
public class StringTag implements Tag {
    private final String value;

    private StringTag(String value) { this.value = java.util.Objects.requireNonNull(value); }

    /** valueOf */
    public static StringTag m_129297_(String value) { return new StringTag(value); }

    @Override public byte m_7060_() { return 8; }

    @Override public Tag m_6426_() { return this; }

    @Override public String m_7916_() { return value; }

    /** SNBT quoting of a string. */
    static String quote(String s) {
        // Always uses double quotes, unlike vanilla, which switches to single quotes when a double
        // quote appears first.
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\');
            b.append(c);
        }
        return b.append('"').toString();
    }

    @Override public String toString() { return quote(value); }

    @Override public boolean equals(Object o) { return o instanceof StringTag t && t.value.equals(value); }

    @Override public int hashCode() { return value.hashCode(); }
}
