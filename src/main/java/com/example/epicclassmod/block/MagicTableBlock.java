/*
 * Implements a six-cell table laid out three wide and two deep. Placement checks that all six
 * cells are replaceable and puts the main part at the placement position. Once that lands on the
 * server, the main part fills the other five cells with its own FACING and their PART index. When
 * any part leaves the world, it works out the main position from its PART and FACING and clears
 * every other cell that still holds this block. Using a part opens a per-player menu whose eight
 * slots are loaded from PlayerSpells rather than stored in the block.
 */
package com.example.epicclassmod.block;

import com.example.epicclassmod.data.PlayerSpells;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.network.NetworkHooks;

/**
 * Six-block table driven by a main part (PART 0); every other block stores its index into
 * PART_OFFSETS so that it can locate the main part.
 */
public class MagicTableBlock extends HorizontalDirectionalBlock {
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;
    /**
     * PART indexes PART_OFFSETS, so its range 0..5 must match PART_OFFSETS's length.
     */
    public static final IntegerProperty PART = IntegerProperty.m_61631_("part", 0, 5);

    // Relative {dx, dz} offsets of the six parts from the main part, for a north-facing table
    private static final int[][] PART_OFFSETS = {
        {0, 0}, {-1, 0}, {1, 0}, {0, 1}, {-1, 1}, {1, 1}
    };

    /**
     * Every cell reports the same shape, whatever its FACING or PART: a full one-block footprint
     * that is 2.87 blocks tall.
     */
    private static final VoxelShape SHAPE = Shapes.m_83048_(0, 0, 0, 1, 2.87, 1);

    public MagicTableBlock(BlockBehaviour.Properties props) {
        super(props);
        // The default state is a north-facing main part; placement overrides FACING.
        this.m_49959_(this.f_49792_.m_61090_()
            .m_61124_(FACING, Direction.NORTH)
            .m_61124_(PART, 0));
    }

    /**
     * Turns a north-facing offset to the table's facing. SOUTH negates both axes, WEST maps (dx,
     * dz) to (dz, -dx), EAST maps it to (-dz, dx), and any other value, including NORTH, leaves it
     * unchanged. Example: part 3 {0,1} facing EAST gives (-1,0,0).
     */
    private static BlockPos rotate(Direction facing, int dx, int dz) {
        BlockPos result;
        switch (facing) {
            case SOUTH -> result = new BlockPos(-dx, 0, -dz);
            case WEST  -> result = new BlockPos(dz, 0, -dx);
            case EAST  -> result = new BlockPos(-dz, 0, dx);
            default     -> result = new BlockPos(dx, 0, dz);
        }
        return result;
    }

    /**
     * Inverts the placement offset. A part placed at main+rotate(PART_OFFSETS[part]) subtracts
     * that same offset to get back to main.
     */
    private static BlockPos mainOf(BlockPos pos, Direction facing, int part) {
        // Example: part 4 {-1,1} facing SOUTH rotates to (1,0,-1), so a part at (10,64,10) finds
        // its main part at (9,64,11).
        BlockPos off = rotate(facing, PART_OFFSETS[part][0], PART_OFFSETS[part][1]);
        return pos.m_121996_(off);
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext ctx) {
        Direction facing = ctx.m_8125_().m_122424_();
        Level level = ctx.m_43725_();
        BlockPos main = ctx.m_8083_();
        // Each cell is checked with the same rotation used later to spawn the parts. The main cell
        // is exempt from the replaceable check, and any other blocked cell returns null, so
        // nothing is placed.
        for (int[] rel : PART_OFFSETS) {
            BlockPos c = main.m_121955_(rotate(facing, rel[0], rel[1]));
            if (!level.m_8055_(c).m_60629_(ctx) && !c.equals(main))
                return null;
        }
        return this.m_49966_()
            .m_61124_(FACING, facing)
            .m_61124_(PART, 0);
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state,
                            @Nullable LivingEntity placer, ItemStack stack) {
        super.m_6402_(level, pos, state, placer, stack);
        // Parts are spawned only on the server.
        if (level.f_46443_) return;
        // Only the main part spawns the others.
        if (state.m_61143_(PART) != 0) return;
        Direction facing = state.m_61143_(FACING);
        for (int i = 1; i < PART_OFFSETS.length; i++) {
            BlockPos c = pos.m_121955_(rotate(facing, PART_OFFSETS[i][0], PART_OFFSETS[i][1]));
            // Each part gets the main part's state with PART set to its index into PART_OFFSETS.
            // Flag 3 notifies neighbours and sends the change to clients.
            level.m_7731_(c, state.m_61124_(PART, i), 3);
        }
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos,
                         BlockState newState, boolean moved) {
        // Skipped when the new state belongs to this same block, so a plain state change does not
        // tear the table down.
        if (!state.m_60713_(newState.m_60734_())) {
            Direction facing = state.m_61143_(FACING);
            // This works from any part: the main position is found first, then every offset is
            // visited from there.
            BlockPos main = mainOf(pos, facing, state.m_61143_(PART));
            for (int[] rel : PART_OFFSETS) {
                BlockPos c = main.m_121955_(rotate(facing, rel[0], rel[1]));
                BlockState cs = level.m_8055_(c);
                // Only cells that still hold this block are cleared, so unrelated blocks now
                // sitting at an offset are left alone. The cell at pos is skipped because it is
                // already being replaced.
                if (cs.m_60734_() == this && !c.equals(pos))
                    level.m_7471_(c, false);
            }
        }
        super.m_6810_(state, level, pos, newState, moved);
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction dir, BlockState neighbor,
                                  LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        return super.m_7417_(state, dir, neighbor, level, pos, neighborPos);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level,
                               BlockPos pos, CollisionContext ctx) {
        return SHAPE;
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                 InteractionHand hand, BlockHitResult hit) {
        // The menu is opened only on the server. Its container is built fresh from the opening
        // player's saved items, so each player sees their own eight slots.
        if (!level.f_46443_ && player instanceof ServerPlayer sp) {
            NetworkHooks.openScreen(sp, new SimpleMenuProvider((id, inv, p) -> {
                SimpleContainer c = new SimpleContainer(MagicTableMenu.TABLE_SLOTS);
                NonNullList<ItemStack> items = PlayerSpells.getTableItems(p);
                // At most TABLE_SLOTS entries are copied. Extra saved items are ignored, and a
                // shorter list leaves the remaining slots empty.
                for (int i = 0; i < items.size() && i < MagicTableMenu.TABLE_SLOTS; i++) c.m_6836_(i, items.get(i));
                return new MagicTableMenu(id, inv, c);
            }, Component.m_237115_("block.epicclassmod.magic_table")));
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // Both properties must be declared here, because the constructor and placement set FACING
        // and PART on states.
        builder.m_61104_(FACING, PART);
    }
}
