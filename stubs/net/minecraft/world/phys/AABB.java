// Stand-in for Minecraft's AABB: only what this mod calls.
package net.minecraft.world.phys;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/** Immutable axis-aligned box; the constructors sort each axis. */
public class AABB {
    public final double f_82288_; // minX
    public final double f_82289_; // minY
    public final double f_82290_; // minZ
    public final double f_82291_; // maxX
    public final double f_82292_; // maxY
    public final double f_82293_; // maxZ

    public AABB(double x1, double y1, double z1, double x2, double y2, double z2) {
        f_82288_ = Math.min(x1, x2); f_82289_ = Math.min(y1, y2); f_82290_ = Math.min(z1, z2);
        f_82291_ = Math.max(x1, x2); f_82292_ = Math.max(y1, y2); f_82293_ = Math.max(z1, z2);
    }

    /** The unit cube of a block. */
    public AABB(BlockPos p) { this(p.m_123341_(), p.m_123342_(), p.m_123343_(), p.m_123341_() + 1, p.m_123342_() + 1, p.m_123343_() + 1); }

    public AABB(Vec3 a, Vec3 b) { this(a.f_82479_, a.f_82480_, a.f_82481_, b.f_82479_, b.f_82480_, b.f_82481_); }

    /** inflate(x, y, z): grows each side. */
    public AABB m_82377_(double x, double y, double z) {
        return new AABB(f_82288_ - x, f_82289_ - y, f_82290_ - z, f_82291_ + x, f_82292_ + y, f_82293_ + z);
    }

    public AABB m_82400_(double d) { return m_82377_(d, d, d); } // inflate

    /** move(Vec3). */
    public AABB m_82383_(Vec3 v) {
        return new AABB(f_82288_ + v.f_82479_, f_82289_ + v.f_82480_, f_82290_ + v.f_82481_,
                        f_82291_ + v.f_82479_, f_82292_ + v.f_82480_, f_82293_ + v.f_82481_);
    }

    /** expandTowards(Vec3): stretches the side the vector points to. */
    public AABB m_82369_(Vec3 v) {
        double x0 = f_82288_, y0 = f_82289_, z0 = f_82290_, x1 = f_82291_, y1 = f_82292_, z1 = f_82293_;
        if (v.f_82479_ < 0) x0 += v.f_82479_; else x1 += v.f_82479_;
        if (v.f_82480_ < 0) y0 += v.f_82480_; else y1 += v.f_82480_;
        if (v.f_82481_ < 0) z0 += v.f_82481_; else z1 += v.f_82481_;
        return new AABB(x0, y0, z0, x1, y1, z1);
    }

    /** getCenter. */
    public Vec3 m_82399_() { return new Vec3((f_82288_ + f_82291_) / 2, (f_82289_ + f_82292_) / 2, (f_82290_ + f_82293_) / 2); }

    /** contains(Vec3): inside, max faces excluded. */
    public boolean m_82390_(Vec3 v) {
        return v.f_82479_ >= f_82288_ && v.f_82479_ < f_82291_ && v.f_82480_ >= f_82289_ && v.f_82480_ < f_82292_
                && v.f_82481_ >= f_82290_ && v.f_82481_ < f_82293_;
    }

    /** intersects(AABB): overlapping volumes (touching faces do not count). */
    public boolean m_82381_(AABB o) {
        return f_82288_ < o.f_82291_ && f_82291_ > o.f_82288_ && f_82289_ < o.f_82292_ && f_82292_ > o.f_82289_
                && f_82290_ < o.f_82293_ && f_82293_ > o.f_82290_;
    }

    /** clip(from, to): the first point where the segment enters the box, if it does. */
    public Optional<Vec3> m_82371_(Vec3 from, Vec3 to) {
        double t = clipT(from, to);
        if (t < 0) return Optional.empty();
        return Optional.of(from.m_82549_(to.m_82546_(from).m_82490_(t)));
    }

