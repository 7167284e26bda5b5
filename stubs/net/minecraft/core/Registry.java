// Stand-in for Minecraft's Registry: only what this mod calls.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

import java.util.Optional;

/** id <-> value map; Forge's ForgeRegistry implements it. */
public interface Registry<T> extends Iterable<T> {
    /** get: the value under the id, or null. */
    T m_7745_(ResourceLocation id);

    /** containsKey */
    boolean m_7804_(ResourceLocation id);

    /** getKey: the id of a value, or null. */
    ResourceLocation m_7981_(T value);

    /** getHolder: a bound reference to the value under the key, if registered. */
    default Optional<Holder.Reference<T>> m_203636_(ResourceKey<T> key) {
        T value = m_7745_(key.m_135782_());
        // Builds a new Reference each call, unlike Minecraft's stored one.
        return value == null ? Optional.empty() : Optional.of(new Holder.Reference<>(key, value));
    }
}
