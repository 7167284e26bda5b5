// Stand-in for Minecraft's StructurePiece: only what this mod calls.
package net.minecraft.world.level.levelgen.structure;

/** One part of a generated structure. */
public abstract class StructurePiece {
    protected BoundingBox f_73383_; // boundingBox

    protected StructurePiece(BoundingBox box) { this.f_73383_ = box; }

    public BoundingBox m_73547_() { return f_73383_; } // getBoundingBox
}
