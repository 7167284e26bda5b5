// Stand-in for Minecraft's PathfinderMob: only what this mod calls.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public abstract class PathfinderMob extends Mob {
    private BlockPos restrictCenter = BlockPos.f_121853_;
    private float restrictRadius = -1.0f;

    protected PathfinderMob(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }

    public void m_21446_(BlockPos center, int radius) { restrictCenter = center; restrictRadius = radius; } // restrictTo
    public BlockPos m_21534_() { return restrictCenter; }       // getRestrictCenter
    public boolean m_21536_() { return restrictRadius != -1.0f; } // hasRestriction
}
