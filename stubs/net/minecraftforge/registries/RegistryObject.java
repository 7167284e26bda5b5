// Stand-in for Forge's RegistryObject: only what this mod calls.
package net.minecraftforge.registries;

import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** A handle to a value that a DeferredRegister fills when the RegisterEvent of its registry runs. */
public final class RegistryObject<T> implements Supplier<T> {
    private final ResourceLocation name;
    private final ResourceKey<? extends Registry<?>> registryKey;
    private T value;

    private RegistryObject(ResourceLocation name, ResourceKey<? extends Registry<?>> registryKey) {
        this.name = name;
        this.registryKey = registryKey;
    }

    static <T> RegistryObject<T> create(ResourceLocation name, ResourceKey<? extends Registry<?>> registryKey) {
        return new RegistryObject<>(name, registryKey);
    }

    /** Throws until the value has been registered. */
    @Override
    public T get() {
        if (value == null) throw new NullPointerException("Registry Object not present: " + name);
        return value;
    }

    public boolean isPresent() { return value != null; }

    public ResourceLocation getId() { return name; }

    @SuppressWarnings("unchecked")
    void updateReference() {
        Object v = ForgeRegistry.byKey((ResourceKey) registryKey).getValue(name);
        if (v != null) value = (T) v;
    }
}
