// Stand-in for Forge's LootModifierManager: only what this mod calls.
package net.minecraftforge.common.loot;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;

/**
 * The loaded global loot modifiers: the ids listed in data/forge/loot_modifiers/global_loot_modifiers.json
 * (every copy on the classpath, "replace" honoured), each read from data/<ns>/loot_modifiers/<path>.json
 * and decoded by the codec registered under its "type".
 */
public final class LootModifierManager {
    private static final String LIST = "data/forge/loot_modifiers/global_loot_modifiers.json";
    private static List<IGlobalLootModifier> loaded;

    private LootModifierManager() {}

    /** Loaded on first use (after the codec registry was filled). */
    public static synchronized List<IGlobalLootModifier> getAllLootMods() {
        // Loaded once on first call and then kept for the life of the process, read from classpath
        // resources only; Forge instead rebuilds this list from the active datapacks on each
        // server data reload.
        if (loaded == null) loaded = load();
        return loaded;
    }

    private static List<IGlobalLootModifier> load() {
        Set<ResourceLocation> ids = new LinkedHashSet<>();
        for (JsonElement e : readAll(LIST)) {
            JsonObject list = e.getAsJsonObject();
            if (list.has("replace") && list.get("replace").getAsBoolean()) ids.clear();
            for (JsonElement id : list.getAsJsonArray("entries")) {
                ResourceLocation rl = ResourceLocation.m_135820_(id.getAsString());
                if (rl == null) throw new IllegalStateException("Bad loot modifier id " + id);
                ids.add(rl);
            }
        }
        List<IGlobalLootModifier> out = new ArrayList<>();
        for (ResourceLocation id : ids) {
            List<JsonElement> files = readAll("data/" + id.m_135827_() + "/loot_modifiers/" + id.m_135815_() + ".json");
            if (files.isEmpty()) {
                System.err.println("[loot] missing loot modifier file for " + id);
                continue;
            }
            JsonObject json = files.get(files.size() - 1).getAsJsonObject();
            decode(id, json).resultOrPartial(msg -> System.err.println("[loot] could not decode " + id + ": " + msg))
                    .ifPresent(out::add);
        }
        return List.copyOf(out);
    }

    @SuppressWarnings("unchecked")
    private static DataResult<IGlobalLootModifier> decode(ResourceLocation id, JsonObject json) {
        if (!json.has("type")) return DataResult.error(() -> "no type");
        ResourceLocation type = ResourceLocation.m_135820_(json.get("type").getAsString());
        Codec<? extends IGlobalLootModifier> codec = type == null ? null
                : ForgeRegistry.byKey(ForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS).getValue(type);
        if (codec == null) return DataResult.error(() -> "unknown loot modifier type " + json.get("type"));
        return ((Codec<IGlobalLootModifier>) codec).parse(JsonOps.INSTANCE, json);
    }

    private static List<JsonElement> readAll(String path) {
        List<JsonElement> out = new ArrayList<>();
        try {
            Enumeration<URL> urls = LootModifierManager.class.getClassLoader().getResources(path);
            while (urls.hasMoreElements()) {
                try (InputStream in = urls.nextElement().openStream()) {
                    out.add(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)));
                }
            }
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
        return out;
    }

    /** A JSON array of loot conditions ("condition" names the kind). */
    static DataResult<LootItemCondition[]> decodeConditions(JsonElement input) {
        if (!input.isJsonArray()) return DataResult.error(() -> "conditions must be an array: " + input);
        List<LootItemCondition> out = new ArrayList<>();
        for (JsonElement e : input.getAsJsonArray()) {
            DataResult<LootItemCondition> c = decodeCondition(e);
            String[] err = new String[1];
            LootItemCondition cond = c.resultOrPartial(m -> err[0] = m).orElse(null);
            if (cond == null) return DataResult.error(() -> err[0]);
            out.add(cond);
        }
        return DataResult.success(out.toArray(new LootItemCondition[0]));
    }

    /** forge:loot_table_id, minecraft:random_chance, and minecraft:any_of / alternative over "terms". */
    private static DataResult<LootItemCondition> decodeCondition(JsonElement e) {
        if (!e.isJsonObject() || !e.getAsJsonObject().has("condition")) return DataResult.error(() -> "bad condition " + e);
        JsonObject o = e.getAsJsonObject();
        String kind = o.get("condition").getAsString();
        // Only these condition kinds decode here, and any other kind is an error that makes the
        // whole modifier fail to decode and be skipped. Forge instead decodes every registered
        // vanilla loot condition.
        switch (kind) {
            case "forge:loot_table_id": {
                ResourceLocation table = o.has("loot_table_id") ? ResourceLocation.m_135820_(o.get("loot_table_id").getAsString()) : null;
                if (table == null) return DataResult.error(() -> "bad loot_table_id in " + o);
                return DataResult.success(new LootTableIdCondition(table));
            }
            case "minecraft:random_chance":
            case "random_chance":
                if (!o.has("chance")) return DataResult.error(() -> "no chance in " + o);
                return DataResult.success(LootItemRandomChanceCondition.m_81927_(o.get("chance").getAsFloat()).m_6409_());
            case "minecraft:any_of":
            case "minecraft:alternative": {
                if (!o.has("terms")) return DataResult.error(() -> "no terms in " + o);
                return decodeConditions(o.get("terms")).map(terms -> ctx -> {
                    for (LootItemCondition t : terms) if (t.test(ctx)) return true;
                    return false;
                });
            }
            default:
                return DataResult.error(() -> "unsupported loot condition " + kind);
        }
    }
}
