/*
 * Holds the local player's level, XP and stat-point allocation as public static fields for client
 * screens; optimisticAllocate adjusts them ahead of the server, and applySync later overwrites
 * them from a sync packet and triggers overlay announcements.
 */
package com.example.epicclassmod.client;

public class ClientLevelState {
    public static int level = 0;
    public static int xp = 0;
    public static int xpNeeded = 0;
    public static int statPoints = 0;
    /**
     * Left unchanged by applySync; -1 means no preview value has arrived.
     */
    public static int statResetRefundPreview = -1; // -1 = not yet received
    public static int allocAtk = 0;
    public static int allocDef = 0;
    public static int allocAS = 0;
    public static int allocMS = 0;
    public static int allocCooldown = 0;
    public static int allocRegen = 0;

    /** Optimistic local allocation: shift a stat point immediately without
     *  waiting for the server round-trip. Server is authoritative and will
     *  correct via sync packet. */
    public static boolean optimisticAllocate(int statIndex, int delta) {
        if (delta == 0) return false;
        // Only spending needs enough unspent points; a negative delta returns points.
        if (delta > 0 && statPoints < delta) return false;
        // Indexes 0 to 5 map to attack, defense, AS, MS, cooldown and regen; any other index
        // returns false before anything changes.
        switch (statIndex) {
            case 0 -> allocAtk += delta;
            case 1 -> allocDef += delta;
            case 2 -> allocAS += delta;
            case 3 -> allocMS += delta;
            case 4 -> allocCooldown += delta;
            case 5 -> allocRegen += delta;
            default -> { return false; }
        }
        // Points move opposite to the allocation: with 3 points, delta 2 leaves 1 and delta -2
        // gives 5.
        if (delta > 0) statPoints -= delta;
        else statPoints += -delta;
        // These clamps keep every counter non-negative.
        if (allocAtk < 0) allocAtk = 0;
        if (allocDef < 0) allocDef = 0;
        if (allocAS < 0) allocAS = 0;
        if (allocMS < 0) allocMS = 0;
        if (allocCooldown < 0) allocCooldown = 0;
        if (allocRegen < 0) allocRegen = 0;
        if (statPoints < 0) statPoints = 0;
        return true;
    }

    /**
     * Apply a sync-level packet: update every field and fire announcement
     * overlays.
     */
    public static void applySync(int newLevel, int newXp, int newNeeded, int newSP,
                                 int aAtk, int aDef, int aAS, int aMS, int aCooldown, int aRegen,
                                 int lastGain) {
        // Captured before overwriting so a level-up can be detected, e.g. level 4 to 5.
        int oldLevel = level;
        level = newLevel;
        xp = newXp;
        xpNeeded = newNeeded;
        statPoints = newSP;
        allocAtk = aAtk;
        allocDef = aDef;
        allocAS = aAS;
        allocMS = aMS;
        allocCooldown = aCooldown;
        allocRegen = aRegen;
        if (lastGain > 0) AnnouncementOverlay.showXpGain(lastGain);
        if (newLevel > oldLevel) AnnouncementOverlay.showLevelUp(oldLevel, newLevel);
    }
}
