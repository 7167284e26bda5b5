// Stand-in for Epic Fight's BasicAttackAnimation: only what this mod calls.
package yesman.epicfight.api.animation.types;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.Joint;
import yesman.epicfight.api.collider.Collider;
import yesman.epicfight.gameasset.Armatures;

/** A combo attack of a weapon. */
public class BasicAttackAnimation extends AttackAnimation {
    /** Pre-delay equals antic. */
    public BasicAttackAnimation(float transitionTime, float antic, float contact, float recovery,
                                Collider collider, Joint colliderJoint,
                                AnimationManager.AnimationAccessor<? extends StaticAnimation> accessor,
                                Armatures.ArmatureAccessor<?> armature) {
        this(transitionTime, antic, antic, contact, recovery, collider, colliderJoint, accessor, armature);
    }

    public BasicAttackAnimation(float transitionTime, float antic, float preDelay, float contact, float recovery,
                                Collider collider, Joint colliderJoint,
                                AnimationManager.AnimationAccessor<? extends StaticAnimation> accessor,
                                Armatures.ArmatureAccessor<?> armature) {
        super(transitionTime, antic, preDelay, contact, recovery, collider, colliderJoint, accessor, armature);
    }
}
