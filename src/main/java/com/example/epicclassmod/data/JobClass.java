package com.example.epicclassmod.data;

import java.util.Locale;

/**
 * Canonical ECM job-class enum used for quests, job masters, materials, and UI.
 * Usa também este mesmo enum para routing de Structure IDs.
 */
public enum JobClass {
    /**
     * The id strings are the external form matched by fromId; renaming one breaks parsing of
     * stored or typed values.
     */
    WARRIOR("warrior"),
    PALADIN("paladin"),
    BERSERKER("berserker"),
    REAPER("reaper"),
    SORCERER("sorcerer"),
    ARCHER("archer");

    private final String id;

    JobClass(String id) { this.id = id; }

    /** Lower-case id used in commands/ids, e.g. "warrior". */
    public String id() { return id; }
    
    /** Structure id to use for this class (lower-case). */
    public String getStructureId() {
    	// Same as id(), so a structure id always equals the class id.
    	return id;
    }
    /** Registry path-safe NPC id for this class. */
    public String getNpcId() {
        return "job_master_" + id;
    }
    /** Translation key for nicer display if you need it in messages/titles. */
    public String getNameKey() {
        return "npc.epicclassmod.job_master." + id;
    }

    /** Parse from string; returns null if unknown. */
    public static JobClass fromId(String s) {
        if (s == null) return null;
        // Lower-cased with the root locale so parsing does not depend on the system language.
        s = s.toLowerCase(Locale.ROOT);
        for (var c : values()) if (c.id.equals(s)) return c;
        // Unknown or empty input gives null rather than an exception; callers must check.
        return null;
    }
}
