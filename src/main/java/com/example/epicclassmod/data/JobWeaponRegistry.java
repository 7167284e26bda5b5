package com.example.epicclassmod.data;

import com.example.epicclassmod.data.PlayerClassData.ClassType;
import com.example.epicclassmod.init.ModItems;

import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.tags.ITag;
import net.minecraftforge.registries.tags.ITagManager;

/** Weapon restrictions per class. Items NOT in the disallowed set are free for that class. */
public final class JobWeaponRegistry {

    /** Global penalty factor for NON-primary class weapons (0..1). */
    public static final double NON_CLASS_WEAPON_SPEED_PENALTY = 0.65;

    /**
     * Static-only holder; never instantiated.
     */
    private JobWeaponRegistry() {}

    // ===========================================================
    // Internal allow/deny map
    // ===========================================================
    private static final EnumMap<ClassType, Set<ResourceLocation>> DISALLOWED = new EnumMap<>(ClassType.class);

    // Shared materials for EF swords
    private static final List<String> EF_MATERIALS = List.of("wooden","stone","golden","iron","diamond","netherite");

    // Revolvers (ECM) – non-primary weapon for everyone except archer
    private static final List<String> REVOLVERS = List.of(
            "epicclassmod:western_revolver",
            "epicclassmod:navy_revolver",
            "epicclassmod:fang_revolver",
            "epicclassmod:rosethorn_revolver"
    );
    
    static {
        // Every class, NONE included, gets an empty set first, so lookups never return null for a
        // known type.
        for (ClassType t : ClassType.values()) {
            DISALLOWED.put(t, new HashSet<>());
        }

        // ===========================
        // WARRIOR
        // ===========================

        // Disalow ALL minecraft:*_sword
        disallowAllMinecraftSwords(ClassType.WARRIOR);

        // KEEP: vanilla axes (NOT minecraft:*_sword so they are automatically allowed)
        disallowMany(ClassType.WARRIOR,
                "minecraft:trident",
                "efn:ruinsgreatsword",
                "efn:nf_shortsword",
                "efn:nf_claw",
                "efn:fire_exsiliumgladius",
                "efn:meen_spear",
        		"efn:nf_dual_sword"
        );

        // Disallow EF dagger/greatsword/longsword/spear (wooden..netherite)
        disallowEpicFightVariants(ClassType.WARRIOR, EF_MATERIALS,
                "dagger", "greatsword", "longsword", "spear");
        
        // ===========================
        // PALADIN: LONGSWORD EF.
        // ===========================
        // Disalow common unscaleable blades
        disallowMany(ClassType.PALADIN,
                "epicfight:glove",
                "epicfight:uchigatana",
                "efn:ruinsgreatsword", // too big to be used
                "efn:nf_claw",
                "efn:meen_spear",
                "efn:yamato_dmc4_in_sheath",
                "efn:yamato_dmc_in_sheath",
                "efn:nf_dual_sword"
        );

        // Disallow EF dagger/spear/tachi (wooden..netherite)
        // KEEP: minecraft:*_axe (todos) e todas as variantes EF de longsword (todos os materiais)
        disallowEpicFightVariants(ClassType.PALADIN,
                EF_MATERIALS,
                "spear", "tachi", "dagger");
        
        // ============================
        // BERSEKER:  GREATSWORDS EF. 
        // ============================
        disallowAllMinecraftSwords(ClassType.BERSERKER);
        
        // Disalow exotic blades
        disallowMany(ClassType.BERSERKER,
                "epicfight:glove",
                "epicfight:uchigatana",
                "efn:nf_claw",
                "efn:meen_spear",
                "efn:yamato_dmc4_in_sheath",
                "efn:yamato_dmc_in_sheath",
                "efn:sword_of_pioneer",
                "efn:nf_dual_sword"
        );

        // Disallow EF dagger/longsword/spear/tachi (wooden..netherite)
        disallowEpicFightVariants(ClassType.BERSERKER,
                EF_MATERIALS,
                "dagger", "longsword", "spear", "tachi");

        // ===========================
        // REAPER: DAGGER EF. 
        // ===========================
        disallowAllMinecraftSwords(ClassType.REAPER);
        
        // Disalow common unscaleable blades
        disallowMany(ClassType.REAPER,
                "epicfight:glove",
                "epicfight:uchigatana",
                "efn:ruinsgreatsword", // too big to be used
                "efn:nf_shortsword",
                "efn:nf_claw",
                "efn:fire_exsiliumgladius",
                "efn:meen_spear",
                "efn:yamato_dmc4_in_sheath",
                "efn:yamato_dmc_in_sheath"
        );

        // Disallow EF greatsword/longsword/spear/tachi (wooden..netherite)
        disallowEpicFightVariants(ClassType.REAPER,
                EF_MATERIALS,
                "greatsword", "longsword", "spear", "tachi");
        
        // ===========================
        // ARCHER
        // ===========================
        disallowAllMinecraftSwords(ClassType.ARCHER);
        
        // Disallow common unscaleable blades
        disallowMany(ClassType.ARCHER,
        		"minecraft:trident",
                "epicfight:glove",
                "epicfight:uchigatana",
                "efn:ruinsgreatsword",
                "efn:nf_shortsword",
                "efn:nf_dual_sword",
                "efn:nf_claw",
                "efn:fire_exsiliumgladius",
                "efn:meen_spear",
                "efn:yamato_dmc4_in_sheath",
                "efn:yamato_dmc_in_sheath",
                "efn:sword_of_pioneer"
        );

        // Disallow EF dagger/longsword/greatsword/spear/tachi (wooden..netherite)
        disallowEpicFightVariants(ClassType.ARCHER,
                EF_MATERIALS,
                "dagger", "longsword", "greatsword", "spear", "tachi");
        
        // ===========================
        // SORCERER
        // ===========================
        
        disallowAllMinecraftSwords(ClassType.SORCERER);
        
        // Disallow common unscaleable blades
        disallowMany(ClassType.SORCERER,
        		"minecraft:trident",
                "epicfight:glove",
                "epicfight:uchigatana",
                "efn:ruinsgreatsword",
                "efn:nf_shortsword",
                "efn:nf_dual_sword",
                "efn:nf_claw",
                "efn:fire_exsiliumgladius",
                "efn:meen_spear",
                "efn:yamato_dmc4_in_sheath",
                "efn:yamato_dmc_in_sheath",
                "efn:sword_of_pioneer"
        );

        // Disallow EF dagger/longsword/greatsword/spear/tachi (wooden..netherite)
        disallowEpicFightVariants(ClassType.SORCERER,
                EF_MATERIALS,
                "dagger", "longsword", "greatsword", "spear", "tachi");
        // ===========================
        // Revolvers: disallowed for EVERYONE except ARCHER
        // ===========================
        for (ClassType t : ClassType.values()) {
            // NONE is skipped because queries always treat it as unrestricted.
            if (t == ClassType.ARCHER || t == ClassType.NONE) continue;
            disallowMany(t, REVOLVERS.toArray(String[]::new));
        }
    }

