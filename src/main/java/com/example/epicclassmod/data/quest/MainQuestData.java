/*
 * Holds the built-in main quest chain as a fixed array of thirteen QuestDef entries. Each entry is
 * built from title, body and requirement translation keys and a list of QuestReward values, then
 * extended with .req(...) item requirements. MainQuestChain.chain falls back to this array when
 * the JSON chain is empty. The helpers build special stacks: stackOf looks up items by id in the
 * Forge item registry, enchantedArmor adds two enchantments, and taggedReq marks a requirement
 * stack with an item tag id. The array and its ModItems get() calls run once, when this class is
 * first initialised.
 */
package com.example.epicclassmod.data.quest;

import com.example.epicclassmod.init.ModItems;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Not instantiable; all of its content is static.
 */
public final class MainQuestData {
    private MainQuestData() {}

    /**
     * Array order is the chain order MainQuestChain walks. XP rewards rise from quest 1 to quest
     * 13: 100, 200, 270, 500, 750, 950, 1100, 1400, 2100, 2600, 3000, 4000 and 7000. maxHealth
     * rewards are 2 for quests 1 to 11, 4 for quest 12 and 6 for quest 13. Quest 3 is the only one
     * with QuestReward.classWeapon, and quest 1 holds the only tag-based requirement, its
     * "minecraft:logs" entry. Quest 10 asks for one requirement stack, and the others ask for two
     * to five.
     */
    public static final QuestDef[] MAIN = new QuestDef[] {

            new QuestDef(
                    "gui.epicclassmod.quest.main.1",
                    "gui.epicclassmod.quest.main.1.body",
                    "gui.epicclassmod.quest.main.1.require",
                    new QuestReward(new ItemStack(Items.f_42503_, 1)),
                    new QuestReward(new ItemStack(Items.f_42427_, 1)),
                    new QuestReward(new ItemStack(Items.f_42428_, 1)),
                    new QuestReward(new ItemStack(ModItems.JOB_QUEST_BOOK.get(), 1)),
                    new QuestReward(stackOf("rohcurrency:ether_100", 1)),
                    QuestReward.xp(100),
                    QuestReward.maxHealth(2)
            )
                    .req(new ItemStack(Items.f_42329_, 10))
                    .req(taggedReq("minecraft:logs", Items.f_41837_, 10))
                    .req(new ItemStack(Items.f_41830_, 10)),

            new QuestDef(
                    "gui.epicclassmod.quest.main.2",
                    "gui.epicclassmod.quest.main.2.body",
                    "gui.epicclassmod.quest.main.2.require",
                    new QuestReward(new ItemStack(Items.f_42427_, 1)),
                    new QuestReward(new ItemStack(Items.f_42428_, 1)),
                    new QuestReward(stackOf("rohcurrency:ether_100", 2)),
                    QuestReward.xp(200),
                    QuestReward.maxHealth(2)
            )
                    .req(new ItemStack(Items.f_42410_, 5))
                    .req(new ItemStack(Items.f_42404_, 12))
                    .req(new ItemStack(Items.f_42000_, 10)),

            new QuestDef(
                    "gui.epicclassmod.quest.main.3",
                    "gui.epicclassmod.quest.main.3.body",
                    "gui.epicclassmod.quest.main.3.require",
                    new QuestReward(new ItemStack(Items.f_42385_, 1)),
                    new QuestReward(stackOf("rohcurrency:ether_100", 3)),
                    new QuestReward(new ItemStack(Items.f_42447_, 1)),
                    QuestReward.classWeapon(),
                    QuestReward.xp(270),
                    QuestReward.maxHealth(2)
            )
                    .req(new ItemStack(Items.f_42398_, 64))
                    .req(new ItemStack(Items.f_42416_, 30))
                    .req(new ItemStack(Items.f_42454_, 5))
                    .req(new ItemStack(Items.f_42401_, 10)),

            new QuestDef(
                    "gui.epicclassmod.quest.main.4",
                    "gui.epicclassmod.quest.main.4.body",
                    "gui.epicclassmod.quest.main.4.require",
                    new QuestReward(new ItemStack(Items.f_42404_, 1)),
                    new QuestReward(new ItemStack(Items.f_42733_, 1)),
                    new QuestReward(new ItemStack(Items.f_42577_, 1)),
                    new QuestReward(new ItemStack(Items.f_42578_, 1)),
                    new QuestReward(new ItemStack(Items.f_271133_, 1)),
                    new QuestReward(new ItemStack(Items.f_276594_, 1)),
                    new QuestReward(new ItemStack(ModItems.MAGIC_TABLE_ITEM.get(), 1)),
                    new QuestReward(stackOf("rohcurrency:ether_100", 4)),
                    QuestReward.xp(500),
                    QuestReward.maxHealth(2)
            )
                    .req(new ItemStack(Items.f_42406_, 5))
                    .req(new ItemStack(Items.f_42486_, 5))
                    .req(new ItemStack(Items.f_42580_, 5))
                    .req(new ItemStack(Items.f_42582_, 5))
                    .req(new ItemStack(Items.f_42659_, 5)),

            new QuestDef(
                    "gui.epicclassmod.quest.main.5",
                    "gui.epicclassmod.quest.main.5.body",
                    "gui.epicclassmod.quest.main.5.require",
                    new QuestReward(new ItemStack(Items.f_42468_, 1)),
                    new QuestReward(new ItemStack(Items.f_42469_, 1)),
                    new QuestReward(new ItemStack(Items.f_42470_, 1)),
                    new QuestReward(new ItemStack(Items.f_42471_, 1)),
                    new QuestReward(stackOf("rohcurrency:ether_100", 5)),
                    new QuestReward(stackOf("rohcurrency:ether_500", 1)),
                    QuestReward.xp(750),
                    QuestReward.maxHealth(2)
            )
                    .req(new ItemStack(Items.f_42416_, 30))
                    .req(new ItemStack(Items.f_42417_, 15))
                    .req(new ItemStack(Items.f_151052_, 35))
                    .req(new ItemStack(Items.f_42616_, 15)),

            new QuestDef(
                    "gui.epicclassmod.quest.main.6",
                    "gui.epicclassmod.quest.main.6.body",
                    "gui.epicclassmod.quest.main.6.require",
                    new QuestReward(new ItemStack(Items.f_42415_, 5)),
                    new QuestReward(new ItemStack(Items.f_42545_, 2)),
                    new QuestReward(stackOf("rohcurrency:ether_500", 1)),
                    QuestReward.xp(950),
                    QuestReward.maxHealth(2)
            )
                    .req(new ItemStack(Items.f_42584_, 3))
                    .req(new ItemStack(Items.f_42448_, 1))
                    .req(new ItemStack(Items.f_151049_, 5)),

            new QuestDef(
                    "gui.epicclassmod.quest.main.7",
                    "gui.epicclassmod.quest.main.7.body",
                    "gui.epicclassmod.quest.main.7.require",
                    new QuestReward(new ItemStack(Items.f_42100_, 1)),
                    new QuestReward(stackOf("rohcurrency:ether_500", 1)),
                    QuestReward.xp(1100),
                    QuestReward.maxHealth(2)
            )
                    .req(new ItemStack(Items.f_41999_, 3))
                    .req(new ItemStack(Items.f_42415_, 2))
                    .req(new ItemStack(Items.f_42534_, 20))
                    .req(new ItemStack(Items.f_42517_, 1)),

            new QuestDef(
                    "gui.epicclassmod.quest.main.8",
                    "gui.epicclassmod.quest.main.8.body",
                    "gui.epicclassmod.quest.main.8.require",
                    new QuestReward(new ItemStack(ModItems.ANCIENT_JOURNEY.get(), 1)),
                    new QuestReward(stackOf("rohcurrency:ether_500", 1)),
                    QuestReward.xp(1400),
                    QuestReward.maxHealth(2)
            )
                    .req(new ItemStack(Items.f_151059_, 1))
                    .req(new ItemStack(Items.f_42676_, 1))
                    .req(new ItemStack(Items.f_42660_, 3))
                    .req(new ItemStack(Items.f_42616_, 40)),

            new QuestDef(
                    "gui.epicclassmod.quest.main.9",
                    "gui.epicclassmod.quest.main.9.body",
                    "gui.epicclassmod.quest.main.9.require",
                    new QuestReward(new ItemStack(Items.f_41999_, 10)),
                    new QuestReward(new ItemStack(Items.f_42409_, 1)),
                    new QuestReward(stackOf("rohcurrency:ether_500", 1)),
                    new QuestReward(stackOf("rohcurrency:ether_100", 2)),
                    QuestReward.xp(2100),
                    QuestReward.maxHealth(2)
            )
                    .req(new ItemStack(Items.f_42447_, 1))
                    .req(new ItemStack(Items.f_42448_, 1))
                    .req(new ItemStack(Items.f_42415_, 2))
                    .req(new ItemStack(Items.f_42413_, 30)),

            new QuestDef(
                    "gui.epicclassmod.quest.main.10",
                    "gui.epicclassmod.quest.main.10.body",
                    "gui.epicclassmod.quest.main.10.require",
                    new QuestReward(new ItemStack(Items.f_42418_, 1)),
                    new QuestReward(stackOf("rohcurrency:ether_500", 1)),
                    new QuestReward(stackOf("rohcurrency:ether_100", 3)),
                    QuestReward.xp(2600),
                    QuestReward.maxHealth(2)
            )
                    .req(new ItemStack(Items.f_42792_, 1)),

            new QuestDef(
                    "gui.epicclassmod.quest.main.11",
                    "gui.epicclassmod.quest.main.11.body",
                    "gui.epicclassmod.quest.main.11.require",
                    new QuestReward(new ItemStack(Items.f_42065_, 1)),
                    new QuestReward(new ItemStack(Items.f_42437_, 10)),
                    new QuestReward(enchantedArmor(Items.f_42473_)),
                    new QuestReward(stackOf("rohcurrency:ether_500", 1)),
                    new QuestReward(stackOf("rohcurrency:ether_500", 1)),
                    QuestReward.xp(3000),
                    QuestReward.maxHealth(2)
            )
                    .req(new ItemStack(Items.f_42585_, 10))
                    .req(new ItemStack(Items.f_42679_, 1)),

            new QuestDef(
                    "gui.epicclassmod.quest.main.12",
                    "gui.epicclassmod.quest.main.12.body",
                    "gui.epicclassmod.quest.main.12.require",
                    new QuestReward(new ItemStack(Items.f_42545_, 12)),
                    new QuestReward(stackOf("rohcurrency:ether_500", 5)),
                    QuestReward.xp(4000),
                    QuestReward.maxHealth(4)
            )
                    .req(new ItemStack(Items.f_42545_, 6))
                    .req(new ItemStack(Items.f_42593_, 6))
                    .req(new ItemStack(Items.f_41999_, 6))
                    .req(new ItemStack(Items.f_42418_, 1)),

            new QuestDef(
                    "gui.epicclassmod.quest.main.13",
                    "gui.epicclassmod.quest.main.13.body",
                    "gui.epicclassmod.quest.main.13.require",
                    new QuestReward(new ItemStack(Items.f_42741_, 1)),
                    new QuestReward(stackOf("rohcurrency:ether_500", 10)),
                    QuestReward.xp(7000),
                    QuestReward.maxHealth(6)
            )
                    .req(new ItemStack(Items.f_42735_, 3))
                    .req(new ItemStack(Items.f_42729_, 4))
                    .req(new ItemStack(Items.f_42748_, 6))
                    .req(new ItemStack(Items.f_42418_, 1)),
    };

