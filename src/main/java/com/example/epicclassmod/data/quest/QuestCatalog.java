/*
 * Builds the quest catalogue that the rest of the quest system reads from. It holds an empty
 * shared main-quest pool, a shared side-quest pool rebuilt from SubQuestRegistry title keys on
 * every request, and one five-step chain per job; the fourth step of each chain is a talk step.
 * The JOB_* arrays are built when the class is first initialised, so every registry lookup and
 * ModItems .get() call inside them runs at that moment. getJobQuests returns a JobQuestJsonLoader
 * chain when one exists and falls back to the arrays otherwise. The private helpers resolve items
 * by registry id and substitute fixed fallback stacks when an id is absent.
 */
package com.example.epicclassmod.data.quest;

import com.example.epicclassmod.init.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.raid.Raid;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * QuestCatalog 逻辑单元
 * - 作用：集中管理任务目录：共享主线/副线池，以及各职业的硬编码进度链。
 * - 要点：<br>
 *   1) MAIN_SHARED 为空数组；SUB_SHARED 由 SubQuestRegistry 的标题 key 逐条生成；<br>
 *   2) `getJobQuests(JobClass)` 优先取 JobQuestJsonLoader 的数据包结果，否则使用硬编码数组。
 */
public final class QuestCatalog {
    /**
     * No instances are ever created; the class only exposes static members.
     */
    private QuestCatalog() {}

    /** 职业枚举 */
    public enum JobClass { WARRIOR, PALADIN, BERSERKER, REAPER, SORCERER, ARCHER }

    /**
     * 共享主线池为空；accessor 始终返回空数组。
     */
    private static final QuestDef[] MAIN_SHARED = new QuestDef[0];

    /**
     * Every call returns the same zero-length array, never null, so callers can loop over it
     * without a null check.
     */
    public static QuestDef[] MAIN_SHARED() { return MAIN_SHARED; }

    /** 由 SubQuestRegistry 的每个标题 key 生成一条副线任务。 */
    public static QuestDef[] SUB_SHARED() {
        // Runs on every SUB_SHARED call, not once. Catching Throwable means that even an Error
        // thrown here does not stop the key listing below.
        try { SubQuestRegistry.bootstrap(); } catch (Throwable ignored) { /* 初始化失败时忽略，继续读取已有 key */ }
        // Whatever keys the registry holds at this point are used, so a failed bootstrap can leave
        // this list partial or empty.
        List<String> keys = SubQuestRegistry.allTitleKeys();
        // Presized to the key count because the loop adds exactly one quest per key.
        List<QuestDef> out = new ArrayList<>(keys.size());
        // Output order follows the order of allTitleKeys, and duplicate keys produce duplicate
        // quests. An empty key list yields an empty array.
        for (String titleKey : keys) out.add(SubQuestRegistry.toBookQuest(titleKey));
        // A new array is built on each call, so writes into the result never reach the registry.
        return out.toArray(new QuestDef[0]);
    }

    // ================ 专职进度链 ================