    // ===========================================================
    // Builder helpers
    // ===========================================================
    public static void disallow(ClassType type, ResourceLocation itemId) {
        if (type == null || itemId == null) return;
        // computeIfAbsent keeps this working after clear or for a type without a set; duplicates
        // are ignored by the set.
        DISALLOWED.computeIfAbsent(type, t -> new HashSet<>()).add(itemId);
    }

    public static void disallow(ClassType type, ItemLike item) {
        if (type == null || item == null) return;
        // Items with no registry key are skipped silently.
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(item.m_5456_());
        if (id != null) disallow(type, id);
    }

    public static void disallow(ClassType type, String itemId) {
        if (type == null || itemId == null) return;
        // The parse can return null for malformed ids, which are skipped silently instead of
        // throwing.
        ResourceLocation rl = ResourceLocation.m_135820_(itemId);
        if (rl != null) disallow(type, rl);
    }

    /**
     * A null type is let through here and dropped later inside disallow.
     */
    public static void disallowMany(ClassType type, String... itemIds) {
        if (itemIds == null) return;
        for (String s : itemIds) disallow(type, s);
    }

    /** Disallow ALL items with id like minecraft:*_sword */
    public static int disallowAllMinecraftSwords(ClassType type) {
        // Matches only ids already registered, so swords registered later are not covered by this
        // scan.
        return disallowByIdSuffix(type, "minecraft", "_sword");
    }

    /** Disallow all items whose id.path ends with the given suffix for a namespace. */
    public static int disallowByIdSuffix(ClassType type, String namespace, String suffix) {
        if (type == null || namespace == null || suffix == null) return 0;
        int added = 0;
        // Scans every registered item id; the return value counts matches even when one was
        // already in the set.
        for (ResourceLocation id : ForgeRegistries.ITEMS.getKeys()) {
            if (!namespace.equals(id.m_135827_())) continue;
            String path = id.m_135815_();
            // Suffix match on the path only, e.g. minecraft:iron_sword matches but a path ending
            // in _swords does not.
            if (path.endsWith(suffix)) {
                disallow(type, id);
                added++;
            }
        }
        return added;
    }

    /** Disallow EpicFight variants like wooden_spear, stone_spear ... for selected item types. */
    public static void disallowEpicFightVariants(ClassType type, List<String> materials, String... bases) {
        if (type == null || materials == null || bases == null) return;
        for (String base : bases) {
            for (String mat : materials) {
                // Builds ids without checking they exist, e.g. stone + spear gives
                // epicfight:stone_spear; ids never registered just never match.
                disallow(type, new ResourceLocation("epicfight", mat + "_" + base));
            }
        }
    }
    
