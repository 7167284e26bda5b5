/*
 * Spawns a temporary zombie ally tied to an owner UUID. equip sets its gear and stats and switches
 * its AI off. Each later update on the server side turns the AI back on once the counter reaches
 * RISE_TICKS and removes the knight at DURATION. Every 20 counts it also checks that the owner is
 * still online before calling SummonSpellTags.leash. The owner UUID is stored under EcmOwner and
 * restored on load, so a reloaded knight keeps following the same owner.
 */
package com.example.epicclassmod.world.entity;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/**
 * Summoned undead knight. Not sun-sensitive. Melee zombie that fights enemies only, skipping
 * other summons; removed after {@link #DURATION} ticks or once the owner is offline. Has no AI
 * for its first {@link #RISE_TICKS} ticks.
 */
public class SummonedKnightEntity extends Zombie {
    /**
     * At 16 counts getRiseProgress reaches 1, at the same point where the update step turns the AI
     * back on.
     */
    public static final int RISE_TICKS = 16;
    /**
     * 20 * 60 = 1200 counts; the update step removes the knight once the counter reaches this.
     */
    public static final int DURATION = 20 * 60;

    /**
     * Null until setOwnerUUID or loading supplies a value; while it is null on a server,
     * ownerOffline reports true and the knight is removed at the next multiple of 20.
     */
    private UUID ownerUUID;

    public SummonedKnightEntity(EntityType<? extends Zombie> type, Level level) {
        super(type, level);
    }

    /** Rise progress 0..1 derived from the tick count. */
    public float getRiseProgress(float pt) {
        // pt is added to the counter before dividing: a counter of 8 with pt 0.5 gives 8.5 / 16 =
        // 0.53, while a counter of 20 gives 1.25, which is held at 1 by the 0..1 bounds.
        return Mth.m_14036_((this.f_19797_ + pt) / RISE_TICKS, 0.0F, 1.0F);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // The AI, lifespan, owner and leash steps below run only when the level's f_46443_ flag is
        // false.
        if (this.m_9236_().f_46443_) return;
        if (this.f_19797_ >= RISE_TICKS && this.m_21525_()) this.m_21557_(false); // risen: enable AI
        if (this.f_19797_ >= DURATION) { this.m_146870_(); return; } // lifespan over
        // The owner check runs only on counters 0, 20, 40 and so on, and the return keeps a
        // removed knight from being leashed.
        if (this.f_19797_ % 20 == 0 && this.ownerOffline()) { this.m_146870_(); return; }
        // This is reached only when ownerOffline was false, but getOwner can still return null if
        // the UUID does not resolve to a living entity in this level.
        if (this.f_19797_ % 20 == 0) SummonSpellTags.leash(this, this.getOwner(), 40.0);
    }

    // True when no owner is recorded or the owner is not online; false without a server.
    private boolean ownerOffline() {
        MinecraftServer s = this.m_9236_().m_7654_();
        // With no server the knight is kept, so its lifespan is then the only way it gets removed.
        if (s == null) return false;
        // Offline means no recorded owner, or a null result when the UUID is looked up through the
        // server's m_6846_().
        return this.ownerUUID == null || s.m_6846_().m_11259_(this.ownerUUID) == null;
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.0D, false));
        this.f_21345_.m_25352_(6, new WaterAvoidingRandomStrollGoal(this, 1.0D));
        this.f_21345_.m_25352_(7, new RandomLookAroundGoal(this));
        // Enemies only, excluding summons.
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 10, true,
                false, e -> e instanceof Enemy && !SummonSpellTags.isSummon(e)));
    }

    /** Gear by tier (iron or not), then health and armor; AI stays off until risen. */
    public void equip(boolean iron, double health, double armor) {
        // Call this before the counter reaches RISE_TICKS; if it is called later, the update step
        // turns the AI back on at once. Each tier uses its own item constants for the four armor
        // slots and the main hand.
        if (iron) {
            m_8061_(EquipmentSlot.HEAD, new ItemStack(Items.f_42468_));
            m_8061_(EquipmentSlot.CHEST, new ItemStack(Items.f_42469_));
            m_8061_(EquipmentSlot.LEGS, new ItemStack(Items.f_42470_));
            m_8061_(EquipmentSlot.FEET, new ItemStack(Items.f_42471_));
            m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42383_));
        } else {
            m_8061_(EquipmentSlot.HEAD, new ItemStack(Items.f_42407_));
            m_8061_(EquipmentSlot.CHEST, new ItemStack(Items.f_42408_));
            m_8061_(EquipmentSlot.LEGS, new ItemStack(Items.f_42462_));
            m_8061_(EquipmentSlot.FEET, new ItemStack(Items.f_42463_));
            m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42425_));
        }
        for (EquipmentSlot s : EquipmentSlot.values()) m_21409_(s, 0.0F); // never drop gear
        AttributeInstance hp = this.m_21051_(Attributes.f_22276_);
        // A missing attribute instance is skipped rather than failing, which leaves that stat at
        // its default.
        if (hp != null) hp.m_22100_(health);
        AttributeInstance arm = this.m_21051_(Attributes.f_22284_);
        if (arm != null) arm.m_22100_(armor);
        // For example, equip(true, 30.0, 8.0) gives base health 30, current health 30 and base
        // armor 8.
        this.m_21153_((float) health);
        this.m_6863_(false); // never baby
        this.m_21553_(false);
        this.m_21530_();
        this.m_21557_(true); // immobile until risen
    }

    /** No random spawn equipment. */
    @Override
    protected void m_213945_(RandomSource random, DifficultyInstance difficulty) {}

    @Override
    protected boolean m_5884_() { return false; } // never burns in daylight

    @Override
    public boolean m_6785_(double dist) { return false; } // never despawn when far away

    // --- Persistence --------------------------------------------------------

    public void setOwnerUUID(UUID ownerUUID) { this.ownerUUID = ownerUUID; }
    public UUID getOwnerUUID() { return this.ownerUUID; }

    public LivingEntity getOwner() {
        // Returns null when no UUID is recorded, when the level is not a ServerLevel, or when the
        // entity found is missing or is not a LivingEntity.
        if (this.ownerUUID != null && this.m_9236_() instanceof ServerLevel serverLevel) {
            net.minecraft.world.entity.Entity owner = serverLevel.m_8791_(this.ownerUUID);
            return owner instanceof LivingEntity livingOwner ? livingOwner : null;
        }
        return null;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // No entry is written for a knight without an owner, so it loads without an owner as well.
        if (this.ownerUUID != null) tag.m_128362_("EcmOwner", this.ownerUUID);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // If the key is absent, the field keeps its current value instead of being cleared.
        if (tag.m_128403_("EcmOwner")) this.ownerUUID = tag.m_128342_("EcmOwner");
    }

    @Override
    public boolean m_142391_() { return false; }

    @Override
    protected boolean m_7593_() { return false; }
}
