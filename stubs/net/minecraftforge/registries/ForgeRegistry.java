// Stand-in for Forge's ForgeRegistry: only what this mod calls.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.tags.ITagManager;

/**
 * One registry: id <-> value in insertion order. Serves both as Forge's IForgeRegistry and as
 * vanilla's Registry (BuiltInRegistries fields are these same objects).
 */
public class ForgeRegistry<V> implements IForgeRegistry<V>, Registry<V> {
    /** Every registry by its registry id (e.g. minecraft:item), in creation order. */
    private static final Map<ResourceLocation, ForgeRegistry<?>> REGISTRIES = new LinkedHashMap<>();

    private final ResourceKey<Registry<V>> key;
    private final Map<ResourceLocation, V> byId = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> byValue = new IdentityHashMap<>();
    private ForgeRegistryTagManager<V> tags;

    @SuppressWarnings("unchecked")
    public ForgeRegistry(ResourceKey<? extends Registry<V>> key) {
        this.key = (ResourceKey<Registry<V>>) key;
        synchronized (REGISTRIES) {
            if (REGISTRIES.containsKey(key.m_135782_()))
                throw new IllegalStateException("Duplicate registry " + key.m_135782_());
            REGISTRIES.put(key.m_135782_(), this);
        }
    }

    /** The registry for a registry key, made empty on first use (e.g. a mod-only registry). */
    @SuppressWarnings("unchecked")
    public static <V> ForgeRegistry<V> byKey(ResourceKey<? extends Registry<V>> key) {
        synchronized (REGISTRIES) {
            ForgeRegistry<?> r = REGISTRIES.get(key.m_135782_());
            return r != null ? (ForgeRegistry<V>) r : new ForgeRegistry<>(key);
        }
    }

    static Collection<ForgeRegistry<?>> all() {
        synchronized (REGISTRIES) { return java.util.List.copyOf(REGISTRIES.values()); }
    }

    /** Adds a value under an id; an id or value may be registered only once. */
    @Override
    public synchronized void register(ResourceLocation id, V value) {
        if (value == null) throw new IllegalArgumentException("Null value for " + id + " in " + key.m_135782_());
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate id " + id + " in " + key.m_135782_());
        if (byValue.containsKey(value)) throw new IllegalStateException("Value registered twice in " + key.m_135782_() + ": " + id + " and " + byValue.get(value));
        byId.put(id, value);
        byValue.put(value, id);
    }

    @Override
    public ResourceKey<Registry<V>> getRegistryKey() { return key; }

    @Override
    public synchronized boolean containsKey(ResourceLocation id) { return byId.containsKey(id); }

    /**
     * An unknown id gives null for every registry here; Forge's block and item registries are
     * defaulted and give air instead.
     */
    @Override
    public synchronized V getValue(ResourceLocation id) { return byId.get(id); }

    @Override
    public synchronized ResourceLocation getKey(V value) { return byValue.get(value); }

    @Override
    public synchronized Set<ResourceLocation> getKeys() { return Collections.unmodifiableSet(new java.util.LinkedHashSet<>(byId.keySet())); }

    @Override
    public synchronized Collection<V> getValues() { return Collections.unmodifiableList(new java.util.ArrayList<>(byId.values())); }

    @Override
    public V m_7745_(ResourceLocation id) { return getValue(id); }

    @Override
    public boolean m_7804_(ResourceLocation id) { return containsKey(id); }

    @Override
    public ResourceLocation m_7981_(V value) { return getKey(value); }

    @Override
    public Iterator<V> iterator() { return getValues().iterator(); }

    @Override
    public synchronized ITagManager<V> tags() {
        if (tags == null) tags = new ForgeRegistryTagManager<>(this);
        return tags;
    }

    @Override
    public String toString() { return "ForgeRegistry[" + key.m_135782_() + "]"; }
}