    /**
     * Apply adds/removes from ModSettings to DISALLOWED sets. Call after static init & load.
     */
    public static void applyConfigAddsAndRemoves() {
        // Only changes the current sets; the static defaults are not restored first, so calling
        // twice applies the removes and adds on top of earlier results.
        for (ClassType t : ClassType.values()) {
            if (t == ClassType.NONE) continue;
            // Remove first (un-blacklist)
            for (ResourceLocation rl : expandEntries(ModSettings.cwRemove(t))) {
                // Removes run before adds, so an entry listed in both ends up disallowed.
                Set<ResourceLocation> set = DISALLOWED.get(t);
                if (set != null) set.remove(rl);
            }
            // Then add (blacklist)
            for (ResourceLocation rl : expandEntries(ModSettings.cwAdd(t))) {
                disallow(t, rl);
            }
        }
    }

    /**
     * Expand entries into explicit item ResourceLocations:
     * - minecraft:..., mod:..., item ids
     * - #namespace:tag (through ForgeRegistries tags)
     * Automatically filters out invalid/unknown ids.
     */
    @SuppressWarnings("unchecked")
    private static Set<ResourceLocation> expandEntries(List<String> entries) {
        // Returns an empty set for null input, making the caller's loops no-ops.
        Set<ResourceLocation> out = new HashSet<>();
        if (entries == null) return out;

        IForgeRegistry<Item> itemsReg = ForgeRegistries.ITEMS;
        ITagManager<Item> tagMgr = itemsReg.tags();

        for (String s : entries) {
            if (s == null || s.isBlank()) continue;

            // A leading # marks a tag; its members are resolved now, so tag changes after this
            // call are not reflected.
            if (s.startsWith("#")) {
                // Tag: #namespace:tagPath
                ResourceLocation tagId = ResourceLocation.m_135820_(s.substring(1));
                // A malformed tag id skips just that entry.
                if (tagId == null) continue;
                TagKey<Item> tagKey = TagKey.m_203882_(itemsReg.getRegistryKey(), tagId);
                ITag<Item> tag = tagMgr.getTag(tagKey);
                if (tag != null) {
                    tag.stream().forEach(item -> {
                        ResourceLocation id = itemsReg.getKey(item);
                        if (id != null) out.add(id);
                    });
                }
            } else {
                // explicit item id
                ResourceLocation rl = ResourceLocation.m_135820_(s);
                // Unregistered explicit ids are dropped, so typos in config have no effect.
                if (rl != null && itemsReg.containsKey(rl)) {
                    out.add(rl);
                }
            }
        }
        return out;
    }
    
 // ===========================================================
    // Queries
    // ===========================================================

    /** True if this item is NOT allowed for this class. */
    public static boolean isNonClassWeapon(ClassType type, ItemStack stack) {
        // Empty hands and empty stacks are never penalized.
        if (stack == null || stack.m_41619_()) return false;
        // NONE and a missing class mean no restriction.
        if (type == null || type == ClassType.NONE) return false;
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        if (id == null) return false;
        Set<ResourceLocation> set = DISALLOWED.get(type);
        return set != null && set.contains(id);
    }

    /** Convenience: true if restrictions are enabled and the main-hand item is a non-class weapon. */
    public static boolean shouldPenalize(Player p, ItemStack mainhand) {
        // The config switch is checked first, so with restrictions off no class lookup is done.
        if (!ModSettings.isJobWeaponRestrEnabled()) return false;
        return isNonClassWeapon(PlayerClassData.get(p), mainhand);
    }

    /** True if the stack item is a mod staff. */
    public static boolean isModStaff(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return false;
        return ModItems.isStaff(stack.m_41720_());
    }

    /** True if this class must NOT use mod staves (all except SORCERER and NONE). */
    public static boolean isStaffRestricted(ClassType type, ItemStack stack) {
        if (type == null || type == ClassType.NONE) return false;
        // SORCERER is the only class allowed to use staves.
        if (type == ClassType.SORCERER) return false; // allowed
        return isModStaff(stack);
    }

    /**
     * Returns a read-only view of the live set, so later changes show through it; a type with no
     * set gives an empty set.
     */
    public static Set<ResourceLocation> nonClassSet(ClassType type) {
        Set<ResourceLocation> s = DISALLOWED.get(type);
        return s == null ? Collections.emptySet() : Collections.unmodifiableSet(s);
    }

    /**
     * Empties the set but keeps it in the map, so later disallow calls still add to it.
     */
    public static void clear(ClassType type) {
        Set<ResourceLocation> s = DISALLOWED.get(type);
        if (s != null) s.clear();
    }
    /**
     * Leaves every type with an empty set; the static defaults return only on a new class load.
     */
    public static void clearAll() {
        for (Set<ResourceLocation> s : DISALLOWED.values()) s.clear();
    }
}
