package com.example.epicclassmod.data;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundUpdateAttributesPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Utility for per-class starting max HP and extra HP from quests.
 */
public class ClassHealth {
    // Persistent tags
    public static final String KEY_BASE_MAX_HEALTH  = "ecm_base_max_health";   // double - class start base
    /**
     * Both keys live in the player's persistent data, so they are copied explicitly on clone by
     * ClassHealthEvents and must keep these exact names.
     */
    public static final String KEY_EXTRA_MAX_HEALTH = "ecm_extra_max_health";  // int (HP points) from quests

    // Fixed UUIDs (single stacks; not harmful to use ADDITION)
    private static final UUID EXTRA_HP_UUID = UUID.fromString("c1a9d6a2-5c2c-4f3e-8e8f-4a2a7f8c9b11");
    /**
     * Fixed UUIDs let reapplyAndSync find and remove its own earlier modifier, so each modifier
     * exists at most once however often it runs.
     */
    private static final UUID CAP_HP_UUID   = UUID.fromString("3e7d1c3a-7b7b-4d3f-9d3a-9c6e25b4c1a2");

    /** Source of truth: starting HP by PlayerClassData.ClassType (from ModSettings). */
    public static double startingMaxHealth(PlayerClassData.ClassType type) {
        // Delegates to ModSettings on every call, so a config change affects the next first pick
        // without any caching here.
        return ModSettings.getStartingMaxHealth(type);
    }

    /** First-pick application: SET base, keep extra non-negative, reapply + sync. */
    public static void applyOnFirstChoose(ServerPlayer sp, PlayerClassData.ClassType type) {
    	// With class start HP disabled the base is left untouched and no base key is written, so
    	// ensureFloor later skips flooring for this player too.
    	if (!ModSettings.isClassStartHpEnabled()) {
    	    // Still normalize current attributes/flooring so cap/extra/floor stay coherent
    	    // without changing base here.
    	    reapplyAndSync(sp);
    	    return;
    	}
        CompoundTag tag = sp.getPersistentData();
        // The base key marks that the class start was already applied; a second pick only
        // reapplies modifiers and never resets the base or refills HP.
        if (tag.m_128441_(KEY_BASE_MAX_HEALTH)) {
            // Already set
            reapplyAndSync(sp);
            return;
        }
        double start = startingMaxHealth(type);

        AttributeInstance inst = sp.m_21051_(Attributes.f_22276_);
        // Without a max-health attribute nothing is written, so the base key stays absent and a
        // later call can still apply the start.
        if (inst == null) return;

        // Set ATTRIBUTE BASE to class start (don't stack modifiers!)
        inst.m_22100_(start);
        // Fill current HP to the new max
        sp.m_21153_((float) start);

        // Record base & keep extra non-negative
        tag.m_128347_(KEY_BASE_MAX_HEALTH, start);
        // Writes extra even when the key is missing, leaving it as 0 because an absent int tag
        // reads as 0.
        tag.m_128405_(KEY_EXTRA_MAX_HEALTH, Math.max(0, tag.m_128451_(KEY_EXTRA_MAX_HEALTH)));

        // Runs after the base is set so the cap is measured against the new base plus extra.
        reapplyAndSync(sp);
    }

    /** Respawn/load: enforce HP floor (never below class base) and reapply cap/extra. */
    public static void ensureFloor(ServerPlayer sp) {
        AttributeInstance inst = sp.m_21051_(Attributes.f_22276_);
        if (inst == null) return;

        CompoundTag tag = sp.getPersistentData();
        // Flooring needs both the setting and a recorded base; players who never picked a class
        // only get the reapply step.
        if (ModSettings.isClassStartHpEnabled() && tag.m_128441_(KEY_BASE_MAX_HEALTH)) {
            double floor = tag.m_128459_(KEY_BASE_MAX_HEALTH);
            // Only raises the base; a base already above the class start, e.g. 30 against a floor
            // of 20, is left alone.
            if (inst.m_22115_() < floor) {
                inst.m_22100_(floor);
                // Raising the base cannot lower the max, so this clamp only matters when other
                // modifiers already left health above max.
                if (sp.m_21223_() > sp.m_21233_()) {
                    sp.m_21153_(sp.m_21233_());
                }
            }
        }
        // Re-apply cap/extra and sync to client (attributes are server-authoritative)
        reapplyAndSync(sp);
    }

