// Stand-in for Minecraft's ParticleType: only what this mod calls.
package net.minecraft.core.particles;

/** A kind of particle (the console host draws none). */
public class ParticleType<T extends ParticleOptions> {
    /**
     * Takes no limiter flag, unlike Minecraft's constructor.
     */
    protected ParticleType() {}
}
