// Stand-in for Forge's ForgeRegistryTagManager: only what this mod calls.
package net.minecraftforge.registries;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraftforge.registries.tags.ITag;
import net.minecraftforge.registries.tags.ITagManager;

/**
 * Tags of one registry, read from the tag JSON files on the classpath
 * (data/<ns>/tags/<dir>/<path>.json, every copy merged, "replace" honoured, nested #tags resolved).
 */
class ForgeRegistryTagManager<V> implements ITagManager<V> {
    private final ForgeRegistry<V> registry;
    private final Map<ResourceLocation, ITag<V>> cache = new HashMap<>();

    ForgeRegistryTagManager(ForgeRegistry<V> registry) { this.registry = registry; }

    // The vanilla data pack's tags that the mod reads (the game's own data, read before the classpath copies).
    private static final Map<String, String> VANILLA = Map.of("data/minecraft/tags/items/logs.json",
            "{\"values\":[\"minecraft:oak_log\",\"minecraft:spruce_log\",\"minecraft:birch_log\",\"minecraft:jungle_log\","
            + "\"minecraft:acacia_log\",\"minecraft:dark_oak_log\",\"minecraft:mangrove_log\",\"minecraft:cherry_log\","
            + "\"minecraft:crimson_stem\",\"minecraft:warped_stem\"]}");

    @Override
    public synchronized ITag<V> getTag(TagKey<V> name) {
        ResourceLocation id = name.f_203868_;
        // A tag is resolved on first request and kept for good, so later registrations are left
        // out; Forge rebinds tags from data packs on each reload.
        return cache.computeIfAbsent(id, k -> new Tag<>(resolve(k, new HashSet<>())));
    }

    private String tagDir() {
        ResourceLocation reg = registry.getRegistryKey().m_135782_();
        String path = reg.m_135815_();
        if (reg.m_135827_().equals("minecraft")) {
            switch (path) {
                case "block": return "blocks";
                case "item": return "items";
                case "entity_type": return "entity_types";
                case "fluid": return "fluids";
                case "game_event": return "game_events";
                default: return path;
            }
        }
        return reg.m_135827_() + "/" + path;
    }

    private List<V> resolve(ResourceLocation tagId, Set<ResourceLocation> visiting) {
        Set<V> out = new LinkedHashSet<>();
        if (tagId == null || !visiting.add(tagId)) return new ArrayList<>(out);
        String file = "data/" + tagId.m_135827_() + "/tags/" + tagDir() + "/" + tagId.m_135815_() + ".json";
        try {
            List<JsonObject> copies = new ArrayList<>();
            // Only the logs item tag has built-in game content in this stub; in the game every
            // vanilla tag comes from its data pack.
            if (VANILLA.containsKey(file)) copies.add(JsonParser.parseString(VANILLA.get(file)).getAsJsonObject());
            Enumeration<URL> urls = ForgeRegistryTagManager.class.getClassLoader().getResources(file);
            while (urls.hasMoreElements()) {
                try (InputStream in = urls.nextElement().openStream()) {
                    copies.add(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
                }
            }
            for (JsonObject json : copies) {
                if (json.has("replace") && json.get("replace").getAsBoolean()) out.clear();
                if (!json.has("values")) continue;
                for (JsonElement e : json.getAsJsonArray("values")) {
                    String entry = e.isJsonObject() ? e.getAsJsonObject().get("id").getAsString() : e.getAsString();
                    if (entry.startsWith("#")) {
                        out.addAll(resolve(ResourceLocation.m_135820_(entry.substring(1)), visiting));
                    } else {
                        ResourceLocation rl = ResourceLocation.m_135820_(entry);
                        V v = rl == null ? null : registry.getValue(rl);
                        // Ids with no registered value are skipped quietly, unlike vanilla tag
                        // loading, which fails a tag on a missing required entry.
                        if (v != null) out.add(v);
                    }
                }
            }
        } catch (java.io.IOException ex) {
            throw new java.io.UncheckedIOException(ex);
        }
        return new ArrayList<>(out);
    }

    private record Tag<V>(List<V> values) implements ITag<V> {
        @Override public Stream<V> stream() { return values.stream(); }
        @Override public Iterator<V> iterator() { return values.iterator(); }
    }
}
