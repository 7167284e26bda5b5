package com.example.epicclassmod.spell;

import com.example.epicclassmod.data.PlayerMana;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Upheaval - raise the ground in a 3x3 patch at the point the caster looks
 * at (up to {@link #RANGE} blocks away), {@link #HEIGHT} layers above the
 * local surface, then restore it.
 *
 * <p>The patch is handled in two parts:
 * <ol>
 *   <li>{@link #erupt} records the column surfaces (and the matching
 *       block states - whatever ground is there), launches entities off
 *       the patch and queues an {@link Eruption}. If no ground is found,
 *       the mana charged for {@link #MANA} is refunded.</li>
 *   <li>A single global TickEvent loop in this class works through the
 *       queue of {@link Eruption}s. It places one more layer per
 *       {@link #RAISE_PERIOD} ticks until the full height is reached and,
 *       after {@link #HOLD_TICKS} more ticks, restores every overwritten
 *       block to its original state.</li>
 * </ol>
 *
 * <p>Each column uses its own surface block as material, falling back to
 * dirt if the surface isn't plain ground. Only replaceable blocks are ever
 * overwritten.</p>
 */
@Mod.EventBusSubscriber(modid = "epicclassmod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class UpheavalSpell {

    public static final String ID = "upheaval";
    public static final int MANA = 50;

    private static final double RANGE = 20.0;
    /** Half-width of the raised patch: columns from -1 to +1 on X and Z. */
    private static final int RADIUS = 1;
    /** Number of layers raised above the surface. */
    private static final int HEIGHT = 2;
    /** Ticks between placing each layer. Total rise = HEIGHT * this = 4
     *  ticks. */
    private static final int RAISE_PERIOD = 2;
    /** Ticks the raised ground stays before the terrain is restored. */
    private static final int HOLD_TICKS = 70;
    /** Launch velocity applied to anyone standing on the patch. The
     *  vertical kick throws entities into the air, and the horizontal
     *  kick pushes them outward from the patch centre. */
    private static final double LAUNCH_Y = 1.3;
    private static final double LAUNCH_OUT = 0.12;

    private UpheavalSpell() {}

    /** Active eruptions being raised/restored. */
    private static final List<Eruption> ACTIVE = new CopyOnWriteArrayList<>();

    // ============ cast entry ============
    public static void castEffect(ServerLevel level, LivingEntity caster) {
        if (!(caster instanceof ServerPlayer sp)) return;
        BlockPos center = findGround(level, sp);
        if (center == null) {
            // What the cast charged is credited back because no ground was found to raise.
            PlayerMana.addMana(sp, PlayerMana.effectiveCost(sp, MANA));
            sp.m_5661_(Component.m_237115_("message.epicclassmod.upheaval.no_ground"),
                    true);
            return;
        }
        erupt(level, sp, center.m_123341_(), center.m_123342_(), center.m_123343_());
    }

    /** Look up to {@link #RANGE} blocks out along the player's view and
     *  take the first block hit. Fall back to a scan downward if the look
     *  ray misses. */
    private static BlockPos findGround(ServerLevel level, ServerPlayer sp) {
        Vec3 eye = sp.m_146892_();
        Vec3 look = sp.m_20252_(1.0f);
        Vec3 end = eye.m_82549_(look.m_82490_(RANGE));
        BlockHitResult bhr = level.m_45547_(new ClipContext(eye, end,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, sp));
        // A block hit returns the struck block itself, which may be a wall face rather than a
        // floor.
        if (bhr.m_6662_() != HitResult.Type.MISS) return bhr.m_82425_();
        // Look ray missed - scan downward at the far point for solid ground.
        int x = (int) Math.floor(end.f_82479_);
        int z = (int) Math.floor(end.f_82481_);
        // The downward scan stops after 30 blocks or at the level's minimum build height,
        // whichever comes first.
        for (int y = (int) Math.floor(end.f_82480_); y > end.f_82480_ - 30
                && y > level.m_141937_(); y--) {
            BlockPos p = new BlockPos(x, y, z);
            if (isGround(level, p)) return p;
        }
        return null;
    }

    // ============ raise the patch ============
    private static void erupt(ServerLevel level, ServerPlayer caster,
                              int cx, int cy, int cz) {
        Eruption e = new Eruption(level, cx, cz, level.m_46467_());
        // Record the surface height and material of each column once,
        // at eruption start. Columns are indexed for dx, dz = -1..1.
        int idx = 0;
        for (int dx = -RADIUS; dx <= RADIUS; dx++) {
            for (int dz = -RADIUS; dz <= RADIUS; dz++) {
                int sx = cx + dx;
                int sz = cz + dz;
                // Each column finds its own surface near the target Y, so the patch follows slopes
                // rather than sitting at one flat height.
                int sy = topSolidY(level, sx, sz, cy);
                e.surfaceY[idx] = sy;
                BlockState surf = level.m_8055_(new BlockPos(sx, sy, sz));
                // Only plain dirt is copied; any other surface, including ore or waterlogged
                // blocks, rises as dirt instead.
                e.mat[idx] = surf.m_60713_(Blocks.f_50493_) ? surf : Blocks.f_50493_.m_49966_();
                idx++;
            }
        }
        // Launch living entities off the patch before the ground rises.
        double minY = cy - 1;
        // The box runs from one block below the target to HEIGHT+2 above it, and is one block
        // wider on the positive side because the block at cx+1 covers cx+1..cx+2.
        double maxY = cy + HEIGHT + 2; // give them room on the way up
        AABB foot = new AABB(cx - RADIUS, minY, cz - RADIUS,
                cx + RADIUS + 1, maxY, cz + RADIUS + 1);
        for (LivingEntity t : level.m_6443_(LivingEntity.class, foot,
                le -> le != caster && le.m_6084_() && !le.m_5833_())) {
            // Launch the entity up and outward from the patch centre
            // (cx, cz) in XZ, with a strong vertical component.
            double ox = t.m_20185_() - (cx + 0.5);
            double oz = t.m_20189_() - (cz + 0.5);
            t.m_20334_(ox * LAUNCH_OUT, LAUNCH_Y, oz * LAUNCH_OUT);
            // Fall distance is reset so the launch itself does not add to fall damage.
            t.f_19789_ = 0f;
            // Marks the velocity as changed so it is sent to clients.
            t.f_19864_ = true;
        }
        // The eruption is queued only after the surfaces are recorded; the first layer is placed
        // on the next server tick end.
        ACTIVE.add(e);
        // One-shot cast sounds + dust kick. Per-layer particles happen
        // in placeLayer.
        BlockState centerMat = e.mat[4]; // center cell, column from dx=0, dz=0
        level.m_6263_(null, cx + 0.5, cy + 1.0, cz + 0.5, SoundEvents.f_11913_,
                SoundSource.PLAYERS, 0.7f, 0.5f);
        level.m_6263_(null, cx + 0.5, cy + 1.0, cz + 0.5, SoundEvents.f_144206_,
                SoundSource.PLAYERS, 1.2f, 0.6f);
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, centerMat),
                cx + 0.5, cy + 1.2, cz + 0.5, 60, 1.2, 0.6, 1.2, 0.25);
        level.m_8767_(ParticleTypes.f_123759_, cx + 0.5, cy + 1.0, cz + 0.5, 24,
                1.0, 0.3, 1.0, 0.05);
    }

    /** Global tick handler - places the next layer on every active
     *  eruption once per {@link #RAISE_PERIOD} ticks, then handles the
     *  hold-then-restore phase. One loop for all eruptions means cast
     *  spam doesn't accumulate listeners. */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (ACTIVE.isEmpty()) return;
        Iterator<Eruption> it = ACTIVE.iterator();
        while (it.hasNext()) {
            Eruption e = it.next();
            long elapsed = e.level.m_46467_() - e.start;
            // The +1 puts layer 0 in place right away, at elapsed 0, and layer 1 when elapsed
            // reaches 2; the min caps the count at HEIGHT.
            int wantLayers = Math.min(HEIGHT, (int)(elapsed / RAISE_PERIOD) + 1);
            // Layers are caught up in a loop so a delayed tick still places every layer that is
            // due, in order.
            while (e.placedLayers < wantLayers) {
                placeLayer(e, e.placedLayers);
                e.placedLayers++;
            }
            // Restore happens at elapsed ≥ 70 + 2·2 = 74 ticks.
            if (elapsed >= HOLD_TICKS + HEIGHT * RAISE_PERIOD) {
                restore(e);
                // CopyOnWriteArrayList iterators don't support remove().
                ACTIVE.remove(e);
            }
        }
    }

    private static void placeLayer(Eruption e, int layer) {
        int idx = 0;
        for (int dx = -RADIUS; dx <= RADIUS; dx++) {
            for (int dz = -RADIUS; dz <= RADIUS; dz++) {
                BlockPos p = new BlockPos(e.cx + dx,
                        e.surfaceY[idx] + 1 + layer, e.cz + dz);
                // Layer 0 sits at surfaceY+1, so each column rises from its own recorded surface.
                BlockState cur = e.level.m_8055_(p);
                // Only fill replaceable blocks, and skip any cell that an
                // entity is standing in.
                if (cur.m_247087_() && e.level.m_45976_(LivingEntity.class, new AABB(p)).isEmpty()) {
                    // Only the blocks that were actually replaced are recorded, so restore never
                    // touches cells that were skipped.
                    e.originals.put(p, cur);
                    // Flag 2 sends the change to clients without a neighbour block update.
                    e.level.m_7731_(p, e.mat[idx], 2);
                }
                idx++;
            }
        }
        // Per-layer rising particles.
        BlockState centerMat = e.mat[4];
        e.level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, centerMat),
                e.cx + 0.5, e.surfaceY[4] + 1.5 + layer, e.cz + 0.5,
                10, 0.9, 0.1, 0.9, 0.08);
    }

    /** Scan from 3 blocks above to 4 below {@code aroundY} for the top
     *  solid block a player could stand on. Returns the Y of that
     *  surface; if none is found, falls back to {@code aroundY}. */
    private static int topSolidY(ServerLevel level, int x, int z, int aroundY) {
        // Search top-down - the highest block with a sturdy top face and
        // a replaceable block above it is ground.
        for (int y = aroundY + 3; y >= aroundY - 4; y--) {
            BlockPos p = new BlockPos(x, y, z);
            BlockState s = level.m_8055_(p);
            if (!s.m_60795_()
                    && s.m_60783_(level, p, Direction.UP)
                    && level.m_8055_(p.m_7494_()).m_247087_()) {
                return y;
            }
        }
        return aroundY;
    }

    private static boolean isGround(ServerLevel level, BlockPos p) {
        return isGround(level.m_8055_(p))
                && level.m_8055_(p.m_7494_()).m_247087_();
    }

    private static boolean isGround(BlockState s) {
        return !s.m_60795_() && s.m_60819_().m_76178_();
    }

    /** Restore every block placed during the eruption back to its
     *  captured original state. */
    private static void restore(Eruption e) {
        // Every recorded position is put back to its exact earlier state, even if something else
        // changed it meanwhile.
        for (Map.Entry<BlockPos, BlockState> en : e.originals.entrySet()) {
            e.level.m_7731_(en.getKey(), en.getValue(), 2);
        }
        BlockState centerMat = e.mat[4];
        e.level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, centerMat),
                e.cx + 0.5, e.surfaceY[4] + HEIGHT, e.cz + 0.5,
                30, 1.0, 0.5, 1.0, 0.05);
        e.level.m_6263_(null, e.cx + 0.5, e.surfaceY[4] + 1.0, e.cz + 0.5,
                SoundEvents.f_11993_, SoundSource.PLAYERS, 0.9f, 0.7f);
    }

    // ============ state holders ============
    private static final class Eruption {
        final ServerLevel level;
        final int cx, cz;
        final long start;
        final int[] surfaceY = new int[9]; // one per (dx,dz) pair
        final BlockState[] mat = new BlockState[9];
        final Map<BlockPos, BlockState> originals = new HashMap<>();
        int placedLayers = 0;

        Eruption(ServerLevel level, int cx, int cz, long start) {
            this.level = level;
            this.cx = cx;
            this.cz = cz;
            this.start = start;
        }
    }
}
