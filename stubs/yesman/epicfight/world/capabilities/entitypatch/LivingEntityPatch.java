// Stand-in for Epic Fight's LivingEntityPatch: only what this mod calls.
package yesman.epicfight.world.capabilities.entitypatch;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.Animator;
import yesman.epicfight.api.animation.LivingMotion;
import yesman.epicfight.api.animation.LivingMotions;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.model.Armature;
import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.api.utils.math.Vec3f;
import yesman.epicfight.gameasset.Armatures;

/** Patch of a living entity: its animator and living motion. Ticked once per entity tick. */
public abstract class LivingEntityPatch<T extends net.minecraft.world.entity.LivingEntity> extends EntityPatch<T> {
    private static final Vec3f Y_AXIS = new Vec3f(0F, 1F, 0F);

    protected final Animator animator = new Animator(this);
    protected LivingMotion currentLivingMotion = LivingMotions.IDLE;
    protected LivingMotion currentCompositeMotion = LivingMotions.IDLE;

    @Override
    public void onConstructed(T entity) {
        super.onConstructed(entity);
        initAnimator(animator);
    }

    /** Adds the living-motion animations. */
    public void initAnimator(Animator animator) {
    }

    /** One entity tick: living motion, then the animator (fires the time events it passes). */
    public void tick() {
        updateMotion(true);
        animator.tick();
    }

    /** Dead, falling, walking or idle, from the entity's state. */
    public void updateMotion(boolean considerInaction) {
        if (original == null) return;
        if (!original.m_6084_()) {
            currentLivingMotion = LivingMotions.DEATH;
        } else if (!original.m_20096_() && original.m_20184_().f_82480_ < 0.0) {
            currentLivingMotion = LivingMotions.FALL;
        } else if (original.m_20184_().m_165925_() > 1.0e-4) {
            currentLivingMotion = LivingMotions.WALK;
        } else {
            currentLivingMotion = LivingMotions.IDLE;
        }
        currentCompositeMotion = currentLivingMotion;
    }

    public LivingMotion getCurrentLivingMotion() {
        return currentLivingMotion;
    }

    public Animator getAnimator() {
        return animator;
    }

    public Armature getArmature() {
        return original == null ? null : Armatures.getArmatureFor(original);
    }

    /** Turns the model to the entity's interpolated body yaw. */
    public OpenMatrix4f getModelMatrix(float partialTicks) {
        if (original == null) return new OpenMatrix4f();
        float yaw = original.f_20884_ + (original.f_20883_ - original.f_20884_) * partialTicks;
        return OpenMatrix4f.createRotatorDeg(-yaw, Y_AXIS);
    }

    /** Plays the animation from clip time 0 (the modifier only scales the visual blend-in). */
    public void playAnimationSynchronized(AnimationManager.AnimationAccessor<? extends StaticAnimation> animation, float transitionTimeModifier) {
        // This stub ignores the modifier and plays the animation only on this side, whereas Epic
        // Fight also sends it to tracking clients.
        animator.playAnimation(animation);
    }

    /** Stops the animation if it is playing; otherwise nothing happens. */
    public void stopPlaying(AnimationManager.AnimationAccessor<? extends StaticAnimation> animation) {
        animator.stopPlaying(animation);
    }
}