    /** 剑士 */
    public static final QuestDef[] JOB_WARRIOR = {
        new QuestDef("gui.epicclassmod.quest.job.warrior.1",
                "gui.epicclassmod.quest.job.warrior.1.body",
                "gui.epicclassmod.quest.job.warrior.1.require",
                new QuestReward(modItemOr("epicfight:iron_tachi",
                        new ItemStack(Items.f_42383_))),
                QuestReward.xp(400),
                currency("rohcurrency:ether_100", 3))
            .kill("minecraft:zombie", 20)
            .kill("minecraft:skeleton", 20),

        new QuestDef("gui.epicclassmod.quest.job.warrior.2",
                "gui.epicclassmod.quest.job.warrior.2.body",
                "gui.epicclassmod.quest.job.warrior.2.require",
                new QuestReward(new ItemStack(Items.f_42415_, 6)),
                new QuestReward(modItemOr("epicfight:uchigatana",
                        new ItemStack(Items.f_42383_))),
                QuestReward.xp(700),
                currency("rohcurrency:ether_500", 1))
            .kill("minecraft:pillager|minecraft:vindicator", 5)
            .req(Raid.m_37779_())              // 袭掠旗帜
            .req(new ItemStack(Items.f_220219_, 1)),

        new QuestDef("gui.epicclassmod.quest.job.warrior.3",
                "gui.epicclassmod.quest.job.warrior.3.body",
                "gui.epicclassmod.quest.job.warrior.3.require",
                new QuestReward(sharpnessBook(4)),
                QuestReward.xp(1400),
                currency("rohcurrency:ether_500", 1),
                currency("rohcurrency:ether_100", 4))
            .kill("minecraft:wither_skeleton", 20)
            .kill("minecraft:blaze", 10)
            .req(new ItemStack(Items.f_42586_, 1)),

        // 4：NPC 对话
        new QuestDef("gui.epicclassmod.quest.job.warrior.4",
                "gui.epicclassmod.quest.job.warrior.4.body",
                "gui.epicclassmod.quest.job.warrior.4.require",
                QuestReward.xp(1900),
                currency("rohcurrency:ether_500", 2),
                currency("rohcurrency:ether_100", 3))
            .talk("job_master_warrior"),

        new QuestDef("gui.epicclassmod.quest.job.warrior.5",
                "gui.epicclassmod.quest.job.warrior.5.body",
                "gui.epicclassmod.quest.job.warrior.5.require",
                new QuestReward(modItemOr("efn:yamato_dmc4_in_sheath",
                        new ItemStack(Items.f_42388_))),
                QuestReward.xp(3000),
                QuestReward.maxHealth(4),
                currency("rohcurrency:ether_500", 2),
                currency("rohcurrency:ether_100", 3))
            .req(modItemOr("cataclysm:ignitium_ingot",
                    new ItemStack(Items.f_42418_))),
    };

    /** 圣骑士 */
    public static final QuestDef[] JOB_PALADIN = {
        new QuestDef("gui.epicclassmod.quest.job.paladin.1",
                "gui.epicclassmod.quest.job.paladin.1.body",
                "gui.epicclassmod.quest.job.paladin.1.require",
                new QuestReward(new ItemStack(Items.f_42383_)),
                new QuestReward(new ItemStack(Items.f_42740_)),
                QuestReward.xp(400),
                currency("rohcurrency:ether_100", 3))
            .kill("minecraft:zombie", 20)
            .kill("minecraft:skeleton", 20),

        new QuestDef("gui.epicclassmod.quest.job.paladin.2",
                "gui.epicclassmod.quest.job.paladin.2.body",
                "gui.epicclassmod.quest.job.paladin.2.require",
                new QuestReward(new ItemStack(Items.f_42468_)),
                new QuestReward(new ItemStack(Items.f_42469_)),
                new QuestReward(new ItemStack(Items.f_42470_)),
                new QuestReward(new ItemStack(Items.f_42471_)),
                QuestReward.xp(700),
                currency("rohcurrency:ether_500", 1))
            .req(new ItemStack(Items.f_42740_))
            .req(new ItemStack(Items.f_42146_))
            .req(new ItemStack(Items.f_42777_)),

        new QuestDef("gui.epicclassmod.quest.job.paladin.3",
                "gui.epicclassmod.quest.job.paladin.3.body",
                "gui.epicclassmod.quest.job.paladin.3.require",
                new QuestReward(new ItemStack(Items.f_42472_)),
                new QuestReward(new ItemStack(Items.f_42473_)),
                new QuestReward(new ItemStack(Items.f_42474_)),
                new QuestReward(new ItemStack(Items.f_42475_)),
                QuestReward.xp(1400),
                currency("rohcurrency:ether_500", 1),
                currency("rohcurrency:ether_100", 4))
            .req(new ItemStack(Items.f_42436_))
            .req(new ItemStack(Items.f_42418_))
            .req(new ItemStack(Items.f_42586_)),

        new QuestDef("gui.epicclassmod.quest.job.paladin.4",
                "gui.epicclassmod.quest.job.paladin.4.body",
                "gui.epicclassmod.quest.job.paladin.4.require",
                new QuestReward(new ItemStack(Items.f_42436_)),
                new QuestReward(strongHealingPotion(2)),
                new QuestReward(new ItemStack(Items.f_42612_, 8)),
                QuestReward.xp(1900),
                currency("rohcurrency:ether_500", 2),
                currency("rohcurrency:ether_100", 3))
            .talk("job_master_paladin"),

        new QuestDef("gui.epicclassmod.quest.job.paladin.5",
                "gui.epicclassmod.quest.job.paladin.5.body",
                "gui.epicclassmod.quest.job.paladin.5.require",
                new QuestReward(new ItemStack(ModItems.PALADIN_WING_SHIELD.get())),
                QuestReward.xp(3000),
                currency("rohcurrency:ether_500", 2),
                currency("rohcurrency:ether_100", 3))
            .req(modItemOr("cataclysm:essence_of_the_storm",
                    new ItemStack(Items.f_42500_))),
    };

