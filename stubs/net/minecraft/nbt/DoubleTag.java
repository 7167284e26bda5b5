// Stand-in for Minecraft's DoubleTag: only what this mod calls.
package net.minecraft.nbt;

/** NBT double (type id 6). */
public class DoubleTag extends NumericTag {
    private final double value;

    /**
     * valueOf never caches here; Minecraft shares one zero tag.
     */
    private DoubleTag(double value) { this.value = value; }

    /** valueOf */
    public static DoubleTag m_128500_(double value) { return new DoubleTag(value); }

    @Override public byte m_7060_() { return 6; }

    @Override public Number m_8103_() { return value; }

    @Override public String toString() { return value + "d"; }
}
