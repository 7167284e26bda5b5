/*
 * Reads main quest definitions from data packs on each resource reload and publishes them as one
 * static array. A Forge event adds a new instance as a reload listener. When it applies, it first
 * tries the array file quests/main.json. Only if that yields no quest does it use the per-file
 * objects under quests/main, in sorted order. parseOne turns each JSON object into a QuestDef and
 * also stores any dialogue pages in MainDialogueJsons. LOADED is replaced whole at the end, and
 * setClientLoadedChain can overwrite it too.
 */
package com.example.epicclassmod.data.quest;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod.EventBusSubscriber(modid = "epicclassmod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class QuestJsonLoader extends SimpleJsonResourceReloadListener {

    private static final Logger LOG = LogManager.getLogger("EpicClassMod/QuestJson");
    /**
     * Handed to the parent, which parses the per-file JSON under FOLDER; the combined file below
     * is parsed separately with JsonParser.
     */
    private static final Gson GSON = new GsonBuilder().setLenient().create();

    private static final String FOLDER = "quests/main";
    private static final String COMBINED = "quests/main.json";

    public QuestJsonLoader() { super(GSON, FOLDER); }

    @SubscribeEvent
    public static void onRegisterReload(AddReloadListenerEvent e) {
        e.addListener(new QuestJsonLoader());
    }

    /**
     * Replaced whole on each reload or client set, never set to null, so getLoadedChain never
     * returns null.
     */
    private static QuestDef[] LOADED = new QuestDef[0];

    @Override
    protected void m_5787_(Map<ResourceLocation, JsonElement> folderJsons, ResourceManager mgr, ProfilerFiller profiler) {
        List<QuestDef> out = new ArrayList<>();

        // 結合ファイル（配列形式）を優先して読む
        try {
            // m_213829_ yields a collection of resources for this path; the loop below stops after
            // the first one that holds an array.
            Collection<Resource> combined = mgr.m_213829_(
                    ResourceLocation.fromNamespaceAndPath("epicclassmod", COMBINED)
            );
            if (!combined.isEmpty()) {
                for (Resource r : combined) {
                    try (BufferedReader br = new BufferedReader(
                            new InputStreamReader(r.m_215507_(), StandardCharsets.UTF_8))) {
                        JsonElement root = JsonParser.parseReader(br);
                        // A non-array root moves on to the next resource instead of failing the
                        // load.
                        if (!root.isJsonArray()) continue;
                        out.addAll(parseArray(root.getAsJsonArray()));
                    }
                    // Reached only after an array was parsed, so at most one combined resource
                    // contributes quests.
                    break;
                }
            }
        } catch (Exception e) {
            // A failure here is only logged; if out is still empty afterwards, the folder files
            // are used instead.
            LOG.error("[QuestJsonLoader] Failed to parse {}, ignoring it: {}", COMBINED, e.toString());
        }

        // 結合ファイルが無い/空ならフォルダ内の個別ファイルを使う
        if (out.isEmpty()) {
            // Copying into a TreeMap orders the files by ResourceLocation, so quest order is
            // stable; e.g. a_intro comes before b_trial.
            for (Map.Entry<ResourceLocation, JsonElement> ent : new java.util.TreeMap<>(folderJsons).entrySet()) {
                try {
                    // getAsJsonObject throws for a non-object root; the catch logs that file and
                    // skips it.
                    JsonObject obj = ent.getValue().getAsJsonObject();
                    QuestDef q = parseOne(obj);
                    if (q != null) out.add(q);
                } catch (Throwable t) {
                    LOG.warn("[QuestJsonLoader] Failed {}: {}", ent.getKey(), t.toString());
                }
            }
        }

        LOADED = out.toArray(new QuestDef[0]);
        LOG.info("[QuestJsonLoader] Loaded {} main quests (datapack)", LOADED.length);
    }

    /**
     * Returns the shared array itself, so every caller sees the same instance.
     */
    public static QuestDef[] getLoadedChain() { return LOADED; }

    /**
     * A null argument is stored as an empty array, keeping the non-null rule of LOADED.
     */
    public static void setClientLoadedChain(QuestDef[] arr) { LOADED = (arr == null ? new QuestDef[0] : arr); }

    /* ======== Parse ======== */

    private static List<QuestDef> parseArray(JsonArray arr) {
        List<QuestDef> out = new ArrayList<>();
        for (JsonElement el : arr) {
            // Non-object entries are skipped without a log line.
            if (!el.isJsonObject()) continue;
            try {
                QuestDef q = parseOne(el.getAsJsonObject());
                if (q != null) out.add(q);
            } catch (Exception e) {
                // One bad entry is logged and skipped without aborting the others.
                LOG.warn("[QuestJsonLoader] Failed entry in {}: {}", COMBINED, e.toString());
            }
        }
        return out;
    }

    private static QuestDef parseOne(JsonObject root) {
        // id は metaId と台詞登録キーに使う
        String id = optString(root, "id", "").trim();

        // Missing fields become empty Components, which QuestDef's display methods treat as
        // absent.
        Component title   = parseComp(root.get("title"));
        Component body    = parseComp(root.get("body"));
        Component reqLbl  = parseComp(root.get("require_label"));

        List<ItemStack> requires = new ArrayList<>();
        if (root.has("requires") && root.get("requires").isJsonArray()) {
            for (JsonElement el : root.getAsJsonArray("requires")) {
                if (!el.isJsonObject()) continue;
                JsonObject o = el.getAsJsonObject();
                // Each object becomes a stack through parseItemStack, which falls back to a
                // default item instead of failing.
                requires.add(parseItemStack(o));
            }
        }

        List<QuestReward> rewards = new ArrayList<>();
        if (root.has("rewards") && root.get("rewards").isJsonArray()) {
            for (JsonElement el : root.getAsJsonArray("rewards")) {
                if (!el.isJsonObject()) continue;
                JsonObject o = el.getAsJsonObject();
                String type = optString(o, "type", "");
                // A missing type defaults to "", which lands in the default branch and is logged
                // rather than thrown.
                switch (type) {
                    case "item":
                        rewards.add(new QuestReward(parseItemStack(o)));
                        break;
                    case "xp":
                        // amount is required for xp and max_health; a missing field throws and the
                        // whole quest is dropped by the caller. Negative values clamp to 0, e.g.
                        // -5 becomes 0.
                        rewards.add(QuestReward.xp(Math.max(0, o.get("amount").getAsInt())));
                        break;
                    case "max_health":
                        rewards.add(QuestReward.maxHealth(Math.max(0, o.get("amount").getAsInt())));
                        break;
                    case "class_weapon":
                        rewards.add(QuestReward.classWeapon());
                        break;
                    default:
                        LOG.warn("[QuestJsonLoader] unknown reward type={} raw={}", type, o);
                }
            }
        }

        // titleKey は使わず Component で保持する
        QuestDef q = QuestDef.fromComponents(title, body, reqLbl, rewards);
        // req drops stacks that pass its m_41619_ check, so they never reach requires.
        if (!requires.isEmpty()) q.req(requires.toArray(new ItemStack[0]));
        // Without an id, metaId stays null and key() for this quest returns the empty string.
        if (id != null && !id.isEmpty()) q.metaId = id;

        // === "dialogue" 読み取り（開始前台詞） ===
        if (root.has("dialogue")) {
            try {
                // A non-object dialogue throws here and is caught below, leaving the quest itself
                // intact.
                JsonObject dlg = root.getAsJsonObject("dialogue");
                if (dlg.has("pages")) {
                    JsonArray arr = dlg.getAsJsonArray("pages");
                    // This only sets the starting capacity, at least three slots.
                    List<Component> pages = new ArrayList<>(Math.max(3, arr.size()));
                    for (JsonElement el : arr) {
                        if (el.isJsonObject()) {
                            // Object pages go through Component.Serializer, string pages become
                            // literal text through m_237113_, and any other element kind is
                            // dropped.
                            Component c = Component.Serializer.m_130691_(el);
                            if (c != null) pages.add(c);
                        } else if (el.isJsonPrimitive() && el.getAsJsonPrimitive().isString()) {
                            pages.add(Component.m_237113_(el.getAsString()));
                        }
                    }
                    if (!pages.isEmpty()) {
                        // id を dialogue のキーとして登録
                        String effectiveId = (id != null && !id.isEmpty())
                                ? id : "main_" + UUID.randomUUID();
                        // ーー登録キーを複数パターン用意（照合の柔軟化）ーー
                        String fullKey = "gui.epicclassmod.quest." + effectiveId;
                        // Each page list is stored under both the prefixed and the plain id. Id
                        // "warrior-initiation" gives "gui.epicclassmod.quest.warrior-initiation"
                        // and "warrior-initiation". Without an id, a random "main_" key made from
                        // a UUID is used instead.
                        MainDialogueJsons.put(fullKey, pages);        // フルキー
                        MainDialogueJsons.put(effectiveId,  pages);    // プレーンID
                        LOG.info("[QuestJsonLoader] injected dialogue pages for {} / {}",
                                fullKey, effectiveId);
                    }
                }
            } catch (Throwable t) {
                // Dialogue errors are logged and the quest is still returned.
                LOG.warn("[QuestJsonLoader] dialogue parse failed for id={} : {}", id, t.toString());
            }
        }

        return q;
    }

    /* ==== item helpers ==== */

    private static ItemStack parseItemStack(JsonObject o) {
        // A missing "item" field uses "minecraft:barrier"; ids that can't be resolved fall back
        // inside resolveItem.
        Item item = resolveItem(optString(o, "item", "minecraft:barrier"));
        // The count is at least 1, e.g. 0 or -3 becomes 1. A non-numeric count throws, which fails
        // the quest.
        int cnt = Math.max(1, o.has("count") ? o.get("count").getAsInt() : 1);
        ItemStack stack = new ItemStack(item, cnt);

        // NBT対応（JSONの "nbt" フィールド）
        // 例:
        // "nbt": "{display:{Name:'{\"text\":\"[シルバー・ファング]\",\"color\":\"aqua\",\"italic\":false}'}}"
        // もしくは {"nbt":{"display":{"Name":"[...]"}}} のようにJSONオブジェクトでも可
        if (o.has("nbt") && !o.get("nbt").isJsonNull()) {
            try {
                JsonElement n = o.get("nbt");
                String snbt;
                if (n.isJsonPrimitive() && n.getAsJsonPrimitive().isString()) {
                    snbt = n.getAsString(); // そのまま SNBT 文字列
                } else {
                    // An object is turned back into JSON text and handed to TagParser, so it must
                    // also be valid SNBT.
                    snbt = n.toString();    // JSONオブジェクト→文字列化→SNBTとしてパース
                }
                CompoundTag tag = TagParser.m_129359_(snbt);
                // Parse errors are logged, and the stack is returned without the tag instead of
                // failing the item.
                stack.m_41751_(tag);
            } catch (CommandSyntaxException ex) {
                LOG.warn("[QuestJsonLoader] bad nbt for item={} err={}", o, ex.getMessage());
            } catch (Throwable t) {
                LOG.warn("[QuestJsonLoader] nbt parse failed for item={} err={}", o, t.toString());
            }
        }
        return stack;
    }

    private static Item resolveItem(String id) {
        // A null result from m_135820_ skips the registry lookup.
        ResourceLocation rl = ResourceLocation.m_135820_(id);
        if (rl != null) {
            Item it = ForgeRegistries.ITEMS.getValue(rl);
            if (it != null) return it;
        }
        // Items.f_42127_ is returned both when parsing gives null and when the registry has no
        // such item.
        return Items.f_42127_;
    }

    /* ==== misc ==== */

    private static Component parseComp(JsonElement el) {
        // An absent or JSON null field gives m_237119_, which QuestDef treats as missing.
        if (el == null || el.isJsonNull()) return Component.m_237119_();
        try {
            if (el.isJsonObject() || el.isJsonArray())
                return Component.Serializer.m_130691_(el);
            if (el.isJsonPrimitive() && el.getAsJsonPrimitive().isString())
                return Component.m_237113_(el.getAsString());
            // Numbers and booleans are shown as their JSON text, e.g. 5 becomes "5".
            return Component.m_237113_(el.toString());
        } catch (Throwable t) {
            // A Serializer failure also falls back to the raw JSON text, so a bad title never
            // aborts the quest.
            return Component.m_237113_(el.toString());
        }
    }

    /**
     * Only checks that the key is present; a JSON null or non-primitive value makes getAsString
     * throw.
     */
    private static String optString(JsonObject o, String k, String def) { return o.has(k) ? o.get(k).getAsString() : def; }
}
