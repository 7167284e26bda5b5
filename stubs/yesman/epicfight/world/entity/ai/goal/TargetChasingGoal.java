// Stand-in for Epic Fight's TargetChasingGoal: only what this mod calls.
package yesman.epicfight.world.entity.ai.goal;

import net.minecraft.world.entity.PathfinderMob;

import yesman.epicfight.world.capabilities.entitypatch.MobPatch;

/** Chases the target like the vanilla melee goal; attacks come from AnimatedAttackGoal. */
public class TargetChasingGoal extends net.minecraft.world.entity.ai.goal.MeleeAttackGoal {
    /**
     * Ignores mobpatch, unlike Epic Fight's goal.
     */
    public TargetChasingGoal(MobPatch<?> mobpatch, PathfinderMob pathfinderMob, double speedModifier, boolean longMemory) {
        super(pathfinderMob, speedModifier, longMemory);
    }
}