    /** 狂战 */
    public static final QuestDef[] JOB_BERSERKER = {
        new QuestDef("gui.epicclassmod.quest.job.berserker.1",
                "gui.epicclassmod.quest.job.berserker.1.body",
                "gui.epicclassmod.quest.job.berserker.1.require",
                new QuestReward(new ItemStack(Items.f_42464_)),
                new QuestReward(new ItemStack(Items.f_42465_)),
                new QuestReward(new ItemStack(Items.f_42466_)),
                new QuestReward(new ItemStack(Items.f_42467_)),
                QuestReward.xp(400),
                currency("rohcurrency:ether_100", 3))
            .kill("minecraft:zombie", 20)
            .kill("minecraft:skeleton", 20),

        new QuestDef("gui.epicclassmod.quest.job.berserker.2",
                "gui.epicclassmod.quest.job.berserker.2.body",
                "gui.epicclassmod.quest.job.berserker.2.require",
                new QuestReward(modItemOr("epicfight:iron_greatsword",
                        new ItemStack(Items.f_42383_))),
                QuestReward.xp(700),
                currency("rohcurrency:ether_500", 1))
            .req(new ItemStack(Items.f_41913_, 2))
            .req(new ItemStack(Items.f_42146_))
            .req(new ItemStack(Items.f_41999_, 8))
            .req(new ItemStack(Items.f_42026_, 16)),

        new QuestDef("gui.epicclassmod.quest.job.berserker.3",
                "gui.epicclassmod.quest.job.berserker.3.body",
                "gui.epicclassmod.quest.job.berserker.3.require",
                new QuestReward(modItemOr("epicfight:netherite_greatsword",
                        new ItemStack(Items.f_42393_))),
                QuestReward.xp(1400),
                currency("rohcurrency:ether_500", 1),
                currency("rohcurrency:ether_100", 4))
            .req(new ItemStack(Items.f_42418_))
            .req(new ItemStack(Items.f_265918_))
            .req(new ItemStack(Items.f_42679_))
            .req(new ItemStack(Items.f_42585_, 3)),

        new QuestDef("gui.epicclassmod.quest.job.berserker.4",
                "gui.epicclassmod.quest.job.berserker.4.body",
                "gui.epicclassmod.quest.job.berserker.4.require",
                QuestReward.xp(1900),
                currency("rohcurrency:ether_500", 2),
                currency("rohcurrency:ether_100", 3))
            .talk("job_master_berserker"),

        new QuestDef("gui.epicclassmod.quest.job.berserker.5",
                "gui.epicclassmod.quest.job.berserker.5.body",
                "gui.epicclassmod.quest.job.berserker.5.require",
                new QuestReward(modItemOr("efn:ruinsgreatsword",
                        new ItemStack(Items.f_42393_))),
                QuestReward.xp(3000),
                currency("rohcurrency:ether_500", 2),
                currency("rohcurrency:ether_100", 3))
            .req(modItemOr("cataclysm:monstrous_horn",
                    new ItemStack(Items.f_42452_))),
    };

