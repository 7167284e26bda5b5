// Stand-in for Minecraft's IntTag: only what this mod calls.
package net.minecraft.nbt;

/** NBT int (type id 3). */
public class IntTag extends NumericTag {
    private final int value;

    /**
     * valueOf never caches here; Minecraft shares cached small values.
     */
    private IntTag(int value) { this.value = value; }

    /** valueOf */
    public static IntTag m_128679_(int value) { return new IntTag(value); }

    @Override public byte m_7060_() { return 3; }

    @Override public Number m_8103_() { return value; }

    @Override public String toString() { return value + ""; }
}
