// Stand-in for Minecraft's RangedBowAttackGoal: only what this mod calls.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.item.BowItem;

/** The ranged goal, run only while a bow is in hand. */
public class RangedBowAttackGoal<T extends Monster & RangedAttackMob> extends RangedAttackGoal {
    private final T mob;

    public RangedBowAttackGoal(T mob, double speedModifier, int attackIntervalMin, float attackRadius) {
        super(mob, speedModifier, attackIntervalMin, attackRadius);
        this.mob = mob;
    }

    private boolean holdsBow() { return mob.m_21093_(s -> s.m_41720_() instanceof BowItem); }

    @Override
    public boolean m_8036_() { return super.m_8036_() && holdsBow(); }

    @Override
    public void m_8056_() { mob.m_21561_(true); }

    @Override
    public void m_8041_() {
        mob.m_21561_(false);
        super.m_8041_();
    }
}
