// Stand-in for Minecraft's CollisionContext: only what this mod calls.
package net.minecraft.world.phys.shapes;

/** Who asks for a shape; the flat world's shapes do not depend on it. */
public interface CollisionContext {
    /** empty(): the context of no entity. */
    static CollisionContext m_82749_() { return new CollisionContext() {}; }
}
