// Stand-in for Minecraft's StructureStart: only what this mod calls.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;

/** A generated structure instance and its pieces. */
public final class StructureStart {
    private final Structure structure;
    private final List<StructurePiece> pieces;

    public StructureStart(Structure structure, List<StructurePiece> pieces) {
        this.structure = structure;
        this.pieces = List.copyOf(pieces);
    }

    public List<StructurePiece> m_73602_() { return pieces; } // getPieces
    public boolean m_73603_() { return !pieces.isEmpty(); }   // isValid
}
