// Stand-in for Forge's ITagManager: only what this mod calls.
package net.minecraftforge.registries.tags;

import net.minecraft.tags.TagKey;

public interface ITagManager<V> {
    /** The tag's members (empty when no tag file defines it). */
    ITag<V> getTag(TagKey<V> name);
}
