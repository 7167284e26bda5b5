// Stand-in for Epic Fight's Animator: only what this mod calls.
package yesman.epicfight.api.animation;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

import yesman.epicfight.api.animation.property.AnimationProperty;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.model.Armature;
import yesman.epicfight.api.utils.TimePairList;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/**
 * Plays one action animation at a time for its entity patch (a new one replaces the old), in
 * clip seconds, advanced 1/20 s times the play speed per tick; otherwise the living-motion
 * animation applies.
 */
public class Animator {
    private static final float TICK_SECONDS = 0.05F;
    // Float sums of 0.05 drift; a clip this close to its end counts as ended.
    private static final float END_EPSILON = 1.0E-5F;

    private final LivingEntityPatch<?> entitypatch;
    private final Map<LivingMotion, AnimationManager.AnimationAccessor<? extends StaticAnimation>> livingAnimations = new LinkedHashMap<>();
    private AnimationManager.AnimationAccessor<? extends StaticAnimation> playing;
    private float prevElapsed;
    private float elapsed;
    // Gravity state to restore once a NO_GRAVITY_TIME window is left; null while not suspended.
    private Boolean noGravityBefore;

    public Animator(LivingEntityPatch<?> entitypatch) {
        this.entitypatch = entitypatch;
    }

    public void addLivingAnimation(LivingMotion motion, AnimationManager.AnimationAccessor<? extends StaticAnimation> animation) {
        livingAnimations.put(motion, animation);
    }

    /** The action animation playing now, or null. */
    public AnimationManager.AnimationAccessor<? extends StaticAnimation> getPlayingAnimation() {
        return playing;
    }

    /** Clip time of the playing action animation, in seconds. */
    public float getElapsedTime() {
        return elapsed;
    }

    /** Starts the animation from clip time 0, replacing the playing one. */
    public void playAnimation(AnimationManager.AnimationAccessor<? extends StaticAnimation> animation) {
        if (animation == null || animation.get() == null) return;
        restoreGravity();
        playing = animation;
        prevElapsed = 0F;
        elapsed = 0F;
    }

    /** Stops the animation if it is the one playing. */
    public void stopPlaying(AnimationManager.AnimationAccessor<? extends StaticAnimation> animation) {
        if (animation != null && playing == animation) {
            restoreGravity();
            playing = null;
            prevElapsed = 0F;
            elapsed = 0F;
        }
    }

    /** One game tick: advance the clip and fire the time events it passes. */
    public void tick() {
        AnimationManager.AnimationAccessor<? extends StaticAnimation> current = playing;
        if (current == null) return;
        StaticAnimation anim = current.get();
        float speed = Math.max(0F, anim.getPlaySpeed(entitypatch, prevElapsed, elapsed));
        float total = anim.getTotalTime();
        float from = elapsed;
        float to = from + TICK_SECONDS * speed;
        prevElapsed = from;
        if (anim.isRepeat()) {
            if (total > 0F && to >= total) {
                // Wrap: first the rest of this loop, then the start of the next.
                elapsed = total;
                anim.fireTimeEvents(entitypatch, current, from, total, false);
                if (playing != current) return;
                to -= total;
                prevElapsed = 0F;
                elapsed = to;
                anim.fireTimeEvents(entitypatch, current, 0F, to, false);
            } else {
                elapsed = total > 0F ? to : 0F;
                anim.fireTimeEvents(entitypatch, current, from, elapsed, false);
            }
        } else {
            boolean end = to >= total - END_EPSILON;
            elapsed = end ? total : to;
            anim.fireTimeEvents(entitypatch, current, from, elapsed, end);
            if (playing != current) return;
            if (end) {
                stopPlaying(current);
                return;
            }
        }
        if (playing == current) applyNoGravity(anim);
    }

    private void applyNoGravity(StaticAnimation anim) {
        TimePairList window = anim.getProperty(AnimationProperty.ActionAnimationProperty.NO_GRAVITY_TIME).orElse(null);
        boolean inWindow = window != null && window.isTimeInPairs(elapsed);
        LivingEntity entity = entitypatch.getOriginal();
        if (entity == null) return;
        if (inWindow && noGravityBefore == null) {
            noGravityBefore = entity.m_20068_();
            entity.m_20242_(true);
        } else if (!inWindow) {
            restoreGravity();
        }
    }

    private void restoreGravity() {
        if (noGravityBefore != null) {
            LivingEntity entity = entitypatch.getOriginal();
            if (entity != null) entity.m_20242_(noGravityBefore);
            noGravityBefore = null;
        }
    }

    /**
     * Pose at this frame: every joint of the armature at its bind transform (no clip keyframes are
     * loaded), then the POSE_MODIFIER of the current animation.
     */
    public Pose getPose(float partialTicks) {
        Pose pose = new Pose();
        Armature armature = entitypatch.getArmature();
        if (armature != null) armature.forEachJointName(pose::orElseEmpty);
        StaticAnimation anim;
        float time;
        if (playing != null) {
            anim = playing.get();
            time = prevElapsed + (elapsed - prevElapsed) * partialTicks;
        } else {
            AnimationManager.AnimationAccessor<? extends StaticAnimation> living = livingAnimations.get(entitypatch.getCurrentLivingMotion());
            anim = living == null ? null : living.get();
            time = 0F;
        }
        if (anim != null) {
            StaticAnimation self = anim;
            float t = time;
            anim.getProperty(AnimationProperty.StaticAnimationProperty.POSE_MODIFIER)
                    .ifPresent(m -> m.modify(self, pose, entitypatch, t, partialTicks));
        }
        return pose;
    }
}
