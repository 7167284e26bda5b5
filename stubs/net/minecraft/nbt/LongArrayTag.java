// Stand-in for Minecraft's LongArrayTag: only what this mod calls.
package net.minecraft.nbt;

import java.util.Arrays;

/** NBT long array (type id 12). */
public class LongArrayTag implements Tag {
    /**
     * Vanilla's version is also a list of LongTags; this stub exposes only the raw array.
     */
    private final long[] data;

    public LongArrayTag(long[] data) { this.data = data; }

    /** getAsLongArray */
    public long[] m_128851_() { return data; }

    @Override public byte m_7060_() { return 12; }

    @Override public Tag m_6426_() { return new LongArrayTag(data.clone()); }

    @Override public String m_7916_() { return toString(); }

    @Override public String toString() {
        StringBuilder b = new StringBuilder("[L;");
        for (int i = 0; i < data.length; i++) b.append(i > 0 ? "," : "").append(data[i]).append('L');
        return b.append(']').toString();
    }

    @Override public boolean equals(Object o) { return o instanceof LongArrayTag t && Arrays.equals(t.data, data); }

    @Override public int hashCode() { return Arrays.hashCode(data); }
}
