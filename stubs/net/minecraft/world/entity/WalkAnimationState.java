// Stand-in for Minecraft's WalkAnimationState: only what this mod calls.
package net.minecraft.world.entity;

/** Limb swing of a walking entity: a speed that eases toward a target and a position it advances. */
public class WalkAnimationState {
    private float speed;
    private float position;

    public void m_267771_(float speed) { this.speed = speed; }     // setSpeed

    /** update: eases the speed toward the target by the factor, then advances the position. */
    public void m_267566_(float target, float factor) {
        speed += (target - speed) * factor;
        position += speed;
    }

    public float m_267731_() { return speed; }      // speed
    public float m_267756_() { return position; }   // position
}
