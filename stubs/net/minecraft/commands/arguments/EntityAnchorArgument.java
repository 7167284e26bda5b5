// Stand-in for Minecraft's EntityAnchorArgument: only what this mod calls.
package net.minecraft.commands.arguments;

public class EntityAnchorArgument {
    /** Where on an entity a look-at starts: its feet or its eyes. */
    public enum Anchor { FEET, EYES }
}
