// Stand-in for Minecraft's Enemy: only what this mod calls.
package net.minecraft.world.entity.monster;

/** Marker of hostile mobs. */
public interface Enemy {
}
