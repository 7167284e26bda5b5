// Stand-in for Minecraft's ByteTag: only what this mod calls.
package net.minecraft.nbt;

/** NBT byte (type id 1). */
public class ByteTag extends NumericTag {
    private final byte value;

    /**
     * valueOf never caches here; Minecraft's hands out shared tags.
     */
    private ByteTag(byte value) { this.value = value; }

    /** valueOf */
    public static ByteTag m_128266_(byte value) { return new ByteTag(value); }

    @Override public byte m_7060_() { return 1; }

    @Override public Number m_8103_() { return value; }

    @Override public String toString() { return value + "b"; }
}
