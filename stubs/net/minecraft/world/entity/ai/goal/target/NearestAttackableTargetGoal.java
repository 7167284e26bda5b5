// Stand-in for Minecraft's NearestAttackableTargetGoal: only what this mod calls.
package net.minecraft.world.entity.ai.goal.target;

import java.util.function.Predicate;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

/** Targets the nearest attackable entity of a class within follow range (checked 1 in randomInterval ticks). */
public class NearestAttackableTargetGoal<T extends LivingEntity> extends TargetGoal {
    protected final Class<T> targetType;
    protected final int randomInterval;
    private final Predicate<LivingEntity> selector;

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee) {
        this(mob, targetType, 10, mustSee, false, null);
    }

    /**
     * mustReach is ignored here; Minecraft then keeps only targets it can path to.
     */
    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, int randomInterval, boolean mustSee,
                                       boolean mustReach, Predicate<LivingEntity> selector) {
        super(mob, mustSee);
        this.targetType = targetType;
        // Minecraft halves this, rounding up, so the default 10 checks 1 tick in 5 there and 1 in
        // 10 here.
        this.randomInterval = randomInterval;
        this.selector = selector;
    }

    @Override
    public boolean m_8036_() {
        if (randomInterval > 0 && mob.m_217043_().m_188503_(randomInterval) != 0) return false;
        double range = followDistance();
        targetMob = null;
        double best = Double.MAX_VALUE;
        for (T e : mob.m_9236_().m_6443_(targetType, mob.m_20191_().m_82377_(range, 4.0, range), x -> true)) {
            if (e == mob || !e.m_6084_() || !mob.m_6779_(e)) continue;
            if (selector != null && !selector.test(e)) continue;
            if (mustSee && !mob.m_142582_(e)) continue;
            double d = mob.m_20280_(e);
            if (d <= range * range && d < best) { best = d; targetMob = e; }
        }
        return targetMob != null;
    }

    @Override
    public void m_8056_() { mob.m_6710_(targetMob); }
}
