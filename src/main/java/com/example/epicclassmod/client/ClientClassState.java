/*
 * Keeps the client's view of player classes: a UUID-to-class cache, the class selected for the
 * local player, and per-class tables of translation keys for the class book text. setClassOf fills
 * the cache and, when the UUID belongs to the local player, also moves selectedType, which every
 * ForSelected getter reads to choose its table row. Each getter passes its row through pad, so
 * callers always get a fixed number of entries, blank where a class has no key. learnedPassives is
 * a separate set that hasPassiveCached queries, and clearClassCache empties only the UUID cache,
 * leaving selectedType and the passives as they were.
 */
package com.example.epicclassmod.client;

import com.example.epicclassmod.data.PlayerClassData;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;

public final class ClientClassState {
    private ClientClassState() {}

    /**
     * Read by every ForSelected getter; setClassOf replaces it only for the local player's UUID,
     * so it stays WARRIOR until such a call arrives.
     */
    public static PlayerClassData.ClassType selectedType = PlayerClassData.ClassType.WARRIOR;
    public static String displayNameFallback = "Water Hashira";
    public static String displayName = "Water Hashira";
    /**
     * Row count returned by notesForSelected; each class in the static block supplies exactly
     * seven note keys, so pad adds nothing for them.
     */
    public static final int NOTE_LINES = 7;

    /**
     * Row count for classWeaponLinesForSelected; CLASS_WEAPON_EFFECTS below sizes both the effect
     * array and the effect-description array.
     */
    public static final int CLASS_WEAPON_LINES = 2;
    public static final int CLASS_WEAPON_EFFECTS = 4;

    // ===== CLASS CACHE ל-UUID =====
    private static final Map<UUID, PlayerClassData.ClassType> CLASS_OF = new ConcurrentHashMap<>();
    /**
     * A class arriving for the local player also becomes selectedType, keeping the cache and the
     * selected class in step.
     */
    public static void setClassOf(UUID id, PlayerClassData.ClassType t) {
        // ConcurrentHashMap rejects null keys and values, so without this guard put would throw a
        // NullPointerException.
        if (id == null || t == null) return;
        CLASS_OF.put(id, t);
        // אם זה אני — ודא סינכרון של selectedType
        var mc = Minecraft.m_91087_();
        // When the player field is null, only the cache is updated and selectedType keeps its
        // value.
        if (mc.f_91074_ != null && id.equals(mc.f_91074_.m_20148_())) {
            selectedType = t;
        }
    }
    /**
     * Unknown UUIDs give NONE rather than null; a null id still throws, because ConcurrentHashMap
     * does not accept null lookups.
     */
    public static PlayerClassData.ClassType getClassOf(UUID id) {
        return CLASS_OF.getOrDefault(id, PlayerClassData.ClassType.NONE);
    }
    /**
     * Only the UUID cache is emptied; selectedType keeps its last value, so the getters keep
     * serving that class until setClassOf changes it.
     */
    public static void clearClassCache() { CLASS_OF.clear(); }

    // ====== מפות מחלקה→טקסטים/מזהים ======
    private static final Map<PlayerClassData.ClassType, String> DISPLAY_NAME_KEY =
            new EnumMap<>(PlayerClassData.ClassType.class);
    /**
     * These EnumMaps are keyed by class, and only the six classes in the static block get entries,
     * so NONE falls through to each getter's default.
     */
    private static final Map<PlayerClassData.ClassType, String[]> NOTES_KEYS =
            new EnumMap<>(PlayerClassData.ClassType.class);
    private static final Map<PlayerClassData.ClassType, String[]> CLASS_WEAPON_TEXT_KEYS =
            new EnumMap<>(PlayerClassData.ClassType.class);
    private static final Map<PlayerClassData.ClassType, String[]> CLASS_WEAPON_EFFECT_KEYS =
            new EnumMap<>(PlayerClassData.ClassType.class);

    private static final Map<PlayerClassData.ClassType, String[]> CLASS_WEAPON_EFFECT_DESC_KEYS =
            new EnumMap<>(PlayerClassData.ClassType.class);

