// Stand-in for Minecraft's Entity: only what this mod calls.
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private int id = ENTITY_COUNTER.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    private final EntityType<?> type;
    private Level level;
    private double x, y, z;
    private float yRot, xRot;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private boolean onGround;
    private boolean noGravity;
    private boolean invulnerable;
    private boolean invisible;
    private boolean sprinting;
    private boolean shiftKeyDown;
    private int remainingFireTicks;
    private Component customName;
    private boolean customNameVisible;
    private RemovalReason removalReason;
    private CompoundTag persistentData;
    private final Set<String> tags = new HashSet<>();
    /**
     * Drawn from the stub's fixed seed sequence, so entity randomness repeats from run to run,
     * unlike Minecraft's unpredictably seeded source.
     */
    protected final RandomSource random = RandomSource.m_216327_();
    protected EntityDimensions dimensions;

    public double f_19854_, f_19855_, f_19856_;   // xo, yo, zo: position at the start of the tick
    public double f_19790_, f_19791_, f_19792_;   // xOld, yOld, zOld
    public float f_19859_, f_19860_;              // yRotO, xRotO
    public float f_19789_;                        // fallDistance
    public boolean f_19794_;                      // noPhysics
    public int f_19797_;                          // tickCount
    public int f_19802_;                          // invulnerableTime
    public boolean f_19812_;                      // hasImpulse
    public boolean f_19864_;                      // hurtMarked: velocity must be resent to the client
    protected final SynchedEntityData f_19804_;   // entityData

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type.m_20680_();
        this.f_19804_ = new SynchedEntityData(this);
        this.m_8097_();
    }

    // ---- identity ----
    public int m_19879_() { return id; }
    public int getId() { return m_19879_(); }
    public void m_20234_(int id) { this.id = id; } // setId (host: a client copy takes the server id)
    public UUID m_20148_() { return uuid; }
    public void m_20084_(UUID uuid) { this.uuid = uuid; } // setUUID
    public EntityType<?> m_6095_() { return type; }
    public EntityType<?> getType() { return m_6095_(); }
    public Level m_9236_() { return level; }
    public Level level() { return m_9236_(); }
    /** host: moves this entity object to another level (dimension change, respawn). */
    public void m_284535_(Level level) { this.level = level; }
    public MinecraftServer m_20194_() { return level == null ? null : level.m_7654_(); }
    public RandomSource m_217043_() { return random; }
    public RandomSource getRandom() { return m_217043_(); }
    public DamageSources m_269291_() { return level.m_269111_(); }

    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    // ---- position and rotation ----
    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }
    public double getX() { return m_20185_(); }
    public double getY() { return m_20186_(); }
    public double getZ() { return m_20189_(); }
    public Vec3 m_20182_() { return new Vec3(x, y, z); }
    public BlockPos m_20183_() { return new BlockPos(m_146903_(), (int) Math.floor(y), m_146907_()); }
    public int m_146903_() { return (int) Math.floor(x); }
    public int m_146907_() { return (int) Math.floor(z); }

    public void m_6034_(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }

    /** moveTo: places the entity and resets the previous-tick values, as after a spawn. */
    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        m_6034_(x, y, z);
        f_19854_ = f_19790_ = x; f_19855_ = f_19791_ = y; f_19856_ = f_19792_ = z;
        m_146922_(yRot); m_146926_(xRot);
        f_19859_ = yRot; f_19860_ = xRot;
    }

    /** teleportTo within the same level. */
    public void m_6021_(double x, double y, double z) {
        m_7678_(x, y, z, yRot, xRot);
        f_19789_ = 0;
    }

    public float m_146908_() { return yRot; }
    public float m_146909_() { return xRot; }
    public void m_146922_(float yRot) { if (Float.isFinite(yRot)) this.yRot = yRot; }
    /**
     * Pitch is clamped to -90..90 here, while Minecraft's setter stores any finite value as given.
     */
    public void m_146926_(float xRot) { if (Float.isFinite(xRot)) this.xRot = Math.max(-90f, Math.min(90f, xRot)); }
    public float m_6080_() { return 0f; }            // getYHeadRot
    public void m_5616_(float yHeadRot) {}           // setYHeadRot
    public void m_5618_(float yBodyRot) {}           // setYBodyRot
    public float m_5675_(float partial) { return partial == 1f ? yRot : f_19859_ + (yRot - f_19859_) * partial; }
    public float m_5686_(float partial) { return partial == 1f ? xRot : f_19860_ + (xRot - f_19860_) * partial; }

    /** lookAt: turns toward a point from the feet or the eyes. */
    public void m_7618_(EntityAnchorArgument.Anchor anchor, Vec3 target) {
        double fromY = anchor == EntityAnchorArgument.Anchor.EYES ? m_20188_() : y;
        double dx = target.f_82479_ - x, dy = target.f_82480_ - fromY, dz = target.f_82481_ - z;
        double h = Math.sqrt(dx * dx + dz * dz);
        m_146926_((float) -Math.toDegrees(Math.atan2(dy, h)));
        // Angles are not wrapped into -180..180 here, as Minecraft's lookAt does, so yaw can come
        // out anywhere from -270 to 90.
        m_146922_((float) Math.toDegrees(Math.atan2(dz, dx)) - 90f);
        m_5616_(yRot);
        f_19860_ = xRot; f_19859_ = yRot;
    }

    public Vec3 m_20318_(float partial) { // getPosition(partial)
        return new Vec3(f_19854_ + (x - f_19854_) * partial, f_19855_ + (y - f_19855_) * partial, f_19856_ + (z - f_19856_) * partial);
    }

    // ---- size and eyes ----
    public AABB m_20191_() {
        double hw = dimensions.f_20377_ / 2.0;
        return new AABB(x - hw, y, z - hw, x + hw, y + dimensions.f_20378_, z + hw);
    }
    public float m_20205_() { return dimensions.f_20377_; }
    public float m_20206_() { return dimensions.f_20378_; }
    public float m_20192_() { return dimensions.f_20378_ * 0.85f; } // getEyeHeight
    public double m_20188_() { return y + m_20192_(); }            // getEyeY
    public Vec3 m_146892_() { return new Vec3(x, m_20188_(), z); }  // getEyePosition
    public Vec3 m_20299_(float partial) {
        double px = f_19854_ + (x - f_19854_) * partial;
        double py = f_19855_ + (y - f_19855_) * partial + m_20192_();
        double pz = f_19856_ + (z - f_19856_) * partial;
        return new Vec3(px, py, pz);
    }

    public Vec3 m_20154_() { return m_20252_(1f); } // getLookAngle
    public Vec3 m_20252_(float partial) {           // getViewVector
        return calculateViewVector(m_5686_(partial), m_5675_(partial));
    }
    protected final Vec3 calculateViewVector(float xRot, float yRot) {
        double p = Math.toRadians(xRot), w = Math.toRadians(-yRot);
        double cw = Math.cos(w), sw = Math.sin(w), cp = Math.cos(p), sp = Math.sin(p);
        return new Vec3(sw * cp, -sp, cw * cp);
    }

    /** pick: ray from the eyes along the view vector against blocks. */
    public HitResult m_19907_(double distance, float partial, boolean fluids) {
        Vec3 from = m_20299_(partial);
        Vec3 to = from.m_82549_(m_20252_(partial).m_82490_(distance));
        // the stand-in level has no fluids, so the fluid flag changes nothing
        return level.m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
    }

    // ---- distance ----
    public double m_20275_(double x, double y, double z) {
        double dx = this.x - x, dy = this.y - y, dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }
    public double m_20238_(Vec3 p) { return m_20275_(p.f_82479_, p.f_82480_, p.f_82481_); }
    public double m_20280_(Entity e) { return m_20275_(e.x, e.y, e.z); }
    public float m_20270_(Entity e) { return (float) Math.sqrt(m_20280_(e)); }

    // ---- motion ----
    public Vec3 m_20184_() { return deltaMovement; }
    public void m_20256_(Vec3 v) { this.deltaMovement = v; }
    public void m_20334_(double x, double y, double z) { m_20256_(new Vec3(x, y, z)); }
    public void m_5997_(double x, double y, double z) { // push
        m_20256_(deltaMovement.m_82520_(x, y, z));
        f_19812_ = true;
    }
    public boolean m_20096_() { return onGround; }
    public void m_6853_(boolean onGround) { this.onGround = onGround; }
    public boolean m_20068_() { return noGravity; }
    public void m_20242_(boolean noGravity) { this.noGravity = noGravity; }

    /** Gravity per tick for this kind of entity (0.04 for items and falling blocks, 0.08 for the living). */
    protected double gravity() { return 0.04; }

    /**
     * Moves by the delta movement with plain gravity, landing on the level's solid blocks and
     * stopping at solid walls. Returns the fall distance when it landed this tick, else -1.
     */
    protected final float applyMotion(boolean applyGravity) {
        Vec3 v = deltaMovement;
        if (applyGravity && !m_20068_() && !f_19794_) v = v.m_82520_(0, -gravity(), 0);
        double nx = x + v.f_82479_, ny = y + v.f_82480_, nz = z + v.f_82481_;
        float landedFrom = -1f;
        if (!f_19794_ && level != null) {
            int feet = (int) Math.floor(y + 1e-7);
            if (solidAt(nx, y + 0.01, nz) || solidAt(nx, y + Math.min(1.0, m_20206_() * 0.9), nz)) {
                if (solidAt(nx, y + 0.01, z) || solidAt(nx, y + Math.min(1.0, m_20206_() * 0.9), z)) nx = x;
                if (solidAt(nx, y + 0.01, nz) || solidAt(nx, y + Math.min(1.0, m_20206_() * 0.9), nz)) nz = z;
                v = new Vec3(nx == x ? 0 : v.f_82479_, v.f_82480_, nz == z ? 0 : v.f_82481_);
            }
            if (v.f_82480_ <= 0) {
                boolean landed = false;
                for (int by = feet - 1; by >= (int) Math.floor(ny); by--) {
                    if (solidAt(nx, by + 0.5, nz)) { ny = by + 1; landed = true; break; }
                }
                if (!landed && solidAt(nx, ny, nz)) { ny = Math.floor(ny) + 1; landed = true; }
                if (landed) {
                    landedFrom = f_19789_ + (float) (y - ny);
                    v = new Vec3(v.f_82479_, 0, v.f_82481_);
                    onGround = true;
                    f_19789_ = 0;
                } else {
                    onGround = false;
                    f_19789_ -= (float) v.f_82480_;
                }
            } else {
                onGround = false;
                int headNew = (int) Math.floor(ny + m_20206_());
                if (solidAt(nx, ny + m_20206_(), nz) && headNew > (int) Math.floor(y + m_20206_())) {
                    ny = headNew - m_20206_();
                    v = new Vec3(v.f_82479_, 0, v.f_82481_);
                }
            }
        }
        m_6034_(nx, ny, nz);
        deltaMovement = v;
        return landedFrom;
    }

    private boolean solidAt(double px, double py, double pz) {
        BlockPos p = new BlockPos((int) Math.floor(px), (int) Math.floor(py), (int) Math.floor(pz));
        return !level.m_8055_(p).m_60795_();
    }

    // ---- state flags ----
    public boolean m_20147_() { return invulnerable; }
    public void m_20331_(boolean v) { this.invulnerable = v; }
    public void m_20225_(boolean v) { this.invisible = v; }
    public boolean m_20145_() { return invisible; } // isInvisible
    public boolean m_20142_() { return sprinting; }
    /** host: the client's sprint key state. */
    public void m_6858_(boolean v) { this.sprinting = v; }
    public boolean m_6144_() { return shiftKeyDown; }
    /** host: the client's sneak key state. */
    public void m_20260_(boolean v) { this.shiftKeyDown = v; }
    public boolean m_20159_() { return false; } // isPassenger: nothing rides in the stand-in
    public boolean m_5833_() { return false; }  // isSpectator
    public boolean m_6087_() { return false; }  // isPickable
    /**
     * Checks the fluid at the block position on each call, while Minecraft reads a flag its fluid
     * update sets each tick.
     */
    public boolean m_20069_() { // isInWater
        return level != null && !level.m_6425_(m_20183_()).m_76178_();
    }

    public int m_20094_() { return remainingFireTicks; }
    public void m_7311_(int ticks) { this.remainingFireTicks = ticks; }
    /**
     * No fire-protection reduction is applied, unlike Minecraft, which lowers the ticks for a
     * living entity by its armor's enchantment.
     */
    public void m_20254_(int seconds) { if (remainingFireTicks < seconds * 20) remainingFireTicks = seconds * 20; }
    public void m_20095_() { this.remainingFireTicks = 0; }

    // ---- names ----
    public Component m_7755_() { return customName != null ? customName : m_6095_().m_20676_(); } // getName
    public Component m_5446_() { return m_7755_(); } // getDisplayName
    public void m_6593_(Component name) { this.customName = name; }
    public Component m_7770_() { return customName; } // getCustomName
    public SynchedEntityData m_20088_() { return f_19804_; } // getEntityData
    public void m_20340_(boolean visible) { this.customNameVisible = visible; }
    public boolean m_8077_() { return customName != null; }                  // hasCustomName
    public boolean m_6052_() { return customNameVisible && m_8077_(); }       // shouldShowName

    // ---- sound / events (no output in the stand-in) ----
    public void m_5496_(SoundEvent sound, float volume, float pitch) {}
    public SoundSource m_5720_() { return SoundSource.NEUTRAL; }
    public void m_146850_(GameEvent event) {}

    /** host: interact - a player right-clicks this entity. */
    public net.minecraft.world.InteractionResult m_6096_(net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand) {
        return net.minecraft.world.InteractionResult.PASS;
    }

    // ---- life ----
    public boolean m_6469_(DamageSource source, float amount) { return false; } // hurt
    public boolean m_6084_() { return !m_213877_(); } // isAlive
    public boolean m_213877_() { return removalReason != null; }
    public void m_142467_(RemovalReason reason) { if (removalReason == null) removalReason = reason; } // remove
    public void m_146870_() { m_142467_(RemovalReason.DISCARDED); } // discard
    public void m_6074_() { m_142467_(RemovalReason.KILLED); } // kill
    public void m_7822_(byte id) {} // handleEntityEvent (client side of an entity event)

    public void m_8119_() { m_6075_(); } // tick
    /** baseTick: keeps the previous-tick values, counts ticks, burns down fire. */
    public void m_6075_() {
        f_19854_ = f_19790_ = x; f_19855_ = f_19791_ = y; f_19856_ = f_19792_ = z;
        f_19859_ = yRot; f_19860_ = xRot;
        f_19797_++;
        // Fire always counts down by one and hurts every 20 ticks here; Minecraft burns a
        // fire-immune entity down four ticks at a time without harm and puts fire out in water.
        if (remainingFireTicks > 0) {
            if (remainingFireTicks % 20 == 0 && !level.f_46443_) m_6469_(m_269291_().m_269387_(), 1.0F);
            remainingFireTicks--;
        }
    }

    // ---- persistence ----
    public boolean m_142391_() { return true; } // shouldBeSaved
    /**
     * A fixed 64-block limit, where Minecraft scales it by the bounding box size and the view
     * scale.
     */
    public boolean m_6783_(double distSqr) { return distSqr < 64 * 64; } // shouldRenderAtSqrDistance
    public Packet<ClientGamePacketListener> m_5654_() { // getAddEntityPacket
        // Uses Forge's spawn packet for every entity, while Minecraft's default is the plain
        // add-entity packet.
        return net.minecraftforge.network.NetworkHooks.getEntitySpawningPacket(this);
    }

    protected abstract void m_8097_();                 // defineSynchedData
    protected abstract void m_7378_(CompoundTag tag);  // readAdditionalSaveData
    protected abstract void m_7380_(CompoundTag tag);  // addAdditionalSaveData

    /** host: saveWithoutId - writes position, motion, rotation, flags, persistent data and the subclass data. */
    public CompoundTag m_20240_(CompoundTag tag) {
        // Position and motion go into separate keys and rotation into Yaw and Pitch, where
        // Minecraft writes Pos, Motion and Rotation lists, so these tags do not match a vanilla
        // save.
        tag.m_128347_("PosX", x); tag.m_128347_("PosY", y); tag.m_128347_("PosZ", z);
        tag.m_128347_("MotionX", deltaMovement.f_82479_);
        tag.m_128347_("MotionY", deltaMovement.f_82480_);
        tag.m_128347_("MotionZ", deltaMovement.f_82481_);
        tag.m_128350_("Yaw", yRot); tag.m_128350_("Pitch", xRot);
        tag.m_128350_("FallDistance", f_19789_);
        tag.m_128405_("Fire", remainingFireTicks);
        tag.m_128379_("OnGround", onGround);
        tag.m_128379_("Invulnerable", invulnerable);
        tag.m_128379_("NoGravity", noGravity);
        tag.m_128405_("TickCount", f_19797_);
        tag.m_128362_("UUID", uuid);
        if (customName != null) tag.m_128359_("CustomName", Component.Serializer.m_130703_(customName));
        tag.m_128379_("CustomNameVisible", customNameVisible);
        if (persistentData != null) tag.m_128365_("ForgeData", persistentData.m_6426_());
        if (!tags.isEmpty()) {
            net.minecraft.nbt.ListTag list = new net.minecraft.nbt.ListTag();
            for (String t : tags) list.add(net.minecraft.nbt.StringTag.m_129297_(t));
            tag.m_128365_("Tags", list);
        }
        m_7380_(tag);
        return tag;
    }

    /** host: load - the reverse of m_20240_. */
    public void m_20258_(CompoundTag tag) {
        double px = tag.m_128459_("PosX"), py = tag.m_128459_("PosY"), pz = tag.m_128459_("PosZ");
        m_7678_(px, py, pz, tag.m_128457_("Yaw"), tag.m_128457_("Pitch"));
        m_20334_(tag.m_128459_("MotionX"), tag.m_128459_("MotionY"), tag.m_128459_("MotionZ"));
        f_19789_ = tag.m_128457_("FallDistance");
        remainingFireTicks = tag.m_128451_("Fire");
        onGround = tag.m_128471_("OnGround");
        invulnerable = tag.m_128471_("Invulnerable");
        noGravity = tag.m_128471_("NoGravity");
        f_19797_ = tag.m_128451_("TickCount");
        if (tag.m_128403_("UUID")) uuid = tag.m_128342_("UUID");
        if (tag.m_128441_("CustomName")) customName = Component.Serializer.m_130701_(tag.m_128461_("CustomName"));
        customNameVisible = tag.m_128471_("CustomNameVisible");
        persistentData = tag.m_128441_("ForgeData") ? tag.m_128469_("ForgeData").m_6426_() : null;
        tags.clear();
        net.minecraft.nbt.ListTag list = tag.m_128437_("Tags", 8);
        for (int i = 0; i < list.size(); i++) tags.add(list.m_128778_(i));
        m_7378_(tag);
    }

    public enum RemovalReason {
        KILLED(true, false), DISCARDED(true, false), UNLOADED_TO_CHUNK(false, true),
        UNLOADED_WITH_PLAYER(false, false), CHANGED_DIMENSION(false, false);

        private final boolean destroy, save;
        RemovalReason(boolean destroy, boolean save) { this.destroy = destroy; this.save = save; }
    }
}
