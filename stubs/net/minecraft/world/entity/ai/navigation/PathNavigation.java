// Stand-in for Minecraft's PathNavigation: only what this mod calls.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** A straight-line walk toward a point or an entity, hopping up single blocks on the way. */
public class PathNavigation {
    private final Mob mob;
    private final Level level;
    private Vec3 targetPos;
    private Entity targetEntity;
    private double speedModifier;

    public PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    public boolean m_26519_(double x, double y, double z, double speed) { // moveTo(x, y, z, speed)
        targetEntity = null;
        targetPos = new Vec3(x, y, z);
        speedModifier = speed;
        // Always true here; Minecraft returns false when no path is found.
        return true;
    }

    public boolean m_5624_(Entity entity, double speed) { // moveTo(entity, speed)
        targetEntity = entity;
        targetPos = entity.m_20182_();
        speedModifier = speed;
        return true;
    }

    public void m_26573_() { targetPos = null; targetEntity = null; } // stop
    public boolean m_26571_() { return targetPos == null; }          // isDone

    /** tick: steers the mob's horizontal motion one step toward the target. */
    public void m_7638_() {
        if (targetPos == null) return;
        if (targetEntity != null) {
            if (!targetEntity.m_6084_()) { m_26573_(); return; }
            // Re-aims at the entity every tick; Minecraft's path keeps the entity's position from
            // when the move was set.
            targetPos = targetEntity.m_20182_();
        }
        double dx = targetPos.f_82479_ - mob.m_20185_(), dz = targetPos.f_82481_ - mob.m_20189_();
        double dist = Math.sqrt(dx * dx + dz * dz);
        double reach = targetEntity != null ? (mob.m_20205_() + targetEntity.m_20205_()) / 2.0 + 0.5 : 0.5;
        if (dist <= reach) { m_26573_(); return; }
        double speed = mob.m_21051_(Attributes.f_22279_) == null ? 0.0 : mob.m_21133_(Attributes.f_22279_) * speedModifier;
        double step = Math.min(speed, dist - reach);
        Vec3 v = mob.m_20184_();
        // Steers in a straight line by setting velocity, with no route around walls, unlike
        // Minecraft's computed paths.
        mob.m_20334_(dx / dist * step, v.f_82480_, dz / dist * step);
        float yaw = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90f;
        mob.m_146922_(yaw);
        // hop onto a single block in the way
        double aheadX = mob.m_20185_() + dx / dist * (mob.m_20205_() / 2.0 + 0.3);
        double aheadZ = mob.m_20189_() + dz / dist * (mob.m_20205_() / 2.0 + 0.3);
        int feet = (int) Math.floor(mob.m_20186_() + 0.01);
        BlockPos front = new BlockPos((int) Math.floor(aheadX), feet, (int) Math.floor(aheadZ));
        if (mob.m_20096_() && !level.m_8055_(front).m_60795_() && level.m_8055_(front.m_7494_()).m_60795_()) {
            mob.m_20334_(mob.m_20184_().f_82479_, 0.42, mob.m_20184_().f_82481_);
        }
    }
}
