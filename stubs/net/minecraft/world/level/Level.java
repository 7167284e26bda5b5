// Stand-in for Minecraft's Level: only what this mod calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

/**
 * A flat world: a sparse map of set blocks over flat ground (bedrock at the bottom, dirt, grass on
 * top at y=-61, air above), the entities in it by id and UUID, and its clock.
 */
public abstract class Level implements LevelAccessor {
    private static final ResourceKey<net.minecraft.core.Registry<Level>> DIMENSION_REGISTRY =
            ResourceKey.m_135788_(new ResourceLocation("minecraft", "dimension"));
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(DIMENSION_REGISTRY, new ResourceLocation("minecraft", "overworld")); // OVERWORLD
    public static final ResourceKey<Level> f_46429_ = ResourceKey.m_135785_(DIMENSION_REGISTRY, new ResourceLocation("minecraft", "the_nether")); // NETHER
    public static final ResourceKey<Level> f_46430_ = ResourceKey.m_135785_(DIMENSION_REGISTRY, new ResourceLocation("minecraft", "the_end")); // END

    /** Highest solid block of the flat ground. */
    public static final int GROUND_TOP = -61;
    private static final int MIN_Y = -64, HEIGHT = 384, SEA_LEVEL = -63;

    public final boolean f_46443_; // isClientSide
    public final RandomSource f_46441_ = RandomSource.m_216327_(); // random

    private final ResourceKey<Level> dimension;
    private final DimensionType dimensionType;
    private final WorldBorder worldBorder = new WorldBorder();
    private final RegistryAccess registryAccess = new RegistryAccess() {};
    private DamageSources damageSources;
    private long gameTime;
    private long dayTime;