    /**
     * Single add, remove and contains calls are synchronized by the wrapper, but iteration is not,
     * so code that loops over this set has to hold the set's own lock.
     */
    public static final Set<String> learnedPassives = Collections.synchronizedSet(new HashSet<>());

    static {
        // ===== WARRIOR =====
        DISPLAY_NAME_KEY.put(PlayerClassData.ClassType.WARRIOR, "class.epicclassmod.warrior.title");
        // The seven keys fill NOTE_LINES exactly; pad would cut a longer array to seven and fill a
        // shorter one with blank lines.
        NOTES_KEYS.put(PlayerClassData.ClassType.WARRIOR, new String[]{
                "class.epicclassmod.warrior.note1", "class.epicclassmod.warrior.note2",
                "class.epicclassmod.warrior.note3", "class.epicclassmod.warrior.note4",
                "class.epicclassmod.warrior.note5", "class.epicclassmod.warrior.note6",
                "class.epicclassmod.warrior.note7"
        });
        CLASS_WEAPON_TEXT_KEYS.put(PlayerClassData.ClassType.WARRIOR, new String[]{
                "class.epicclassmod.warrior.weapon1", "class.epicclassmod.warrior.weapon2"
        });
        CLASS_WEAPON_EFFECT_KEYS.put(PlayerClassData.ClassType.WARRIOR, new String[]{
                "class.epicclassmod.warrior.effect1", "class.epicclassmod.warrior.effect2",
                "class.epicclassmod.warrior.effect3", "class.epicclassmod.warrior.effect4"
        });
        // Description keys are index-aligned with the effect keys, so descs[i] belongs to
        // effects[i]; reordering one array without the other mismatches them.
        CLASS_WEAPON_EFFECT_DESC_KEYS.put(PlayerClassData.ClassType.WARRIOR, new String[]{
                "class.epicclassmod.warrior.effect1.desc", "class.epicclassmod.warrior.effect2.desc",
                "class.epicclassmod.warrior.effect3.desc", "class.epicclassmod.warrior.effect4.desc"
        });

        // ===== PALADIN =====
        DISPLAY_NAME_KEY.put(PlayerClassData.ClassType.PALADIN, "class.epicclassmod.paladin.title");
        // Each class block makes the same five puts; a class missing one gets the warrior title or
        // blank rows from the matching getter.
        NOTES_KEYS.put(PlayerClassData.ClassType.PALADIN, new String[]{
                "class.epicclassmod.paladin.note1", "class.epicclassmod.paladin.note2",
                "class.epicclassmod.paladin.note3", "class.epicclassmod.paladin.note4",
                "class.epicclassmod.paladin.note5", "class.epicclassmod.paladin.note6",
                "class.epicclassmod.paladin.note7"
        });
        CLASS_WEAPON_TEXT_KEYS.put(PlayerClassData.ClassType.PALADIN, new String[]{
                "class.epicclassmod.paladin.weapon1", "class.epicclassmod.paladin.weapon2"
        });
        CLASS_WEAPON_EFFECT_KEYS.put(PlayerClassData.ClassType.PALADIN, new String[]{
                "class.epicclassmod.paladin.effect1", "class.epicclassmod.paladin.effect2",
                "class.epicclassmod.paladin.effect3", "class.epicclassmod.paladin.effect4"
        });
        CLASS_WEAPON_EFFECT_DESC_KEYS.put(PlayerClassData.ClassType.PALADIN, new String[]{
                "class.epicclassmod.paladin.effect1.desc", "class.epicclassmod.paladin.effect2.desc",
                "class.epicclassmod.paladin.effect3.desc", "class.epicclassmod.paladin.effect4.desc"
        });

        // ===== BERSERKER =====
        DISPLAY_NAME_KEY.put(PlayerClassData.ClassType.BERSERKER, "class.epicclassmod.berserker.title");
        NOTES_KEYS.put(PlayerClassData.ClassType.BERSERKER, new String[]{
                "class.epicclassmod.berserker.note1", "class.epicclassmod.berserker.note2",
                "class.epicclassmod.berserker.note3", "class.epicclassmod.berserker.note4",
                "class.epicclassmod.berserker.note5", "class.epicclassmod.berserker.note6",
                "class.epicclassmod.berserker.note7"
        });
        CLASS_WEAPON_TEXT_KEYS.put(PlayerClassData.ClassType.BERSERKER, new String[]{
                "class.epicclassmod.berserker.weapon1", "class.epicclassmod.berserker.weapon2"
        });
        CLASS_WEAPON_EFFECT_KEYS.put(PlayerClassData.ClassType.BERSERKER, new String[]{
                "class.epicclassmod.berserker.effect1", "class.epicclassmod.berserker.effect2",
                "class.epicclassmod.berserker.effect3", "class.epicclassmod.berserker.effect4"
        });
        CLASS_WEAPON_EFFECT_DESC_KEYS.put(PlayerClassData.ClassType.BERSERKER, new String[]{
                "class.epicclassmod.berserker.effect1.desc", "class.epicclassmod.berserker.effect2.desc",
                "class.epicclassmod.berserker.effect3.desc", "class.epicclassmod.berserker.effect4.desc"
        });

        // ===== REAPER =====
        DISPLAY_NAME_KEY.put(PlayerClassData.ClassType.REAPER, "class.epicclassmod.reaper.title");
        NOTES_KEYS.put(PlayerClassData.ClassType.REAPER, new String[]{
                "class.epicclassmod.reaper.note1", "class.epicclassmod.reaper.note2",
                "class.epicclassmod.reaper.note3", "class.epicclassmod.reaper.note4",
                "class.epicclassmod.reaper.note5", "class.epicclassmod.reaper.note6",
                "class.epicclassmod.reaper.note7"
        });
        CLASS_WEAPON_TEXT_KEYS.put(PlayerClassData.ClassType.REAPER, new String[]{
                "class.epicclassmod.reaper.weapon1", "class.epicclassmod.reaper.weapon2"
        });
        CLASS_WEAPON_EFFECT_KEYS.put(PlayerClassData.ClassType.REAPER, new String[]{
                "class.epicclassmod.reaper.effect1", "class.epicclassmod.reaper.effect2",
                "class.epicclassmod.reaper.effect3", "class.epicclassmod.reaper.effect4"
        });
        CLASS_WEAPON_EFFECT_DESC_KEYS.put(PlayerClassData.ClassType.REAPER, new String[]{
                "class.epicclassmod.reaper.effect1.desc", "class.epicclassmod.reaper.effect2.desc",
                "class.epicclassmod.reaper.effect3.desc", "class.epicclassmod.reaper.effect4.desc"
        });

        // ===== SORCERER =====
        DISPLAY_NAME_KEY.put(PlayerClassData.ClassType.SORCERER, "class.epicclassmod.sorcerer.title");
        NOTES_KEYS.put(PlayerClassData.ClassType.SORCERER, new String[]{
                "class.epicclassmod.sorcerer.note1", "class.epicclassmod.sorcerer.note2",
                "class.epicclassmod.sorcerer.note3", "class.epicclassmod.sorcerer.note4",
                "class.epicclassmod.sorcerer.note5", "class.epicclassmod.sorcerer.note6",
                "class.epicclassmod.sorcerer.note7"
        });
        CLASS_WEAPON_TEXT_KEYS.put(PlayerClassData.ClassType.SORCERER, new String[]{
                "class.epicclassmod.sorcerer.weapon1", "class.epicclassmod.sorcerer.weapon2"
        });
        CLASS_WEAPON_EFFECT_KEYS.put(PlayerClassData.ClassType.SORCERER, new String[]{
                "class.epicclassmod.sorcerer.effect1", "class.epicclassmod.sorcerer.effect2",
                "class.epicclassmod.sorcerer.effect3", "class.epicclassmod.sorcerer.effect4"
        });
        CLASS_WEAPON_EFFECT_DESC_KEYS.put(PlayerClassData.ClassType.SORCERER, new String[]{
                "class.epicclassmod.sorcerer.effect1.desc", "class.epicclassmod.sorcerer.effect2.desc",
                "class.epicclassmod.sorcerer.effect3.desc", "class.epicclassmod.sorcerer.effect4.desc"
        });

        // ===== ARCHER =====
        DISPLAY_NAME_KEY.put(PlayerClassData.ClassType.ARCHER, "class.epicclassmod.archer.title");
        NOTES_KEYS.put(PlayerClassData.ClassType.ARCHER, new String[]{
                "class.epicclassmod.archer.note1", "class.epicclassmod.archer.note2",
                "class.epicclassmod.archer.note3", "class.epicclassmod.archer.note4",
                "class.epicclassmod.archer.note5", "class.epicclassmod.archer.note6",
                "class.epicclassmod.archer.note7"
        });
        CLASS_WEAPON_TEXT_KEYS.put(PlayerClassData.ClassType.ARCHER, new String[]{
                "class.epicclassmod.archer.weapon1", "class.epicclassmod.archer.weapon2"
        });
        CLASS_WEAPON_EFFECT_KEYS.put(PlayerClassData.ClassType.ARCHER, new String[]{
                "class.epicclassmod.archer.effect1", "class.epicclassmod.archer.effect2",
                "class.epicclassmod.archer.effect3", "class.epicclassmod.archer.effect4"
        });
        CLASS_WEAPON_EFFECT_DESC_KEYS.put(PlayerClassData.ClassType.ARCHER, new String[]{
                "class.epicclassmod.archer.effect1.desc", "class.epicclassmod.archer.effect2.desc",
                "class.epicclassmod.archer.effect3.desc", "class.epicclassmod.archer.effect4.desc"
        });
    }

