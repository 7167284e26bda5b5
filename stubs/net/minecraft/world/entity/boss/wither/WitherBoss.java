// Stand-in for Minecraft's WitherBoss: only what this mod calls.
package net.minecraft.world.entity.boss.wither;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

/**
 * Unlike Minecraft's WitherBoss, it has no invulnerable spawn phase or spawn explosion, breaks no
 * blocks, regenerates no health and keeps one target rather than one per head.
 */
public class WitherBoss extends Monster implements net.minecraft.world.entity.monster.RangedAttackMob {
    public WitherBoss(EntityType<? extends WitherBoss> type, Level level) {
        super(type, level);
        m_20242_(true);
    }

    /** createAttributes */
    public static AttributeSupplier.Builder m_31501_() {
        return Monster.m_33035_().m_22268_(Attributes.f_22276_, 300.0).m_22268_(Attributes.f_22279_, 0.6)
                .m_22268_(Attributes.f_22277_, 40.0).m_22268_(Attributes.f_22284_, 4.0);
    }

    @Override
    protected void m_8099_() {
        f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 0, false, false,
                e -> e.m_6336_() != MobType.f_21641_));
    }

    /** performRangedAttack: the skull's hit, dealt straight away (no skull projectile in the stand-in). */
    @Override
    public void m_6504_(LivingEntity target, float power) {
        if (target.m_6469_(m_269291_().m_269104_(this, this), 8.0F))
            target.m_147207_(new MobEffectInstance(MobEffects.f_19615_, 200, 1), this);
    }

    @Override
    protected void serverAiStep() {
        super.serverAiStep();
        LivingEntity t = m_5448_();
        if (t != null && t.m_6084_() && f_19797_ % 40 == 0 && m_20280_(t) < 900.0 && m_142582_(t)) m_6504_(t, 1.0F);
    }

    @Override
    public MobType m_6336_() { return MobType.f_21641_; }
}
