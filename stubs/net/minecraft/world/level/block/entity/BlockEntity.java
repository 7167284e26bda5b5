// Stand-in for Minecraft's BlockEntity: only what this mod calls.
package net.minecraft.world.level.block.entity;

/** Extra data of a block; no block of the flat world carries one. */
public abstract class BlockEntity {
}
