/*
 * Keeps each server player's level, XP, unspent stat points and per-stat point allocations in one
 * compound tag inside the player's persistent data, and turns those allocations into attribute
 * modifiers. Every read and write goes through root, which creates that tag on first use. XP gain,
 * point allocation, admin level changes and resets update the stored numbers and then call
 * applyAllModifiers. That method removes and re-adds modifiers under fixed UUIDs, so calling it
 * again replaces earlier modifiers instead of stacking them. Most public methods take an optional
 * Runnable that runs last to push the new state to the client; a null Runnable is skipped.
 */
package com.example.epicclassmod.data;

import com.example.epicclassmod.integration.iss.ManaIntegration;
import com.example.epicclassmod.integration.iss.ManaRegenIntegration;
import com.example.epicclassmod.world.PartyManager;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.registries.ForgeRegistries;

public class PlayerLevelData {

    /**
     * Each constant has its own alloc key in getAlloc and setAlloc. A new constant needs a case in
     * both switches: the getAlloc switch expression will not compile without one, but the setAlloc
     * switch statement would silently store nothing.
     */
    public enum Stat { ATK, DEF, ASPD, MSPD, COOLDOWN, REGEN }

    // ====== Nivel máximo ======
    private static int maxLevel() {
        return ModSettings.getMaxLevel();
    }

    /** Tope de puntos asignables por stat (según StatBalance). */
    public static int maxAlloc(Stat s) { return StatBalance.maxAlloc(s); }
    /**
     * Holds the REGEN cap read once, when the class is initialised, while maxAlloc asks
     * StatBalance on every call.
     */
    public static final int MAX_ALLOC_REGEN = maxAlloc(Stat.REGEN);

    // ====== Persistencia ======
    private static final String KEY = "ecm_leveling";
    private static final String K_LEVEL = "level";
    private static final String K_XP    = "xp";

    // ⬇️ ESTE NOMBRE DEBE SER EXACTAMENTE "K_SP" PORQUE LO USA setSp/getSp
    private static final String K_SP    = "stat_points";

    /**
     * These strings are the stored names, so renaming one stops existing saved allocations from
     * being read.
     */
    private static final String K_ALLOC_ATK      = "alloc_atk";
    private static final String K_ALLOC_DEF      = "alloc_def";
    private static final String K_ALLOC_AS       = "alloc_aspd";
    private static final String K_ALLOC_MS       = "alloc_mspd";
    private static final String K_ALLOC_CD       = "alloc_cooldown";
    private static final String K_ALLOC_REGEN    = "alloc_regen";

    // ====== Directrices ======
    public static final double PER_ATK = 0.06;
    public static final double PER_DEF = 0.45;

    public static final double PER_ASPD = 0.01;
    public static final double PER_MSPD = 0.009;
    public static final double PER_COOLDOWN_REDUCTION = 0.006;

    public static final double PER_REGEN_HEARTS_PER_SEC = 0.005; // +0.005 ❤/s por punto
    public static final double CAP_REGEN_HEARTS_PER_SEC = 0.20;  // tope +0.20 ❤/s

    // ====== UUIDs modificadores ======
    private static final UUID UUID_ATK  = UUID.fromString("b6b8794b-66d7-4c3e-a9f1-8f2a3f8a1001");
    private static final UUID UUID_DEF  = UUID.fromString("c6fbf2f2-2a9c-4c4b-bb0a-9a7b36e61002");
    private static final UUID UUID_ASPD = UUID.fromString("a5d1e3c2-3f52-4c25-8b40-62f5f2a31003");
    private static final UUID UUID_MSPD = UUID.fromString("f1a7a3ca-2ac2-4098-8c3c-4a3b8a5f1004");
    private static final UUID UUID_CD   = UUID.fromString("8bc2bb1e-4f23-4db3-a918-9ac2ba1c7777");

    // ====== Progresión ======
    public static int xpNeededForNext(int level) {
        // At or above the cap this returns Integer.MAX_VALUE, so addXp can never reach it.
        if (level >= maxLevel()) return Integer.MAX_VALUE;
        // Curva: +100 por nivel y, a partir del nivel 15, un extra cuadrático.
        // Ej: L1→L2 = 100; L14→L15 = 1400; L15→L16 = 1500; L30→L31 = 7500.
        int base = Math.max(100, level * 100);
        int over = Math.max(0, level - 15);
        int bonus = over * over * 20;
        return base + bonus;
    }

    // ====== Root NBT ======
    public static CompoundTag root(ServerPlayer sp) {
        CompoundTag s = sp.getPersistentData();
        // Creating the empty tag and storing it before returning makes writes through the returned
        // tag persist.
        if (!s.m_128441_(KEY)) s.m_128365_(KEY, new CompoundTag());
        return s.m_128469_(KEY);
    }

