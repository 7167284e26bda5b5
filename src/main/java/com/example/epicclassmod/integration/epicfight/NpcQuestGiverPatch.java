/*
 * Gives the quest-giver NPC Epic Fight animation and AI. Its role comes from the NPC id,
 * lowercased. A "job_master_" prefix makes it a master, and a "_sub" suffix or "sub_" prefix makes
 * it a sub. The animator maps motions to biped clips, and AI setup adds combat goals only to subs
 * that are not masters. Each motion update derives one living motion from health, falling, role,
 * target and velocity, in that order of priority.
 */
package com.example.epicclassmod.integration.epicfight;

import com.example.epicclassmod.world.entity.NpcQuestGiverEntity;

import java.util.Locale;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;

import yesman.epicfight.api.animation.Animator;
import yesman.epicfight.api.animation.LivingMotion;
import yesman.epicfight.api.animation.LivingMotions;
import yesman.epicfight.gameasset.Animations;
import yesman.epicfight.world.capabilities.entitypatch.Factions;
import yesman.epicfight.world.capabilities.entitypatch.HumanoidMobPatch;
import yesman.epicfight.world.entity.ai.goal.AnimatedAttackGoal;
import yesman.epicfight.world.entity.ai.goal.CombatBehaviors;
import yesman.epicfight.world.entity.ai.goal.TargetChasingGoal;

public class NpcQuestGiverPatch extends HumanoidMobPatch<NpcQuestGiverEntity> {

    /**
     * Any argument that is not an NpcQuestGiverEntity fails this cast with a ClassCastException.
     */
    public NpcQuestGiverPatch(Object entity) {
        super(Factions.VILLAGER);
        this.original = (NpcQuestGiverEntity) entity;
    }

    private boolean isMaster() {
        String id = safeId();
        // For example, "Job_Master_Smith" becomes "job_master_smith" and counts as a master.
        return id.startsWith("job_master_");
    }

    private boolean isSub() {
        String id = safeId();
        // "guard_sub" and "sub_guard" both count as subs. "job_master_sub" matches both tests, and
        // master wins wherever both are checked.
        return id.endsWith("_sub") || id.startsWith("sub_");
    }

    /**
     * A null entity or id becomes "default", which matches neither role, so such an NPC stays
     * non-combat and follows the plain motion rules.
     */
    private String safeId() {
        if (original == null) {
            return "default";
        }
        String v = original.getNpcId();
        return v == null ? "default" : v.toLowerCase(Locale.ROOT);
    }

    @Override
    public void initAnimator(Animator animator) {
        super.initAnimator(animator);
        animator.addLivingAnimation(LivingMotions.IDLE, Animations.BIPED_IDLE);
        animator.addLivingAnimation(LivingMotions.WALK, Animations.BIPED_WALK);
        animator.addLivingAnimation(LivingMotions.CHASE, Animations.BIPED_WALK);
        animator.addLivingAnimation(LivingMotions.FALL, Animations.BIPED_FALL);
        animator.addLivingAnimation(LivingMotions.DEATH, Animations.BIPED_DEATH);
        // CONFRONT reuses the idle clip, so masters, who always report CONFRONT while alive and
        // not falling, look idle.
        animator.addLivingAnimation(LivingMotions.CONFRONT, Animations.BIPED_IDLE);
    }

    @Override
    protected void initAI() {
        super.initAI();
        if (original == null) {
            return;
        }
        // Only sub-role NPCs that aren't masters get combat goals.
        if (isMaster() || !isSub()) {
            return;
        }
        // The builder is left empty, so no behavior sets are configured for the attack goal.
        CombatBehaviors.Builder<HumanoidMobPatch<?>> builder = new CombatBehaviors.Builder<>();
        // The attack goal at priority 0 is tried before chasing at 1. Among target goals,
        // retaliation at 1 comes before seeking the nearest Monster at 2.
        this.original.f_21345_.m_25352_(0, new AnimatedAttackGoal<>(this, builder.build(this)));
        this.original.f_21345_.m_25352_(1, new TargetChasingGoal(this, (PathfinderMob) getOriginal(), 1.0, true));
        this.original.f_21346_.m_25352_(1, new HurtByTargetGoal((PathfinderMob) this.original, new Class[0]));
        this.original.f_21346_.m_25352_(
                2, new NearestAttackableTargetGoal<>((Mob) this.original, Monster.class, true));
    }

    @Override
    public void updateMotion(boolean considerInaction) {
        if (original == null) {
            return;
        }
        // f_46443_ is the world's client-side flag, and it is used below to run item-based motion
        // changes on the server only.
        boolean client = original.m_9236_().f_46443_;
        LivingMotion desired = computeDesiredMotion();
        applyLivingMotion(desired);
        if (!client) {
            // Server side: let the held item adjust the living motion.
            modifyLivingMotionByCurrentItem(false);
        }
    }

    private LivingMotion computeDesiredMotion() {
        if (original.m_21223_() <= 0.0F) {
            return LivingMotions.DEATH;
        }
        // Only downward velocity while off the ground counts as falling, so the rising part of a
        // jump keeps the other motions.
        if (!original.m_20096_() && original.m_20184_().f_82480_ < 0.0) {
            return LivingMotions.FALL;
        }
        // Living masters that are not falling stand in CONFRONT, whatever their target or movement.
        if (isMaster()) {
            return LivingMotions.CONFRONT;
        }
        if (original.m_5448_() != null) {
            return LivingMotions.CHASE;
        }
        // The squared horizontal speed must exceed 1e-4, that is above 0.01 blocks per tick. For
        // example, a speed of 0.005 reads as IDLE.
        boolean moving = original.m_20184_().m_165925_() > 1.0e-4;
        return moving ? LivingMotions.WALK : LivingMotions.IDLE;
    }

    private void applyLivingMotion(LivingMotion motion) {
        // The living and composite motions are always set to the same value.
        this.currentLivingMotion = motion;
        this.currentCompositeMotion = motion;
    }
}