    // Copies raw into an array of length len, filling missing slots with "".
    private static String[] pad(String[] raw, int len) {
        // Arrays.copyOf cuts raw down when it is longer than len and fills extra slots with null,
        // which the loop replaces with "". Example: raw of length 2 with len 4 becomes [a, b,
        // null, null], then [a, b, "", ""]. The result is a new array, so callers can change it
        // without touching the shared tables.
        String[] out = Arrays.copyOf(raw, len);
        for (int i = raw.length; i < len; i++) out[i] = "";
        return out;
    }

    public static String displayNameKeyForSelected() {
        // With selectedType NONE, which has no entry, the warrior title key is returned instead of
        // null.
        return DISPLAY_NAME_KEY.getOrDefault(selectedType, "class.epicclassmod.warrior.title");
    }

    public static String[] notesForSelected() {
        // A class without notes yields an empty array, which pad turns into seven "" entries.
        String[] raw = NOTES_KEYS.getOrDefault(selectedType, new String[0]);
        return pad(raw, NOTE_LINES);
    }

    public static String[] classWeaponLinesForSelected() {
        String[] raw = CLASS_WEAPON_TEXT_KEYS.getOrDefault(selectedType, new String[0]);
        return pad(raw, CLASS_WEAPON_LINES);
    }

    public static String[] classWeaponEffectsForSelected() {
        String[] raw = CLASS_WEAPON_EFFECT_KEYS.getOrDefault(selectedType, new String[0]);
        return pad(raw, CLASS_WEAPON_EFFECTS);
    }

    public static String[] classWeaponEffectDescsForSelected() {
        String[] raw = CLASS_WEAPON_EFFECT_DESC_KEYS.getOrDefault(selectedType, new String[0]);
        // Padded to CLASS_WEAPON_EFFECTS like the effects, so both arrays have the same length and
        // their indices line up.
        return pad(raw, CLASS_WEAPON_EFFECTS);
    }

    public static boolean hasPassiveCached(String id) {
        // Reflects only what other code has added to learnedPassives; an id that was never added,
        // null included, gives false.
        return learnedPassives.contains(id);
    }
}