    // ====== Getters/Setters ======
    public static int getLevel(ServerPlayer sp) {
        // Clamps the stored level to 1..maxLevel on read only. An out-of-range stored value is not
        // rewritten.
        int lvl = Math.max(1, root(sp).m_128451_(K_LEVEL));
        return Math.min(maxLevel(), lvl); // segura por las dudas
    }
    /**
     * Negative stored XP or SP reads as 0.
     */
    public static int getXp(ServerPlayer sp)    { return Math.max(0, root(sp).m_128451_(K_XP)); }
    public static int getSp(ServerPlayer sp)    { return Math.max(0, root(sp).m_128451_(K_SP)); } // ⬅️ usa K_SP

    /**
     * Unlike the getters above, this value is not clamped, which is why the refund sums
     * allocations through safe.
     */
    public static int getAlloc(ServerPlayer sp, Stat s) {
        CompoundTag r = root(sp);
        return switch (s) {
            case ATK      -> r.m_128451_(K_ALLOC_ATK);
            case DEF      -> r.m_128451_(K_ALLOC_DEF);
            case ASPD     -> r.m_128451_(K_ALLOC_AS);
            case MSPD     -> r.m_128451_(K_ALLOC_MS);
            case COOLDOWN -> r.m_128451_(K_ALLOC_CD);
            case REGEN    -> r.m_128451_(K_ALLOC_REGEN);
        };
    }
    /**
     * No SP or cap checks happen here; allocate, the resets and setLevelDirect keep those rules
     * themselves.
     */
    private static void setAlloc(ServerPlayer sp, Stat s, int v) {
        CompoundTag r = root(sp);
        switch (s) {
            case ATK      -> r.m_128405_(K_ALLOC_ATK, v);
            case DEF      -> r.m_128405_(K_ALLOC_DEF, v);
            case ASPD     -> r.m_128405_(K_ALLOC_AS, v);
            case MSPD     -> r.m_128405_(K_ALLOC_MS, v);
            case COOLDOWN -> r.m_128405_(K_ALLOC_CD, v);
            case REGEN    -> r.m_128405_(K_ALLOC_REGEN, v);
        }
    }

    private static void setLevel(ServerPlayer sp, int v) { root(sp).m_128405_(K_LEVEL, v); }
    private static void setXp(ServerPlayer sp, int v)    { root(sp).m_128405_(K_XP, v); }
    private static void setSp(ServerPlayer sp, int v)    { root(sp).m_128405_(K_SP, v); } // ⬅️ usa K_SP

    // ====== Cálculos de regen ======
    public static double calcRegenHeartsPerSec(int allocRegen) {
        return StatBalance.regenHeartsPerSec(allocRegen);
    }
    // ====== Helpers ======
    private static void clearIssBonuses(ServerPlayer sp) {
        // Each integration is cleared in its own try, so an error in one still lets the other run
        // and never aborts the calling reset.
        try { ManaIntegration.clearPersistent(sp); } catch (Throwable ignore) {}
        try { ManaRegenIntegration.clearPersistent(sp); } catch (Throwable ignore) {}
    }

    // ====== Reset de stats + refund SP ======
    public static void resetAllocatedStatsAndRefund(ServerPlayer sp, Runnable syncToClient) {
        int aAtk = getAlloc(sp, Stat.ATK);
        int aDef = getAlloc(sp, Stat.DEF);
        int aAS  = getAlloc(sp, Stat.ASPD);
        int aMS  = getAlloc(sp, Stat.MSPD);
        int aCD  = getAlloc(sp, Stat.COOLDOWN);
        int aRe  = getAlloc(sp, Stat.REGEN);

        // Negative allocations count as 0. Example: ATK 3, DEF 2, REGEN -1 refunds 5.
        int refund = safe(aAtk) + safe(aDef) + safe(aAS) + safe(aMS) + safe(aCD) + safe(aRe);
        if (refund <= 0) {
            // Aún así, limpiar extras/bonos ISS y reaplicar como quedarían con 0 asignadas
            clearIssBonuses(sp);
            applyAllModifiers(sp);
            if (syncToClient != null) syncToClient.run();
            return;
        }

        // zero alloc
        setAlloc(sp, Stat.ATK, 0);
        setAlloc(sp, Stat.DEF, 0);
        setAlloc(sp, Stat.ASPD, 0);
        setAlloc(sp, Stat.MSPD, 0);
        setAlloc(sp, Stat.COOLDOWN, 0);
        setAlloc(sp, Stat.REGEN, 0);

        // refund SP
        int spNow = getSp(sp);
        // The refund adds to the unspent SP already held.
        setSp(sp, spNow + refund);

        // limpiar bonos ISS y aplicar
        clearIssBonuses(sp);
        applyAllModifiers(sp);

        if (syncToClient != null) syncToClient.run();
    }