    /**
     * Returns a one-item stack of the given item with Enchantments.f_44984_ and
     * Enchantments.f_44986_, each at level 1.
     */
    private static ItemStack enchantedTool(net.minecraft.world.item.Item item) {
        ItemStack it = new ItemStack(item, 1);
        it.m_41663_(Enchantments.f_44984_, 1);
        it.m_41663_(Enchantments.f_44986_, 1);
        return it;
    }

    /**
     * Turns an item id string of the form "namespace:path" into a stack. Every failed lookup
     * returns ItemStack.f_41583_ instead of throwing, so building MAIN does not fail when the item
     * cannot be resolved.
     */
    private static ItemStack stackOf(String itemId, int count) {
        ResourceLocation rl = ResourceLocation.m_135820_(itemId);
        // A null from m_135820_ ends the lookup with the fallback stack.
        if (rl == null) return ItemStack.f_41583_;

        Item item = ForgeRegistries.ITEMS.getValue(rl);
        // A null item, or a result equal to Items.f_41852_, also gives the fallback stack.
        if (item == null || item == Items.f_41852_) return ItemStack.f_41583_;

        // Counts below 1 are raised to 1, so stackOf(id, 0) gives a stack of 1. The calls in MAIN
        // pass counts from 1 to 10.
        return new ItemStack(item, Math.max(1, count));
    }

    /**
     * Builds a one-item stack with Enchantments.f_44965_ at level 4 and Enchantments.f_44986_ at
     * level 3. Quest 11 uses it for one of its rewards.
     */
    private static ItemStack enchantedArmor(net.minecraft.world.item.Item item) {
        ItemStack s = new ItemStack(item, 1);
        s.m_41663_(Enchantments.f_44965_, 4);
        s.m_41663_(Enchantments.f_44986_, 3);
        return s;
    }

    // The stack only serves as an icon; the "ecmReqTag" entry names the item tag that satisfies the requirement
    private static ItemStack taggedReq(String tagId, net.minecraft.world.item.Item icon, int count) {
        // Count is raised to at least 1, as in stackOf. Quest 1 calls this with "minecraft:logs"
        // and a count of 10.
        ItemStack s = new ItemStack(icon, Math.max(1, count));
        // The tag id is written as a string under "ecmReqTag" in the tag returned by m_41784_.
        // Renaming this key requires the same change wherever requirements are checked.
        s.m_41784_().m_128359_("ecmReqTag", tagId);
        return s;
    }
}
