// Stand-in for Minecraft's RangedAttackGoal: only what this mod calls.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.RangedAttackMob;

/** For any mob that shoots: closes in until the target is in range and seen, then fires every interval. */
public class RangedAttackGoal extends Goal {
    private final Mob mob;
    private final RangedAttackMob shooter;
    private final double speedModifier;
    private final int attackInterval;
    private final float attackRadiusSqr;
    private int attackTime = -1;

    public RangedAttackGoal(RangedAttackMob shooter, double speedModifier, int attackInterval, float attackRadius) {
        if (!(shooter instanceof Mob m)) throw new IllegalArgumentException("RangedAttackGoal needs a Mob that is a RangedAttackMob");
        this.mob = m;
        this.shooter = shooter;
        this.speedModifier = speedModifier;
        this.attackInterval = attackInterval;
        this.attackRadiusSqr = attackRadius * attackRadius;
        m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        LivingEntity t = mob.m_5448_();
        return t != null && t.m_6084_();
    }

    @Override
    public void m_8041_() {
        mob.m_21573_().m_26573_();
        attackTime = -1;
    }

    @Override
    public void m_8037_() {
        LivingEntity t = mob.m_5448_();
        if (t == null) return;
        boolean seen = mob.m_142582_(t);
        double d = mob.m_20280_(t);
        if (d > attackRadiusSqr || !seen) mob.m_21573_().m_5624_(t, speedModifier);
        else mob.m_21573_().m_26573_();
        mob.m_21563_().m_24960_(t, 30f, 30f);
        if (--attackTime <= 0 && seen && d <= attackRadiusSqr) {
            // Fires at a fixed power of 1.0 and restarts a fixed interval in this stub. Minecraft
            // instead scales both by distance over the attack radius.
            shooter.m_6504_(t, 1.0f);
            attackTime = attackInterval;
        }
    }
}