    private static int safe(int v) { return Math.max(0, v); }

    // ====== XP/Nivel ======
    public static void addXp(ServerPlayer sp, int amount, Runnable syncToClient) {
        int level = getLevel(sp);
        // Example: level 1, XP 0, amount 250. The loop spends 100 to reach level 2 with 150 XP
        // left, then stops because level 2 needs 200. One SP is gained.
        int xp    = getXp(sp) + amount;
        int spPts = getSp(sp);
        boolean leveled = false;
        int max = maxLevel();

        while (level < max && xp >= xpNeededForNext(level)) {
            xp -= xpNeededForNext(level);
            level += 1;
            spPts += 1;
            leveled = true;
        }
        // At the cap, leftover XP is discarded rather than stored.
        if (level >= max) { level = max; xp = 0; }

        setLevel(sp, level);
        setXp(sp, xp);
        setSp(sp, spPts);

        // ⚠️ NO resetear asignaciones aquí.
        if (leveled) applyAllModifiers(sp);
        // The sync runs even without a level-up, so XP changes reach the client.
        if (syncToClient != null) syncToClient.run();
        if (leveled) {
            // Party members are notified only when the level changed.
            PartyManager.Party party = PartyManager.getPartyOf(sp.m_36316_().getName());
            if (party != null) PartyManager.broadcastParty(sp.m_20194_(), party);
        }
    }

    // ====== Asignación ======
    /** Asigna +delta o -delta (devuelve false si no hay SP o ya llegaste al cap). */
    public static boolean allocate(ServerPlayer sp, Stat stat, int delta, Runnable syncToClient) {
        if (delta == 0) return false;
        int cur = getAlloc(sp, stat);
        int pts = getSp(sp);

        if (delta > 0) {
            int max = maxAlloc(stat);
            // Integer.MAX_VALUE means the stat has no cap.
            if (max != Integer.MAX_VALUE) {
                if (cur >= max) return false;                 // ya en cap
                // Example: cap 10, current 8, delta 5 becomes 2, and only 2 SP are needed.
                delta = Math.min(delta, max - cur);           // recortar si se pasa
                if (delta <= 0) return false;
            }
            if (pts < delta) return false;
            setAlloc(sp, stat, cur + delta);
            setSp(sp, pts - delta);
        } else {
            // Removal is limited to what is allocated. Example: current 3, delta -5 takes 3 and
            // refunds 3 SP.
            int take = Math.min(cur, -delta);
            if (take <= 0) return false;
            setAlloc(sp, stat, cur - take);
            setSp(sp, pts + take);
        }

        // Modifiers and sync happen only on a successful change. Every false return leaves the
        // stored data untouched.
        applyAllModifiers(sp);
        if (syncToClient != null) syncToClient.run();
        return true;
    }

    // ====== Modificadores ======
    public static void applyAllModifiers(ServerPlayer sp) {
        int aAtk = getAlloc(sp, Stat.ATK);
        int aDef = getAlloc(sp, Stat.DEF);
        int aAS  = getAlloc(sp, Stat.ASPD);
        int aMS  = getAlloc(sp, Stat.MSPD);
        int aCD  = getAlloc(sp, Stat.COOLDOWN);

        // Sorcerer NO recibe ni stats directos ATK/ASPD
        PlayerClassData.ClassType type = PlayerClassData.get(sp);
        // For a sorcerer, ATK and ASPD amounts are 0, so apply removes any earlier modifier and
        // adds none. The cooldown modifier is built only for sorcerers; other classes get 0, which
        // removes one left over from an earlier class.
        boolean isSorcerer = (type == PlayerClassData.ClassType.SORCERER);

        double addAtk       = isSorcerer ? 0.0 : StatBalance.atkAdd(aAtk);
        double addDef       = StatBalance.armorAdd(aDef);
        double mulAsp       = isSorcerer ? 0.0 : StatBalance.aspdMul(aAS);
        double mulMsp       = StatBalance.mspdMul(aMS);
        double addCooldown  = isSorcerer ? StatBalance.cooldownMul(aCD) : 0.0;

        apply(sp, Attributes.f_22281_, UUID_ATK,  "ecm_atk",   addAtk,       AttributeModifier.Operation.ADDITION);
        apply(sp, Attributes.f_22284_, UUID_DEF,  "ecm_def",   addDef,       AttributeModifier.Operation.ADDITION);
        // MULTIPLY_TOTAL treats the amount as a fraction scaling the final attribute value, unlike
        // the flat ADDITION used for ATK and DEF.
        apply(sp, Attributes.f_22283_, UUID_ASPD, "ecm_aspd",  mulAsp,       AttributeModifier.Operation.MULTIPLY_TOTAL);
        apply(sp, Attributes.f_22279_, UUID_MSPD, "ecm_mspd",  mulMsp,       AttributeModifier.Operation.MULTIPLY_TOTAL);

        // Cooldown de hechizos vía Iron's SpellBooks (sin referenciar ISSAttributes directamente)
        Attribute cdAttr = ForgeRegistries.ATTRIBUTES.getValue(new ResourceLocation("irons_spellbooks", "cooldown_reduction"));
        if (cdAttr != null) {
            AttributeInstance cdInst = sp.m_21051_(cdAttr);
            if (cdInst != null) {
                AttributeModifier old = cdInst.m_22111_(UUID_CD);
                if (old != null) cdInst.m_22130_(old);
                if (addCooldown != 0) {
                    cdInst.m_22118_(new AttributeModifier(UUID_CD, "ecm_cd", addCooldown, AttributeModifier.Operation.MULTIPLY_TOTAL));
                }
            }
        }
    }

