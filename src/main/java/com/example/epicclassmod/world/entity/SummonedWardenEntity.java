/*
 * Spawns a temporary Warden ally that shares the knight's lifespan, owner-online check, leash call
 * and EcmOwner persistence. Its targeting override accepts only live Enemy instances that
 * SummonSpellTags does not mark as summons and that the inherited rule also accepts. On each
 * update on the server side it refreshes one memory for 40 counts. Every 10 counts it searches
 * around itself for the nearest acceptable mob, passes it to m_219441_ and stores it in the
 * f_26372_ memory for 100 counts.
 */
package com.example.epicclassmod.world.entity;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Unit;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * Summoned Warden that fights enemies only, skipping other summons. Removed after
 * {@link #DURATION} ticks or once the owner is offline.
 */
public class SummonedWardenEntity extends Warden {
    public static final int DURATION = 20 * 60; // 60s

    private UUID ownerUUID;

    public SummonedWardenEntity(EntityType<? extends Warden> type, Level level) {
        super(type, level);
    }

    /** Only live enemies that are not summons may be targeted. */
    @Override
    public boolean m_219385_(@Nullable Entity target) {
        // The class's own checks run first and short-circuit, so the inherited rule is consulted
        // only for live Enemy targets that are not summons; null or non-living targets give false.
        return target instanceof LivingEntity living
                && (living.m_6084_() && living instanceof Enemy && !SummonSpellTags.isSummon(living)
                        && super.m_219385_(target));
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().f_46443_) return;
        // Refresh this memory every tick (expires after 40 ticks).
        this.m_6274_().m_21882_(MemoryModuleType.f_217770_, Unit.INSTANCE, 40L);
        // At 1200 counts the Warden is removed and the steps below are skipped for that update.
        if (this.f_19797_ >= DURATION) { this.m_146870_(); return; }
        // Returning here keeps a Warden removed for an offline owner from leashing or picking
        // targets.
        if (this.f_19797_ % 20 == 0 && this.ownerOffline()) { this.m_146870_(); return; }
        if (this.f_19797_ % 20 == 0) SummonSpellTags.leash(this, this.getOwner(), 40.0);
        // Every 10 ticks, turn on the nearest enemy.
        if (this.f_19797_ % 10 == 0) {
            // Because this runs every 10 counts with a 100-count expiry, the stored enemy stays
            // set while one remains in range and lapses 100 counts after the last one was found.
            LivingEntity mob = nearestEnemy();
            if (mob != null) {
                this.m_219441_(mob);
                this.m_6274_().m_21882_(MemoryModuleType.f_26372_, mob, 100L);
            }
        }
    }

    @Nullable
    private LivingEntity nearestEnemy() {
        // The bounding box is enlarged by 28.0 in every direction to form the search area.
        AABB box = this.m_20191_().m_82400_(28.0);
        // The filter also passes each candidate through m_219385_, so only mobs the targeting
        // override accepts are returned.
        List<Mob> mobs = this.m_9236_().m_6443_(
                Mob.class, box, m -> m instanceof Enemy && m.m_6084_()
                        && !SummonSpellTags.isSummon(m) && this.m_219385_(m));
        LivingEntity best = null;
        double bestD = Double.MAX_VALUE;
        for (Mob m : mobs) {
            double d = m.m_20280_(this);
            // Strict less-than keeps the first of several equally distant mobs; an empty list
            // returns null and no target is set.
            if (d < bestD) { bestD = d; best = m; }
        }
        return best;
    }

    private boolean ownerOffline() {
        MinecraftServer s = this.m_9236_().m_7654_();
        // Without a server the Warden is never treated as having an offline owner.
        if (s == null) return false;
        return this.ownerUUID == null || s.m_6846_().m_11259_(this.ownerUUID) == null;
    }

    @Override
    public boolean m_6785_(double dist) { return false; } // never despawn when far away

    @Override
    public boolean m_142391_() { return false; }

    // --- Persistence --------------------------------------------------------

    public void setOwnerUUID(UUID ownerUUID) { this.ownerUUID = ownerUUID; }
    public UUID getOwnerUUID() { return this.ownerUUID; }

    public LivingEntity getOwner() {
        if (this.ownerUUID != null && this.m_9236_() instanceof ServerLevel serverLevel) {
            Entity owner = serverLevel.m_8791_(this.ownerUUID);
            return owner instanceof LivingEntity livingOwner ? livingOwner : null;
        }
        return null;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        if (this.ownerUUID != null) tag.m_128362_("EcmOwner", this.ownerUUID);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Uses the same EcmOwner key as the knight; if the key is missing, the field is left
        // unchanged.
        if (tag.m_128403_("EcmOwner")) this.ownerUUID = tag.m_128342_("EcmOwner");
    }
}
