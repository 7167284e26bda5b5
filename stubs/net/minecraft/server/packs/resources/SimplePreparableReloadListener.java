// Stand-in for Minecraft's SimplePreparableReloadListener: only what this mod calls.
package net.minecraft.server.packs.resources;

import net.minecraft.util.profiling.ProfilerFiller;

/** A reload in two steps: read the resources into T, then apply T. */
public abstract class SimplePreparableReloadListener<T> implements PreparableReloadListener {
    /** prepare. */
    protected abstract T m_5944_(ResourceManager resources, ProfilerFiller profiler);

    /** apply. */
    protected abstract void m_5787_(T prepared, ResourceManager resources, ProfilerFiller profiler);

    @Override
    public final void reload(ResourceManager resources) {
        ProfilerFiller profiler = new ProfilerFiller() {};
        // This runs synchronously; Minecraft's reload is asynchronous.
        m_5787_(m_5944_(resources, profiler), resources, profiler);
    }
}
