/*
 * Holds the mod's runtime settings as static volatile fields, read through getters and written
 * through setters that clamp or clean each value as it is stored. Mob filtering combines the
 * target mode with the whitelist and blacklist, and the result comes from `isMobIdAllowed`.
 * Per-level mob arrays are always kept at `MOB_LEVELS` entries and are handed out as copies. List
 * inputs go through `copyList` and are stored as immutable lists. Per-class values are looked up
 * by switching on `PlayerClassData.ClassType`, and `NONE` falls to the default branches.
 */
package com.example.epicclassmod.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Only static members and a private constructor, so every caller shares one process-wide copy of
 * these settings, and the `volatile` fields make each new value visible to other threads.
 */
public final class ModSettings {
    private ModSettings() {}

    // area: levels
    private static volatile int maxLevel = 75;                       // player level cap (1..1000)
    public static final int MOB_LEVELS = 55;                        // level cap for mob scaling tiers
    public static int getMaxLevel() { return maxLevel; }
    /**
     * Out-of-range input is clamped rather than rejected, so 0 stores 1 and 5000 stores 1000.
     */
    public static void setMaxLevel(int v) { maxLevel = Math.max(1, Math.min(1000, v)); }

    // Mob level cap (1..MOB_LEVELS)
    private static volatile int mobMaxLevel = MOB_LEVELS;
    public static int getMobMaxLevel() { return mobMaxLevel; }
    /**
     * The mob cap can never exceed `MOB_LEVELS` (55), which is also the fixed length of the
     * per-level arrays below.
     */
    public static void setMobMaxLevel(int v) { mobMaxLevel = Math.max(1, Math.min(MOB_LEVELS, v)); }

    // Toggles
    private static volatile boolean mobLevelEnabled = true;
    private static volatile boolean jobWeaponRestrEnabled = true;
    private static volatile boolean spellTerrainDamageEnabled = true;
    private static volatile boolean questPreviewEnabled = true;
    private static volatile double questPreviewScale = 1.0;
    private static volatile boolean classStartHpEnabled = true;
    private static volatile boolean partyHudEnabled = true;

    // Global max-health cap
    private static volatile boolean maxHealthCapEnabled = false;
    private static volatile double maxHealthCapValue = 100D;

    public static boolean isMobLevelEnabled() { return mobLevelEnabled; }
    public static void setMobLevelEnabled(boolean v) { mobLevelEnabled = v; }

    public static boolean isJobWeaponRestrEnabled() { return jobWeaponRestrEnabled; }
    public static void setJobWeaponRestrEnabled(boolean v) { jobWeaponRestrEnabled = v; }
    public static boolean isSpellTerrainDamageEnabled() { return spellTerrainDamageEnabled; }
    public static void setSpellTerrainDamageEnabled(boolean v) { spellTerrainDamageEnabled = v; }
    public static boolean isQuestPreviewEnabled() { return questPreviewEnabled; }
    public static void setQuestPreviewEnabled(boolean v) { questPreviewEnabled = v; }
    public static double getQuestPreviewScale() { return questPreviewScale; }
    /**
     * Clamped to 0.6..2.5, so for example 3.0 stores 2.5 and 0.1 stores 0.6.
     */
    public static void setQuestPreviewScale(double v) { questPreviewScale = Math.max(0.6, Math.min(2.5, v)); }

    public static boolean isClassStartHpEnabled() { return classStartHpEnabled; }
    public static void setClassStartHpEnabled(boolean v) { classStartHpEnabled = v; }

    public static boolean isPartyHudEnabled() { return partyHudEnabled; }
    public static void setPartyHudEnabled(boolean v) { partyHudEnabled = v; }

    // === Max health cap ===
    public static boolean isMaxHealthCapEnabled() { return maxHealthCapEnabled; }
    public static void setMaxHealthCapEnabled(boolean v) { maxHealthCapEnabled = v; }

    public static double getMaxHealthCapValue() { return maxHealthCapValue; }
    /**
     * Only a lower bound of 1 is applied, and there is no upper limit.
     */
    public static void setMaxHealthCapValue(double v) { maxHealthCapValue = Math.max(1D, v); }

