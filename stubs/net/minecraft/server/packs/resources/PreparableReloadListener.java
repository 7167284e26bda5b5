// Stand-in for Minecraft's PreparableReloadListener: only what this mod calls.
package net.minecraft.server.packs.resources;

/** Something that rebuilds its state from the resources on each (re)load. */
public interface PreparableReloadListener {
    // host: runs the whole reload against the given resources (prepare, then apply).
    void reload(ResourceManager resources);
}
