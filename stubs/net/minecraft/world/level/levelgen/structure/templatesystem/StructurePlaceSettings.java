// Stand-in for Minecraft's StructurePlaceSettings: only what this mod calls.
package net.minecraft.world.level.levelgen.structure.templatesystem;

/** How a template is placed: no rotation or mirror here; whether its entities are left out. */
public class StructurePlaceSettings {
    private boolean ignoreEntities;

    /** setIgnoreEntities. */
    public StructurePlaceSettings m_74392_(boolean ignore) { this.ignoreEntities = ignore; return this; }
}
