// Stand-in for Minecraft's TagKey: only what this mod calls.
package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** Names a tag (a set of values) inside one registry; equal keys are equal values. */
public final class TagKey<T> {
    /** registry */
    public final ResourceKey<? extends Registry<T>> f_203867_;
    /** location */
    public final ResourceLocation f_203868_;

    private TagKey(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        this.f_203867_ = registry;
        this.f_203868_ = location;
    }

    /** create */
    public static <T> TagKey<T> m_203882_(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        // This makes a new key each call; Minecraft's interns keys, so equal keys share one
        // object.
        return new TagKey<>(registry, location);
    }

    @Override public boolean equals(Object o) {
        return o instanceof TagKey<?> t && t.f_203867_.equals(f_203867_) && t.f_203868_.equals(f_203868_);
    }

    @Override public int hashCode() { return 31 * f_203867_.hashCode() + f_203868_.hashCode(); }

    @Override public String toString() { return "TagKey[" + f_203867_.m_135782_() + " / " + f_203868_ + "]"; }
}
