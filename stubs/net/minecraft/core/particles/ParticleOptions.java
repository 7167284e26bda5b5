// Stand-in for Minecraft's ParticleOptions: only what this mod calls.
package net.minecraft.core.particles;

/** A particle to spawn: its type plus any parameters. */
public interface ParticleOptions {
}
