// Stand-in for Minecraft's ByteArrayTag: only what this mod calls.
package net.minecraft.nbt;

import java.util.Arrays;

/** NBT byte array (type id 7). */
public class ByteArrayTag implements Tag {
    /**
     * Vanilla's version is also a list of ByteTags; this stub exposes only the raw array.
     */
    private final byte[] data;

    public ByteArrayTag(byte[] data) { this.data = data; }

    /** getAsByteArray */
    public byte[] m_128227_() { return data; }

    @Override public byte m_7060_() { return 7; }

    @Override public Tag m_6426_() { return new ByteArrayTag(data.clone()); }

    @Override public String m_7916_() { return toString(); }

    @Override public String toString() {
        StringBuilder b = new StringBuilder("[B;");
        for (int i = 0; i < data.length; i++) b.append(i > 0 ? "," : "").append(data[i]).append('B');
        return b.append(']').toString();
    }

    @Override public boolean equals(Object o) { return o instanceof ByteArrayTag t && Arrays.equals(t.data, data); }

    @Override public int hashCode() { return Arrays.hashCode(data); }
}
