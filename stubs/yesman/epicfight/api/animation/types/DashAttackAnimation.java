// Stand-in for Epic Fight's DashAttackAnimation: only what this mod calls.
package yesman.epicfight.api.animation.types;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.Joint;
import yesman.epicfight.api.collider.Collider;
import yesman.epicfight.gameasset.Armatures;

/** The attack a weapon does while sprinting. */
public class DashAttackAnimation extends AttackAnimation {
    public DashAttackAnimation(float transitionTime, float antic, float preDelay, float contact, float recovery,
                               Collider collider, Joint colliderJoint,
                               AnimationManager.AnimationAccessor<? extends StaticAnimation> accessor,
                               Armatures.ArmatureAccessor<?> armature) {
        super(transitionTime, antic, preDelay, contact, recovery, collider, colliderJoint, accessor, armature);
    }
}
