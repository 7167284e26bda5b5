// Stand-in for Epic Fight's BasicAttack: only what this mod calls.
package yesman.epicfight.skill;

import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.Animator;
import yesman.epicfight.api.animation.types.AttackAnimation;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

/**
 * The attack click: plays the held weapon's next combo clip, its dash attack while sprinting on
 * the ground, or its air attack while airborne. The combo restarts once no attack clip has played
 * for COMBO_RESET_TICKS.
 */
public class BasicAttack extends Skill {
    private static final int COMBO_RESET_TICKS = 10;

    public BasicAttack(SkillBuilder<? extends Skill> builder) {
        super(builder);
    }

    /** Also refused while the playing attack has not reached its recovery time. */
    @Override
    public boolean isExecutableState(PlayerPatch<?> playerpatch) {
        if (!super.isExecutableState(playerpatch)) return false;
        Animator animator = playerpatch.getAnimator();
        AnimationManager.AnimationAccessor<? extends StaticAnimation> playing = animator.getPlayingAnimation();
        return playing == null || !playing.get().isInputLocked(animator.getElapsedTime());
    }

    @Override
    public void executeOnServer(SkillContainer container, FriendlyByteBuf args) {
        ServerPlayerPatch executor = container.getServerExecutor();
        if (executor == null) return;
        ServerPlayer player = executor.getOriginal();
        List<AnimationManager.AnimationAccessor<? extends AttackAnimation>> motions =
                EpicFightCapabilities.getItemStackCapability(player.m_21205_()).getAutoAttackMotion(executor);
        if (motions.isEmpty()) return;
        boolean hasSpecials = motions.size() > 2;
        int comboSize = hasSpecials ? motions.size() - 2 : motions.size();
        boolean airborne = !player.m_20096_() && !player.m_20069_();
        AnimationManager.AnimationAccessor<? extends AttackAnimation> next;
        if (hasSpecials && player.m_20142_() && !airborne) {
            next = motions.get(motions.size() - 2);
            container.comboCounter = 0;
        } else if (hasSpecials && airborne) {
            next = motions.get(motions.size() - 1);
            container.comboCounter = 0;
        } else {
            next = motions.get(container.comboCounter % comboSize);
            container.comboCounter = (container.comboCounter + 1) % comboSize;
        }
        container.lastAttack = next;
        container.idleTicks = 0;
        executor.playAnimationSynchronized(next, 0.0F);
    }

    @Override
    public void updateContainer(SkillContainer container) {
        if (container.lastAttack == null) return;
        if (container.executor.getAnimator().getPlayingAnimation() == container.lastAttack) {
            container.idleTicks = 0;
        } else if (++container.idleTicks > COMBO_RESET_TICKS) {
            container.comboCounter = 0;
            container.lastAttack = null;
        }
    }
}
