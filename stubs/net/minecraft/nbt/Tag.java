// Stand-in for Minecraft's Tag: only what this mod calls.
package net.minecraft.nbt;

/** An NBT value; ids are Minecraft's (1 byte ... 8 string, 9 list, 10 compound, 11 int array). */
public interface Tag {
    /** getId */
    byte m_7060_();

    /** copy */
    Tag m_6426_();

    /** getAsString */
    String m_7916_();
}
