// Stand-in for Epic Fight's StaticAnimation: only what this mod calls.
package yesman.epicfight.api.animation.types;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.property.AnimationEvent;
import yesman.epicfight.api.animation.property.AnimationProperty;
import yesman.epicfight.gameasset.Armatures;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/**
 * An animation clip. No keyframe files are loaded, so its length is the latest time its
 * constructor and events name (see getTotalTime).
 */
public class StaticAnimation {
    private final float transitionTime;
    private final boolean isRepeat;
    private final AnimationManager.AnimationAccessor<? extends StaticAnimation> accessor;
    private final Armatures.ArmatureAccessor<?> armature;
    private final Map<AnimationProperty<?>, Object> properties = new HashMap<>();
    private final List<AnimationEvent.InTimeEvent> timeEvents = new ArrayList<>();

    public StaticAnimation(float transitionTime, boolean isRepeat,
                           AnimationManager.AnimationAccessor<? extends StaticAnimation> accessor,
                           Armatures.ArmatureAccessor<?> armature) {
        this.transitionTime = transitionTime;
        this.isRepeat = isRepeat;
        this.accessor = accessor;
        this.armature = armature;
    }

    public <V> void addProperty(AnimationProperty<V> property, V value) {
        properties.put(property, value);
    }

    @SuppressWarnings("unchecked")
    public <V> Optional<V> getProperty(AnimationProperty<V> property) {
        return Optional.ofNullable((V) properties.get(property));
    }

    public void addEvents(AnimationEvent.InTimeEvent... events) {
        Collections.addAll(timeEvents, events);
    }

    public boolean isRepeat() {
        return isRepeat;
    }

    /** Clip length in seconds: the latest event time (subclasses add their phases). */
    public float getTotalTime() {
        float total = 0F;
        for (AnimationEvent.InTimeEvent e : timeEvents) total = Math.max(total, e.getTime());
        return total;
    }

    /** Play speed at this tick: the base speed, then PLAY_SPEED_MODIFIER. */
    public float getPlaySpeed(LivingEntityPatch<?> entitypatch, float prevElapsedTime, float elapsedTime) {
        float speed = baseSpeed(entitypatch);
        AnimationProperty.PlaybackSpeedModifier modifier =
                getProperty(AnimationProperty.StaticAnimationProperty.PLAY_SPEED_MODIFIER).orElse(null);
        return modifier == null ? speed : modifier.modify(this, entitypatch, speed, prevElapsedTime, elapsedTime);
    }

    protected float baseSpeed(LivingEntityPatch<?> entitypatch) {
        return 1.0F;
    }

    /** Input stays locked while this returns true (attack animations until their recovery). */
    public boolean isInputLocked(float elapsedTime) {
        return false;
    }

    /** Fires the time events passed between the two clip times, in time order. */
    public void fireTimeEvents(LivingEntityPatch<?> entitypatch, AnimationManager.AnimationAccessor<? extends StaticAnimation> playing,
                               float from, float to, boolean endReached) {
        List<AnimationEvent.InTimeEvent> ordered = new ArrayList<>(timeEvents);
        ordered.sort((a, b) -> Float.compare(a.getTime(), b.getTime()));
        for (AnimationEvent.InTimeEvent e : ordered) {
            // An event may start another animation; the rest belong to this one only.
            if (entitypatch.getAnimator().getPlayingAnimation() != playing) return;
            e.executeIfPassed(entitypatch, playing, from, to, endReached);
        }
    }

    @Override
    public String toString() {
        return accessor == null ? super.toString() : accessor.registryName().toString();
    }
}