    /**
     * Returns quietly when the player has no instance of the attribute.
     */
    private static void apply(ServerPlayer sp, Attribute attr, UUID id, String name, double amount, AttributeModifier.Operation op) {
        AttributeInstance inst = sp.m_21051_(attr);
        if (inst == null) return;
        AttributeModifier old = inst.m_22111_(id);
        if (old != null) inst.m_22130_(old);
        // A zero amount leaves no modifier at all rather than a zero-valued one.
        if (amount != 0.0) inst.m_22118_(new AttributeModifier(id, name, amount, op));
    }

    // ====== Admin niveles ======
    public static void addLevel(ServerPlayer sp, int deltaLevel, Runnable syncToClient) {
        if (deltaLevel == 0) return;
        int cur = getLevel(sp);
        setLevelDirect(sp, cur + deltaLevel, syncToClient);
    }

    /** Setea el nivel EXACTO (1..maxLevel) y ajusta SP restantes. */
    public static void setLevelDirect(ServerPlayer sp, int level, Runnable syncToClient) {
        int max = maxLevel();
        // Example: a target of 0 becomes 1, and a target above the cap becomes the cap.
        int lvl = Math.max(1, Math.min(max, level));

        // recalcular SP como 1 por nivel - gastados (no refund automático)
        int spent = getAlloc(sp, Stat.ATK) + getAlloc(sp, Stat.DEF) + getAlloc(sp, Stat.ASPD)
                + getAlloc(sp, Stat.MSPD) + getAlloc(sp, Stat.COOLDOWN) + getAlloc(sp, Stat.REGEN);
        int totalEarned = Math.max(0, lvl - 1);
        // Each level above 1 earns one SP. Example: moving to level 5 with 6 points spent gives 4
        // - 6 = -2, so the block below zeroes every allocation and leaves 4 SP.
        int remaining = totalEarned - spent;

        // si el downgrade deja negativo, resetea asignaciones sin refund
        if (remaining < 0) {
            setAlloc(sp, Stat.ATK, 0);
            setAlloc(sp, Stat.DEF, 0);
            setAlloc(sp, Stat.ASPD, 0);
            setAlloc(sp, Stat.MSPD, 0);
            setAlloc(sp, Stat.COOLDOWN, 0);
            setAlloc(sp, Stat.REGEN, 0);
            clearIssBonuses(sp);
            remaining = totalEarned;
        }

        setLevel(sp, lvl);
        // XP always restarts at 0 on a direct level set, even when the level is unchanged.
        setXp(sp, 0);
        setSp(sp, remaining);

        applyAllModifiers(sp);
        if (syncToClient != null) syncToClient.run();
    }

    // Reset duro de nivel, XP, SP y asignaciones
    public static void resetStats(ServerPlayer sp) {
        // Writes the keys directly and takes no sync Runnable, so the caller must update the
        // client itself.
        CompoundTag r = root(sp);
        r.m_128405_(K_LEVEL, 1);
        r.m_128405_(K_XP, 0);
        r.m_128405_(K_SP, 0); // ⬅️ usa K_SP
        r.m_128405_(K_ALLOC_ATK, 0);
        r.m_128405_(K_ALLOC_DEF, 0);
        r.m_128405_(K_ALLOC_AS, 0);
        r.m_128405_(K_ALLOC_MS, 0);
        r.m_128405_(K_ALLOC_CD, 0);
        r.m_128405_(K_ALLOC_REGEN, 0);
        clearIssBonuses(sp);
        applyAllModifiers(sp);
    }

    // Helpers
    public static int getAllocRegen(ServerPlayer sp) { return getAlloc(sp, Stat.REGEN); }
    public static int getAllocCooldown(ServerPlayer sp) { return getAlloc(sp, Stat.COOLDOWN); }
}
