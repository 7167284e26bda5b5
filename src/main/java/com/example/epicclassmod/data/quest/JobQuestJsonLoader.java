/*
 * Reads per-class quest chains from datapack JSON each time server resources reload and publishes
 * them as a static map from job class to a QuestDef array. Each file's path is matched to a
 * JobClass constant. Its JSON is parsed into quests, each with rewards, required items and kill or
 * talk objectives. The results are collected in a new map that replaces the previous one in a
 * single assignment when loading ends. get looks chains up in that map. setClientLoaded can
 * overwrite it with a snapshot from elsewhere, which replaces all loaded chains.
 */
package com.example.epicclassmod.data.quest;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.entity.raid.Raid;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Loads per-class quest chains from datapack JSON (`data/<namespace>/quests/job/<class>.json`).
 * {@link #get} returns null for a class without a loaded chain.
 *
 * <p>File schema:
 * <pre>{@code
 * { "quests": [
 *     { "id": "warrior_q1",
 *       "title": "타이틀", "body": "서사", "require_label": "요구",
 *       "requires": [ { "item": "...", "count": N, "special":"ominous_banner", "nbt":"{...}" } ],
 *       "objectives": [ { "type":"kill","entity":"...","count":N},
 *                       { "type":"talk","npc":"..."} ],
 *       "rewards": [ {"type":"xp","amount":N}, {"type":"max_health","amount":N},
 *                    {"type":"item","item":"...","count":N,"nbt":"{...}"} ] }
 * ] }
 * }</pre>
 *
 * <p>Chain order = array order. Reloadable via {@code /reload} (it's a server SimpleJsonResourceReloadListener).
 */
@Mod.EventBusSubscriber(modid = "epicclassmod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class JobQuestJsonLoader extends SimpleJsonResourceReloadListener {

    /**
     * All warnings and info lines share this logger, with messages prefixed by the loader name.
     */
    private static final Logger LOG = LogManager.getLogger("EpicClassMod/JobQuestJson");
    /**
     * Lenient parsing lets slightly malformed JSON through instead of rejecting the whole file.
     */
    private static final Gson GSON = new GsonBuilder().setLenient().create();
    private static final String FOLDER = "quests/job";

    /**
     * This reference is swapped for a new map and the old map is never mutated. getAll returns the
     * live reference, so callers see whatever map was published last.
     */
    private static Map<QuestCatalog.JobClass, QuestDef[]> LOADED = new EnumMap<>(QuestCatalog.JobClass.class);

    public JobQuestJsonLoader() { super(GSON, FOLDER); }

    @SubscribeEvent
    public static void onRegisterReload(AddReloadListenerEvent e) {
        // A new listener instance is added each time the event fires, so it takes part in every
        // reload, including /reload.
        e.addListener(new JobQuestJsonLoader());
    }

    /** 해당 직업의 데이터팩 체인. 없거나 비어있으면 null. */
    public static QuestDef[] get(QuestCatalog.JobClass cls) {
        if (cls == null) return null;
        QuestDef[] a = LOADED.get(cls);
        // An empty array is treated the same as a missing chain. The reload path only stores
        // non-empty chains, so an empty array can only arrive through setClientLoaded.
        return (a == null || a.length == 0) ? null : a;
    }

    /** 로드된 전체 체인. */
    public static Map<QuestCatalog.JobClass, QuestDef[]> getAll() { return LOADED; }

    /** 로드된 체인을 통째로 교체. null이면 빈 맵. */
    public static void setClientLoaded(Map<QuestCatalog.JobClass, QuestDef[]> snapshot) {
        LOADED = (snapshot == null) ? new EnumMap<>(QuestCatalog.JobClass.class) : snapshot;
    }

    @Override
    protected void m_5787_(Map<ResourceLocation, JsonElement> jsons, ResourceManager rm, ProfilerFiller prof) {
        Map<QuestCatalog.JobClass, QuestDef[]> out = new EnumMap<>(QuestCatalog.JobClass.class);
        // epicclassmod 네임스페이스 파일을 먼저 적용 → 다른 네임스페이스의 같은 직업 파일이 덮어쓴다.
        // 그 외에는 ResourceLocation 순서.
        Map<ResourceLocation, JsonElement> sorted = new TreeMap<>((a, b) -> {
            boolean aOurs = a.m_135827_().equals("epicclassmod");
            boolean bOurs = b.m_135827_().equals("epicclassmod");
            if (aOurs != bOurs) return aOurs ? -1 : 1;
            // Among other namespaces the one that sorts later is applied later, so it wins when
            // two packs define the same class.
            return a.compareTo(b);
        });
        sorted.putAll(jsons);
        for (Map.Entry<ResourceLocation, JsonElement> e : sorted.entrySet()) {
            // A file inside a subfolder gives a path containing a slash. No enum constant matches
            // that, so the file is skipped with a warning.
            String name = e.getKey().m_135815_();           // 예: "warrior" (확장자 제거됨)
            QuestCatalog.JobClass cls;
            // The match ignores case. A file named "Warrior" maps to WARRIOR.
            try { cls = QuestCatalog.JobClass.valueOf(name.toUpperCase(Locale.ROOT)); }
            catch (IllegalArgumentException ex) {
                LOG.warn("[JobQuestJson] unknown job file '{}' (expected one of warrior/paladin/berserker/reaper/sorcerer/archer)", e.getKey());
                continue;
            }
            try {
                List<QuestDef> chain = parseChain(e.getValue());
                // An override file with no valid quests stores nothing, so the chain from an
                // earlier file for that class stays in place.
                if (!chain.isEmpty()) {
                    if (out.containsKey(cls)) LOG.info("[JobQuestJson] {} overridden by {}", cls, e.getKey());
                    out.put(cls, chain.toArray(new QuestDef[0]));
                }
            } catch (Throwable t) {
                LOG.warn("[JobQuestJson] Failed to parse {}: {}", e.getKey(), t.toString());
            }
        }
        // Publishing in one assignment means readers never see a half-built map.
        LOADED = out;
        LOG.info("[JobQuestJson] Loaded job quest chains for {} classes (datapack)", out.size());
    }

    // ── parsing ───────────────────────────────────────────────────────────

    private static List<QuestDef> parseChain(JsonElement el) {
        JsonArray arr;
        if (el.isJsonArray()) arr = el.getAsJsonArray();
        else if (el.isJsonObject() && el.getAsJsonObject().has("quests"))
            arr = el.getAsJsonObject().getAsJsonArray("quests");
        else return List.of();
        List<QuestDef> out = new ArrayList<>(arr.size());
        for (JsonElement qe : arr) {
            // Entries that are not objects are skipped without a warning.
            if (!qe.isJsonObject()) continue;
            QuestDef q = parseQuest(qe.getAsJsonObject());
            if (q != null) out.add(q);
        }
        return out;
    }

    private static QuestDef parseQuest(JsonObject o) {
        String id = optString(o, "id", "").trim();
        // A quest needs a non-blank id. The id is trimmed first, so "  " counts as missing.
        if (id.isEmpty()) { LOG.warn("[JobQuestJson] quest without 'id' skipped: {}", o); return null; }
        Component title = optComp(o, "title");
        Component body  = optComp(o, "body");
        Component reqLabel = optComp(o, "require_label");

        // rewards → QuestReward[]
        List<QuestReward> rewards = new ArrayList<>();
        if (o.has("rewards") && o.get("rewards").isJsonArray()) {
            for (JsonElement re : o.getAsJsonArray("rewards")) {
                if (!re.isJsonObject()) continue;
                JsonObject r = re.getAsJsonObject();
                // Entries without a type are read as item rewards.
                String type = optString(r, "type", "item");
                switch (type) {
                    case "item" -> {
                        ItemStack st = parseItemStack(r);
                        // Items that did not resolve come back as an empty stack and are dropped.
                        if (!st.m_41619_()) rewards.add(new QuestReward(st));
                    }
                    // A missing or non-numeric amount becomes 0.
                    case "xp" -> rewards.add(QuestReward.xp(optInt(r, "amount", 0)));
                    case "max_health" -> rewards.add(QuestReward.maxHealth(optInt(r, "amount", 0)));
                    default -> LOG.warn("[JobQuestJson] unknown reward type={} in {}", type, id);
                }
            }
        }

        // The two extra keys are built from the id. "warrior_q1" gives "warrior_q1.body" and
        // "warrior_q1.require".
        QuestDef q = new QuestDef(id, id + ".body", id + ".require",
                title, body, reqLabel, rewards.toArray(new QuestReward[0]));
        q.metaId = id;

        // requires → q.req (item, count, special, nbt)
        if (o.has("requires") && o.get("requires").isJsonArray()) {
            for (JsonElement re : o.getAsJsonArray("requires")) {
                if (!re.isJsonObject()) continue;
                JsonObject r = re.getAsJsonObject();
                ItemStack st = parseItemStack(r);
                // Required items are added in JSON order. Unresolved ones are dropped like item
                // rewards.
                if (!st.m_41619_()) q.req(st);
            }
        }

        // objectives → kill / talk
        if (o.has("objectives") && o.get("objectives").isJsonArray()) {
            for (JsonElement oe : o.getAsJsonArray("objectives")) {
                if (!oe.isJsonObject()) continue;
                JsonObject obj = oe.getAsJsonObject();
                String type = optString(obj, "type", "");
                switch (type) {
                    case "kill" -> {
                        String entity = optString(obj, "entity", "").trim();
                        // Counts are clamped to at least 1, so "count":0 or -3 both become 1.
                        int count = Math.max(1, optInt(obj, "count", 1));
                        // A kill entry without an entity id is dropped without a warning.
                        if (!entity.isEmpty()) q.kill(entity, count);
                    }
                    case "talk" -> {
                        String npc = optString(obj, "npc", "").trim();
                        if (!npc.isEmpty()) q.talk(npc);
                    }
                    default -> LOG.warn("[JobQuestJson] unknown objective type={} in {}", type, id);
                }
            }
        }
        return q;
    }

    private static ItemStack parseItemStack(JsonObject r) {
        // The same clamp of at least 1 is used for stack sizes.
        int count = Math.max(1, optInt(r, "count", 1));
        String special = optString(r, "special", "");
        // 특수 키: ominous_banner → 불길한 현수막.
        if ("ominous_banner".equals(special)) {
            // When this special key is set, it takes priority: the item, fallback and nbt fields
            // are ignored and only count is applied.
            ItemStack banner = Raid.m_37779_();
            banner.m_41764_(count);
            return banner;
        }
        String itemId = optString(r, "item", "");
        Item target = resolveItem(itemId);
        // The fallback id is tried only when the primary id does not resolve.
        if (target == null && r.has("fallback")) {
            target = resolveItem(optString(r, "fallback", ""));
        }
        if (target == null) {
            // optional 플래그가 켜지면 경고 생략 — 선택적 아이템용.
            boolean optional = r.has("optional") && r.get("optional").getAsBoolean();
            if (!optional)
                LOG.warn("[JobQuestJson] unknown item '{}' (add \"fallback\" or \"optional\":true) → skipped", itemId);
            // The empty stack tells both callers to drop the entry.
            return ItemStack.f_41583_;
        }
        ItemStack st = new ItemStack(target, count);
        // SNBT (문자열이어도 OK, 객체도 OK) → CompoundTag.
        if (r.has("nbt") && !r.get("nbt").isJsonNull()) {
            try {
                JsonElement nbtEl = r.get("nbt");
                String snbt = nbtEl.isJsonPrimitive() && nbtEl.getAsJsonPrimitive().isString()
                        ? nbtEl.getAsString() : nbtEl.toString();
                CompoundTag tag = TagParser.m_129359_(snbt);
                st.m_41751_(tag);
            } catch (Throwable t) {
                // On a parse failure the stack is still returned, just without the tag.
                LOG.warn("[JobQuestJson] bad nbt for item={} err={}", itemId, t.toString());
            }
        }
        return st;
    }

    private static Item resolveItem(String itemId) {
        if (itemId == null || itemId.isEmpty()) return null;
        ResourceLocation id = ResourceLocation.m_135820_(itemId);
        // A null id counts as unresolved, the same as a missing registry entry.
        if (id == null) return null;
        Item it = ForgeRegistries.ITEMS.getValue(id);
        // Air counts as unresolved, the same as null, so a fallback or skip is triggered.
        return (it == null || it == Items.f_41852_) ? null : it;
    }

    private static Component optComp(JsonObject o, String key) {
        if (!o.has(key) || o.get(key).isJsonNull()) return null;
        JsonElement el = o.get(key);
        try {
            // Objects and arrays go through the text-component serializer. Strings become literal
            // text and an empty string gives null. Other primitives and any parse error also give
            // null, which leaves that field unset.
            if (el.isJsonObject() || el.isJsonArray()) return Component.Serializer.m_130691_(el);
            if (el.isJsonPrimitive() && el.getAsJsonPrimitive().isString()) {
                String s = el.getAsString();
                return s.isEmpty() ? null : Component.m_237113_(s);
            }
        } catch (Throwable ignored) {}
        return null;
    }

    private static String optString(JsonObject o, String key, String def) {
        // A JSON null is treated as absent and returns the default.
        return (o.has(key) && !o.get(key).isJsonNull()) ? o.get(key).getAsString() : def;
    }
    private static int optInt(JsonObject o, String key, int def) {
        // Any value that cannot be read as an int falls back to the default, so "count":"abc" acts
        // like no count at all.
        try { return o.has(key) ? o.get(key).getAsInt() : def; } catch (Throwable t) { return def; }
    }
}