    // === Health HUD ===
    private static volatile boolean hudHealthbarEnabled = true;
    private static volatile int hudPadX = 12;
    private static volatile int hudPadY = 12;
    private static volatile int hudBarW = 200;
    private static volatile int hudBarH = 12;
    private static volatile int hudGap = 8;
    private static volatile int hudIconW = 14;
    private static volatile int hudIconH = 14;
    private static volatile int hudIconGap = 6;

    // --- HUD scale controls ---
    private static volatile double hudScale = 1.0;      // class health HUD scale
    private static volatile double partyHudScale = 1.0; // party HUD scale
    private static volatile double trackerScale = 1.0;  // tracker HUD scale

    // Class selection menu HUD scale (percentage-style: 0.60 = 60%)
    private static volatile double classSelectScale = 0.60;

    public static boolean isHudHealthbarEnabled() { return hudHealthbarEnabled; }
    public static int getHudPadX() { return hudPadX; }
    public static int getHudPadY() { return hudPadY; }
    public static int getHudBarW() { return hudBarW; }
    public static int getHudBarH() { return hudBarH; }
    public static int getHudGap() { return hudGap; }
    public static int getHudIconW() { return hudIconW; }
    public static int getHudIconH() { return hudIconH; }
    public static int getHudIconGap() { return hudIconGap; }

    public static double getHudScale() { return hudScale; }
    public static double getPartyHudScale() { return partyHudScale; }
    public static double getTrackerScale() { return trackerScale; }
    public static double getClassSelectScale() { return classSelectScale; }

    public static void setHudHealthbarEnabled(boolean v) { hudHealthbarEnabled = v; }
    /**
     * Each HUD layout setter clamps to its own range, for example `setHudBarW(10)` stores 60 and
     * `setHudBarH(500)` stores 256.
     */
    public static void setHudPadX(int v) { hudPadX = clamp(v, 0, 10000); }
    public static void setHudPadY(int v) { hudPadY = clamp(v, 0, 10000); }
    public static void setHudBarW(int v) { hudBarW = clamp(v, 60, 10000); }
    public static void setHudBarH(int v) { hudBarH = clamp(v, 8, 256); }
    public static void setHudGap(int v) { hudGap = clamp(v, 0, 256); }
    public static void setHudIconW(int v) { hudIconW = clamp(v, 8, 128); }
    public static void setHudIconH(int v) { hudIconH = clamp(v, 8, 128); }
    public static void setHudIconGap(int v) { hudIconGap = clamp(v, 0, 256); }

    /**
     * The three HUD scales share the range 0.6..2.5, while the class-select scale below allows
     * values down to 0.25.
     */
    public static void setHudScale(double v) { hudScale = Math.max(0.6, Math.min(2.5, v)); }
    public static void setPartyHudScale(double v) { partyHudScale = Math.max(0.6, Math.min(2.5, v)); }
    public static void setTrackerScale(double v) { trackerScale = Math.max(0.6, Math.min(2.5, v)); }
    public static void setClassSelectScale(double v) { classSelectScale = Math.max(0.25, Math.min(2.5, v)); }

    // area: mob targeting
    public enum MobTargetMode { WHITELIST, BLACKLIST }
    private static volatile MobTargetMode mobTargetMode = MobTargetMode.WHITELIST;

    /**
     * With "*" and the default WHITELIST mode, every id that is not blacklisted is allowed.
     */
    private static volatile List<String> mobWhitelist = List.of("*"); // default: allow everything unless you choose otherwise
    /**
     * Blacklist entries win in both modes, because `isMobIdAllowed` rejects any id they match.
     */
    private static volatile List<String> mobBlacklist = List.of(
            // Vanilla bosses / very late-game
            "minecraft:warden", "minecraft:wither", "minecraft:ender_dragon",

            // Cataclysm
            "cataclysm:ancient_remnant",
            "cataclysm:ender_guardian",
            "cataclysm:netherite_monstrosity",
            "cataclysm:maledictus",
            "cataclysm:ignis",
            "cataclysm:scylla",

            // Irons Spellbooks
            "irons_spellbooks:dead_king",
            "irons_spellbooks:dead_king_corpse",

            // Block Factory's Bosses
            "block_factorys_bosses:infernal_dragon",
            "block_factorys_bosses:yeti",
            "block_factorys_bosses:sandworm",
            "block_factorys_bosses:underworld_knight",

            // Dungeons & Combat
            "dungeons_and_combat:sunleia"
    );

