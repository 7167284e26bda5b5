// Stand-in for Minecraft's RegistryAccess: only what this mod calls.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraftforge.registries.ForgeRegistry;

/** The registries a level sees; each is the one registry of that key (empty when nothing fills it). */
public interface RegistryAccess {
    /** registryOrThrow. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    default <E> Registry<E> m_175515_(ResourceKey<? extends Registry<? extends E>> key) {
        return (Registry<E>) ForgeRegistry.byKey((ResourceKey) key);
    }
}
