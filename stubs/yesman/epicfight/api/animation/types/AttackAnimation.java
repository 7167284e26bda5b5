// Stand-in for Epic Fight's AttackAnimation: only what this mod calls.
package yesman.epicfight.api.animation.types;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.Joint;
import yesman.epicfight.api.animation.property.AnimationProperty;
import yesman.epicfight.api.collider.Collider;
import yesman.epicfight.gameasset.Armatures;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/**
 * An attack in phases: wind-up until antic, pre-delay, the hit until contact, then recovery;
 * input is locked until the recovery time.
 */
public class AttackAnimation extends StaticAnimation {
    private final float antic;
    private final float preDelay;
    private final float contact;
    private final float recovery;
    private final Collider collider;
    private final Joint colliderJoint;

    public AttackAnimation(float transitionTime, float antic, float preDelay, float contact, float recovery,
                           Collider collider, Joint colliderJoint,
                           AnimationManager.AnimationAccessor<? extends StaticAnimation> accessor,
                           Armatures.ArmatureAccessor<?> armature) {
        super(transitionTime, false, accessor, armature);
        this.antic = antic;
        this.preDelay = preDelay;
        this.contact = contact;
        this.recovery = recovery;
        this.collider = collider;
        this.colliderJoint = colliderJoint;
    }

    @Override
    public float getTotalTime() {
        return Math.max(recovery, super.getTotalTime());
    }

    @Override
    public boolean isInputLocked(float elapsedTime) {
        return elapsedTime < recovery;
    }

    /**
     * Fits the clip into one attack period of the entity (attack speed = attacks per second),
     * weighted by ATTACK_SPEED_FACTOR: 1 + (totalTime * attackSpeed - 1) * factor.
     */
    @Override
    protected float baseSpeed(LivingEntityPatch<?> entitypatch) {
        float factor = getProperty(AnimationProperty.AttackAnimationProperty.ATTACK_SPEED_FACTOR).orElse(1.0F);
        LivingEntity entity = entitypatch.getOriginal();
        AttributeInstance attackSpeed = entity == null ? null : entity.m_21051_(Attributes.f_22283_);
        if (factor == 0F || attackSpeed == null) return 1.0F;
        float fitted = getTotalTime() * (float) attackSpeed.m_22135_();
        return Math.max(0.05F, 1.0F + (fitted - 1.0F) * factor);
    }
}