    private final Map<Integer, Entity> entitiesById = new LinkedHashMap<>();
    private final Map<UUID, Entity> entitiesByUuid = new HashMap<>();
    /** Set blocks per column (x, z), by y; columns not in the map are plain ground. */
    private Map<Long, NavigableMap<Integer, BlockState>> columns = new HashMap<>();
    private final Map<Long, LevelChunk> loadedChunks = new HashMap<>();

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.f_46443_ = isClientSide;
        this.dimensionType = new DimensionType(dimension.equals(f_46429_));
    }

    // ---- identity and clock ----

    public ResourceKey<Level> m_46472_() { return dimension; } // dimension
    public DimensionType m_6042_() { return dimensionType; } // dimensionType
    @Override public boolean m_5776_() { return f_46443_; } // isClientSide
    public boolean isClientSide() { return m_5776_(); }
    public RandomSource m_213780_() { return f_46441_; } // getRandom
    public RegistryAccess m_9598_() { return registryAccess; } // registryAccess

    /** damageSources. */
    public DamageSources m_269111_() {
        if (damageSources == null) damageSources = new DamageSources(m_9598_());
        return damageSources;
    }

    @Override public MinecraftServer m_7654_() { return null; } // getServer

    public long m_46467_() { return gameTime; } // getGameTime
    public long m_46468_() { return dayTime; } // getDayTime
    public void m_8615_(long time) { dayTime = time; } // setDayTime
    // host: sets the game time (the client copies it from the server).
    public void setGameTime(long time) { gameTime = time; }

    public WorldBorder getWorldBorder() { return worldBorder; }

    @Override public int m_141937_() { return MIN_Y; } // getMinBuildHeight
    @Override public int m_141928_() { return HEIGHT; } // getHeight
    public int m_151558_() { return MIN_Y + HEIGHT; } // getMaxBuildHeight
    public int getMinBuildHeight() { return m_141937_(); }
    public int getMaxBuildHeight() { return m_151558_(); }
    public int m_5736_() { return SEA_LEVEL; } // getSeaLevel

    // host: one game tick: advances the clocks, ticks every entity that is still in this level,
    // then forgets the removed ones.
    public void tick() {
        gameTime++;
        dayTime++;
        for (Entity e : new ArrayList<>(entitiesById.values())) {
            if (inThisLevel(e)) e.m_8119_();
        }
        entitiesById.values().removeIf(e -> !inThisLevel(e));
        entitiesByUuid.values().removeIf(e -> !inThisLevel(e));
    }

    // ---- entities ----

    private boolean inThisLevel(Entity e) { return !e.m_213877_() && e.m_9236_() == this; }

    /**
     * addFreshEntity: posts EntityJoinLevelEvent; a cancelled event keeps the entity out. An
     * entity whose UUID is already in this level is refused.
     */
    public boolean m_7967_(Entity e) {
        if (entityByUuid(e.m_20148_()) != null) return false;
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(e, this))) return false;
        entitiesById.put(e.m_19879_(), e);
        entitiesByUuid.put(e.m_20148_(), e);
        m_6325_((int) Math.floor(e.m_20185_()) >> 4, (int) Math.floor(e.m_20189_()) >> 4);
        return true;
    }

    /** getEntity(id), or null. */
    @Nullable
    public Entity m_6815_(int id) {
        Entity e = entitiesById.get(id);
        return e != null && inThisLevel(e) ? e : null;
    }

    /** The entity with that UUID in this level, or null (ServerLevel.getEntity(UUID)). */
    @Nullable
    protected Entity entityByUuid(UUID id) {
        Entity e = entitiesByUuid.get(id);
        return e != null && inThisLevel(e) ? e : null;
    }

    /** Every entity in this level, in order of joining. */
    protected List<Entity> allEntities() {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entitiesById.values()) if (inThisLevel(e)) out.add(e);
        return out;
    }

    /** players. */
    public List<? extends Player> m_6907_() {
        List<Player> out = new ArrayList<>();
        for (Entity e : allEntities()) if (e instanceof Player p) out.add(p);
        return out;
    }

    /** getPlayerByUUID. */
    @Nullable
    public Player m_46003_(UUID id) {
        for (Player p : m_6907_()) if (p.m_20148_().equals(id)) return p;
        return null;
    }

    /** getNearestPlayer(entity, maxDistance): a negative distance means any distance. */
    @Nullable
    public Player getNearestPlayer(Entity from, double maxDistance) {
        Player best = null;
        double bestSq = Double.MAX_VALUE;
        for (Player p : m_6907_()) {
            // Skips dead players but keeps spectators, unlike vanilla, which leaves spectators
            // out.
            if (p == from || !p.m_6084_()) continue;
            double d = p.m_20280_(from);
            if ((maxDistance < 0 || d < maxDistance * maxDistance) && d < bestSq) { best = p; bestSq = d; }
        }
        return best;
    }

    /** getEntitiesOfClass(class, box, filter): the entities of that class whose boxes meet the box. */
    public <T extends Entity> List<T> m_6443_(Class<T> cls, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : allEntities()) {
            if (cls.isInstance(e) && e.m_20191_().m_82381_(box)) {
                T t = cls.cast(e);
                if (filter == null || filter.test(t)) out.add(t);
            }
        }
        return out;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> cls, AABB box, Predicate<? super T> filter) {
        return m_6443_(cls, box, filter);
    }

    /** getEntitiesOfClass(class, box): every alive entity of that class in the box. */
    public <T extends Entity> List<T> m_45976_(Class<T> cls, AABB box) { return m_6443_(cls, box, Entity::m_6084_); }

    /** getEntities(except, box, filter): every entity but the excluded one whose box meets the box. */
    public List<Entity> m_6249_(@Nullable Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : allEntities()) {
            if (e != except && e.m_20191_().m_82381_(box) && (filter == null || filter.test(e))) out.add(e);
        }
        return out;
    }

    // ---- blocks ----

    // host: a client level sees the blocks of the server level of its dimension (vanilla's chunk sync)
    public void shareBlocksWith(Level server) { this.columns = server.columns; }

    private static long columnKey(int x, int z) { return ((long) x << 32) ^ (z & 0xFFFFFFFFL); }

    /** The block of the untouched flat ground at height y. */
    private static BlockState groundAt(int y) {
        if (y == MIN_Y) return Blocks.f_50752_.m_49966_();
        if (y > MIN_Y && y < GROUND_TOP) return Blocks.f_50493_.m_49966_();
        if (y == GROUND_TOP) return Blocks.f_50440_.m_49966_();
        return Blocks.f_50016_.m_49966_();
    }

    @Override
    public BlockState m_8055_(BlockPos pos) { // getBlockState
        NavigableMap<Integer, BlockState> col = columns.get(columnKey(pos.m_123341_(), pos.m_123343_()));
        BlockState set = col == null ? null : col.get(pos.m_123342_());
        return set != null ? set : groundAt(pos.m_123342_());
    }

    @Override
    public BlockEntity m_7702_(BlockPos pos) { return null; } // getBlockEntity: no block here has one

    /** isEmptyBlock: air at that position. */
    public boolean m_46859_(BlockPos pos) { return m_8055_(pos).m_60795_(); }

    /**
     * setBlock: stores the state (outside the build height nothing changes). The old block's
     * onRemove runs on the server side. Returns false when nothing changed.
     */
    @Override
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        int y = pos.m_123342_();
        if (y < MIN_Y || y >= m_151558_()) return false;
        BlockState old = m_8055_(pos);
        if (old == state) return false;
        BlockPos at = pos.m_7949_();
        NavigableMap<Integer, BlockState> col = columns.computeIfAbsent(columnKey(at.m_123341_(), at.m_123343_()), k -> new TreeMap<>());
        if (state == groundAt(y)) col.remove(y); else col.put(y, state);
        m_6325_(at.m_123341_() >> 4, at.m_123343_() >> 4);
        // Only the old block's onRemove runs; vanilla also runs the new block's onPlace and the
        // neighbour updates that flags ask for.
        if (!f_46443_) old.m_60734_().m_6810_(old, this, at, state, (flags & 64) != 0);
        return true;
    }

    /** removeBlock: replaces the block with air (fluids are not kept here). */
    public boolean m_7471_(BlockPos pos, boolean moving) {
        // Always air, unlike vanilla, which puts back the block of the fluid there, so water stays
        // water.
        return m_7731_(pos, Blocks.f_50016_.m_49966_(), 3 | (moving ? 64 : 0));
    }

    /** destroyBlock: replaces a non-air block with air; vanilla blocks have no loot data to drop. */
    public boolean m_46961_(BlockPos pos, boolean drop) {
        if (m_8055_(pos).m_60795_()) return false;
        // The drop flag is ignored and no break effect is played, unlike vanilla.
        return m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
    }

    /** getHeight(type, x, z): one above the highest block the heightmap counts in that column. */
    public int m_6924_(Heightmap.Types type, int x, int z) {
        int top = MIN_Y;
        for (int y = GROUND_TOP; y >= MIN_Y; y--) {
            if (counts(type, new BlockPos(x, y, z))) { top = y + 1; break; }
        }
        NavigableMap<Integer, BlockState> col = columns.get(columnKey(x, z));
        if (col != null) {
            for (int y : col.descendingKeySet()) {
                if (y + 1 <= top) break;
                if (counts(type, new BlockPos(x, y, z))) { top = y + 1; break; }
            }
        }
        return top;
    }

    private boolean counts(Heightmap.Types type, BlockPos pos) { return type.m_64299_().test(m_8055_(pos)); }

    /** clip: walks the blocks along the ray and stops at the first collision shape it enters. */
    @Override
    public BlockHitResult m_45547_(ClipContext ctx) {
        Vec3 from = ctx.m_45702_(), to = ctx.m_45693_();
        Vec3 d = to.m_82546_(from);
        int x = (int) Math.floor(from.f_82479_), y = (int) Math.floor(from.f_82480_), z = (int) Math.floor(from.f_82481_);
        int ex = (int) Math.floor(to.f_82479_), ey = (int) Math.floor(to.f_82480_), ez = (int) Math.floor(to.f_82481_);
        int sx = (int) Math.signum(d.f_82479_), sy = (int) Math.signum(d.f_82480_), sz = (int) Math.signum(d.f_82481_);
        double tdx = sx == 0 ? Double.MAX_VALUE : Math.abs(1.0 / d.f_82479_);
        double tdy = sy == 0 ? Double.MAX_VALUE : Math.abs(1.0 / d.f_82480_);
        double tdz = sz == 0 ? Double.MAX_VALUE : Math.abs(1.0 / d.f_82481_);
        double tmx = sx == 0 ? Double.MAX_VALUE : tdx * (sx > 0 ? 1 - frac(from.f_82479_) : frac(from.f_82479_));
        double tmy = sy == 0 ? Double.MAX_VALUE : tdy * (sy > 0 ? 1 - frac(from.f_82480_) : frac(from.f_82480_));
        double tmz = sz == 0 ? Double.MAX_VALUE : tdz * (sz > 0 ? 1 - frac(from.f_82481_) : frac(from.f_82481_));
        // Stops after 4096 cells and returns a miss even when the ray is longer; vanilla walks the
        // whole ray.
        for (int guard = 0; guard < 4096; guard++) {
            BlockPos pos = new BlockPos(x, y, z);
            // Always uses the collision shape and never stops at fluids, whatever the context
            // asks.
            VoxelShape shape = m_8055_(pos).m_60812_(this, pos);
            BlockHitResult hit = shape.m_83220_(from, to, pos);
            if (hit != null) return hit;
            if (x == ex && y == ey && z == ez) break;
            if (tmx <= tmy && tmx <= tmz) { if (tmx > 1) break; x += sx; tmx += tdx; }
            else if (tmy <= tmz) { if (tmy > 1) break; y += sy; tmy += tdy; }
            else { if (tmz > 1) break; z += sz; tmz += tdz; }
        }
        Direction face = Math.abs(d.f_82479_) >= Math.abs(d.f_82480_) && Math.abs(d.f_82479_) >= Math.abs(d.f_82481_)
                ? (d.f_82479_ > 0 ? Direction.WEST : Direction.EAST)
                : Math.abs(d.f_82480_) >= Math.abs(d.f_82481_) ? (d.f_82480_ > 0 ? Direction.DOWN : Direction.UP)
                : (d.f_82481_ > 0 ? Direction.NORTH : Direction.SOUTH);
        return BlockHitResult.m_82426_(to, face, BlockPos.m_274446_(to));
    }

    private static double frac(double v) { return v - Math.floor(v); }

    /** noCollision(entity, box): no block collision shape meets the box and it lies inside the border. */
    public boolean m_45756_(@Nullable Entity entity, AABB box) {
        // Tests the border only at the box centre and never counts entity collisions, which
        // vanilla also checks.
        if (!worldBorder.m_61937_(BlockPos.m_274561_(box.m_82399_().f_82479_, 0, box.m_82399_().f_82481_))) return false;
        int x0 = (int) Math.floor(box.f_82288_), x1 = (int) Math.floor(box.f_82291_ - 1.0E-7);
        int y0 = (int) Math.floor(box.f_82289_), y1 = (int) Math.floor(box.f_82292_ - 1.0E-7);
        int z0 = (int) Math.floor(box.f_82290_), z1 = (int) Math.floor(box.f_82293_ - 1.0E-7);
        for (int x = x0; x <= x1; x++) for (int y = y0 - 1; y <= y1; y++) for (int z = z0; z <= z1; z++) {
            BlockPos pos = new BlockPos(x, y, z);
            for (AABB b : m_8055_(pos).m_60812_(this, pos).m_83299_()) {
                if (b.m_82383_(new Vec3(x, y, z)).m_82381_(box)) return false;
            }
        }
        return true;
    }

    // ---- chunks ----

    /**
     * getChunk(x, z): the chunk, loaded on first access (that posts ChunkEvent.Load on the server
     * side).
     */
    public LevelChunk m_6325_(int cx, int cz) {
        long key = columnKey(cx, cz);
        LevelChunk chunk = loadedChunks.get(key);
        if (chunk == null) {
            chunk = new LevelChunk(this, cx, cz);
            loadedChunks.put(key, chunk);
            onChunkLoaded(chunk);
        }
        return chunk;
    }

    /** Called once when a chunk first loads. */
    protected void onChunkLoaded(LevelChunk chunk) {}

    /** isLoaded(pos): inside the build height and its chunk is loaded. */
    public boolean m_46749_(BlockPos pos) {
        return pos.m_123342_() >= MIN_Y && pos.m_123342_() < m_151558_() && m_46805_(pos);
    }

    /** hasChunkAt(pos). */
    public boolean m_46805_(BlockPos pos) { return loadedChunks.containsKey(columnKey(pos.m_123341_() >> 4, pos.m_123343_() >> 4)); }

    // ---- effects: particles do nothing here; a server level sends its sounds ----

    /** playSound(except, x, y, z, sound, source, volume, pitch). */
    public void m_6263_(@Nullable Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {}

    /** playSound(except, pos, sound, source, volume, pitch): at the middle of the block. */
    public void m_5594_(@Nullable Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        m_6263_(except, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, sound, source, volume, pitch);
    }

    /** addParticle. */
    public void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {}

    // ---- explosions ----

    /**
     * explode: hurts the entities within twice the radius (not the source), more the closer they
     * are; blocks are left as they are.
     */
    public Explosion m_254849_(@Nullable Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        Explosion explosion = new Explosion(this, source, x, y, z, radius);
        if (f_46443_) return explosion;
        double reach = radius * 2.0;
        Vec3 center = new Vec3(x, y, z);
        String typeId = source instanceof Player ? "player_explosion" : "explosion";
        DamageSource damage = new DamageSource(ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("minecraft", typeId)), source, source);
        for (Entity e : m_6249_(source, new AABB(x - reach, y - reach, z - reach, x + reach, y + reach, z + reach), Entity::m_6084_)) {
            double dist = Math.sqrt(e.m_20238_(center)) / reach;
            if (dist > 1.0) continue;
            double impact = 1.0 - dist;
            // Walls give no cover, there is no knockback, and the damage is not cut to whole
            // points, unlike vanilla. Radius 3 (reach 6), 3 blocks away: impact 0.5, damage 0.75 /
            // 2 * 7 * 6 + 1 = 16.75.
            e.m_6469_(damage, (float) ((impact * impact + impact) / 2.0 * 7.0 * reach + 1.0));
        }
        return explosion;
    }

    public enum ExplosionInteraction {
        NONE
    }
}
