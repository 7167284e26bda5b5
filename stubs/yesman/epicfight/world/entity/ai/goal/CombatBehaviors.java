// Stand-in for Epic Fight's CombatBehaviors: only what this mod calls.
package yesman.epicfight.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.List;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.world.capabilities.entitypatch.MobPatch;

/** The attack moves a mob takes in turn (as many as its builder was given). */
public class CombatBehaviors<T extends MobPatch<?>> {
    private final T mobpatch;
    private final List<AnimationManager.AnimationAccessor<? extends StaticAnimation>> moves;
    private int next;

    private CombatBehaviors(T mobpatch, List<AnimationManager.AnimationAccessor<? extends StaticAnimation>> moves) {
        this.mobpatch = mobpatch;
        this.moves = moves;
    }

    boolean hasMoves() {
        return !moves.isEmpty();
    }

    /** Plays the next move on the mob. */
    void playNextMove() {
        if (moves.isEmpty()) return;
        // This stub cycles the moves in order, whereas Epic Fight picks among moves by weight and
        // conditions.
        mobpatch.playAnimationSynchronized(moves.get(next), 0.0F);
        next = (next + 1) % moves.size();
    }

    public static class Builder<T extends MobPatch<?>> {
        private final List<AnimationManager.AnimationAccessor<? extends StaticAnimation>> moves = new ArrayList<>();

        public CombatBehaviors<T> build(T mobpatch) {
            return new CombatBehaviors<>(mobpatch, List.copyOf(moves));
        }
    }
}