    public static MobTargetMode getMobTargetMode() { return mobTargetMode; }
    /**
     * Null, blank or unrecognised text falls back to WHITELIST, while input such as " blacklist "
     * is trimmed and upper-cased to BLACKLIST.
     */
    public static void setMobTargetMode(String s) {
        if (s == null) { mobTargetMode = MobTargetMode.WHITELIST; return; }
        String v = s.trim().toUpperCase(java.util.Locale.ROOT);
        try { mobTargetMode = MobTargetMode.valueOf(v); } catch (Exception e) { mobTargetMode = MobTargetMode.WHITELIST; }
    }
    public static List<String> getMobWhitelist() { return mobWhitelist; }
    public static List<String> getMobBlacklist() { return mobBlacklist; }
    /**
     * Stored through `copyList`, so null entries and blank strings are dropped, entries are
     * trimmed, and the caller's list is not kept.
     */
    public static void setMobWhitelist(List<? extends String> v) { mobWhitelist = copyList(v); }
    public static void setMobBlacklist(List<? extends String> v) { mobBlacklist = copyList(v); }

    /**
     * Supports:
     *  - "*" wildcard (matches everything)
     *  - "namespace:*" (namespace wildcard)
     *  - exact "namespace:path"
     */
    private static boolean matches(String id, String rule) {
        // Rules are trimmed but the id is not, and the comparison is case-sensitive, so
        // "Minecraft:zombie" does not match "minecraft:zombie".
        if (rule == null) return false;
        String r = rule.trim();
        if (r.isEmpty()) return false;
        if (r.equals("*")) return true;

        // namespace wildcard
        if (r.endsWith(":*")) {
            // With "minecraft:*" the namespace is "minecraft", and the id must start with
            // "minecraft:", so "minecraftx:foo" does not match.
            String ns = r.substring(0, r.length() - 2);
            return id.startsWith(ns + ":");
        }

        return id.equals(r);
    }

    private static boolean anyMatch(String id, List<String> rules) {
        if (rules == null || rules.isEmpty()) return false;
        for (String r : rules) {
            if (matches(id, r)) return true;
        }
        return false;
    }

    /** Query whether a mob id is allowed under current mode. */
    public static boolean isMobIdAllowed(String id) {
        // Null or blank ids are never allowed, whatever the mode or lists contain.
        if (id == null || id.isBlank()) return false;

        // The blacklist is checked first because it vetoes in both branches below.
        boolean inBlack = anyMatch(id, mobBlacklist);
        // In WHITELIST mode an empty whitelist allows nothing, because `anyMatch` returns false
        // for an empty list.
        if (mobTargetMode == MobTargetMode.WHITELIST) {
            boolean inWhite = anyMatch(id, mobWhitelist);
            return inWhite && !inBlack;
        } else {
            // BLACKLIST mode ignores the whitelist entirely.
            return !inBlack;
        }
    }

    // area: mob scaling defaults
    // Mob multipliers default to 1.0; level probabilities default to uniform.
    private static volatile double[] HP_MULT = fill(MOB_LEVELS, 1.00);
    private static volatile double[] AD_MULT = fill(MOB_LEVELS, 1.00);
    /**
     * Each of the 55 levels starts with 1/55, and normalizing keeps the sum at 1.
     */
    private static volatile double[] LEVEL_PROB = normalize(fill(MOB_LEVELS, 1.0 / MOB_LEVELS));
    private static volatile double DROP_MIN = 0.05;
    private static volatile double DROP_MAX = 0.50;
    // Global XP multiplier.
    private static volatile double xpMult = 0.80;

    public static double xpMult() { return xpMult; }
    /**
     * Clamped to 0..10, so negative input stores 0.
     */
    public static void setXpMult(double v) { xpMult = Math.max(0, Math.min(10.0, v)); }

    /**
     * Starts with four mutable empty lists, but `lootTier` only hands out copies, and
     * `setLootTiers` replaces all four with immutable lists.
     */
    private static volatile List<List<String>> LOOT_TIERS = List.of(
            new ArrayList<>(),
            new ArrayList<>(),
            new ArrayList<>(),
            new ArrayList<>()
    );