    // ============================== Extra HP API ==============================

    /** Read quest-granted extra HP (points). */
    public static int getExtra(ServerPlayer sp) {
        // Clamps at read time as well, so a negative value written into the tag by other code
        // still counts as 0.
        return Math.max(0, sp.getPersistentData().m_128451_(KEY_EXTRA_MAX_HEALTH));
    }

    /** Set quest extra HP (points) and reapply/sync. */
    public static void setExtra(ServerPlayer sp, int hpPoints) {
        CompoundTag tag = sp.getPersistentData();
        tag.m_128405_(KEY_EXTRA_MAX_HEALTH, Math.max(0, hpPoints));
        reapplyAndSync(sp);
    }

    /** Add to quest extra HP (points) and reapply/sync. Safe no-op for 0. */
    public static void addExtra(ServerPlayer sp, int deltaHpPoints) {
        // Skipping 0 avoids a needless reapply and attribute packet.
        if (deltaHpPoints == 0) return;
        // Negative deltas are allowed; the result is floored at 0 by setExtra, e.g. 3 + (-5)
        // stores 0. A very large delta can overflow int before that clamp.
        setExtra(sp, getExtra(sp) + deltaHpPoints);
    }

    /** Preferred API for quest handlers. Adds extra max HP points. */
    public static void grantQuestExtraMaxHp(ServerPlayer sp, int addHpPoints) {
        // Same behavior as addExtra, including negative amounts lowering the stored extra.
        addExtra(sp, addHpPoints);
    }

    // ============================== Core reapply & sync ==============================

    /**
     * Reapplies quest extra and max-HP cap, clamps current HP to new cap, and syncs attributes.
     * NOTE: We DO NOT modify attribute BASE here (that is done on first choose and floor enforcement).
     */
    public static void reapplyAndSync(ServerPlayer sp) {
        // Both modifiers are removed and rebuilt on every call, so repeated calls never stack
        // them.
        AttributeInstance inst = sp.m_21051_(Attributes.f_22276_);
        if (inst == null) return;

        // Refresh quest extra (ADDITION)
        AttributeModifier oldExtra = inst.m_22111_(EXTRA_HP_UUID);
        if (oldExtra != null) {
            inst.m_22130_(oldExtra);
        }
        int extra = getExtra(sp);
        // No modifier is added for 0, so the attribute carries no extra entry when quests granted
        // nothing.
        if (extra > 0) {
            AttributeModifier mod = new AttributeModifier(
                    EXTRA_HP_UUID,
                    "epicclassmod_extra_max_hp",
                    extra,
                    AttributeModifier.Operation.ADDITION
            );
            inst.m_22125_(mod);
        }

        // Remove old cap before reapplying
        AttributeModifier oldCap = inst.m_22111_(CAP_HP_UUID);
        if (oldCap != null) {
            inst.m_22130_(oldCap);
        }

        // Apply new cap (only reduces, never boosts)
        if (ModSettings.isMaxHealthCapEnabled()) {
            double cap = ModSettings.getMaxHealthCapValue();
            // Measured after the extra modifier is applied, so quest extra counts toward the cap.
            // Example: base 20, extra 10, cap 24 gives maxNow 30 and a delta of -6.
            double maxNow = inst.m_22135_();
            if (maxNow > cap) {
                double delta = cap - maxNow; // negative value
                AttributeModifier capMod = new AttributeModifier(
                        CAP_HP_UUID,
                        "epicclassmod_max_health_cap",
                        delta,
                        AttributeModifier.Operation.ADDITION
                );
                inst.m_22125_(capMod);
            }
        }
        // Keep current health within max after changes
        double finalMax = inst.m_22135_();
        if (sp.m_21223_() > (float) finalMax) {
            sp.m_21153_((float) finalMax);
        }
        // Always sends, even when nothing changed, so the client's max-health display matches the
        // server.
        syncAttributes(sp);
    }

    // ============================== Sync helper ==============================

    /** Send the player's syncable attributes to the client. */
    public static void syncAttributes(ServerPlayer sp) {
        // Sends only the attributes the attribute map marks as syncable, for this player's own
        // entity id.
        sp.f_8906_.m_9829_(new ClientboundUpdateAttributesPacket(
                sp.m_19879_(),
                sp.m_21204_().m_22170_()
        ));
    }
}
