// Stand-in for Minecraft's FloatTag: only what this mod calls.
package net.minecraft.nbt;

/** NBT float (type id 5). */
public class FloatTag extends NumericTag {
    private final float value;

    /**
     * valueOf never caches here; Minecraft shares one zero tag.
     */
    private FloatTag(float value) { this.value = value; }

    /** valueOf */
    public static FloatTag m_128566_(float value) { return new FloatTag(value); }

    @Override public byte m_7060_() { return 5; }

    @Override public Number m_8103_() { return value; }

    @Override public String toString() { return value + "f"; }
}