    // area: starting max health per class
    // Forced even and clamped.
    private static volatile double startHpWarrior = 8.0; // 4 hearts
    private static volatile double startHpPaladin = 10.0; // 5 hearts
    private static volatile double startHpBerserker = 8.0; // 4 hearts
    private static volatile double startHpReaper = 8.0; // 4 hearts
    private static volatile double startHpSorcerer = 6.0; // 3 hearts
    private static volatile double startHpArcher = 8.0; // 4 hearts

    /**
     * Clamps to 2..40, rounds, and then moves an odd result to the even neighbour on the side of
     * the input. For example, 7.4 rounds to 7, which is below 7.4, so it becomes 8. 6.6 rounds to
     * 7, which is above 6.6, so it becomes 6. An exact 7.0 also goes down to 6.
     */
    private static double evenHp(double v) {
        // clamp to supported range (1..20 hearts), then force even
        v = Math.max(2.0, Math.min(40.0, v));
        int n = (int)Math.round(v);
        // For an odd value `n` with `n` < `v`, adding 1 cannot pass 40, because `v` ≤ 40 forces
        // `n` ≤ 39. Subtracting 1 from 3 gives 2, so the result always stays within 2..40.
        if ((n & 1) == 1) n += (n < v ? 1 : -1);
        n = Math.max(2, n);
        return n;
    }

    public static void setStartHpWarrior(double v)  { startHpWarrior  = evenHp(v); }
    public static void setStartHpPaladin(double v)  { startHpPaladin  = evenHp(v); }
    public static void setStartHpBerserker(double v){ startHpBerserker = evenHp(v); }
    public static void setStartHpReaper(double v)   { startHpReaper   = evenHp(v); }
    public static void setStartHpSorcerer(double v) { startHpSorcerer = evenHp(v); }
    public static void setStartHpArcher(double v)   { startHpArcher   = evenHp(v); }

    public static double getStartHpWarrior()  { return startHpWarrior; }
    public static double getStartHpPaladin()  { return startHpPaladin; }
    public static double getStartHpBerserker(){ return startHpBerserker; }
    public static double getStartHpReaper()   { return startHpReaper; }
    public static double getStartHpSorcerer() { return startHpSorcerer; }
    public static double getStartHpArcher()   { return startHpArcher; }

    /**
     * Returns the per-class starting max health, and `NONE` gets the 6.0 default branch.
     */
    public static double getStartingMaxHealth(com.example.epicclassmod.data.PlayerClassData.ClassType t) {
        return switch (t) {
            case WARRIOR   -> getStartHpWarrior();
            case PALADIN   -> getStartHpPaladin();
            case BERSERKER -> getStartHpBerserker();
            case REAPER    -> getStartHpReaper();
            case SORCERER  -> getStartHpSorcerer();
            case ARCHER    -> getStartHpArcher();
            default        -> 6.0; // 3 hearts fallback
        };
    }

    // area: class weapon/shield disallow (add/remove per class)
    private static volatile List<String> cwAddWarrior   = List.of();
    private static volatile List<String> cwAddPaladin   = List.of();
    private static volatile List<String> cwAddBerserker = List.of();
    private static volatile List<String> cwAddReaper    = List.of();
    private static volatile List<String> cwAddSorcerer  = List.of();
    private static volatile List<String> cwAddArcher    = List.of();

    private static volatile List<String> cwRemoveWarrior   = List.of();
    private static volatile List<String> cwRemovePaladin   = List.of();
    private static volatile List<String> cwRemoveBerserker = List.of();
    private static volatile List<String> cwRemoveReaper    = List.of();
    private static volatile List<String> cwRemoveSorcerer  = List.of();
    private static volatile List<String> cwRemoveArcher    = List.of();