    /** 收割 */
    public static final QuestDef[] JOB_REAPER = {
        new QuestDef("gui.epicclassmod.quest.job.reaper.1",
                "gui.epicclassmod.quest.job.reaper.1.body",
                "gui.epicclassmod.quest.job.reaper.1.require",
                new QuestReward(modItemOr("epicfight:iron_dagger",
                        new ItemStack(Items.f_42383_))),
                new QuestReward(modItemOr("epicfight:iron_dagger",
                        new ItemStack(Items.f_42383_))),
                new QuestReward(potion(Potions.f_43612_, 2)),
                new QuestReward(new ItemStack(Items.f_42436_, 2)),
                QuestReward.xp(400),
                currency("rohcurrency:ether_100", 3))
            .kill("minecraft:zombie", 20)
            .kill("minecraft:skeleton", 20),

        new QuestDef("gui.epicclassmod.quest.job.reaper.2",
                "gui.epicclassmod.quest.job.reaper.2.body",
                "gui.epicclassmod.quest.job.reaper.2.require",
                new QuestReward(modItemOr("epicfight:diamond_dagger",
                        new ItemStack(Items.f_42383_))),
                new QuestReward(modItemOr("epicfight:diamond_dagger",
                        new ItemStack(Items.f_42383_))),
                new QuestReward(potion(Potions.f_43605_, 2)),
                new QuestReward(new ItemStack(Items.f_42436_, 3)),
                QuestReward.xp(700),
                currency("rohcurrency:ether_500", 1))
            .req(new ItemStack(Items.f_42656_))
            .req(new ItemStack(Items.f_42584_, 4))
            .req(new ItemStack(Items.f_42714_, 2))
            .req(new ItemStack(Items.f_220224_)),

        new QuestDef("gui.epicclassmod.quest.job.reaper.3",
                "gui.epicclassmod.quest.job.reaper.3.body",
                "gui.epicclassmod.quest.job.reaper.3.require",
                new QuestReward(modItemOr("epicfight:netherite_dagger",
                        new ItemStack(Items.f_42393_))),
                new QuestReward(modItemOr("epicfight:netherite_dagger",
                        new ItemStack(Items.f_42393_))),
                new QuestReward(potion(Potions.f_43603_, 2)),
                new QuestReward(new ItemStack(Items.f_42437_)),
                QuestReward.xp(1400),
                currency("rohcurrency:ether_500", 1),
                currency("rohcurrency:ether_100", 4))
            .req(new ItemStack(Items.f_42418_))
            .req(new ItemStack(Items.f_265918_))
            .req(new ItemStack(Items.f_42679_))
            .req(new ItemStack(Items.f_42754_, 4))
            .req(new ItemStack(Items.f_42585_, 4)),

        new QuestDef("gui.epicclassmod.quest.job.reaper.4",
                "gui.epicclassmod.quest.job.reaper.4.body",
                "gui.epicclassmod.quest.job.reaper.4.require",
                QuestReward.xp(1900),
                currency("rohcurrency:ether_500", 2),
                currency("rohcurrency:ether_100", 3))
            .talk("job_master_reaper"),

        new QuestDef("gui.epicclassmod.quest.job.reaper.5",
                "gui.epicclassmod.quest.job.reaper.5.body",
                "gui.epicclassmod.quest.job.reaper.5.require",
                new QuestReward(modItemOr("efn:nf_dual_sword",
                        new ItemStack(Items.f_42393_))),
                QuestReward.xp(3000),
                currency("rohcurrency:ether_500", 2),
                currency("rohcurrency:ether_100", 3))
            .req(modItemOr("cataclysm:remnant_skull",
                    new ItemStack(Items.f_42678_))),
    };

    /** 术师 */
    public static final QuestDef[] JOB_SORCERER = {
        // 1：入门法术（bind + upheaval）
        new QuestDef("gui.epicclassmod.quest.job.sorcerer.1",
                "gui.epicclassmod.quest.job.sorcerer.1.body",
                "gui.epicclassmod.quest.job.sorcerer.1.require",
                new QuestReward(ecmSpellScroll("bind")),
                new QuestReward(ecmSpellScroll("upheaval")),
                QuestReward.xp(400),
                currency("rohcurrency:ether_100", 3))
            .req(new ItemStack(Items.f_42517_, 4))
            .req(new ItemStack(Items.f_151049_, 8))
            .req(new ItemStack(Items.f_41854_, 4)),

        new QuestDef("gui.epicclassmod.quest.job.sorcerer.2",
                "gui.epicclassmod.quest.job.sorcerer.2.body",
                "gui.epicclassmod.quest.job.sorcerer.2.require",
                new QuestReward(ecmSpellScroll("ice_volley")),
                new QuestReward(ecmSpellScroll("poison_volley")),
                QuestReward.xp(700),
                currency("rohcurrency:ether_500", 1))
            .req(new ItemStack(Items.f_42100_))
            .req(new ItemStack(Items.f_42545_, 5))
            .req(new ItemStack(Items.f_42593_, 8)),

        new QuestDef("gui.epicclassmod.quest.job.sorcerer.3",
                "gui.epicclassmod.quest.job.sorcerer.3.body",
                "gui.epicclassmod.quest.job.sorcerer.3.require",
                new QuestReward(ecmSpellScroll("zoldrak")),
                QuestReward.xp(1400),
                currency("rohcurrency:ether_500", 1),
                currency("rohcurrency:ether_100", 4))
            .req(new ItemStack(Items.f_42586_, 3))
            .req(new ItemStack(Items.f_42585_, 5))
            .req(new ItemStack(Items.f_42754_, 10)),

        // 4：奖励法术选择证书（ModItems.SPELL_CHOICE_VOUCHER）
        new QuestDef("gui.epicclassmod.quest.job.sorcerer.4",
                "gui.epicclassmod.quest.job.sorcerer.4.body",
                "gui.epicclassmod.quest.job.sorcerer.4.require",
                new QuestReward(new ItemStack(ModItems.SPELL_CHOICE_VOUCHER.get())),
                QuestReward.xp(1900),
                currency("rohcurrency:ether_500", 2),
                currency("rohcurrency:ether_100", 3))
            .talk("job_master_sorcerer"),

        new QuestDef("gui.epicclassmod.quest.job.sorcerer.5",
                "gui.epicclassmod.quest.job.sorcerer.5.body",
                "gui.epicclassmod.quest.job.sorcerer.5.require",
                new QuestReward(new ItemStack(ModItems.scrollFor("orbital_beam").get())),
                QuestReward.xp(3000),
                currency("rohcurrency:ether_500", 2),
                currency("rohcurrency:ether_100", 3))
            .req(new ItemStack(Items.f_42686_)),
    };

