// Stand-in for Epic Fight's SkillContainer: only what this mod calls.
package yesman.epicfight.skill;

import net.minecraft.network.FriendlyByteBuf;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

/** One skill slot of a player and the skill's per-player state. */
public class SkillContainer {
    final PlayerPatch<?> executor;
    private final Skill skill;
    // Basic attack state: next combo index, last clip started, ticks since it stopped playing.
    int comboCounter;
    AnimationManager.AnimationAccessor<?> lastAttack;
    int idleTicks;

    public SkillContainer(PlayerPatch<?> executor, Skill skill) {
        this.executor = executor;
        this.skill = skill;
    }

    public Skill getSkill() {
        return skill;
    }

    /** The owner when it is a server player, else null. */
    public ServerPlayerPatch getServerExecutor() {
        return executor instanceof ServerPlayerPatch serverPatch ? serverPatch : null;
    }

    // host: the server side of a skill request (attack click / skill key); true when it ran
    public boolean requestExecute(FriendlyByteBuf args) {
        if (!skill.isExecutableState(executor)) return false;
        skill.executeOnServer(this, args);
        return true;
    }
}