    /**
     * The arguments are taken in the fixed class order warrior, paladin, berserker, reaper,
     * sorcerer, archer, and each list is cleaned by `copyList`.
     */
    public static void setClassWeaponDisallowAdds(List<? extends String> w, List<? extends String> p,
                                                  List<? extends String> b, List<? extends String> r,
                                                  List<? extends String> s, List<? extends String> a) {
        cwAddWarrior   = copyList(w);
        cwAddPaladin   = copyList(p);
        cwAddBerserker = copyList(b);
        cwAddReaper    = copyList(r);
        cwAddSorcerer  = copyList(s);
        cwAddArcher    = copyList(a);
    }
    public static void setClassWeaponDisallowRemoves(List<? extends String> w, List<? extends String> p,
                                                     List<? extends String> b, List<? extends String> r,
                                                     List<? extends String> s, List<? extends String> a) {
        cwRemoveWarrior   = copyList(w);
        cwRemovePaladin   = copyList(p);
        cwRemoveBerserker = copyList(b);
        cwRemoveReaper    = copyList(r);
        cwRemoveSorcerer  = copyList(s);
        cwRemoveArcher    = copyList(a);
    }
    /**
     * Both lookups return the stored immutable list for the class, and `NONE` gets an empty list.
     */
    public static List<String> cwAdd(com.example.epicclassmod.data.PlayerClassData.ClassType t) {
        return switch (t) {
            case WARRIOR   -> cwAddWarrior;
            case PALADIN   -> cwAddPaladin;
            case BERSERKER -> cwAddBerserker;
            case REAPER    -> cwAddReaper;
            case SORCERER  -> cwAddSorcerer;
            case ARCHER    -> cwAddArcher;
            default -> List.of();
        };
    }
    public static List<String> cwRemove(com.example.epicclassmod.data.PlayerClassData.ClassType t) {
        return switch (t) {
            case WARRIOR   -> cwRemoveWarrior;
            case PALADIN   -> cwRemovePaladin;
            case BERSERKER -> cwRemoveBerserker;
            case REAPER    -> cwRemoveReaper;
            case SORCERER  -> cwRemoveSorcerer;
            case ARCHER    -> cwRemoveArcher;
            default -> List.of();
        };
    }

    // Accessors
    public static double[] hpMult() { return Arrays.copyOf(HP_MULT, HP_MULT.length); }
    /**
     * Both getters return a copy of the array, so a caller cannot change the shared per-level
     * values. Setters replace the whole array instead of writing into it.
     */
    public static double[] adMult() { return Arrays.copyOf(AD_MULT, AD_MULT.length); }
    public static double[] levelProb() { return Arrays.copyOf(LEVEL_PROB, LEVEL_PROB.length); }

    public static double dropMin() { return DROP_MIN; }
    public static double dropMax() { return DROP_MAX; }

    /**
     * Tiers are numbered from 1, so tier 1 maps to index 0 and tier 4 to index 3.
     */
    public static List<String> lootTier(int tier) {
        int idx = tier - 1;
        // Any tier outside 1..4, such as 0 or 5, yields an empty list instead of an exception.
        if (idx < 0 || idx >= LOOT_TIERS.size()) return List.of();
        return List.copyOf(LOOT_TIERS.get(idx));
    }

    // Mutators (with sanitization)
    public static void setHpMult(double[] arr) { HP_MULT = sanitizeArray(arr, 1.0); }
    /**
     * Missing levels are padded with 1.0, so a short array leaves the higher levels unscaled.
     */
    public static void setAdMult(double[] arr) { AD_MULT = sanitizeArray(arr, 1.0); }
    /**
     * Padding uses 0.0 here, so levels missing from a short array get zero probability after
     * normalizing. For example, [1, 3] becomes 0.25 and 0.75 for levels 1 and 2, and 0 for the
     * rest.
     */
    public static void setLevelProb(double[] arr) { LEVEL_PROB = normalize(sanitizeArray(arr, 0.0)); }

    /**
     * Each bound is clamped to 0..1 on its own, and neither setter compares it with the other.
     */
    public static void setDropMin(double v) { DROP_MIN = clamp01(v); }
    public static void setDropMax(double v) { DROP_MAX = clamp01(v); }

    public static void setLootTiers(List<? extends String> t1,
                                    List<? extends String> t2,
                                    List<? extends String> t3,
                                    List<? extends String> t4) {
        // Each tier is cleaned by `copyList`, and a null argument yields an empty tier.
        LOOT_TIERS = List.of(copyList(t1), copyList(t2), copyList(t3), copyList(t4));
    }

    // Book/menu scale and behaviour
    private static volatile double bookScale = 1.0;
    private static volatile boolean bookFollowGui = true;

    // Cosmetic toggles
    private static volatile boolean mainMenuStyled = true;
    public static boolean isMainMenuStyled() { return mainMenuStyled; }
    public static void setMainMenuStyled(boolean v) { mainMenuStyled = v; }

