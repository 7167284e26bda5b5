// Stand-in for Minecraft's ResourceManager: only what this mod calls.
package net.minecraft.server.packs.resources;

import java.io.FileNotFoundException;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;

/** Files by id across all packs. */
public interface ResourceManager {
    /** getResourceStack: every pack's copy of the file, lowest pack first. */
    List<Resource> m_213829_(ResourceLocation id);

    /** getResourceOrThrow: the top pack's copy. */
    default Resource m_215593_(ResourceLocation id) throws FileNotFoundException {
        List<Resource> stack = m_213829_(id);
        if (stack.isEmpty()) throw new FileNotFoundException(id.toString());
        return stack.get(stack.size() - 1);
    }

    /** listResources(folder, filter): the top copy of each file under the folder whose id passes. */
    Map<ResourceLocation, Resource> m_214159_(String folder, Predicate<ResourceLocation> filter);
}
