/*
 * Skeleton summon bound to an owner UUID. It spends RISE_TICKS with m_21557_ set while a rise
 * effect plays, then targets only Enemy mobs that are not summons. It is leashed to 40 blocks of
 * its owner and ends after DURATION or when the owner cannot be found on the server. The owner
 * persists in NBT under EcmOwner.
 */
package com.example.epicclassmod.world.entity;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/**
 * 소환된 스켈레톤 궁수.
 * 원거리/근접 전환은 기본 Skeleton AI가 처리. 우리는 수명/주인/장비/부활연출을 담당.
 */
public class SummonedArcherEntity extends Skeleton {
    /**
     * Divisor of getRiseProgress: at f_19797_ 8 with partial 0 the progress is 8/16 = 0.5, clamped
     * to 1 from 16 on; the tick also clears m_21557_ at this count.
     */
    public static final int RISE_TICKS = 16;
    public static final int DURATION = 1200; // 1분

    private UUID ownerUUID;

    public SummonedArcherEntity(EntityType<? extends Skeleton> type, Level level) {
        super(type, level);
    }

    /** 0→1 재생(부활 렌더) */
    public float getRiseProgress(float partial) { return Mth.m_14036_((this.f_19797_ + partial) / RISE_TICKS, 0f, 1f); }

    /** 1분 수명 + 오너 기준 위상 이동 */
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!m_9236_().f_46443_) {
            // 부활 연출이 끝나면 AI 재개
            if (this.f_19797_ >= RISE_TICKS && this.m_21525_()) this.m_21557_(false);

            // DURATION is checked before the owner test and the leash, and each removal returns at
            // once so nothing later runs on a removed archer.
            if (this.f_19797_ >= DURATION) { this.m_146870_(); return; }
            // A null ownerUUID counts as offline, so an archer never given an owner is removed at
            // the first count divisible by 20.
            if (this.f_19797_ % 20 == 0 && ownerOffline()) { this.m_146870_(); return; }

            if (this.f_19797_ % 20 == 0) SummonSpellTags.leash(this, getOwner(), 40.0);
        }
    }

    private boolean ownerOffline() {
        MinecraftServer server = m_9236_().m_7654_();
        // Without a server object the archer is kept rather than treated as orphaned.
        if (server == null) return false;
        return ownerUUID == null || server.m_6846_().m_11259_(ownerUUID) == null;
    }

    @Override
    protected void m_8099_() {
        // No super call, so the parent's own goals from this method are not registered; the attack
        // goal comes from m_32164_ in equipAsArcher.
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(5, new WaterAvoidingRandomStrollGoal(this, 1.0));
        this.f_21345_.m_25352_(6, new RandomLookAroundGoal(this));

        // 주인/소환수 타겟 금지, 적대만
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(
                this, LivingEntity.class, 10, true, false,
                e -> e instanceof Enemy && !SummonSpellTags.isSummon(e)
        ));
    }

    /** 장비/스탯 적용 - 세팅은 spawner가 호출 */
    public void equipAsArcher(double maxHp, double armor) {
        // Gear, including the Items.f_42411_ main-hand stack, goes on before m_32164_ runs, since
        // that call reselects the attack goal.
        this.m_8061_(EquipmentSlot.HEAD, new ItemStack(Items.f_42468_));
        this.m_8061_(EquipmentSlot.CHEST, new ItemStack(Items.f_42469_));
        this.m_8061_(EquipmentSlot.LEGS, new ItemStack(Items.f_42470_));
        this.m_8061_(EquipmentSlot.FEET, new ItemStack(Items.f_42471_));
        this.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42411_));
        // 장비 드랍 확률 0
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            this.m_21409_(slot, 0f);
        }

        // Base values are replaced rather than adjusted, so maxHp 40 and armor 10 become exactly
        // those bases; a missing attribute is skipped.
        var maxHpAttr = this.m_21051_(Attributes.f_22276_);
        if (maxHpAttr != null) maxHpAttr.m_22100_(maxHp);
        var armorAttr = this.m_21051_(Attributes.f_22284_);
        if (armorAttr != null) armorAttr.m_22100_(armor);
        // Health takes maxHp only after the f_22276_ base has been raised to the same value.
        this.m_21153_((float)maxHp);
        this.m_21553_(false);
        this.m_21530_();
        m_32164_();     // 바닐라 스켈이 알아서 근/원거리 골을 재선정
        this.m_21557_(true); // 부활 연출 동안 AI 정지
    }

    @Override
    public void m_32164_() {
        // 기본 구현 그대로 사용
        super.m_32164_();
    }

    /**
     * All three hooks answer false; m_6785_ does so whatever distanceToClosestPlayer is.
     */
    @Override public boolean m_21527_() { return false; }
    @Override public boolean m_6785_(double distanceToClosestPlayer) { return false; }
    @Override public boolean m_142391_() { return false; }

    // 소유자/주인 필드 , 저장/로드
    public void setOwnerUUID(UUID uuid) { this.ownerUUID = uuid; }
    public UUID getOwnerUUID() { return ownerUUID; }
    /**
     * Looks up the UUID only in the current ServerLevel; an owner in another level, a non-living
     * match or a non-server level gives null, which leash treats as no owner.
     */
    public LivingEntity getOwner() {
        if (ownerUUID == null) return null;
        if (m_9236_() instanceof ServerLevel sl) {
            return sl.m_8791_(ownerUUID) instanceof LivingEntity le ? le : null;
        }
        return null;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Written only when set; a load without EcmOwner leaves ownerUUID null, and ownerOffline
        // then removes the archer.
        if (ownerUUID != null) tag.m_128362_("EcmOwner", ownerUUID);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128403_("EcmOwner")) ownerUUID = tag.m_128342_("EcmOwner");
    }
}
