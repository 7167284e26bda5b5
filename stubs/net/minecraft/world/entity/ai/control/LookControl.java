// Stand-in for Minecraft's LookControl: only what this mod calls.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

/** Turns a mob's head (and pitch) toward a point, a limited number of degrees per tick. */
public class LookControl {
    private final Mob mob;
    private float yMaxRotSpeed, xMaxRotAngle;
    private double wantedX, wantedY, wantedZ;
    private int lookAtCooldown;

    public LookControl(Mob mob) { this.mob = mob; }

    public void m_24950_(double x, double y, double z, float yMaxRot, float xMaxRot) { // setLookAt
        wantedX = x; wantedY = y; wantedZ = z;
        yMaxRotSpeed = yMaxRot; xMaxRotAngle = xMaxRot;
        lookAtCooldown = 2;
    }

    public void m_24960_(Entity e, float yMaxRot, float xMaxRot) { // setLookAt(entity)
        m_24950_(e.m_20185_(), e.m_20188_(), e.m_20189_(), yMaxRot, xMaxRot);
    }

    /** tick */
    public void m_8128_() {
        // Idle ticks return here and leave head yaw and pitch as they are; Minecraft resets pitch
        // to 0 each tick and turns the head back toward the body.
        if (lookAtCooldown <= 0) return;
        lookAtCooldown--;
        double dx = wantedX - mob.m_20185_(), dy = wantedY - mob.m_20188_(), dz = wantedZ - mob.m_20189_();
        double h = Math.sqrt(dx * dx + dz * dz);
        if (h < 1e-5 && Math.abs(dy) < 1e-5) return;
        float yaw = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90f;
        float pitch = (float) -Math.toDegrees(Math.atan2(dy, h));
        mob.f_20885_ = rotateTowards(mob.f_20885_, yaw, yMaxRotSpeed);
        mob.m_146926_(rotateTowards(mob.m_146909_(), pitch, xMaxRotAngle));
    }

    private static float rotateTowards(float from, float to, float max) {
        float d = ((to - from) % 360f + 540f) % 360f - 180f;
        return from + Math.max(-max, Math.min(max, d));
    }
}