    /** 游侠 */
    public static final QuestDef[] JOB_ARCHER = {
        new QuestDef("gui.epicclassmod.quest.job.archer.1",
                "gui.epicclassmod.quest.job.archer.1.body",
                "gui.epicclassmod.quest.job.archer.1.require",
                new QuestReward(new ItemStack(ModItems.NAVY_REVOLVER.get())),
                QuestReward.xp(400),
                currency("rohcurrency:ether_100", 3))
            .kill("minecraft:zombie", 20)
            .kill("minecraft:skeleton", 20),

        new QuestDef("gui.epicclassmod.quest.job.archer.2",
                "gui.epicclassmod.quest.job.archer.2.body",
                "gui.epicclassmod.quest.job.archer.2.require",
                new QuestReward(new ItemStack(ModItems.FANG_REVOLVER.get())),
                QuestReward.xp(700),
                currency("rohcurrency:ether_500", 1))
            .req(new ItemStack(Items.f_42403_, 16))
            .req(new ItemStack(Items.f_42416_, 12))
            .req(new ItemStack(Items.f_42484_, 16)),

        new QuestDef("gui.epicclassmod.quest.job.archer.3",
                "gui.epicclassmod.quest.job.archer.3.body",
                "gui.epicclassmod.quest.job.archer.3.require",
                new QuestReward(powerBook(4)),
                QuestReward.xp(1400),
                currency("rohcurrency:ether_500", 1),
                currency("rohcurrency:ether_100", 4))
            .kill("minecraft:blaze", 10)
            .kill("minecraft:ghast", 3)
            .req(new ItemStack(Items.f_42593_, 16)),

        new QuestDef("gui.epicclassmod.quest.job.archer.4",
                "gui.epicclassmod.quest.job.archer.4.body",
                "gui.epicclassmod.quest.job.archer.4.require",
                QuestReward.xp(1900),
                currency("rohcurrency:ether_500", 2),
                currency("rohcurrency:ether_100", 3))
            .talk("job_master_archer"),

        new QuestDef("gui.epicclassmod.quest.job.archer.5",
                "gui.epicclassmod.quest.job.archer.5.body",
                "gui.epicclassmod.quest.job.archer.5.require",
                new QuestReward(new ItemStack(ModItems.ROSETHORN_REVOLVER.get())),
                QuestReward.xp(3000),
                currency("rohcurrency:ether_500", 2),
                currency("rohcurrency:ether_100", 3))
            .req(modItemOr("cataclysm:cursium_ingot",
                    new ItemStack(Items.f_42402_))),
    };

    // ================ helpers ================

