/*
 * Builds one COMMON Forge configuration spec for leveling, mob-level scaling and loot, spell
 * terrain damage, class starting health, class weapon lists, HUD and UI layout, and the stat-reset
 * price, and registers it through register. The example field initializers and then the static
 * block all run against the single builder B in source order, opening and closing nested sections
 * with push and pop, and SPEC is built last. When Forge fires a loading or reloading event for
 * this mod's COMMON config, bake reads every value, repairs list and range input with the helper
 * methods, and hands the results to ModSettings setters. A reload also reapplies the class weapon
 * lists through JobWeaponRegistry after baking.
 */
package com.example.epicclassmod;

import com.example.epicclassmod.data.JobWeaponRegistry;
import com.example.epicclassmod.data.ModSettings;
import com.example.epicclassmod.event.MobLevelHandler;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.Item;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Subscribes the class to the MOD event bus, so the static onLoad and onReload handlers receive
 * config events; they still filter by mod id and config type themselves.
 */
@Mod.EventBusSubscriber(modid = "epicclassmod", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class Config {
    /**
     * Stays null until B.build() runs as the last step of the static block, so every define call
     * has to happen before that point.
     */
    public static final ForgeConfigSpec SPEC;

    /**
     * The class holds only static state and is never instantiated.
     */
    private Config(){}

    /**
     * Declared above the example value initializers because static initializers run in source
     * order and those initializers call B immediately; moving it lower would leave B null when
     * they run.
     */
    private static final ForgeConfigSpec.Builder B = new ForgeConfigSpec.Builder();

    // ----- 예시 -----
    private static final ForgeConfigSpec.BooleanValue LOG_DIRT_BLOCK = B
            .comment("Whether to log the dirt block on common setup")
            .define("general.logDirtBlock", true);

    /**
     * Dotted paths such as general.magicNumber are split on dots by the builder, so these example
     * values sit in a top-level general section, outside every section pushed later.
     */
    private static final ForgeConfigSpec.IntValue MAGIC_NUMBER = B
            .comment("A magic number")
            .defineInRange("general.magicNumber", 42, 0, Integer.MAX_VALUE);

    public static final ForgeConfigSpec.ConfigValue<String> MAGIC_NUMBER_INTRODUCTION = B
            .comment("What you want the introduction message to be for the magic number")
            .define("general.magicNumberIntroduction", "The magic number is... ");

    /**
     * Every entry must pass validateItemName, so an id counts only if it is in the item registry
     * when the config is checked.
     */
    private static final ForgeConfigSpec.ConfigValue<List<? extends String>> ITEM_STRINGS = B
            .comment("A list of items to log on common setup.")
            .defineListAllowEmpty("general.items", List.of("minecraft:iron_ingot"), Config::validateItemName);

    // Leveling
    private static final ForgeConfigSpec.IntValue MAX_LEVEL;
    // Global enable/disable switch for MobLevel system
    private static final ForgeConfigSpec.BooleanValue MOBLEVEL_ENABLED;

    // Global enable/disable for class-weapon restriction penalty (attack speed debuff)
    private static final ForgeConfigSpec.BooleanValue JOBWEAPON_RESTR_ENABLED;

    // Spell terrain damage switch (true = allow spells to alter terrain/create craters/scorches; false = no terrain damage)
    private static final ForgeConfigSpec.BooleanValue SPELL_TERRAIN_DAMAGE;

    // mobTarget (MobLevel 적용 대상 필터)
    private static final ForgeConfigSpec.ConfigValue<String> MOBTARGET_MODE;
    /**
     * The whitelist accepts any string entry, while each blacklist entry must pass
     * validateEntityOrWildcard.
     */
    private static final ForgeConfigSpec.ConfigValue<List<? extends String>> MOBTARGET_WHITELIST;
    private static final ForgeConfigSpec.ConfigValue<List<? extends String>> MOBTARGET_BLACKLIST;

    // mobLevel
    private static final ForgeConfigSpec.ConfigValue<List<? extends Double>> HP_MULT, AD_MULT, LEVEL_PROB;
    /**
     * The XP multiplier is range-checked from 0 to 10. Both drop chances are range-checked from 0
     * to 1 and may be entered in either order, because bake swaps them when min is larger.
     */
    private static final ForgeConfigSpec.DoubleValue XP_MULT, DROP_MIN, DROP_MAX;
    /**
     * Each tier holds modid:item or modid:item*weight strings checked by validateWeightedItem;
     * bake passes all four lists on as raw strings without parsing the weights.
     */
    private static final ForgeConfigSpec.ConfigValue<List<? extends String>> LOOT_T1, LOOT_T2, LOOT_T3, LOOT_T4;

    // ===== Healthbar HUD =====
    private static final ForgeConfigSpec.BooleanValue HB_ENABLED;
    /**
     * Each HUD layout integer has its own range in the static block, for example bar width at
     * least 60 and bar height 8 to 256; bake copies them unchanged.
     */
    private static final ForgeConfigSpec.IntValue HB_PAD_X, HB_PAD_Y, HB_BAR_W, HB_BAR_H, HB_GAP, HB_ICON_W, HB_ICON_H, HB_ICON_GAP;
    private static final ForgeConfigSpec.DoubleValue HB_SCALE;

    // ===== Quest Preview HUD =====
    private static final ForgeConfigSpec.BooleanValue QP_ENABLED;
    /**
     * Both overlay scales share the 0.6 to 2.5 range used by the healthbar scale.
     */
    private static final ForgeConfigSpec.DoubleValue QP_SCALE;
    // Tracker overlay scale (Boss/Structure top tracker)
    private static final ForgeConfigSpec.DoubleValue TRACKER_SCALE;

    // ===== Classes: starting max health (HP) =====
    private static final ForgeConfigSpec.BooleanValue CLASSES_START_HP_ENABLED;
    /**
     * Each class value is only range-checked from 2 to 40 by the spec, and bake forwards it as-is,
     * so odd values are accepted.
     */
    private static final ForgeConfigSpec.DoubleValue START_HP_WARRIOR;
    private static final ForgeConfigSpec.DoubleValue START_HP_PALADIN;
    private static final ForgeConfigSpec.DoubleValue START_HP_BERSERKER;
    private static final ForgeConfigSpec.DoubleValue START_HP_REAPER;
    private static final ForgeConfigSpec.DoubleValue START_HP_SORCERER;
    private static final ForgeConfigSpec.DoubleValue START_HP_ARCHER;

    // MAX_HEALTH hard cap
    private static final ForgeConfigSpec.BooleanValue MAX_HEALTH_CAP_ENABLED;
    /**
     * Ranges from 1 to 100000; bake stores it and its on/off switch independently, so the value is
     * kept even while the cap is disabled.
     */
    private static final ForgeConfigSpec.DoubleValue MAX_HEALTH_CAP_VALUE;

    // Class-specific weapon disallow lists
    private static final ForgeConfigSpec.ConfigValue<List<? extends String>> CW_ADD_WARRIOR, CW_ADD_PALADIN, CW_ADD_BERSERKER, CW_ADD_REAPER, CW_ADD_SORCERER, CW_ADD_ARCHER;
    /**
     * Six add lists and six remove lists, one of each per class, all empty by default and
     * accepting any string entry.
     */
    private static final ForgeConfigSpec.ConfigValue<List<? extends String>> CW_REMOVE_WARRIOR, CW_REMOVE_PALADIN, CW_REMOVE_BERSERKER, CW_REMOVE_REAPER, CW_REMOVE_SORCERER, CW_REMOVE_ARCHER;

    // Stat Reset (currency)
    private static final ForgeConfigSpec.ConfigValue<String> STAT_RESET_ITEM;
    /**
     * Ranges from 0 to 999999, paired with STAT_RESET_ITEM in bake.
     */
    private static final ForgeConfigSpec.IntValue STAT_RESET_COST;

    // ===== UI options =====
    private static ForgeConfigSpec.DoubleValue BOOK_SCALE;
    private static ForgeConfigSpec.BooleanValue BOOK_FOLLOW_GUI;
    /**
     * Defaults to 0.6 rather than 1.0, within a 0.25 to 2.5 range.
     */
    private static ForgeConfigSpec.DoubleValue CLASS_SELECT_SCALE;

    // ===== Main Menu: styled background toggle =====
    private static ForgeConfigSpec.BooleanValue MAINMENU_ENABLED;

    // Baked values of the example settings
    public static boolean logDirtBlock;
    /**
     * Baked copies of the example settings, overwritten on every load and reload.
     */
    public static int magicNumber;
    public static String magicNumberIntroduction;
    /**
     * Replaced by a new insertion-ordered set on each bake, not updated in place.
     */
    public static Set<Item> items;

    static {
        // ===== Leveling =====
        B.push("leveling");
        // The only value in the leveling section, giving path leveling.maxLevel with a range of 1
        // to 1000.
        MAX_LEVEL = B
                .comment("Player max level. Default: 75")
                .defineInRange("maxLevel", 75, 1, 1000);
        // Popped before the global switches so their dotted general paths resolve from the top
        // level instead of under leveling.
        B.pop();

        // Global switch
        MOBLEVEL_ENABLED = B
                .comment("Enable Mob Level system")
                .define("general.mobLevel.enabled", true);

        // Global switch: class-weapon restriction (attack speed debuff)
        JOBWEAPON_RESTR_ENABLED = B
                .comment("Enable class-weapon restriction (attack speed penalty)")
                .define("general.jobWeaponRestriction.enabled", true);

        // Spells terrain damage switch
        B.push("spells");
        // Resolves to spells.terrainDamage.enabled.
        SPELL_TERRAIN_DAMAGE = B
                .comment(
                        "Allow spells to destroy/alter terrain.",
                        "When false, spells still deal damage and show all effects, but leave the world intact:",
                        "  - Meteor: no crater, no scorched ground / fire",
                        "  - Orbital Beam: no dug-out hole",
                        "This is a COMMON setting, so on a server (or LAN world) only the host controls it.",
                        "Default: true"
                )
                .define("terrainDamage.enabled", true);
        B.pop();

        // MobLevel target filter
        B.push("mobTarget");
        // The mode is a free string with no validator restricting it to WHITELIST or BLACKLIST,
        // and bake forwards it unchanged.
        MOBTARGET_MODE = B
                .comment(
                        "How the whitelist/blacklist is interpreted.",
                        "- WHITELIST: must match whitelist AND not match blacklist",
                        "- BLACKLIST: must NOT match blacklist (whitelist ignored)",
                        "Default: WHITELIST"
                )
                .define("mode", "WHITELIST");

        // The element check only tests for a String, so patterns are not validated here, unlike
        // the blacklist.
        MOBTARGET_WHITELIST = B
                .comment(
                        "Which mobs are allowed to receive levels.",
                        "Patterns:",
                        "  - *            (all)",
                        "  - modid:*      (all entities in namespace)",
                        "  - modid:entity (exact)",
                        "Default: [\"*\"]"
                )
                .defineListAllowEmpty(
                        "whitelist",
                        List.of("*"),
                        o -> o instanceof String
                );

        // validateEntityOrWildcard does not consult the entity registry, so these default ids from
        // other mods stay valid when those mods are not installed.
        MOBTARGET_BLACKLIST = B
                .comment(
                        "Which mobs are excluded...", "Default excludes major bosses."
                )
                .defineListAllowEmpty(
                        "blacklist",
                        List.of(
                                "minecraft:warden",
                                "minecraft:wither",
                                "minecraft:ender_dragon",

                                // ===== Cataclysm =====
                                "cataclysm:ancient_remnant",
                                "cataclysm:ender_guardian",
                                "cataclysm:netherite_monstrosity",
                                "cataclysm:maledictus",
                                "cataclysm:ignis",
                                "cataclysm:scylla",

                                // ===== Iron's Spellbooks =====
                                "irons_spellbooks:dead_king",
                                "irons_spellbooks:dead_king_corpse",

                                // ===== Block Factory Bosses =====
                                "block_factorys_bosses:infernal_dragon",
                                "block_factorys_bosses:yeti",
                                "block_factorys_bosses:sandworm",
                                "block_factorys_bosses:underworld_knight",

                                // ===== Dungeons and Combat =====
                                "dungeons_and_combat:sunleia"
                        ),
                        Config::validateEntityOrWildcard
                );
        // Closes mobTarget so statReset opens at the top level.
        B.pop();

        // ===== Stat Reset currency =====
        B.push("statReset");
        // Kept as a raw string; bake forwards it without a registry check.
        STAT_RESET_ITEM = B
                .comment(
                        "Item id required to reset allocated stats.",
                        "Example: minecraft:diamond, minecraft:emerald, epicclassmod:your_currency",
                        "If invalid, it will fallback to minecraft:diamond."
                )
                .define("item", "minecraft:diamond");

        STAT_RESET_COST = B
                .comment("How many of the item are required.", "0 = free.")
                .defineInRange("cost", 20, 0, 999999);
        // Closes statReset; the mobLevel section pushed next stays open until both pops after the
        // loot tiers.
        B.pop();
        // ===== Leveling: MobLevel math =====
        B.push("mobLevel");
        // Defaults come from perLevelDefault, so the default list length follows
        // ModSettings.MOB_LEVELS; each element must be a Double.
        HP_MULT = B
                .comment("HP multiplier per level (55 entries)")
                .defineList("hpMult", perLevelDefault(1.0), o -> o instanceof Double);
        AD_MULT = B
                .comment("Attack Damage multiplier per level (55 entries)")
                .defineList("adMult", perLevelDefault(1.0), o -> o instanceof Double);
        // Entries need not sum to 1, because bake pads the list and rescales it with normalize.
        LEVEL_PROB = B
                .comment("Spawn probability per level (55 entries, will be normalized)")
                .defineList("levelProb", perLevelDefaultProb(), o -> o instanceof Double);
        // Ranges from 0 to 10 and is forwarded to ModSettings unchanged.
        XP_MULT = B
                .comment(
                        "Global multiplier for XP gained from killing leveled mobs.",
                        "1.0 = base curve, lower = slower leveling (longer playtime).",
                        "Default: 0.8"
                )
                .defineInRange("xpMultiplier", 0.8, 0.0, 10.0);

        // These two have no comment text in the generated file, and their dotted paths create a
        // dropChance subsection inside mobLevel.
        DROP_MIN = B
                .defineInRange("dropChance.min", 0.05, 0.0, 1.0);
        DROP_MAX = B
                .defineInRange("dropChance.max", 0.50, 0.0, 1.0);

        // Nested inside mobLevel, so the tiers resolve to mobLevel.loot.tier1 through
        // mobLevel.loot.tier4.
        B.push("loot");
        // The level bands appear only in the comment text; nothing in this class uses them.
        LOOT_T1 = B
                .comment("Tier1: Level 1~14; format: modid:item[*weight]")
                .defineListAllowEmpty(
                        "tier1",
                        List.of("minecraft:coal*6", "minecraft:raw_iron*5", "minecraft:raw_copper*5"),
                        Config::validateWeightedItem
                );
        LOOT_T2 = B
                .comment("Tier2: Level 15~27")
                .defineListAllowEmpty(
                        "tier2",
                        List.of(
                                "minecraft:coal*5",
                                "minecraft:raw_iron*5",
                                "minecraft:raw_copper*4",
                                "minecraft:raw_gold*3",
                                "minecraft:redstone*3",
                                "minecraft:lapis_lazuli*3"
                        ),
                        Config::validateWeightedItem
                );
        LOOT_T3 = B
                .comment("Tier3: Level 28~41")
                .defineListAllowEmpty(
                        "tier3",
                        List.of(
                                "minecraft:coal*4",
                                "minecraft:raw_iron*4",
                                "minecraft:raw_gold*4",
                                "minecraft:redstone*4",
                                "minecraft:lapis_lazuli*4",
                                "minecraft:diamond*2",
                                "minecraft:emerald*2"
                        ),
                        Config::validateWeightedItem
                );
        LOOT_T4 = B
                .comment("Tier4: Level 42~55")
                .defineListAllowEmpty(
                        "tier4",
                        List.of(
                                "minecraft:raw_iron*3",
                                "minecraft:raw_gold*3",
                                "minecraft:redstone*3",
                                "minecraft:lapis_lazuli*3",
                                "minecraft:diamond*3",
                                "minecraft:emerald*3",
                                "minecraft:netherite_scrap*1"
                        ),
                        Config::validateWeightedItem
                );
        // Closes loot.
        B.pop();
        // Closes mobLevel.
        B.pop();

        // ===== HUD toggles & layout =====
        B.push("hud");
        // Healthbar HUD
        B.push("healthbar");
        // Opens hud.healthbar; every value down to the next pop belongs to that section.
        HB_ENABLED  = B.comment("Enable the custom Souls-like health/armor/XP HUD")
                .define("enabled", true);

        // Paddings range from 0 to 10000 pixels.
        HB_PAD_X    = B.comment("Left padding (pixels) from screen origin")
                .defineInRange("padX", 12, 0, 10_000);

        HB_PAD_Y    = B.comment("Top padding (pixels) from screen origin")
                .defineInRange("padY", 12, 0, 10_000);

        HB_BAR_W    = B.comment("Bar width in pixels")
                .defineInRange("barW", 200, 60, 10_000);

        HB_BAR_H    = B.comment("Bar height in pixels")
                .defineInRange("barH", 12, 8, 256);

        HB_GAP      = B.comment("Vertical gap between bars")
                .defineInRange("gap", 8, 0, 256);

        HB_ICON_W   = B.comment("Icon width in pixels")
                .defineInRange("iconW", 14, 8, 128);

        HB_ICON_H   = B.comment("Icon height in pixels")
                .defineInRange("iconH", 14, 8, 128);

        HB_ICON_GAP = B.comment("Gap between icon and bar")
                .defineInRange("iconGap", 6, 0, 256);

        // Scale
        HB_SCALE    = B.comment("Scale factor for the custom healthbar HUD (bars & icons)")
                .defineInRange("scale", 1.0, 0.60, 2.5);
        // Closes healthbar while hud stays open for questPreview and tracker.
        B.pop();

        // Quest Preview HUD
        B.push("questPreview");
        QP_ENABLED = B.comment("Enable the right-side Quest Preview overlay")
                .define("enabled", true);

        QP_SCALE   = B.comment("Scale factor for the Quest Preview overlay (affects text, paddings, bars)")
                .defineInRange("scale", 1.0, 0.60, 2.5);
        // Closes questPreview.
        B.pop();

        // Tracker scale
        B.push("tracker");
        TRACKER_SCALE = B
                .comment("Scale factor for the top Tracker overlay (Boss/Structure tracker)")
                .defineInRange("scale", 1.0, 0.60, 2.5);
        // Closes tracker.
        B.pop();
        // Closes hud; every push in this file is matched by a pop, so the builder is back at the
        // top level for the next section.
        B.pop(); // hud

        // ===== Classes: starting max health (HP) =====
        B.push("classes");
        B.push("startingMaxHealth");
        // Resolves to classes.startingMaxHealth.enabled.
        CLASSES_START_HP_ENABLED = B
                .comment("If false, class starting max health is ignored (UI shows player's real MaxHealth)")
                .define("enabled", true);

        START_HP_WARRIOR   = B.comment("Warrior starting MAX_HEALTH (even, 2~40)")
                .defineInRange("warrior", 8.0, 2.0, 40.0);
        START_HP_PALADIN   = B.comment("Paladin starting MAX_HEALTH (even, 2~40)")
                .defineInRange("paladin", 10.0, 2.0, 40.0);
        START_HP_BERSERKER = B.comment("Berserker starting MAX_HEALTH (even, 2~40)")
                .defineInRange("berserker", 8.0, 2.0, 40.0);
        START_HP_REAPER    = B.comment("Reaper starting MAX_HEALTH (even, 2~40)")
                .defineInRange("reaper", 8.0, 2.0, 40.0);
        START_HP_SORCERER  = B.comment("Sorcerer starting MAX_HEALTH (even, 2~40)")
                .defineInRange("sorcerer", 6.0, 2.0, 40.0);
        START_HP_ARCHER    = B.comment("Archer starting MAX_HEALTH (even, 2~40)")
                .defineInRange("archer", 8.0, 2.0, 40.0);
        // Closes startingMaxHealth while classes stays open for maxHealthCap.
        B.pop();

        // MAX_HEALTH hard cap
        B.push("maxHealthCap");
        // Defaults to false, so the cap is off unless the file enables it.
        MAX_HEALTH_CAP_ENABLED = B
                .comment(
                        "Enable hard cap for player's final MAX_HEALTH.",
                        "If enabled, player's Max Health will NEVER exceed capValue (even with quest rewards)."
                )
                .define("enabled", false);

        MAX_HEALTH_CAP_VALUE = B
                .comment(
                        "Hard cap value for Attributes.MAX_HEALTH (final value).",
                        "Example: 100.0 means max health cannot exceed 100."
                )
                .defineInRange("capValue", 100.0, 1.0, 100_000.0);
        B.pop();
        // Closes classes.
        B.pop(); // classes

        // Class-specific weapon disallow lists (global, no preset)
        B.push("classWeapon");
        // The dotted paths put these six lists in a shared disallowAdd subsection under
        // classWeapon, keyed by class name.
        CW_ADD_WARRIOR   = B.defineListAllowEmpty("disallowAdd.warrior",   List.of(), o -> o instanceof String);
        CW_ADD_PALADIN   = B.defineListAllowEmpty("disallowAdd.paladin",   List.of(), o -> o instanceof String);
        CW_ADD_BERSERKER = B.defineListAllowEmpty("disallowAdd.berserker", List.of(), o -> o instanceof String);
        CW_ADD_REAPER    = B.defineListAllowEmpty("disallowAdd.reaper",    List.of(), o -> o instanceof String);
        CW_ADD_SORCERER  = B.defineListAllowEmpty("disallowAdd.sorcerer",  List.of(), o -> o instanceof String);
        CW_ADD_ARCHER    = B.defineListAllowEmpty("disallowAdd.archer",    List.of(), o -> o instanceof String);

        // The remove lists likewise share a disallowRemove subsection under classWeapon.
        CW_REMOVE_WARRIOR   = B.defineListAllowEmpty("disallowRemove.warrior",   List.of(), o -> o instanceof String);
        CW_REMOVE_PALADIN   = B.defineListAllowEmpty("disallowRemove.paladin",   List.of(), o -> o instanceof String);
        CW_REMOVE_BERSERKER = B.defineListAllowEmpty("disallowRemove.berserker", List.of(), o -> o instanceof String);
        CW_REMOVE_REAPER    = B.defineListAllowEmpty("disallowRemove.reaper",    List.of(), o -> o instanceof String);
        CW_REMOVE_SORCERER  = B.defineListAllowEmpty("disallowRemove.sorcerer",  List.of(), o -> o instanceof String);
        CW_REMOVE_ARCHER    = B.defineListAllowEmpty("disallowRemove.archer",    List.of(), o -> o instanceof String);
        // Closes classWeapon.
        B.pop();

        // ===== UI options =====
        B.push("ui");

        // Book (general book UI)
        B.push("book");
        // Ranges from 0.25 to 4.
        BOOK_SCALE = B
                .comment("Extra scale multiplier applied after fitting (BASE_GUI=4.2f is applied when followGuiScale=true). 1.0 = unchanged.")
                .defineInRange("scale", 1.0, 0.25, 4.0);
        BOOK_FOLLOW_GUI = B
                .comment("If true, also multiply by (current GUI scale / 4.2).")
                .define("followGuiScale", true);
        // Closes book.
        B.pop();

        // Class Select screen scale
        B.push("classSelect");
        CLASS_SELECT_SCALE = B
                .comment("Scale factor for the class select screen. 1.0 = normal, 0.6 = smaller")
                .defineInRange("scale", 0.60, 0.25, 2.5);
        // Closes classSelect.
        B.pop();

        // Main Menu background toggle
        B.push("mainMenu");
        MAINMENU_ENABLED = B
                .comment(
                        "Use the custom title screen background image (roh_background.png).",
                        "Default: true"
                )
                .define("enabled", true);
        // Closes mainMenu.
        B.pop();

        // Closes ui, leaving the builder at the top level before build.
        B.pop(); // ui

        // Must stay the final step, since a value defined after build would not be part of SPEC.
        SPEC = B.build();
    }

    /**
     * Registers SPEC under the COMMON type; onLoad and onReload match only that type, so
     * registering under another type would leave bake uncalled.
     */
    public static void register(ModLoadingContext ctx) {
        ctx.registerConfig(ModConfig.Type.COMMON, SPEC);
    }

    // ===== Validators =====
    private static boolean validateItemName(Object obj) {
        // Non-strings fail. A string passes only if the m_135820_ result is non-null and that id
        // is in the item registry.
        if (obj instanceof String s) {
            ResourceLocation rl = ResourceLocation.m_135820_(s);
            return rl != null && ForgeRegistries.ITEMS.containsKey(rl);
        }
        return false;
    }

    /**
     * "modid:item*weight" 패턴 검증 (예: minecraft:coal*5)
     */
    private static boolean validateWeightedItem(Object obj) {
        // Splits once on the first asterisk: minecraft:coal*5 gives id minecraft:coal and weight 5
        // and passes, while minecraft:coal has no weight part and passes too.
        if (obj instanceof String s) {
            String[] parts = s.split("\\*", 2);
            ResourceLocation rl = ResourceLocation.m_135820_(parts[0]);
            // The id part must be a registered item at the time of the check, whether or not a
            // weight follows.
            if (rl == null || !ForgeRegistries.ITEMS.containsKey(rl)) return false;

            if (parts.length == 1) return true;

            // Weights must parse as a positive int: minecraft:coal*0 fails on the sign,
            // minecraft:coal*x fails to parse, and minecraft:coal*5*2 fails because the weight
            // text is 5*2.
            try {
                int weight = Integer.parseInt(parts[1]);
                return weight > 0;
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Accepts three shapes after trimming: the bare wildcard, a namespace wildcard, or an exact
     * id.
     */
    private static boolean validateEntityOrWildcard(Object obj) {
        if (!(obj instanceof String s)) return false;
        String t = s.trim();
        // Blank or whitespace-only entries are rejected.
        if (t.isEmpty()) return false;

        if (t.equals("*")) return true;

        // A namespace wildcard such as modid:* leaves namespace modid and passes; :* leaves an
        // empty namespace and a:b:* leaves one containing a colon, and both fail.
        if (t.endsWith(":*")) {
            String ns = t.substring(0, t.length() - 2);
            return !ns.isEmpty() && ns.indexOf(':') < 0;
        }

        // An exact id only needs a non-null m_135820_ result; the entity registry is not
        // consulted.
        ResourceLocation rl = ResourceLocation.m_135820_(t);
        return rl != null;
    }

    // -------------------- Event hooks --------------------
    @SubscribeEvent
    public static void onLoad(final ModConfigEvent.Loading evt) {
        // Ignores loading events for other mods' configs and for other config types.
        if (evt.getConfig().getModId().equals("epicclassmod")
                && evt.getConfig().getType() == ModConfig.Type.COMMON) {
            bake();
        }
    }

    /**
     * Uses the same mod id and type filter as onLoad.
     */
    @SubscribeEvent
    public static void onReload(final ModConfigEvent.Reloading evt) {
        if (evt.getConfig().getModId().equals("epicclassmod")
                && evt.getConfig().getType() == ModConfig.Type.COMMON) {
            bake();
            // Called only on reload, and only after bake has passed the new disallow lists to
            // ModSettings.
            JobWeaponRegistry.applyConfigAddsAndRemoves();
        }
    }

    /**
     * Runs on every load and reload and passes every current value to its setter each time, not
     * only the values that changed.
     */
    private static void bake() {
        // 예제 바인딩
        logDirtBlock = LOG_DIRT_BLOCK.get();
        magicNumber = MAGIC_NUMBER.get();
        magicNumberIntroduction = MAGIC_NUMBER_INTRODUCTION.get();

        // Ids whose m_135820_ result or registry lookup is null are dropped; the LinkedHashSet
        // keeps file order and removes duplicates.
        items = ITEM_STRINGS.get().stream()
                .map(ResourceLocation::m_135820_)
                .filter(Objects::nonNull)
                .map(ForgeRegistries.ITEMS::getValue)
                .filter(Objects::nonNull)
                .collect(Collectors.toCollection(LinkedHashSet::new));

        ModSettings.setMaxLevel(MAX_LEVEL.get());

        // Read once so the setter and the mob sync below receive the same value.
        boolean mobLevelEnabled = MOBLEVEL_ENABLED.get();
        ModSettings.setMobLevelEnabled(mobLevelEnabled);

        // 서버가 실행 중이면 기존 엔티티에 즉시 반영되도록 전체 동기화를 1회 수행한다.
        MinecraftServer runningServer = ServerLifecycleHooks.getCurrentServer();
        // getCurrentServer returns null when no server is running, and then the sync is skipped;
        // with a running server the sync runs on every bake, even when the switch did not change.
        if (runningServer != null) {
            MobLevelHandler.syncAllMobsAfterToggle(runningServer, mobLevelEnabled);
        }

        ModSettings.setJobWeaponRestrEnabled(JOBWEAPON_RESTR_ENABLED.get());

        // Apply spells terrain damage setting
        ModSettings.setSpellTerrainDamageEnabled(SPELL_TERRAIN_DAMAGE.get());

        // Mob target filter
        ModSettings.setMobTargetMode(MOBTARGET_MODE.get());
        ModSettings.setMobWhitelist(MOBTARGET_WHITELIST.get());
        List<? extends String> blacklist = MOBTARGET_BLACKLIST.get();
        // A null blacklist is stored as an empty list.
        ModSettings.setMobBlacklist(blacklist == null ? List.of() : blacklist);

        // toArray pads to MOB_LEVELS with 1.0, so a short list or one with null entries still
        // yields a full-length array.
        ModSettings.setHpMult(toArray(HP_MULT.get(), ModSettings.MOB_LEVELS, 1.0));
        ModSettings.setAdMult(toArray(AD_MULT.get(), ModSettings.MOB_LEVELS, 1.0));
        // Missing probabilities default to 1/MOB_LEVELS, and normalize then rescales the whole
        // array so its non-negative entries sum to 1.
        ModSettings.setLevelProb(normalize(toArray(LEVEL_PROB.get(), ModSettings.MOB_LEVELS, 1.0 / ModSettings.MOB_LEVELS)));
        ModSettings.setXpMult(XP_MULT.get());

        // Clamped first and then ordered: min 0.6 with max 0.2 is stored as min 0.2 and max 0.6.
        double min = clamp01(DROP_MIN.get());
        double max = clamp01(DROP_MAX.get());
        if (min > max) { double t = min; min = max; max = t; }
        ModSettings.setDropMin(min);
        ModSettings.setDropMax(max);

        // The four tier lists are passed as the raw strings read from the config.
        ModSettings.setLootTiers(LOOT_T1.get(), LOOT_T2.get(), LOOT_T3.get(), LOOT_T4.get());

        // ===== Classes: starting max health =====
        ModSettings.setClassStartHpEnabled(CLASSES_START_HP_ENABLED.get());
        ModSettings.setStartHpWarrior(START_HP_WARRIOR.get());
        ModSettings.setStartHpPaladin(START_HP_PALADIN.get());
        ModSettings.setStartHpBerserker(START_HP_BERSERKER.get());
        ModSettings.setStartHpReaper(START_HP_REAPER.get());
        ModSettings.setStartHpSorcerer(START_HP_SORCERER.get());
        ModSettings.setStartHpArcher(START_HP_ARCHER.get());

        // MAX_HEALTH hard cap
        ModSettings.setMaxHealthCapEnabled(MAX_HEALTH_CAP_ENABLED.get());
        // Stored whether or not the cap switch above is enabled.
        ModSettings.setMaxHealthCapValue(MAX_HEALTH_CAP_VALUE.get());

        // Class weapon lists
        ModSettings.setClassWeaponDisallowAdds(
                CW_ADD_WARRIOR.get(), CW_ADD_PALADIN.get(), CW_ADD_BERSERKER.get(),
                CW_ADD_REAPER.get(), CW_ADD_SORCERER.get(), CW_ADD_ARCHER.get()
        );
        ModSettings.setClassWeaponDisallowRemoves(
                CW_REMOVE_WARRIOR.get(), CW_REMOVE_PALADIN.get(), CW_REMOVE_BERSERKER.get(),
                CW_REMOVE_REAPER.get(), CW_REMOVE_SORCERER.get(), CW_REMOVE_ARCHER.get()
        );

        // HUD healthbar
        ModSettings.setHudHealthbarEnabled(HB_ENABLED.get());
        ModSettings.setHudPadX(HB_PAD_X.get());
        ModSettings.setHudPadY(HB_PAD_Y.get());
        ModSettings.setHudBarW(HB_BAR_W.get());
        ModSettings.setHudBarH(HB_BAR_H.get());
        ModSettings.setHudGap(HB_GAP.get());
        ModSettings.setHudIconW(HB_ICON_W.get());
        ModSettings.setHudIconH(HB_ICON_H.get());
        ModSettings.setHudIconGap(HB_ICON_GAP.get());
        ModSettings.setHudScale(HB_SCALE.get());

        // QUEST preview
        ModSettings.setQuestPreviewEnabled(QP_ENABLED.get());
        ModSettings.setQuestPreviewScale(QP_SCALE.get());

        // Tracker overlay
        ModSettings.setTrackerScale(TRACKER_SCALE.get());

        // UI: book/classSelect/mainmenu
        ModSettings.setBookScale(BOOK_SCALE.get());
        ModSettings.setBookFollowGui(BOOK_FOLLOW_GUI.get());
        ModSettings.setClassSelectScale(CLASS_SELECT_SCALE.get());
        ModSettings.setMainMenuStyled(MAINMENU_ENABLED.get());

        // Stat Reset currency bind
        ModSettings.setStatResetItemId(STAT_RESET_ITEM.get());
        ModSettings.setStatResetCost(STAT_RESET_COST.get());
    }

    // -------------------- helpers --------------------
    private static double[] toArray(List<? extends Double> list, int expect, double defVal){
        // The length is the larger of expect and the list size, so extra entries are kept: with
        // expect 55 and a 3-entry list, indices 0 to 2 are copied and 3 to 54 get defVal. Null
        // entries also become defVal.
        double[] out = new double[Math.max(expect, list.size())];
        for (int i=0;i<out.length;i++) {
            out[i] = (i < list.size() && list.get(i) != null) ? list.get(i) : defVal;
        }
        return out;
    }
    /**
     * Negative entries count as 0, so [2, -1, 2] sums to 4 and becomes [0.5, 0, 0.5]. The array is
     * modified in place and returned.
     */
    private static double[] normalize(double[] a){
        double sum=0; for(double v:a) sum+=Math.max(0,v);
        // When every entry is zero or negative, each slot gets 1/length, for example 0.25 each for
        // four slots; Math.max avoids dividing by zero for an empty array.
        if(sum<=0){
            double eq=1.0/Math.max(1,a.length);
            for(int i=0;i<a.length;i++) a[i]=eq;
            return a;
        }
        for(int i=0;i<a.length;i++) a[i]=Math.max(0,a[i])/sum;
        return a;
    }
    /**
     * Pins a value into the 0 to 1 range, so 1.3 becomes 1.0 and -0.2 becomes 0.0.
     */
    private static double clamp01(double v){ return Math.max(0.0, Math.min(1.0, v)); }

    /**
     * Builds a new mutable list of MOB_LEVELS copies of v, used as the default for the per-level
     * lists.
     */
    private static List<Double> perLevelDefault(double v){
        ArrayList<Double> a=new ArrayList<>();
        for(int i=0;i<ModSettings.MOB_LEVELS;i++) a.add(v);
        return a;
    }
    /**
     * A uniform default in which each level gets 1/MOB_LEVELS, so the entries sum to 1 up to
     * floating-point rounding.
     */
    private static List<Double> perLevelDefaultProb(){
        return perLevelDefault(1.0/ModSettings.MOB_LEVELS);
    }
}
