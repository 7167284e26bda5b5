// Stand-in for Epic Fight's AnimationEvent: only what this mod calls.
package yesman.epicfight.api.animation.property;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/** Code an animation runs while it plays, on the given side. */
public abstract class AnimationEvent {
    private static final Object[] NO_PARAMS = new Object[0];

    protected final Event event;
    protected final Side side;

    protected AnimationEvent(Event event, Side side) {
        this.event = event;
        this.side = side;
    }

    protected void execute(LivingEntityPatch<?> entitypatch, AnimationManager.AnimationAccessor<? extends StaticAnimation> animation) {
        boolean client = entitypatch.getOriginal().m_9236_().f_46443_;
        if (side == Side.BOTH || (side == Side.CLIENT) == client) {
            event.fire(entitypatch, animation, NO_PARAMS);
        }
    }

    @FunctionalInterface
    public interface Event {
        void fire(LivingEntityPatch<?> entitypatch, AnimationManager.AnimationAccessor<? extends StaticAnimation> animation, Object[] params);
    }

    /** Fires once when the clip time passes `time`. */
    public static class InTimeEvent extends AnimationEvent {
        private final float time;

        private InTimeEvent(float time, Event event, Side side) {
            super(event, side);
            this.time = time;
        }

        public static InTimeEvent create(float time, Event event, Side side) {
            return new InTimeEvent(time, event, side);
        }

        public float getTime() {
            return time;
        }

        /** Fires when `time` lies in [from, to), or equals `to` when the clip ends there. */
        public void executeIfPassed(LivingEntityPatch<?> entitypatch, AnimationManager.AnimationAccessor<? extends StaticAnimation> animation,
                                    float from, float to, boolean endReached) {
            if (time >= from && (time < to || (endReached && time <= to))) {
                execute(entitypatch, animation);
            }
        }
    }

    public enum Side {
        CLIENT, SERVER, BOTH
    }
}
