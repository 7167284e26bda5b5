// Stand-in for Minecraft's FloatGoal: only what this mod calls.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.Mob;

/** Swims up while in water. */
public class FloatGoal extends Goal {
    private final Mob mob;

    public FloatGoal(Mob mob) {
        this.mob = mob;
        m_7021_(EnumSet.of(Flag.JUMP));
    }

    @Override public boolean m_8036_() { return mob.m_20069_(); }

    @Override
    public void m_8037_() {
        // The game jumps on 80% of ticks instead of setting speed.
        var v = mob.m_20184_();
        mob.m_20334_(v.f_82479_, Math.max(v.f_82480_, 0.04), v.f_82481_);
    }
}
