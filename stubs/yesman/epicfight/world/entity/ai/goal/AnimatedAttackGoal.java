// Stand-in for Epic Fight's AnimatedAttackGoal: only what this mod calls.
package yesman.epicfight.world.entity.ai.goal;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.Animator;
import yesman.epicfight.api.animation.types.StaticAnimation;

/** Attacks the mob's live target with its combat behaviours, one move when the last has finished. */
public class AnimatedAttackGoal<T extends yesman.epicfight.world.capabilities.entitypatch.MobPatch<?>> extends net.minecraft.world.entity.ai.goal.Goal {
    protected final T mobpatch;
    protected final CombatBehaviors<T> combatBehaviors;

    public AnimatedAttackGoal(T mobpatch, CombatBehaviors<T> combatBehaviors) {
        this.mobpatch = mobpatch;
        this.combatBehaviors = combatBehaviors;
    }

    @Override
    public boolean m_8036_() {
        Mob mob = mobpatch.getOriginal();
        LivingEntity target = mob == null ? null : mob.m_5448_();
        return target != null && target.m_6084_() && combatBehaviors.hasMoves();
    }

    @Override
    public void m_8037_() {
        Animator animator = mobpatch.getAnimator();
        AnimationManager.AnimationAccessor<? extends StaticAnimation> playing = animator.getPlayingAnimation();
        // Moves play in a fixed rotation with no distance or condition check, whereas Epic Fight
        // picks among behaviours by their conditions.
        if (playing == null || !playing.get().isInputLocked(animator.getElapsedTime())) combatBehaviors.playNextMove();
    }
}
