package com.example.epicclassmod.item;

import com.example.epicclassmod.spell.PlayerAim;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Snapshot target selection for revolver volleys.
 *
 * <p>A begin call selects up to {@link #MAX_TARGETS} visible, living enemies
 * from a region around the shooter and stores their ids. {@link #pick} then
 * returns a random target from that snapshot, dropping ids that are gone,
 * dead or (for air volleys) not below the shooter. The snapshot expires
 * {@link #TTL} ticks after it was taken, or when {@link #end} is called.
 */
public final class RevolverVolleyTargets {

    private static final double AIR_AHEAD = 8.0;      // air region centre ahead of shooter
    private static final double AIR_RADIUS = 8.0;     // horizontal half-extent
    private static final double AIR_DOWN = 8.0;       // extent below the centre
    private static final double AIR_UP = 3.0;
    private static final double LANE_HALF_WIDTH = 1.5; // front: ±1.5 blocks left/right
    private static final double LANE_HALF_HEIGHT = 3.0; // front: ±3 blocks vertically from the eye
    private static final int MAX_TARGETS = 12;
    private static final long TTL = 60L; // ticks a snapshot stays valid
    // Air volleys only pick targets whose Y is below the shooter's Y plus this slack.
    private static final double BELOW_SLACK = 1.0;

    private static final class Volley {
        final List<Integer> ids;
        final long until;
        final boolean belowOnly;
        Volley(List<Integer> ids, long until, boolean belowOnly) {
            this.ids = ids;
            this.until = until;
            this.belowOnly = belowOnly;
        }
    }

    private static final Map<UUID, Volley> VOLLEYS = new HashMap<>();

    private RevolverVolleyTargets() {}

    // ---- selection ----------------------------------------------------

    /** Air region ahead of the shooter's horizontal facing, reaching further down than up. */
    public static void beginAir(ServerPlayer sp) {
        // Only a ServerLevel can resolve stored entity ids later, so begin calls on the client
        // leave any existing snapshot untouched.
        if (sp == null || !(sp.m_9236_() instanceof ServerLevel level)) return;
        Vec3 look = sp.m_20154_();
        Vec3 fwd = new Vec3(look.f_82479_, 0, look.f_82481_);
        // With a near-vertical look the horizontal forward vector has almost no length and cannot
        // be normalised, so the region is centred on the shooter instead of 8 blocks ahead.
        Vec3 centre = sp.m_20182_().m_82549_(fwd.m_82556_() < 1.0e-4
                ? Vec3.f_82478_ : fwd.m_82541_().m_82490_(AIR_AHEAD));
        // The box spans 16 blocks across in X and Z and 11 blocks tall: 8 below the centre and 3
        // above.
        AABB box = new AABB(centre.f_82479_ - AIR_RADIUS, centre.f_82480_ - AIR_DOWN, centre.f_82481_ - AIR_RADIUS,
                centre.f_82479_ + AIR_RADIUS, centre.f_82480_ + AIR_UP, centre.f_82481_ + AIR_RADIUS);
        // belowOnly is stored so pick keeps rejecting targets that climb above the shooter after
        // the snapshot.
        put(sp, level, box, e -> true, /*belowOnly=*/true);
    }

    /** Front lane: forward on the horizontal aim axis, ±1.5 left/right, ±3 up/down. */
    public static void beginFront(ServerPlayer sp, double range) {
        if (sp == null || !(sp.m_9236_() instanceof ServerLevel level)) return;
        // Lane axes come from the player's aim (PlayerAim.look) from the eye.
        Vec3 eye = sp.m_146892_();
        Vec3 look = PlayerAim.look(sp, eye);
        double ax = look.f_82479_;
        double az = look.f_82481_;
        // h is the length of the aim's horizontal part; dividing by it gives a unit axis so
        // "along" and "side" come out in blocks.
        double h = Math.sqrt(ax * ax + az * az);
        if (h < 1.0e-4) return; // looking straight down/up — no horizontal front
        double ux = ax / h;
        double uz = az / h;
        // The broad query box only needs to contain the lane; the predicate does the exact lane
        // test.
        AABB box = sp.m_20191_().m_82400_(range);
        put(sp, level, box, e -> {
            Vec3 to = e.m_20191_().m_82399_().m_82546_(eye);
            double along = to.f_82479_ * ux + to.f_82481_ * uz;
            // Targets behind the eye or past range are excluded; the lane is measured from entity
            // centres, not hitboxes.
            if (along <= 0 || along > range) return false;
            // This is the horizontal cross product with the unit axis. Example: axis (1,0) and
            // offset (5, 2) gives side = -2, which is outside the 1.5 half-width.
            double side = to.f_82479_ * uz - to.f_82481_ * ux;       // horizontal perpendicular
            return Math.abs(side) <= LANE_HALF_WIDTH
                    && Math.abs(to.f_82480_) <= LANE_HALF_HEIGHT;
        }, false);
    }

    /**
     * Replaces any earlier snapshot for this shooter, even when no enemies match and the list is
     * empty.
     */
    private static void put(ServerPlayer sp, ServerLevel level, AABB box,
                            Predicate<LivingEntity> extra, boolean belowOnly) {
        List<Integer> ids = new ArrayList<>();
        for (LivingEntity e : level.m_6443_(LivingEntity.class, box,
                x -> x != sp && x.m_6084_() && x instanceof Enemy && sp.m_142582_(x))) {
            if (!extra.test(e)) continue;
            ids.add(e.m_19879_());
            // Stops at 12 ids in query order, so when more match, the nearest are not necessarily
            // the ones kept.
            if (ids.size() >= MAX_TARGETS) break;
        }
        // The expiry tick is absolute game time, so a snapshot lasts 60 ticks no matter how many
        // picks happen.
        VOLLEYS.put(sp.m_20148_(), new Volley(ids, sp.m_9236_().m_46467_() + TTL, belowOnly));
    }

    // ---- per-bullet pick ----------------------------------------------

    /**
     * A random live target from the snapshot, or null. Expired volleys
     * remove themselves.
     */
    public static LivingEntity pick(ServerPlayer sp) {
        if (sp == null || !(sp.m_9236_() instanceof ServerLevel level)) return null;
        Volley v = VOLLEYS.get(sp.m_20148_());
        if (v == null) return null;
        // Expiry is checked only on access; a snapshot that is never picked again stays in the map
        // until end or the next begin.
        if (sp.m_9236_().m_46467_() > v.until) {
            VOLLEYS.remove(sp.m_20148_());
            return null;
        }
        // The ceiling follows the shooter's current Y, not the Y at snapshot time.
        double ceiling = sp.m_20186_() + BELOW_SLACK;
        while (!v.ids.isEmpty()) {
            // Ids that fail the check are removed for good, so the loop ends after at most the
            // list size in rolls. Later bullets never retry a rejected target.
            int idx = sp.m_217043_().m_188503_(v.ids.size());
            int id = v.ids.get(idx);
            var ent = level.m_6815_(id);
            if (ent instanceof LivingEntity le && le.m_6084_()
                    && (!v.belowOnly || le.m_20186_() < ceiling)) {
                return le;
            }
            // gone, dead or not below the ceiling — drop it, roll again
            v.ids.remove(idx);
        }
        return null;
    }

    /**
     * Safe to call with no active volley. Null players are ignored.
     */
    public static void end(ServerPlayer sp) {
        if (sp != null) VOLLEYS.remove(sp.m_20148_());
    }
}
