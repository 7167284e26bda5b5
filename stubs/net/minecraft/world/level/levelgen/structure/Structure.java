// Stand-in for Minecraft's Structure: only what this mod calls.
package net.minecraft.world.level.levelgen.structure;

/** A kind of generated structure (worldgen registry entry). */
public abstract class Structure {
}
