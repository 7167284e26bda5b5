// Stand-in for Minecraft's FallingBlockEntity: only what this mod calls.
package net.minecraft.world.entity.item;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** A block falling as an entity; it is placed again where it lands. */
public class FallingBlockEntity extends net.minecraft.world.entity.Entity {
    private BlockState blockState = Blocks.f_49992_.m_49966_();
    public boolean f_31943_ = true; // dropItem

    public FallingBlockEntity(EntityType<? extends FallingBlockEntity> type, Level level) {
        super(type, level);
    }

    private FallingBlockEntity(Level level, double x, double y, double z, BlockState state) {
        this(EntityType.f_20450_, level);
        this.blockState = state;
        m_6034_(x, y, z);
    }

    /** fall: turns the block at pos into a falling entity (the block itself becomes air). */
    public static FallingBlockEntity m_201971_(Level level, BlockPos pos, BlockState state) {
        FallingBlockEntity e = new FallingBlockEntity(level, pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, state);
        e.m_7678_(e.m_20185_(), e.m_20186_(), e.m_20189_(), 0f, 0f);
        level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        level.m_7967_(e);
        return e;
    }

    @Override
    protected void m_8097_() {}

    @Override
    public void m_8119_() {
        super.m_8119_();
        applyMotion(true);
        Vec3 v = m_20184_();
        m_20334_(v.f_82479_ * 0.98, v.f_82480_ * 0.98, v.f_82481_ * 0.98);
        if (m_9236_().f_46443_) return;
        if (m_20096_()) {
            BlockPos at = m_20183_();
            // Minecraft's FallingBlockEntity lands in any replaceable block and drops an item when
            // it cannot and f_31943_ is set; here it places only into air, else just vanishes.
            if (m_9236_().m_8055_(at).m_60795_()) m_9236_().m_7731_(at, blockState, 3);
            m_146870_();
        } else if (f_19797_ > 600) {
            m_146870_();
        }
    }

    @Override
    protected void m_7380_(CompoundTag tag) { tag.m_128379_("DropItem", f_31943_); }

    @Override
    protected void m_7378_(CompoundTag tag) { f_31943_ = tag.m_128471_("DropItem"); }
}
