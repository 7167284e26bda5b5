// Stand-in for Minecraft's BlockState: only what this mod calls.
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.AirBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A block with one value per property; canonical per block, so states compare with ==. */
public class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = values;
    }

    public Block m_60734_() { return block; } // getBlock
    public boolean m_60713_(Block b) { return block == b; } // is
    public boolean m_60795_() { return block instanceof AirBlock; } // isAir

    /** getValue. */
    public <T extends Comparable<T>> T m_61143_(Property<T> p) {
        Comparable<?> v = values.get(p);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + p + " as it does not exist in " + this);
        return p.m_6908_().stream().filter(v::equals).findFirst().orElseThrow();
    }

    /** setValue: the canonical state with that one value changed. */
    public <T extends Comparable<T>, V extends T> BlockState m_61124_(Property<T> p, V value) {
        if (!values.containsKey(p)) throw new IllegalArgumentException("Cannot set property " + p + " as it does not exist in " + this);
        if (!p.m_6908_().contains(value)) throw new IllegalArgumentException("Cannot set property " + p + " to " + value);
        Map<Property<?>, Comparable<?>> next = new LinkedHashMap<>(values);
        next.put(p, value);
        return block.m_49965_().state(next);
    }

    /** getDestroySpeed: the block's hardness, -1 when unbreakable. */
    public float m_60800_(BlockGetter level, BlockPos pos) { return block.f_60439_.destroyTime; }

    /** canSurvive. */
    public boolean m_60710_(BlockGetter level, BlockPos pos) { return block.m_7898_(this, level, pos); }

    /** getCollisionShape. */
    public VoxelShape m_60812_(BlockGetter level, BlockPos pos) { return block.m_5939_(this, level, pos, CollisionContext.m_82749_()); }

    /** getFluidState. */
    public FluidState m_60819_() { return block.m_5888_(this); }

    /** isFaceSturdy: the collision shape covers the whole face on that side. */
    public boolean m_60783_(BlockGetter level, BlockPos pos, Direction face) {
        // Each box is tested alone, so a face covered only by several boxes together is not sturdy
        // here; Minecraft tests the face of the whole shape.
        for (AABB b : m_60812_(level, pos).m_83299_()) {
            boolean full = switch (face) {
                case UP, DOWN -> b.f_82288_ <= 0 && b.f_82291_ >= 1 && b.f_82290_ <= 0 && b.f_82293_ >= 1;
                case NORTH, SOUTH -> b.f_82288_ <= 0 && b.f_82291_ >= 1 && b.f_82289_ <= 0 && b.f_82292_ >= 1;
                case WEST, EAST -> b.f_82289_ <= 0 && b.f_82292_ >= 1 && b.f_82290_ <= 0 && b.f_82293_ >= 1;
            };
            boolean touches = switch (face) {
                case UP -> b.f_82292_ >= 1; case DOWN -> b.f_82289_ <= 0;
                case NORTH -> b.f_82290_ <= 0; case SOUTH -> b.f_82293_ >= 1;
                case WEST -> b.f_82288_ <= 0; case EAST -> b.f_82291_ >= 1;
            };
            if (full && touches) return true;
        }
        return false;
    }

    /** getMenuProvider. */
    public MenuProvider m_60750_(Level level, BlockPos pos) { return block.m_7246_(this, level, pos); }

    /** canBeReplaced(): air, fluids, fire, plants. */
    public boolean m_247087_() { return block.f_60439_.replaceable; }

    /** canBeReplaced(context). */
    public boolean m_60629_(BlockPlaceContext ctx) { return m_247087_(); }

    // host: use: right-click on this block (the use verb aimed at a block).
    public InteractionResult m_60664_(Level level, Player player, InteractionHand hand, BlockHitResult hit) {
        return block.m_6227_(this, level, hit.m_82425_(), player, hand, hit);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String valueName(Property<T> p, Comparable<?> v) { return p.m_6940_((T) v); }

    @Override public String toString() {
        StringBuilder sb = new StringBuilder("Block{").append(block).append('}');
        if (!values.isEmpty()) {
            sb.append('[');
            values.forEach((p, v) -> sb.append(p.m_61708_()).append('=').append(valueName(p, v)).append(','));
            sb.setCharAt(sb.length() - 1, ']');
        }
        return sb.toString();
    }
}