    // area: lobby music
    private static volatile boolean lobbyMusicEnabled = true;
    public static boolean isLobbyMusicEnabled() { return lobbyMusicEnabled; }
    public static void setLobbyMusicEnabled(boolean v) { lobbyMusicEnabled = v; }
    public static double getBookScale() { return bookScale; }
    public static boolean isBookFollowGui() { return bookFollowGui; }
    public static void setBookScale(double v) { bookScale = Math.max(0.25, Math.min(4.0, v)); }
    public static void setBookFollowGui(boolean v) { bookFollowGui = v; }

    // === Stat reset item settings ===
    private static volatile String statResetItemId = "minecraft:diamond";
    private static volatile int statResetCost = 20;

    public static String getStatResetItemId() { return statResetItemId; }
    public static int getStatResetCost() { return statResetCost; }

    /**
     * Null or blank input resets the id to "minecraft:diamond", and other input is stored trimmed.
     */
    public static void setStatResetItemId(String id) {
        statResetItemId = (id == null || id.isBlank()) ? "minecraft:diamond" : id.trim();
    }

    /**
     * Clamped to 0..999,999, so negative costs store 0.
     */
    public static void setStatResetCost(int v) { statResetCost = clamp(v, 0, 999_999); }

    public static net.minecraft.world.item.Item getStatResetItem() {
        return resolveItem(statResetItemId, net.minecraft.world.item.Items.f_42415_);
    }

    /**
     * Returns `fallback` when the id is null or blank, when the trimmed id converts to null, or
     * when no item is registered under it.
     */
    public static net.minecraft.world.item.Item resolveItem(String id, net.minecraft.world.item.Item fallback) {
        if (id == null || id.isBlank()) return fallback;
        var rl = net.minecraft.resources.ResourceLocation.m_135820_(id.trim());
        if (rl == null) return fallback;
        // A registry miss returns null here and is turned into the fallback below.
        var it = net.minecraftforge.registries.ForgeRegistries.ITEMS.getValue(rl);
        return it != null ? it : fallback;
    }


    // Helpers (prevent 0-collapse and out-of-range weirdness)
    private static double[] fill(int n, double v) {
        double[] a = new double[n];
        Arrays.fill(a, v);
        return a;
    }
    /**
     * Always returns a new array of exactly `MOB_LEVELS` entries. Longer input is truncated,
     * shorter input is padded with `defVal`, and null input is filled entirely with `defVal`.
     */
    private static double[] sanitizeArray(double[] in, double defVal) {
        double[] out = new double[MOB_LEVELS];
        if (in == null) {
            Arrays.fill(out, defVal);
            return out;
        }
        for (int i = 0; i < MOB_LEVELS; i++) out[i] = (i < in.length) ? in[i] : defVal;
        return out;
    }
    /**
     * Negative entries count as zero, and each entry is divided by the sum of the positive
     * entries. For example, [2, -1, 2] becomes [0.5, 0, 0.5].
     */
    private static double[] normalize(double[] arr) {
        double sum = 0.0;
        for (double v : arr) sum += Math.max(0.0, v);
        double[] out = new double[arr.length];
        // If nothing is positive, a uniform distribution is returned instead of dividing by zero,
        // so at least one level always has a nonzero probability.
        if (sum <= 0.0) {
            double u = 1.0 / arr.length;
            Arrays.fill(out, u);
            return out;
        }
        for (int i = 0; i < arr.length; i++) out[i] = Math.max(0.0, arr[i]) / sum;
        return out;
    }
    private static double clamp01(double v) { return Math.max(0.0, Math.min(1.0, v)); }
    private static int clamp(int v, int min, int max) { return Math.max(min, Math.min(max, v)); }

    /**
     * Returns an immutable list of the trimmed, non-blank, non-null entries in their original
     * order, keeping duplicates. Null or empty input gives an empty list.
     */
    private static List<String> copyList(List<? extends String> src) {
        if (src == null || src.isEmpty()) return List.of();
        List<String> out = new ArrayList<>();
        for (String s : src) {
            if (s == null) continue;
            String t = s.trim();
            if (!t.isEmpty()) out.add(t);
        }
        // Copying the filtered list means later changes to the caller's list cannot reach the
        // stored settings.
        return List.copyOf(out);
    }
}