    /** Segment entry parameter in [0,1], or -1 when missed; a start inside the box does not count. */
    private double clipT(Vec3 from, Vec3 to) {
        double[] o = {from.f_82479_, from.f_82480_, from.f_82481_};
        double[] d = {to.f_82479_ - o[0], to.f_82480_ - o[1], to.f_82481_ - o[2]};
        double[] lo = {f_82288_, f_82289_, f_82290_}, hi = {f_82291_, f_82292_, f_82293_};
        double tMin = 0, tMax = 1;
        for (int i = 0; i < 3; i++) {
            if (Math.abs(d[i]) < 1.0E-12) {
                if (o[i] < lo[i] || o[i] > hi[i]) return -1;
            } else {
                double t1 = (lo[i] - o[i]) / d[i], t2 = (hi[i] - o[i]) / d[i];
                tMin = Math.max(tMin, Math.min(t1, t2));
                tMax = Math.min(tMax, Math.max(t1, t2));
                if (tMin > tMax) return -1;
            }
        }
        if (tMin == 0 && m_82390_(from)) return -1;
        return tMin;
    }

    /** The face a ray going along d meets head-on (the one opposite its main direction). */
    private static Direction against(Vec3 d) {
        double ax = Math.abs(d.f_82479_), ay = Math.abs(d.f_82480_), az = Math.abs(d.f_82481_);
        if (ax >= ay && ax >= az) return d.f_82479_ > 0 ? Direction.WEST : Direction.EAST;
        if (ay >= az) return d.f_82480_ > 0 ? Direction.DOWN : Direction.UP;
        return d.f_82481_ > 0 ? Direction.NORTH : Direction.SOUTH;
    }

    /** The face a segment entering at point p crosses. */
    private Direction face(Vec3 p, Vec3 from, Vec3 to) {
        double eps = 1.0E-7;
        if (Math.abs(p.f_82479_ - f_82288_) < eps && to.f_82479_ > from.f_82479_) return Direction.WEST;
        if (Math.abs(p.f_82479_ - f_82291_) < eps && to.f_82479_ < from.f_82479_) return Direction.EAST;
        if (Math.abs(p.f_82480_ - f_82289_) < eps && to.f_82480_ > from.f_82480_) return Direction.DOWN;
        if (Math.abs(p.f_82480_ - f_82292_) < eps && to.f_82480_ < from.f_82480_) return Direction.UP;
        if (Math.abs(p.f_82481_ - f_82290_) < eps && to.f_82481_ > from.f_82481_) return Direction.NORTH;
        return Direction.SOUTH;
    }

    /**
     * clip(boxes, from, to, pos): nearest entry into any of the boxes (offset by pos), or null. A
     * start inside a box is a hit right there, marked inside.
     */
    public static BlockHitResult m_82342_(Iterable<AABB> boxes, Vec3 from, Vec3 to, BlockPos pos) {
        AABB best = null; double bestT = 2;
        for (AABB b : boxes) {
            AABB m = b.m_82383_(new Vec3(pos.m_123341_(), pos.m_123342_(), pos.m_123343_()));
            // Minecraft's AABB clip never reports a start inside; its VoxelShape clip does that.
            // Here this static clip does it.
            if (m.m_82390_(from)) return new BlockHitResult(from, against(to.m_82546_(from)), pos, true);
            double t = m.clipT(from, to);
            if (t >= 0 && t < bestT) { bestT = t; best = m; }
        }
        if (best == null) return null;
        Vec3 hit = from.m_82549_(to.m_82546_(from).m_82490_(bestT));
        return new BlockHitResult(hit, best.face(hit, from, to), pos, false);
    }

    @Override public String toString() {
        return "AABB[" + f_82288_ + ", " + f_82289_ + ", " + f_82290_ + "] -> [" + f_82291_ + ", " + f_82292_ + ", " + f_82293_ + "]";
    }
}
