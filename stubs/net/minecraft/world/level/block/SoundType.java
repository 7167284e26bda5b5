// Stand-in for Minecraft's SoundType: only what this mod calls.
package net.minecraft.world.level.block;

/** The sound group of a block (sounds themselves do nothing here). */
public class SoundType {
    public static final SoundType f_56736_ = new SoundType("wood"); // WOOD

    private final String name;

    public SoundType(String name) { this.name = name; }

    @Override public String toString() { return name; }
}
