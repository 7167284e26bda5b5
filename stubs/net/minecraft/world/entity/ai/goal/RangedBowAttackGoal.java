// Stand-in for Minecraft's RangedBowAttackGoal: only what this mod calls.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.item.BowItem;

/** With a bow in hand: closes in until the target is in range and seen, then shoots every interval. */
public class RangedBowAttackGoal<T extends Monster & RangedAttackMob> extends Goal {
    private final T mob;
    private final double speedModifier;
    private final int attackIntervalMin;
    private final float attackRadiusSqr;
    private int attackTime = -1;

    public RangedBowAttackGoal(T mob, double speedModifier, int attackIntervalMin, float attackRadius) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        this.attackIntervalMin = attackIntervalMin;
        this.attackRadiusSqr = attackRadius * attackRadius;
        m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    private boolean holdsBow() { return mob.m_21093_(s -> s.m_41720_() instanceof BowItem); }

    @Override
    public boolean m_8036_() {
        LivingEntity t = mob.m_5448_();
        return t != null && t.m_6084_() && holdsBow();
    }

    @Override
    public void m_8056_() { mob.m_21561_(true); }

    @Override
    public void m_8041_() {
        mob.m_21561_(false);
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
            mob.m_6504_(t, 1.0f);
            attackTime = attackIntervalMin;
        }
    }
}
