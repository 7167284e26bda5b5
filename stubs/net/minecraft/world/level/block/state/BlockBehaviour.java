// Stand-in for Minecraft's BlockBehaviour: only what this mod calls.
package net.minecraft.world.level.block.state;

import java.util.function.ToIntFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Per-block behaviour hooks, called through BlockState; defaults are those of a plain full cube. */
public abstract class BlockBehaviour {
    protected final Properties f_60439_; // properties

    protected BlockBehaviour(Properties properties) { this.f_60439_ = properties; }

    /** onRemove: the block at pos is being replaced by newState. */
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {}

    /** updateShape: reaction to a neighbour change. */
    public BlockState m_7417_(BlockState state, Direction dir, BlockState neighbor, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        return state;
    }

    /** getShape: the outline; a full cube by default. */
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) { return Shapes.m_83144_(); }

    /** getCollisionShape: the shape when the block has collision, else empty. */
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return f_60439_.hasCollision ? m_5940_(state, level, pos, ctx) : Shapes.m_83040_();
    }

    /** use: right-click on the block. */
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    /** canSurvive at pos. */
    public boolean m_7898_(BlockState state, BlockGetter level, BlockPos pos) { return true; }

    /** getMenuProvider: a block without its own screen has none. */
    public MenuProvider m_7246_(BlockState state, Level level, BlockPos pos) { return null; }

    /** getFluidState. */
    public FluidState m_5888_(BlockState state) { return FluidState.EMPTY; }

    public static class Properties {
        boolean hasCollision = true;
        boolean replaceable;
        float destroyTime;
        float explosionResistance;
        SoundType soundType;
        ToIntFunction<BlockState> lightEmission = s -> 0;
        boolean canOcclude = true;
        boolean noLootTable;

        private Properties() {}

        /** of(): a plain solid block. */
        public static Properties m_284310_() { return new Properties(); }

        /** copy(block): the same properties as that block. */
        public static Properties m_60926_(BlockBehaviour block) {
            Properties o = block.f_60439_, p = new Properties();
            p.hasCollision = o.hasCollision; p.replaceable = o.replaceable;
            p.destroyTime = o.destroyTime; p.explosionResistance = o.explosionResistance;
            p.soundType = o.soundType; p.lightEmission = o.lightEmission;
            p.canOcclude = o.canOcclude; p.noLootTable = o.noLootTable;
            return p;
        }

        /** strength(destroyTime, explosionResistance); -1 destroy time is unbreakable. */
        public Properties m_60913_(float destroyTime, float resistance) {
            this.destroyTime = destroyTime;
            this.explosionResistance = Math.max(0.0F, resistance);
            return this;
        }

        public Properties m_60978_(float strength) { return m_60913_(strength, strength); } // strength
        public Properties m_60910_() { hasCollision = false; canOcclude = false; return this; } // noCollission
        public Properties m_280170_() { replaceable = true; return this; } // replaceable
        public Properties m_222994_() { noLootTable = true; return this; } // noLootTable
        public Properties m_60918_(SoundType type) { soundType = type; return this; } // sound
        public Properties m_60953_(ToIntFunction<BlockState> light) { lightEmission = light; return this; } // lightLevel
        public Properties m_60955_() { canOcclude = false; return this; } // noOcclusion
    }
}
