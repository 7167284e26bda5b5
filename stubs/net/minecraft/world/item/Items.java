// Stand-in for Minecraft's Items: only what this mod calls.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

/** The vanilla items the mod names, registered under their vanilla ids (vanilla block items are plain items here). */
public class Items {
    /** AIR */
    public static final Item f_41852_ = register("air", new Item(new Item.Properties()));
    /** STONE */
    public static final Item f_41905_ = register("stone", new Item(new Item.Properties()));
    /** DIRT */
    public static final Item f_42329_ = register("dirt", new Item(new Item.Properties()));
    /** COBBLESTONE */
    public static final Item f_42594_ = register("cobblestone", new Item(new Item.Properties()));
    /** OAK_PLANKS */
    public static final Item f_42647_ = register("oak_planks", new Item(new Item.Properties()));
    /** SAND */
    public static final Item f_41830_ = register("sand", new Item(new Item.Properties()));
    /** OAK_LOG */
    public static final Item f_41837_ = register("oak_log", new Item(new Item.Properties()));
    /** BIRCH_LOG */
    public static final Item f_41839_ = register("birch_log", new Item(new Item.Properties()));
    /** GLASS */
    public static final Item f_41904_ = register("glass", new Item(new Item.Properties()));
    /** LAPIS_BLOCK */
    public static final Item f_41854_ = register("lapis_block", new Item(new Item.Properties()));
    /** DANDELION */
    public static final Item f_41939_ = register("dandelion", new Item(new Item.Properties()));
    /** IRON_BLOCK */
    public static final Item f_41913_ = register("iron_block", new Item(new Item.Properties()));
    /** OBSIDIAN */
    public static final Item f_41999_ = register("obsidian", new Item(new Item.Properties()));
    /** TORCH */
    public static final Item f_42000_ = register("torch", new Item(new Item.Properties()));
    /** LADDER */
    public static final Item f_41963_ = register("ladder", new Item(new Item.Properties()));
    /** REDSTONE_TORCH */
    public static final Item f_41978_ = register("redstone_torch", new Item(new Item.Properties()));
    /** NETHERRACK */
    public static final Item f_42048_ = register("netherrack", new Item(new Item.Properties()));
    /** CHAIN */
    public static final Item f_42026_ = register("chain", new Item(new Item.Properties()));
    /** GLASS_PANE */
    public static final Item f_42027_ = register("glass_pane", new Item(new Item.Properties()));
    /** ENCHANTING_TABLE */
    public static final Item f_42100_ = register("enchanting_table", new Item(new Item.Properties()));
    /** BEACON */
    public static final Item f_42065_ = register("beacon", new Item(new Item.Properties().m_41497_(Rarity.RARE)));
    /** ANVIL */
    public static final Item f_42146_ = register("anvil", new Item(new Item.Properties()));
    /** BARRIER */
    public static final Item f_42127_ = register("barrier", new Item(new Item.Properties().m_41497_(Rarity.EPIC)));
    /** REPEATER */
    public static final Item f_42350_ = register("repeater", new Item(new Item.Properties()));
    /** COMPARATOR */
    public static final Item f_42351_ = register("comparator", new Item(new Item.Properties()));
    /** FLINT_AND_STEEL */
    public static final Item f_42409_ = register("flint_and_steel", new Item(new Item.Properties().m_41503_(64)));
    /** APPLE */
    public static final Item f_42410_ = register("apple", new Item(new Item.Properties()));
    /** BOW */
    public static final Item f_42411_ = register("bow", new BowItem(new Item.Properties().m_41503_(384)));
    /** COAL */
    public static final Item f_42413_ = register("coal", new Item(new Item.Properties()));
    /** DIAMOND */
    public static final Item f_42415_ = register("diamond", new Item(new Item.Properties()));
    /** IRON_INGOT */
    public static final Item f_42416_ = register("iron_ingot", new Item(new Item.Properties()));
    /** GOLD_INGOT */
    public static final Item f_42417_ = register("gold_ingot", new Item(new Item.Properties()));
    /** NETHERITE_INGOT */
    public static final Item f_42418_ = register("netherite_ingot", new Item(new Item.Properties()));
    /** WOODEN_PICKAXE */
    public static final Item f_42422_ = register("wooden_pickaxe", new TieredItem(Tiers.WOOD, new Item.Properties()));
    /** WOODEN_AXE */
    public static final Item f_42423_ = register("wooden_axe", new TieredItem(Tiers.WOOD, new Item.Properties()));
    /** STONE_SWORD */
    public static final Item f_42425_ = register("stone_sword", new SwordItem(Tiers.STONE, 3, -2.4F, new Item.Properties()));
    /** STONE_PICKAXE */
    public static final Item f_42427_ = register("stone_pickaxe", new TieredItem(Tiers.STONE, new Item.Properties()));
    /** STONE_AXE */
    public static final Item f_42428_ = register("stone_axe", new TieredItem(Tiers.STONE, new Item.Properties()));
    /** IRON_SWORD */
    public static final Item f_42383_ = register("iron_sword", new SwordItem(Tiers.IRON, 3, -2.4F, new Item.Properties()));
    /** IRON_PICKAXE */
    public static final Item f_42385_ = register("iron_pickaxe", new TieredItem(Tiers.IRON, new Item.Properties()));
    /** DIAMOND_SWORD */
    public static final Item f_42388_ = register("diamond_sword", new SwordItem(Tiers.DIAMOND, 3, -2.4F, new Item.Properties()));
    /** NETHERITE_SWORD */
    public static final Item f_42393_ = register("netherite_sword", new SwordItem(Tiers.NETHERITE, 3, -2.4F, new Item.Properties()));
    /** STICK */
    public static final Item f_42398_ = register("stick", new Item(new Item.Properties()));
    /** STRING */
    public static final Item f_42401_ = register("string", new Item(new Item.Properties()));
    /** FEATHER */
    public static final Item f_42402_ = register("feather", new Item(new Item.Properties()));
    /** GUNPOWDER */
    public static final Item f_42403_ = register("gunpowder", new Item(new Item.Properties()));
    /** WHEAT_SEEDS */
    public static final Item f_42404_ = register("wheat_seeds", new Item(new Item.Properties()));
    /** WHEAT */
    public static final Item f_42405_ = register("wheat", new Item(new Item.Properties()));
    /** BREAD */
    public static final Item f_42406_ = register("bread", new Item(new Item.Properties()));
    /** LEATHER_HELMET */
    public static final Item f_42407_ = register("leather_helmet", new ArmorItem(ArmorMaterials.LEATHER, ArmorItem.Type.HELMET, new Item.Properties()));
    /** LEATHER_CHESTPLATE */
    public static final Item f_42408_ = register("leather_chestplate", new ArmorItem(ArmorMaterials.LEATHER, ArmorItem.Type.CHESTPLATE, new Item.Properties()));
    /** LEATHER_LEGGINGS */
    public static final Item f_42462_ = register("leather_leggings", new ArmorItem(ArmorMaterials.LEATHER, ArmorItem.Type.LEGGINGS, new Item.Properties()));
    /** LEATHER_BOOTS */
    public static final Item f_42463_ = register("leather_boots", new ArmorItem(ArmorMaterials.LEATHER, ArmorItem.Type.BOOTS, new Item.Properties()));
    /** CHAINMAIL_HELMET */
    public static final Item f_42464_ = register("chainmail_helmet", new ArmorItem(ArmorMaterials.CHAIN, ArmorItem.Type.HELMET, new Item.Properties()));
    /** CHAINMAIL_CHESTPLATE */
    public static final Item f_42465_ = register("chainmail_chestplate", new ArmorItem(ArmorMaterials.CHAIN, ArmorItem.Type.CHESTPLATE, new Item.Properties()));
    /** CHAINMAIL_LEGGINGS */
    public static final Item f_42466_ = register("chainmail_leggings", new ArmorItem(ArmorMaterials.CHAIN, ArmorItem.Type.LEGGINGS, new Item.Properties()));
    /** CHAINMAIL_BOOTS */
    public static final Item f_42467_ = register("chainmail_boots", new ArmorItem(ArmorMaterials.CHAIN, ArmorItem.Type.BOOTS, new Item.Properties()));
    /** IRON_HELMET */
    public static final Item f_42468_ = register("iron_helmet", new ArmorItem(ArmorMaterials.IRON, ArmorItem.Type.HELMET, new Item.Properties()));
    /** IRON_CHESTPLATE */
    public static final Item f_42469_ = register("iron_chestplate", new ArmorItem(ArmorMaterials.IRON, ArmorItem.Type.CHESTPLATE, new Item.Properties()));
    /** IRON_LEGGINGS */
    public static final Item f_42470_ = register("iron_leggings", new ArmorItem(ArmorMaterials.IRON, ArmorItem.Type.LEGGINGS, new Item.Properties()));
    /** IRON_BOOTS */
    public static final Item f_42471_ = register("iron_boots", new ArmorItem(ArmorMaterials.IRON, ArmorItem.Type.BOOTS, new Item.Properties()));
    /** DIAMOND_HELMET */
    public static final Item f_42472_ = register("diamond_helmet", new ArmorItem(ArmorMaterials.DIAMOND, ArmorItem.Type.HELMET, new Item.Properties()));
    /** DIAMOND_CHESTPLATE */
    public static final Item f_42473_ = register("diamond_chestplate", new ArmorItem(ArmorMaterials.DIAMOND, ArmorItem.Type.CHESTPLATE, new Item.Properties()));
    /** DIAMOND_LEGGINGS */
    public static final Item f_42474_ = register("diamond_leggings", new ArmorItem(ArmorMaterials.DIAMOND, ArmorItem.Type.LEGGINGS, new Item.Properties()));
    /** DIAMOND_BOOTS */
    public static final Item f_42475_ = register("diamond_boots", new ArmorItem(ArmorMaterials.DIAMOND, ArmorItem.Type.BOOTS, new Item.Properties()));
    /** FLINT */
    public static final Item f_42484_ = register("flint", new Item(new Item.Properties()));
    /** COOKED_PORKCHOP */
    public static final Item f_42486_ = register("cooked_porkchop", new Item(new Item.Properties()));
    /** GOLDEN_APPLE */
    public static final Item f_42436_ = register("golden_apple", new Item(new Item.Properties().m_41497_(Rarity.RARE)));
    /** ENCHANTED_GOLDEN_APPLE */
    public static final Item f_42437_ = register("enchanted_golden_apple", new Item(new Item.Properties().m_41497_(Rarity.EPIC)));
    /** WATER_BUCKET */
    public static final Item f_42447_ = register("water_bucket", new Item(new Item.Properties().m_41487_(1)));
    /** LAVA_BUCKET */
    public static final Item f_42448_ = register("lava_bucket", new Item(new Item.Properties().m_41487_(1)));
    /** REDSTONE */
    public static final Item f_42451_ = register("redstone", new Item(new Item.Properties()));
    /** SNOWBALL */
    public static final Item f_42452_ = register("snowball", new Item(new Item.Properties().m_41487_(16)));
    /** LEATHER */
    public static final Item f_42454_ = register("leather", new Item(new Item.Properties()));
    /** BRICK */
    public static final Item f_42460_ = register("brick", new Item(new Item.Properties()));
    /** PAPER */
    public static final Item f_42516_ = register("paper", new Item(new Item.Properties()));
    /** BOOK */
    public static final Item f_42517_ = register("book", new Item(new Item.Properties()));
    /** EGG */
    public static final Item f_42521_ = register("egg", new Item(new Item.Properties().m_41487_(16)));
    /** CLOCK */
    public static final Item f_42524_ = register("clock", new Item(new Item.Properties()));
    /** GLOWSTONE_DUST */
    public static final Item f_42525_ = register("glowstone_dust", new Item(new Item.Properties()));
    /** COD */
    public static final Item f_42526_ = register("cod", new Item(new Item.Properties()));
    /** SALMON */
    public static final Item f_42527_ = register("salmon", new Item(new Item.Properties()));
    /** PUFFERFISH */
    public static final Item f_42529_ = register("pufferfish", new Item(new Item.Properties()));
    /** COOKED_SALMON */
    public static final Item f_42531_ = register("cooked_salmon", new Item(new Item.Properties()));
    /** INK_SAC */
    public static final Item f_42532_ = register("ink_sac", new Item(new Item.Properties()));
    /** LAPIS_LAZULI */
    public static final Item f_42534_ = register("lapis_lazuli", new Item(new Item.Properties()));
    /** BONE */
    public static final Item f_42500_ = register("bone", new Item(new Item.Properties()));
    /** SUGAR */
    public static final Item f_42501_ = register("sugar", new Item(new Item.Properties()));
    /** WHITE_BED */
    public static final Item f_42503_ = register("white_bed", new Item(new Item.Properties().m_41487_(1)));
    /** PUMPKIN_SEEDS */
    public static final Item f_42577_ = register("pumpkin_seeds", new Item(new Item.Properties()));
    /** MELON_SEEDS */
    public static final Item f_42578_ = register("melon_seeds", new Item(new Item.Properties()));
    /** COOKED_BEEF */
    public static final Item f_42580_ = register("cooked_beef", new Item(new Item.Properties()));
    /** COOKED_CHICKEN */
    public static final Item f_42582_ = register("cooked_chicken", new Item(new Item.Properties()));
    /** ROTTEN_FLESH */
    public static final Item f_42583_ = register("rotten_flesh", new Item(new Item.Properties()));
    /** ENDER_PEARL */
    public static final Item f_42584_ = register("ender_pearl", new Item(new Item.Properties().m_41487_(16)));
    /** BLAZE_ROD */
    public static final Item f_42585_ = register("blaze_rod", new Item(new Item.Properties()));
    /** GHAST_TEAR */
    public static final Item f_42586_ = register("ghast_tear", new Item(new Item.Properties()));
    /** NETHER_WART */
    public static final Item f_42588_ = register("nether_wart", new Item(new Item.Properties()));
    /** POTION */
    public static final Item f_42589_ = register("potion", new Item(new Item.Properties().m_41487_(1)));
    /** GLASS_BOTTLE */
    public static final Item f_42590_ = register("glass_bottle", new Item(new Item.Properties()));
    /** BLAZE_POWDER */
    public static final Item f_42593_ = register("blaze_powder", new Item(new Item.Properties()));
    /** MAGMA_CREAM */
    public static final Item f_42542_ = register("magma_cream", new Item(new Item.Properties()));
    /** ENDER_EYE */
    public static final Item f_42545_ = register("ender_eye", new Item(new Item.Properties()));
    /** CAT_SPAWN_EGG */
    public static final Item f_42550_ = register("cat_spawn_egg", new Item(new Item.Properties()));
    /** COW_SPAWN_EGG */
    public static final Item f_42554_ = register("cow_spawn_egg", new Item(new Item.Properties()));
    /** CREEPER_SPAWN_EGG */
    public static final Item f_42555_ = register("creeper_spawn_egg", new Item(new Item.Properties()));
    /** ENDERMAN_SPAWN_EGG */
    public static final Item f_42560_ = register("enderman_spawn_egg", new Item(new Item.Properties()));
    /** PIG_SPAWN_EGG */
    public static final Item f_42630_ = register("pig_spawn_egg", new Item(new Item.Properties()));
    /** PIGLIN_SPAWN_EGG */
    public static final Item f_42631_ = register("piglin_spawn_egg", new Item(new Item.Properties()));
    /** SKELETON_SPAWN_EGG */
    public static final Item f_42642_ = register("skeleton_spawn_egg", new Item(new Item.Properties()));
    /** ZOMBIE_SPAWN_EGG */
    public static final Item f_42608_ = register("zombie_spawn_egg", new Item(new Item.Properties()));
    /** EXPERIENCE_BOTTLE */
    public static final Item f_42612_ = register("experience_bottle", new Item(new Item.Properties().m_41497_(Rarity.UNCOMMON)));
    /** WRITTEN_BOOK */
    public static final Item f_42615_ = register("written_book", new Item(new Item.Properties().m_41487_(16)));
    /** EMERALD */
    public static final Item f_42616_ = register("emerald", new Item(new Item.Properties()));
    /** CARROT */
    public static final Item f_42619_ = register("carrot", new Item(new Item.Properties()));
    /** MAP */
    public static final Item f_42676_ = register("map", new Item(new Item.Properties()));
    /** GOLDEN_CARROT */
    public static final Item f_42677_ = register("golden_carrot", new Item(new Item.Properties()));
    /** SKELETON_SKULL */
    public static final Item f_42678_ = register("skeleton_skull", new Item(new Item.Properties().m_41497_(Rarity.UNCOMMON)));
    /** WITHER_SKELETON_SKULL */
    public static final Item f_42679_ = register("wither_skeleton_skull", new Item(new Item.Properties().m_41497_(Rarity.UNCOMMON)));
    /** NETHER_STAR */
    public static final Item f_42686_ = register("nether_star", new Item(new Item.Properties().m_41497_(Rarity.UNCOMMON)));
    /** PUMPKIN_PIE */
    public static final Item f_42687_ = register("pumpkin_pie", new Item(new Item.Properties()));
    /** ENCHANTED_BOOK */
    public static final Item f_42690_ = register("enchanted_book", new EnchantedBookItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON)));
    /** QUARTZ */
    public static final Item f_42692_ = register("quartz", new Item(new Item.Properties()));
    /** NAME_TAG */
    public static final Item f_42656_ = register("name_tag", new Item(new Item.Properties()));
    /** COOKED_MUTTON */
    public static final Item f_42659_ = register("cooked_mutton", new Item(new Item.Properties()));
    /** WHITE_BANNER */
    public static final Item f_42660_ = register("white_banner", new Item(new Item.Properties().m_41487_(16)));
    /** END_CRYSTAL */
    public static final Item f_42729_ = register("end_crystal", new Item(new Item.Properties()));
    /** BEETROOT_SEEDS */
    public static final Item f_42733_ = register("beetroot_seeds", new Item(new Item.Properties()));
    /** DRAGON_BREATH */
    public static final Item f_42735_ = register("dragon_breath", new Item(new Item.Properties().m_41497_(Rarity.UNCOMMON)));
    /** SHIELD */
    public static final Item f_42740_ = register("shield", new ShieldItem(new Item.Properties().m_41503_(336)));
    /** ELYTRA */
    public static final Item f_42741_ = register("elytra", new Item(new Item.Properties().m_41503_(432).m_41497_(Rarity.UNCOMMON)));
    /** TOTEM_OF_UNDYING */
    public static final Item f_42747_ = register("totem_of_undying", new Item(new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON)));
    /** SHULKER_SHELL */
    public static final Item f_42748_ = register("shulker_shell", new Item(new Item.Properties()));
    /** PHANTOM_MEMBRANE */
    public static final Item f_42714_ = register("phantom_membrane", new Item(new Item.Properties()));
    /** HONEY_BOTTLE */
    public static final Item f_42787_ = register("honey_bottle", new Item(new Item.Properties().m_41487_(16)));
    /** ANCIENT_DEBRIS */
    public static final Item f_42792_ = register("ancient_debris", new Item(new Item.Properties()));
    /** CRYING_OBSIDIAN */
    public static final Item f_42754_ = register("crying_obsidian", new Item(new Item.Properties()));
    /** BELL */
    public static final Item f_42777_ = register("bell", new Item(new Item.Properties()));
    /** AMETHYST_SHARD */
    public static final Item f_151049_ = register("amethyst_shard", new Item(new Item.Properties()));
    /** COPPER_INGOT */
    public static final Item f_151052_ = register("copper_ingot", new Item(new Item.Properties()));
    /** SPYGLASS */
    public static final Item f_151059_ = register("spyglass", new Item(new Item.Properties().m_41487_(1)));
    /** SCULK_CATALYST */
    public static final Item f_220194_ = register("sculk_catalyst", new Item(new Item.Properties()));
    /** GOAT_HORN */
    public static final Item f_220219_ = register("goat_horn", new Item(new Item.Properties().m_41487_(1)));
    /** ECHO_SHARD */
    public static final Item f_220224_ = register("echo_shard", new Item(new Item.Properties()));
    /** NETHERITE_UPGRADE_SMITHING_TEMPLATE */
    public static final Item f_265918_ = register("netherite_upgrade_smithing_template", new Item(new Item.Properties()));
    /** TORCHFLOWER_SEEDS */
    public static final Item f_271133_ = register("torchflower_seeds", new Item(new Item.Properties()));
    /** PITCHER_POD */
    public static final Item f_276594_ = register("pitcher_pod", new Item(new Item.Properties()));
    /** AIR under its plain name: the same object */
    public static final Item AIR = f_41852_;

    /**
     * Only adds the item to Forge's item registry, unlike Minecraft's item registration, which
     * also links each block item to its block.
     */
    private static Item register(String id, Item item) {
        ForgeRegistries.ITEMS.register(new ResourceLocation("minecraft", id), item);
        return item;
    }
}
