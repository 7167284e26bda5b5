/*
 * Keeps every sub quest definition in two static, insertion-ordered maps, one keyed by base id and
 * one by title key; register fills both and bootstrap seeds fifteen fixed quests. Title key
 * lookups drive the quest book through toBookQuest and its pages through storyPagesByTitleKey,
 * while randomTitleKey draws one registered title key, which SubQuestPool replaces with a default
 * when the registry is empty. Until bootstrap or register has run, every lookup finds nothing and
 * the random pick returns null.
 */
package com.example.epicclassmod.data.quest;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Central, in-code registry for sub quests, looked up by base id or title key.
 * Unknown title keys get a plain QuestDef built from the matching summary/require keys and no story pages.
 */
public final class SubQuestRegistry {
    private SubQuestRegistry() {}

    /**
     * Both maps hold the same definitions and are kept in step only by register. Insertion order
     * fixes the order of allTitleKeys and therefore which key each random index selects.
     */
    private static final Map<String, SubQuestDef> BY_BASE = new LinkedHashMap<>();
    private static final Map<String, SubQuestDef> BY_TITLE_KEY = new LinkedHashMap<>();

    /**
     * The title key is derived from the base id, so registering the same base id again overwrites
     * the single entry in each map. A re-put LinkedHashMap key keeps its first insertion position.
     */
    public static void register(SubQuestDef def) {
        BY_BASE.put(def.baseId, def);
        BY_TITLE_KEY.put(def.titleKey(), def);
    }

    @SuppressWarnings("unused")
    public static SubQuestDef findByBase(String baseId) {
        return BY_BASE.get(baseId);
    }
    @SuppressWarnings("unused")
    public static SubQuestDef findByTitleKey(String titleKey) {
        return BY_TITLE_KEY.get(titleKey);
    }

    /**
     * Registered keys get the full definition with requirements and rewards. Any other key gets a
     * bare QuestDef whose summary and require keys come from text replacement; for example,
     * "gui.epicclassmod.quest.sub.x.title" becomes "gui.epicclassmod.quest.sub.x.summary". replace
     * changes every ".title" occurrence in the key, and a null key throws NullPointerException
     * there.
     */
    @SuppressWarnings("unused")
    public static QuestDef toBookQuest(String titleKey) {
        SubQuestDef g = findByTitleKey(titleKey);
        return g != null ? g.toQuestDefForBook()
                         : new QuestDef(titleKey, titleKey.replace(".title", ".summary"), titleKey.replace(".title", ".require"));
    }

    /**
     * Unregistered keys get an empty immutable list rather than the ten-page dialogue fallback,
     * which applies only to registered definitions without story keys.
     */
    @SuppressWarnings("unused")
    public static List<net.minecraft.network.chat.Component> storyPagesByTitleKey(String titleKey) {
        SubQuestDef g = findByTitleKey(titleKey);
        return g != null ? g.storyPagesAsComponents() : List.of();
    }

    /**
     * A fresh ArrayList is returned each call, so callers may modify it without touching the
     * registry, and each call pays for one copy.
     */
    @SuppressWarnings("unused")
    public static List<String> allTitleKeys() { return new ArrayList<>(BY_TITLE_KEY.keySet()); }

    /**
     * nextInt(size) returns an index from 0 to size minus 1; with fifteen keys, that is 0 to 14.
     * An empty registry returns null instead of calling nextInt(0), which would throw.
     */
    @SuppressWarnings("unused")
    public static String randomTitleKey(java.util.Random r) {
        List<String> all = allTitleKeys();
        return all.isEmpty() ? null : all.get(r.nextInt(all.size()));
    }

    /**
     * Same selection as the java.util.Random overload, with the index taken from r given the list
     * size. The empty check again prevents a draw with bound zero.
     */
    @SuppressWarnings("unused")
    public static String randomTitleKey(RandomSource r) {
        List<String> all = allTitleKeys();
        return all.isEmpty() ? null : all.get(r.m_188503_(all.size()));
    }

