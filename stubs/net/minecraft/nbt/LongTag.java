// Stand-in for Minecraft's LongTag: only what this mod calls.
package net.minecraft.nbt;

/** NBT long (type id 4). */
public class LongTag extends NumericTag {
    private final long value;

    /**
     * valueOf never caches here; Minecraft shares cached small values.
     */
    private LongTag(long value) { this.value = value; }

    /** valueOf */
    public static LongTag m_128882_(long value) { return new LongTag(value); }

    @Override public byte m_7060_() { return 4; }

    @Override public Number m_8103_() { return value; }

    @Override public String toString() { return value + "L"; }
}
