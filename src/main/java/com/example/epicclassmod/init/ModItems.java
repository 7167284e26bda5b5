/*
 * Declares the mod's items in one Forge DeferredRegister under the epicclassmod namespace: block
 * items for the class blocks and the magic table, then consumables, weapons, armor sets and one
 * spell scroll per EcmSpell. Each entry is only a supplier until register hands the register to
 * the mod event bus, where Forge calls the suppliers. Until then, get() on any field fails, and so
 * does isStaff, which calls it. Armor entries go through three small factories that differ in
 * which EcmGeoArmorItem or ObjArmorItem constructor they call and which values they pass.
 */
package com.example.epicclassmod.init;

import com.example.epicclassmod.item.AncientJourneyItem;
import com.example.epicclassmod.item.CharacterResetTicketItem;
import com.example.epicclassmod.item.EcmRarity;
import com.example.epicclassmod.item.EleniaPotionItem;
import com.example.epicclassmod.item.ExperienceScrollItem;
import com.example.epicclassmod.item.JobChangeTicketItem;
import com.example.epicclassmod.item.JobQuestBookItem;
import com.example.epicclassmod.item.MagicTableItem;
import com.example.epicclassmod.item.ManalithItem;
import com.example.epicclassmod.item.PaladinLongswordItem;
import com.example.epicclassmod.item.PaladinWingShieldItem;
import com.example.epicclassmod.item.SpellChoiceVoucherItem;
import com.example.epicclassmod.item.SpellScrollItem;
import com.example.epicclassmod.item.WesternRevolverItem;
import com.example.epicclassmod.item.WoodenStaffItem;
import com.example.epicclassmod.item.armor.EcmGeoArmorItem;
import com.example.epicclassmod.item.armor.ObjArmorConfig;
import com.example.epicclassmod.item.armor.ObjArmorItem;
import com.example.epicclassmod.item.armor.ObjArmorSets;
import com.example.epicclassmod.spell.EcmSpell;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.ArmorMaterials;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.Tiers;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * All members are static; each RegistryObject field resolves to the item Forge built from its
 * supplier once item registration has run.
 */
