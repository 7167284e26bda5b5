/*
 * Loads main quest dialogue pages from JSON files in the quest_dialogue/main data folder on each
 * reload and keeps them in a static map keyed by title key. Forge adds INSTANCE as a reload
 * listener, m_5787_ hands the parsed files to apply, and apply builds a fresh map before merging
 * it into PAGES. Other code can register pages directly through put. get returns an empty list for
 * unknown keys.
 */
package com.example.epicclassmod.data.quest;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class MainDialogueJsons extends SimpleJsonResourceReloadListener {

    private static final String FOLDER = "quest_dialogue/main";
    /**
     * Lenient Gson parsing accepts JSON that strict mode would reject.
     */
    private static final Gson GSON = new GsonBuilder().setLenient().create();
    /**
     * Shared by all callers and never cleared in apply, so a title key that has pages once keeps
     * them across reloads.
     */
    private static final Map<String, List<Component>> PAGES = new HashMap<>();

    public static final MainDialogueJsons INSTANCE = new MainDialogueJsons();

    private MainDialogueJsons() {
        super(GSON, FOLDER);
    }

    @SubscribeEvent
    public static void addReloadListener(AddReloadListenerEvent e) {
        e.addListener(INSTANCE);
    }

    protected void apply(Map<ResourceLocation, JsonElement> all,
                         ResourceManager rm,
                         ProfilerFiller profiler) {

        Map<String, List<Component>> fromFolder = new HashMap<>();

        // Any throwable while reading one file is logged with its resource location and that file
        // is skipped, so one bad file does not stop the others from loading.
        for (Map.Entry<ResourceLocation, JsonElement> ent : all.entrySet()) {
            try {
                JsonObject root = GsonHelper.m_13918_(ent.getValue(), "root");
                String titleKey = GsonHelper.m_13906_(root, "title_key");
                JsonArray arr = GsonHelper.m_13933_(root, "pages");

                List<Component> pages = new ArrayList<>(arr.size());
                // Object elements go through Component.Serializer and are kept when the result is
                // non-null. String elements are wrapped with Component.m_237113_. Numbers,
                // booleans, nulls and nested arrays are dropped.
                for (JsonElement el : arr) {
                    if (el.isJsonObject()) {
                        Component c = Component.Serializer.m_130691_(el);
                        if (c != null) pages.add(c);
                    } else if (el.isJsonPrimitive() && el.getAsJsonPrimitive().isString()) {
                        pages.add(Component.m_237113_(el.getAsString()));
                    }
                }
                // A file that yields no pages adds nothing, so get keeps returning an empty list
                // for that key unless put supplies pages.
                if (!pages.isEmpty()) {
                    // When two files share a title key, the one iterated later overwrites the
                    // earlier one in fromFolder.
                    fromFolder.put(titleKey, List.copyOf(pages));
                }
            } catch (Throwable t) {
                System.err.println("[EpicClassMod] Failed to load dialogue json "
                        + ent.getKey() + " : " + t.getMessage());
            }
        }

        // Entries already present (e.g. registered via put) take priority over folder data
        for (Map.Entry<String, List<Component>> e : fromFolder.entrySet()) {
            PAGES.putIfAbsent(e.getKey(), e.getValue());
        }

        System.out.println("[EpicClassMod] Loaded main quest dialogues (folder merge): " + PAGES.size());
    }

    /**
     * Never returns null: an unknown key gives an immutable empty list.
     */
    public static List<Component> get(String titleKey) {
        List<Component> p = PAGES.get(titleKey);
        return (p == null) ? List.of() : p;
    }

    /**
     * A null or empty key or page list is ignored. Otherwise an immutable copy is stored,
     * replacing any earlier entry, including one loaded from the folder.
     */
    public static void put(String titleKey, List<Component> pages) {
        if (titleKey == null || titleKey.isEmpty() || pages == null || pages.isEmpty()) return;
        PAGES.put(titleKey, List.copyOf(pages));
    }

    /**
     * Reload entry point that forwards the parsed files to apply.
     */
    @Override
    protected void m_5787_(Map<ResourceLocation, JsonElement> o, ResourceManager manager, ProfilerFiller filler) {
        apply(o, manager, filler);
    }
}
