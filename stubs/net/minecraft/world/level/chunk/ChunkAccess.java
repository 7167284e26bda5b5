// Stand-in for Minecraft's ChunkAccess: only what this mod calls.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

/** A 16x16 column of the world. */
public abstract class ChunkAccess {
    /** Structure starts generated in this chunk (the flat world generates none). */
    private final Map<Structure, StructureStart> structureStarts = new HashMap<>();

    /** getStartForStructure, or null. */
    public StructureStart m_213652_(Structure structure) { return structureStarts.get(structure); }
}