    public static QuestDef[] getJobQuests(JobClass jc) {
        // A null job is treated as WARRIOR, so this method can serve a player whose job is unset.
        if (jc == null) jc = JobClass.WARRIOR;
        // 数据包优先：JobQuestJsonLoader 有结果时替代硬编码链
        QuestDef[] fromJson = JobQuestJsonLoader.get(jc);
        // Any non-null loader result replaces the hard-coded chain entirely, even a zero-length
        // array. Only a null result falls through to the switch.
        if (fromJson != null) return fromJson;
        // 否则使用硬编码 JOB_*
        return switch (jc) {
            // The switch expression covers every JobClass constant and has no default. Adding a
            // constant to the enum will not compile until it gets a case here.
            case WARRIOR   -> JOB_WARRIOR;
            // Each case returns the shared public static array itself rather than a copy, so a
            // caller that writes into it changes the chain for every later caller.
            case PALADIN   -> JOB_PALADIN;
            case BERSERKER -> JOB_BERSERKER;
            case REAPER    -> JOB_REAPER;
            case SORCERER  -> JOB_SORCERER;
            case ARCHER    -> JOB_ARCHER;
        };
    }

    /** 尝试解析 `namespace:path` 物品，缺 mod 时返回 fallback。 */
    private static ItemStack modItemOr(String id, ItemStack fallback) {
        // An id that fails to parse gives null here. That case skips the registry lookup and goes
        // straight to the fallback.
        ResourceLocation rl = ResourceLocation.m_135820_(id);
        if (rl != null) {
            // The lookup goes through the Forge item registry, so items added by other mods
            // resolve only if those mods are loaded and registered.
            Item item = ForgeRegistries.ITEMS.getValue(rl);
            // A hit counts only when the item is non-null and is not the Items constant excluded
            // here. A resolved stack always has count 1, whatever count the fallback carried.
            if (item != null && item != Items.f_41852_) return new ItemStack(item);
        }
        // Both an unparseable id and an unregistered one end here. For example, if
        // "cataclysm:ignitium_ingot" is absent, warrior step 5 requires the fallback Items stack
        // instead.
        return fallback.m_41777_();
    }

    /** 按物品 id 发放对应面额货币；mod 缺失时返回空占位。 */
    private static QuestReward currency(String itemId, int count) {
        // Resolves the same way as modItemOr, but with no item fallback: a missing currency item
        // cannot be replaced by a vanilla one.
        ResourceLocation rl = ResourceLocation.m_135820_(itemId);
        if (rl != null) {
            // Currency ids share a namespace and differ only in their path, such as ether_100
            // versus ether_500. Each denomination is a separate registered item.
            Item item = ForgeRegistries.ITEMS.getValue(rl);
            // The excluded-constant check matches modItemOr, so both helpers treat the same lookup
            // results as misses.
            if (item != null && item != Items.f_41852_) {
                // The count is clamped to at least 1, so currency(id, 0) still gives one item.
                // currency("rohcurrency:ether_100", 4) gives a stack of 4.
                return new QuestReward(new ItemStack(item, Math.max(1, count)));
            }
        }
        // On failure a reward wrapping ItemStack.f_41583_ is returned instead of null. Reward
        // lists therefore keep their length, and the QuestDef constructors never receive a null
        // reward.
        return new QuestReward(ItemStack.f_41583_);
    }

    // ================ 物品构造 ================

    /** 生成本 mod 注册的法术卷轴；未注册时退回原版物品。 */
    private static ItemStack ecmSpellScroll(String id) {
        // scrollFor may return null for an id this mod has not registered. Only a non-null
        // RegistryObject is dereferenced.
        RegistryObject<Item> ro = ModItems.scrollFor(id);
        // When a scroll is found, one scroll item is created. Otherwise a single Items.f_42517_
        // stack stands in, so the sorcerer rewards keep their slot count.
        return ro != null ? new ItemStack(ro.get()) : new ItemStack(Items.f_42517_);
    }

    /** 生成强效治疗药水 N 瓶。 */
    private static ItemStack strongHealingPotion(int count) {
        // Fixes the potion type and forwards the count. Paladin step 4 passes 2, which gives one
        // stack of two bottles.
        return potion(Potions.f_43581_, count);
    }

    /** 任意原版药水指定数量。 */
    private static ItemStack potion(Potion type, int count) {
        // The count is clamped to at least 1, so potion(type, 0) or a negative count still gives
        // one bottle. The base item is always the same Items constant, whatever the potion type.
        ItemStack s = new ItemStack(Items.f_42589_, Math.max(1, count));
        // PotionUtils writes the potion type onto the stack. The stack it returns is passed
        // through unchanged.
        return PotionUtils.m_43549_(s, type);
    }