public class ModItems {
    /**
     * Shared by every entry below. A name registered twice on it is rejected, so each literal id
     * here and each generated spell_scroll_ id must be distinct.
     */
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "epicclassmod");

    /**
     * The supplier reads ModBlocks.WARRIOR_BLOCK only when Forge builds items, which happens after
     * blocks are registered. Calling get() eagerly at class load would fail. The same holds for
     * the other block items below and the magic table.
     */
    public static final RegistryObject<Item> WARRIOR_BLOCK_ITEM =
            ITEMS.register("warrior_block", () -> new BlockItem(ModBlocks.WARRIOR_BLOCK.get(), new Item.Properties()));
    public static final RegistryObject<Item> PALADIN_BLOCK_ITEM =
            ITEMS.register("paladin_block", () -> new BlockItem(ModBlocks.PALADIN_BLOCK.get(), new Item.Properties()));
    public static final RegistryObject<Item> BERSERKER_BLOCK_ITEM =
            ITEMS.register("berserker_block", () -> new BlockItem(ModBlocks.BERSERKER_BLOCK.get(), new Item.Properties()));
    public static final RegistryObject<Item> REAPER_BLOCK_ITEM =
            ITEMS.register("reaper_block", () -> new BlockItem(ModBlocks.REAPER_BLOCK.get(), new Item.Properties()));
    public static final RegistryObject<Item> SORCERER_BLOCK_ITEM =
            ITEMS.register("sorcerer_block", () -> new BlockItem(ModBlocks.SORCERER_BLOCK.get(), new Item.Properties()));
    public static final RegistryObject<Item> ARCHER_BLOCK_ITEM =
            ITEMS.register("archer_block", () -> new BlockItem(ModBlocks.ARCHER_BLOCK.get(), new Item.Properties()));

    /**
     * Built as a MagicTableItem around the MAGIC_TABLE block rather than a plain BlockItem like
     * the six class blocks above.
     */
    public static final RegistryObject<Item> MAGIC_TABLE_ITEM =
            ITEMS.register("magic_table",
                    () -> new MagicTableItem(ModBlocks.MAGIC_TABLE.get(),
                            new Item.Properties().m_41497_(Rarity.RARE)));

    /** アンシェントジャーニー (stacks 1) */
    public static final RegistryObject<Item> ANCIENT_JOURNEY =
            ITEMS.register("ancient_journey",
                    () -> new AncientJourneyItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.RARE)));

    /** 転職クエスト書 (stacks 1) */
    public static final RegistryObject<Item> JOB_QUEST_BOOK =
            ITEMS.register("job_quest_book",
                    () -> new JobQuestBookItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.RARE)));

    /** 転職チケット (stacks 16) */
    public static final RegistryObject<Item> JOB_CHANGE_TICKET =
            ITEMS.register("job_change_ticket",
                    () -> new JobChangeTicketItem(new Item.Properties().m_41487_(16).m_41497_(Rarity.EPIC)));

    /** キャラクターリセットチケット (stacks 1) */
    public static final RegistryObject<Item> CHARACTER_RESET_TICKET =
            ITEMS.register("character_reset_ticket",
                    () -> new CharacterResetTicketItem(new Item.Properties().m_41487_(1).m_41497_(EcmRarity.MYTHIC.vanilla)));

    /** Elenia ポーション (low, 6.0) */
    public static final RegistryObject<Item> ELENIA_LOW =
            ITEMS.register("elenia_low",
                    () -> new EleniaPotionItem(new Item.Properties().m_41487_(64).m_41497_(EcmRarity.COMMON.vanilla), 6.0f, "low"));

    /** Elenia ポーション (mid, 12.0) */
    public static final RegistryObject<Item> ELENIA_MID =
            ITEMS.register("elenia_mid",
                    () -> new EleniaPotionItem(new Item.Properties().m_41487_(64).m_41497_(EcmRarity.RARE.vanilla), 12.0f, "mid"));

    /** Elenia ポーション (high) */
    public static final RegistryObject<Item> ELENIA_HIGH =
            ITEMS.register("elenia_high",
                    () -> new EleniaPotionItem(new Item.Properties().m_41487_(64).m_41497_(EcmRarity.EPIC.vanilla), 0.0f, "high"));

    /** ライフパウダー: 固有の動作を持たない単純なアイテム */
    public static final RegistryObject<Item> LIFE_POWDER =
            ITEMS.register("life_powder",
                    () -> new Item(new Item.Properties().m_41487_(64).m_41497_(EcmRarity.COMMON.vanilla)));

    /** 経験値の巻き物 (stacks 16) */
    public static final RegistryObject<Item> EXPERIENCE_SCROLL =
            ITEMS.register("experience_scroll",
                    () -> new ExperienceScrollItem(new Item.Properties().m_41487_(16).m_41497_(EcmRarity.EPIC.vanilla)));

    /** 木の杖 (isStaff の判定対象) */
    public static final RegistryObject<Item> WOODEN_STAFF =
            ITEMS.register("wooden_staff",
                    () -> new WoodenStaffItem(new Item.Properties().m_41487_(1).m_41497_(EcmRarity.COMMON.vanilla)));

    /** 呪文 ID ごとの魔法巻物アイテムを登録する */
    private static RegistryObject<Item> scroll(String id) {
        // The registry name is the prefix plus the spell id as given, so an id x yields
        // spell_scroll_x. The supplier also captures the id and hands it to SpellScrollItem, which
        // ties each scroll item to one spell.
        return ITEMS.register("spell_scroll_" + id,
                () -> new SpellScrollItem(new Item.Properties().m_41487_(16).m_41497_(Rarity.RARE), id));
    }
    /** 呪文 ID をキーにした魔法巻物 (EcmSpell の定義順) */
    public static final Map<String, RegistryObject<Item>> SCROLLS = new LinkedHashMap<>();

    /**
     * Looks the handle up by spell id. An id that is not in EcmSpell gives null. A handle that is
     * found still needs item registration to have run before get() is called on it.
     */
    public static RegistryObject<Item> scrollFor(String id) {
        return SCROLLS.get(id);
    }
    static {
        // This block runs in text order after SCROLLS is created, which is why the map field sits
        // above it; placed below, the loop would put into a null map. Iterating EcmSpell.values()
        // in declaration order into a LinkedHashMap keeps SCROLLS in that same order.
        for (EcmSpell sp : EcmSpell.values()) {
            SCROLLS.put(sp.id, scroll(sp.id));
        }
    }

    /** 魔法選択の証書 (stacks 16) */
    public static final RegistryObject<Item> SPELL_CHOICE_VOUCHER =
            ITEMS.register("spell_choice_voucher",
                    () -> new SpellChoiceVoucherItem(new Item.Properties().m_41487_(16).m_41497_(Rarity.EPIC)));

    /** 聖騎士の盾 (耐久 2031) */
    public static final RegistryObject<Item> PALADIN_WING_SHIELD =
            ITEMS.register("paladin_wing_shield",
                    () -> new PaladinWingShieldItem(new Item.Properties().m_41487_(1).m_41503_(2031).m_41497_(EcmRarity.EPIC.vanilla)));

    /** 聖騎士の剣 (ネザライト Tier) */
    public static final RegistryObject<Item> PALADIN_LONGSWORD =
            ITEMS.register("paladin_longsword",
                    () -> new PaladinLongswordItem(Tiers.NETHERITE, 7, -2.4f,
                            new Item.Properties().m_41497_(EcmRarity.EPIC.vanilla)));

    /** 西部リボルバー (COMMON) */
    public static final RegistryObject<Item> WESTERN_REVOLVER =
            ITEMS.register("western_revolver",
                    () -> new WesternRevolverItem(3.0, -2.0,
                            new Item.Properties().m_41487_(1).m_41497_(EcmRarity.COMMON.vanilla)));

    /** ネイビーリボルバー (COMMON) */
    public static final RegistryObject<Item> NAVY_REVOLVER =
            ITEMS.register("navy_revolver",
                    () -> new WesternRevolverItem(3.0, -2.0,
                            new Item.Properties().m_41487_(1).m_41497_(EcmRarity.COMMON.vanilla)));

    /** ファングリボルバー (RARE) */
    public static final RegistryObject<Item> FANG_REVOLVER =
            ITEMS.register("fang_revolver",
                    () -> new WesternRevolverItem(4.0, -2.0,
                            new Item.Properties().m_41487_(1).m_41497_(EcmRarity.RARE.vanilla)));

    /** ロゼソーンリボルバー (EPIC) */
    public static final RegistryObject<Item> ROSETHORN_REVOLVER =
            ITEMS.register("rosethorn_revolver",
                    () -> new WesternRevolverItem(5.0, -2.0, 16,
                            new Item.Properties().m_41487_(1).m_41497_(EcmRarity.EPIC.vanilla)));

    /**
     * Compares by identity against the single registered wooden staff, so only that exact item
     * counts and every other item returns false. It calls get(), so it must not run before items
     * are registered.
     */
    public static boolean isStaff(Item item) {
        return item == WOODEN_STAFF.get();
    }

    /** 紅の神祖 (crimson_hierophant) アーマーセット */
    public static final RegistryObject<Item> CRIMSON_HELMET     = ITEMS.register("crimson_hierophant_helmet",     () -> armor(ArmorItem.Type.HELMET,     "crimson_hierophant"));
    public static final RegistryObject<Item> CRIMSON_CHESTPLATE = ITEMS.register("crimson_hierophant_chestplate", () -> armor(ArmorItem.Type.CHESTPLATE, "crimson_hierophant"));
    public static final RegistryObject<Item> CRIMSON_LEGGINGS   = ITEMS.register("crimson_hierophant_leggings",   () -> armor(ArmorItem.Type.LEGGINGS,   "crimson_hierophant"));
    public static final RegistryObject<Item> CRIMSON_BOOTS      = ITEMS.register("crimson_hierophant_boots",      () -> armor(ArmorItem.Type.BOOTS,      "crimson_hierophant"));

    /** 魔法使いアーマー (マナ 150) */
    private static final int MAGE_MANA = 150;
    /**
     * MAGE_MANA is also passed by the white gold set below, so changing the constant changes the
     * mana bonus given to all eight pieces of both sets.
     */
    public static final RegistryObject<Item> MAGE_HELMET     = ITEMS.register("mage_helmet",     () -> armorMana(ArmorItem.Type.HELMET,     "mage_armor", MAGE_MANA));
    public static final RegistryObject<Item> MAGE_CHESTPLATE = ITEMS.register("mage_chestplate", () -> armorMana(ArmorItem.Type.CHESTPLATE, "mage_armor", MAGE_MANA));
    public static final RegistryObject<Item> MAGE_LEGGINGS   = ITEMS.register("mage_leggings",   () -> armorMana(ArmorItem.Type.LEGGINGS,   "mage_armor", MAGE_MANA));
    public static final RegistryObject<Item> MAGE_BOOTS      = ITEMS.register("mage_boots",      () -> armorMana(ArmorItem.Type.BOOTS,      "mage_armor", MAGE_MANA));

    /** ホワイトゴールド魔導士アーマー (マナ 150) */
    public static final RegistryObject<Item> WHITE_GOLD_MAGE_HELMET      = ITEMS.register("white_gold_mage_helmet",      () -> armorMana(ArmorItem.Type.HELMET,     "white_gold_mage", MAGE_MANA));
    public static final RegistryObject<Item> WHITE_GOLD_MAGE_CHESTPLATE  = ITEMS.register("white_gold_mage_chestplate",  () -> armorMana(ArmorItem.Type.CHESTPLATE, "white_gold_mage", MAGE_MANA));
    public static final RegistryObject<Item> WHITE_GOLD_MAGE_LEGGINGS    = ITEMS.register("white_gold_mage_leggings",    () -> armorMana(ArmorItem.Type.LEGGINGS,   "white_gold_mage", MAGE_MANA));
    public static final RegistryObject<Item> WHITE_GOLD_MAGE_BOOTS       = ITEMS.register("white_gold_mage_boots",       () -> armorMana(ArmorItem.Type.BOOTS,      "white_gold_mage", MAGE_MANA));

    /** ホーンハット (OBJ アーマー, 頭スロット, マナ 200) */
    public static final RegistryObject<Item> HORN_HAT =
            ITEMS.register("horn_hat",
                    () -> objArmor(ObjArmorSets.HORN_HAT, ArmorMaterials.LEATHER, 200, ArmorItem.Type.HELMET));

    /** 光る角 (OBJ アーマー, 頭スロット, マナ 350) */
    public static final RegistryObject<Item> GLOWING_HORNS =
            ITEMS.register("glowing_horns",
                    () -> objArmor(ObjArmorSets.GLOWING_HORNS, ArmorMaterials.LEATHER, 350, ArmorItem.Type.HELMET));

    /** EcmGeoArmorItem 生成ヘルパー */
    private static net.minecraft.world.item.ArmorItem armor(net.minecraft.world.item.ArmorItem.Type type, String armorId) {
        // The crimson pieces use this constructor, which takes no material and no mana bonus,
        // unlike armorMana. All four pieces pass the same armorId, crimson_hierophant.
        return new EcmGeoArmorItem(type, new Item.Properties().m_41497_(Rarity.EPIC), armorId);
    }
    /** マナ補正付き EcmGeoArmorItem 生成ヘルパー */
    private static net.minecraft.world.item.ArmorItem armorMana(net.minecraft.world.item.ArmorItem.Type type, String armorId, int manaBonus) {
        // Fixes the material to EcmArmorMaterial.INSTANCE for every caller. The mage and white
        // gold pieces therefore differ only in the slot type, armorId and mana value they pass.
        return new EcmGeoArmorItem(com.example.epicclassmod.item.armor.EcmArmorMaterial.INSTANCE, manaBonus, type,
                new Item.Properties().m_41497_(Rarity.EPIC), armorId);
    }
    /**
     * Unlike the other two helpers, this one takes the material from the caller. Both current
     * callers pass leather and the helmet type and differ only in config and mana, 200 versus 350.
     */
    private static ArmorItem objArmor(ObjArmorConfig cfg, ArmorMaterial material, int manaBonus,
                                      ArmorItem.Type type) {
        return new ObjArmorItem(cfg, material, manaBonus, type,
                new Item.Properties().m_41497_(Rarity.EPIC));
    }

    /** マナリス (stacks 64) */
    public static final RegistryObject<Item> MANALITH =
            ITEMS.register("manalith",
                    () -> new ManalithItem(new Item.Properties().m_41487_(64).m_41497_(EcmRarity.EPIC.vanilla)));

    /**
     * Call once with the mod event bus during mod setup. Before that, none of the suppliers above
     * has run.
     */
    public static void register(IEventBus bus) {
        ITEMS.register(bus);
    }
}