    /**
     * Calling this more than once re-registers the same fifteen base ids, so entries are
     * overwritten, not duplicated. Each quest passes three explicit story keys, so the ten-page
     * fallback never applies to them.
     */
    @SuppressWarnings("unused")
    public static void bootstrap() {

        // This is the quest whose title key SubQuestPool.pick returns when the registry is empty.
        // With xp 800 and hearts 1, its book entry lists max health 2, XP 800, then its two item
        // rewards.
        register(SubQuestDef.builder("ink_paper_bone").xp(800).hearts(1)
            .require(new ItemStack(Items.f_42516_, 30), new ItemStack(Items.f_42532_, 5), new ItemStack(Items.f_42500_, 3))
            .reward(new ItemStack(Items.f_42416_, 2), new ItemStack(Items.f_42417_, 2))
            .story(
                "dialogue.ecm.sub.ink_paper_bone.p1",
                "dialogue.ecm.sub.ink_paper_bone.p2",
                "dialogue.ecm.sub.ink_paper_bone.p3"
            )
            .build());

        register(SubQuestDef.builder("lumber_supply").xp(800).hearts(1)
            .require(new ItemStack(Items.f_41837_, 32), new ItemStack(Items.f_41839_, 16))
            .reward(new ItemStack(Items.f_42416_, 4), new ItemStack(Items.f_42616_, 2))
            .story(
                "dialogue.ecm.sub.lumber_supply.p1",
                "dialogue.ecm.sub.lumber_supply.p2",
                "dialogue.ecm.sub.lumber_supply.p3"
            )
            .build());

        register(SubQuestDef.builder("herbal_supplies").xp(800).hearts(1)
            .require(new ItemStack(Items.f_42501_, 12), new ItemStack(Items.f_42590_, 6), new ItemStack(Items.f_41939_, 6))
            .reward(new ItemStack(Items.f_42677_, 6), new ItemStack(Items.f_42416_, 2))
            .story(
                "dialogue.ecm.sub.herbal_supplies.p1",
                "dialogue.ecm.sub.herbal_supplies.p2",
                "dialogue.ecm.sub.herbal_supplies.p3"
            )
            .build());

        register(SubQuestDef.builder("quarry_materials").xp(800).hearts(1)
            .require(new ItemStack(Items.f_42594_, 64), new ItemStack(Items.f_42413_, 16))
            .reward(new ItemStack(Items.f_42416_, 5), new ItemStack(Items.f_42460_, 16))
            .story(
                "dialogue.ecm.sub.quarry_materials.p1",
                "dialogue.ecm.sub.quarry_materials.p2",
                "dialogue.ecm.sub.quarry_materials.p3"
            )
            .build());

        register(SubQuestDef.builder("farm_provisions").xp(800).hearts(1)
            .require(new ItemStack(Items.f_42405_, 32), new ItemStack(Items.f_42619_, 16))
            .reward(new ItemStack(Items.f_42582_, 8), new ItemStack(Items.f_42616_, 2))
            .story(
                "dialogue.ecm.sub.farm_provisions.p1",
                "dialogue.ecm.sub.farm_provisions.p2",
                "dialogue.ecm.sub.farm_provisions.p3"
            )
            .build());

        // XP rises above the 800 tier from here on: 900 here, up to 1100 for nether_scouting,
        // which is the highest in this set.
        register(SubQuestDef.builder("hunter_contract").xp(900).hearts(1)
            .require(new ItemStack(Items.f_42583_, 16), new ItemStack(Items.f_42500_, 12), new ItemStack(Items.f_42401_, 8))
            .reward(new ItemStack(Items.f_42616_, 3), new ItemStack(Items.f_42580_, 4))
            .story(
                "dialogue.ecm.sub.hunter_contract.p1",
                "dialogue.ecm.sub.hunter_contract.p2",
                "dialogue.ecm.sub.hunter_contract.p3"
            )
            .build());

        register(SubQuestDef.builder("fishing_supply").xp(900).hearts(1)
            .require(new ItemStack(Items.f_42527_, 6), new ItemStack(Items.f_42526_, 6), new ItemStack(Items.f_42529_, 3))
            .reward(new ItemStack(Items.f_42531_, 6), new ItemStack(Items.f_42616_, 2))
            .story(
                "dialogue.ecm.sub.fishing_supply.p1",
                "dialogue.ecm.sub.fishing_supply.p2",
                "dialogue.ecm.sub.fishing_supply.p3"
            )
            .build());

        register(SubQuestDef.builder("librarian_restock").xp(900).hearts(1)
            .require(new ItemStack(Items.f_42516_, 32), new ItemStack(Items.f_42517_, 6))
            .reward(new ItemStack(Items.f_42612_, 8), new ItemStack(Items.f_42616_, 2))
            .story(
                "dialogue.ecm.sub.librarian_restock.p1",
                "dialogue.ecm.sub.librarian_restock.p2",
                "dialogue.ecm.sub.librarian_restock.p3"
            )
            .build());

        register(SubQuestDef.builder("redstone_courier").xp(950).hearts(1)
            .require(new ItemStack(Items.f_42451_, 32), new ItemStack(Items.f_42416_, 4), new ItemStack(Items.f_41978_, 8))
            .reward(new ItemStack(Items.f_42350_, 4), new ItemStack(Items.f_42351_, 2))
            .story(
                "dialogue.ecm.sub.redstone_courier.p1",
                "dialogue.ecm.sub.redstone_courier.p2",
                "dialogue.ecm.sub.redstone_courier.p3"
            )
            .build());

        register(SubQuestDef.builder("glassworks_order").xp(900).hearts(1)
            .require(new ItemStack(Items.f_41830_, 64), new ItemStack(Items.f_42413_, 16))
            .reward(new ItemStack(Items.f_41904_, 32), new ItemStack(Items.f_42027_, 32))
            .story(
                "dialogue.ecm.sub.glassworks_order.p1",
                "dialogue.ecm.sub.glassworks_order.p2",
                "dialogue.ecm.sub.glassworks_order.p3"
            )
            .build());

        register(SubQuestDef.builder("stonemason_help").xp(950).hearts(1)
            .require(new ItemStack(Items.f_42594_, 64), new ItemStack(Items.f_41905_, 32))
            .reward(new ItemStack(Items.f_42385_, 1), new ItemStack(Items.f_42616_, 2))
            .story(
                "dialogue.ecm.sub.stonemason_help.p1",
                "dialogue.ecm.sub.stonemason_help.p2",
                "dialogue.ecm.sub.stonemason_help.p3"
            )
            .build());

        register(SubQuestDef.builder("bakers_basket").xp(900).hearts(1)
            .require(new ItemStack(Items.f_42405_, 24), new ItemStack(Items.f_42521_, 8), new ItemStack(Items.f_42501_, 6))
            .reward(new ItemStack(Items.f_42406_, 12), new ItemStack(Items.f_42687_, 4))
            .story(
                "dialogue.ecm.sub.bakers_basket.p1",
                "dialogue.ecm.sub.bakers_basket.p2",
                "dialogue.ecm.sub.bakers_basket.p3"
            )
            .build());

        // The only quest here with three reward stacks, so its book entry shows five rewards: max
        // health, XP, and three items.
        register(SubQuestDef.builder("alchemist_aid").xp(1000).hearts(1)
            .require(new ItemStack(Items.f_42588_, 8), new ItemStack(Items.f_42593_, 4))
            .reward(new ItemStack(Items.f_42590_, 12), new ItemStack(Items.f_42525_, 6), new ItemStack(Items.f_42612_, 6))
            .story(
                "dialogue.ecm.sub.alchemist_aid.p1",
                "dialogue.ecm.sub.alchemist_aid.p2",
                "dialogue.ecm.sub.alchemist_aid.p3"
            )
            .build());

        register(SubQuestDef.builder("nether_scouting").xp(1100).hearts(1)
            .require(new ItemStack(Items.f_42048_, 32), new ItemStack(Items.f_42692_, 12), new ItemStack(Items.f_42542_, 2))
            .reward(new ItemStack(Items.f_42417_, 8), new ItemStack(Items.f_41999_, 4))
            .story(
                "dialogue.ecm.sub.nether_scouting.p1",
                "dialogue.ecm.sub.nether_scouting.p2",
                "dialogue.ecm.sub.nether_scouting.p3"
            )
            .build());

        // Last entry, so its title key sits at the end of allTitleKeys and is chosen by the
        // highest random index.
        register(SubQuestDef.builder("frontier_outpost").xp(1000).hearts(1)
            .require(new ItemStack(Items.f_42647_, 64), new ItemStack(Items.f_42000_, 32), new ItemStack(Items.f_41963_, 16))
            .reward(new ItemStack(Items.f_42416_, 6), new ItemStack(Items.f_42616_, 2))
            .story(
                "dialogue.ecm.sub.frontier_outpost.p1",
                "dialogue.ecm.sub.frontier_outpost.p2",
                "dialogue.ecm.sub.frontier_outpost.p3"
            )
            .build());
    }

    /**
     * Looks up an item id in the Forge item registry and returns a one-count stack of that item.
     * The given fallback is returned when the id does not resolve or no item is found.
     */
    @SuppressWarnings("unused")
    private static ItemStack modItemOr(String itemId, ItemStack fallback) {
        ResourceLocation id = ResourceLocation.m_135820_(itemId);
        if (id != null) {
            Item it = ForgeRegistries.ITEMS.getValue(id);
            if (it != null) return new ItemStack(it);
        }
        return fallback;
    }
}