    /** 锋利 N 附魔书。 */
    private static ItemStack sharpnessBook(int level) {
        // Starts from a fresh single book on each call, so no two rewards share a stack.
        ItemStack book = new ItemStack(Items.f_42690_);
        // Adds one EnchantmentInstance of the fixed constant at the given level. The level is not
        // clamped, so sharpnessBook(4) stores level 4 as passed.
        EnchantedBookItem.m_41153_(book,
            new EnchantmentInstance(Enchantments.f_44977_, level));
        // Returns a one-item book. The warrior step 3 reward relies on this.
        return book;
    }

    /** 力量 N 附魔书。 */
    private static ItemStack powerBook(int level) {
        // Follows the same pattern as sharpnessBook but uses a different Enchantments constant.
        ItemStack book = new ItemStack(Items.f_42690_);
        // The level is passed through unclamped. Archer step 3 uses powerBook(4), which stores
        // level 4.
        EnchantedBookItem.m_41153_(book,
            new EnchantmentInstance(Enchantments.f_44988_, level));
        // Returns a one-item book carrying a single enchantment entry.
        return book;
    }

    /**
     * 带单个锁定法术的 Iron's Spellbooks 卷轴（ISB_Spells 标签）。
     */
    private static ItemStack spellScroll(String spellId) {
        // If the Iron's Spellbooks scroll id does not resolve, the NBT below is still written, but
        // onto the Items.f_42516_ fallback stack.
        ItemStack stack = modItemOr("irons_spellbooks:scroll", new ItemStack(Items.f_42516_));
        // Describes one spell slot. The id is stored as given, with no check that such a spell
        // exists.
        CompoundTag spell = new CompoundTag();
        spell.m_128359_("id", spellId);
        // Index 0 places the spell in the first and only slot, which matches the maxSpells value
        // set below.
        spell.m_128405_("index", 0);
        spell.m_128405_("level", 1);
        // Booleans are stored as bytes, with 1 for true and 0 for false. This entry is marked
        // locked, unlike the entries written by spellWeapon.
        spell.m_128344_("locked", (byte) 1);
        ListTag data = new ListTag();
        // The list holds exactly one entry, so the container describes a single fixed spell at
        // level 1.
        data.add(spell);
        CompoundTag container = new CompoundTag();
        container.m_128365_("data", data);
        // A capacity of 1 together with one entry leaves the container full, with no empty slots.
        container.m_128405_("maxSpells", 1);
        // Both flags are written as 0 here, while spellWeapon writes 1 for the matching flags.
        // These are the only structural differences between the two containers apart from the
        // lock.
        container.m_128344_("mustEquip", (byte) 0);
        container.m_128344_("spellWheel", (byte) 0);
        // The container goes under the "ISB_Spells" key of the stack's tag, obtained through
        // m_41784_. Any existing value under that key is replaced.
        stack.m_41784_().m_128365_("ISB_Spells", container);
        return stack;
    }

    /**
     * 带单个法术容器的武器（irons_spellbooks:spell_container 标签）。
     *
     * @param weaponId 基础武器 id（如 "epicfight:iron_dagger"）
     * @param spellId ISS 法术 id
     */
    private static ItemStack spellWeapon(String weaponId, String spellId) {
        // The fallback is a single Items.f_42383_ stack, so an unresolved weapon id still receives
        // the spell container.
        ItemStack stack = modItemOr(weaponId, new ItemStack(Items.f_42383_));
        // The entry fields are the same as in spellScroll except for the lock: no "locked" byte is
        // written, and spellWheel sits on the entry instead of on the container.
        CompoundTag spell = new CompoundTag();
        spell.m_128405_("index", 0);
        spell.m_128359_("id", spellId);
        spell.m_128405_("level", 1);
        // spellWheel is set to 1 on the spell entry itself.
        spell.m_128344_("spellWheel", (byte) 1);
        ListTag data = new ListTag();
        // Exactly one spell at index 0 and level 1, matching the capacity set below.
        data.add(spell);
        CompoundTag container = new CompoundTag();
        container.m_128405_("maxSpells", 1);
        // mustEquip is 1 here, the opposite of the scroll container.
        container.m_128344_("mustEquip", (byte) 1);
        container.m_128365_("data", data);
        // The container is stored under the namespaced "irons_spellbooks:spell_container" key
        // rather than "ISB_Spells". Any existing value under that key is replaced.
        stack.m_41784_().m_128365_("irons_spellbooks:spell_container", container);
        // Returns the same stack that modItemOr produced, now carrying the added tag.
        return stack;
    }

}
