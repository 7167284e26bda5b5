// Stand-in for Epic Fight's OpenMatrix4f: only what this mod calls.
package yesman.epicfight.api.utils.math;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/** A 4x4 affine matrix (column vectors: v' = M v), backed by JOML. */
public class OpenMatrix4f {
    private final Matrix4f m;

    public OpenMatrix4f() {
        this.m = new Matrix4f();
    }

    public OpenMatrix4f(OpenMatrix4f src) {
        this.m = new Matrix4f(src.m);
    }

    private OpenMatrix4f(Matrix4f m) {
        this.m = m;
    }

    public static OpenMatrix4f createTranslation(float x, float y, float z) {
        return new OpenMatrix4f(new Matrix4f().translation(x, y, z));
    }

    public static OpenMatrix4f createRotatorDeg(float degrees, Vec3f axis) {
        Vector3f a = new Vector3f(axis.x, axis.y, axis.z);
        if (a.lengthSquared() == 0F) return new OpenMatrix4f();
        a.normalize();
        return new OpenMatrix4f(new Matrix4f().rotation((float) Math.toRadians(degrees), a));
    }

    /** left * right (right applies first), into dest (a new matrix when dest is null). */
    public static OpenMatrix4f mul(OpenMatrix4f left, OpenMatrix4f right, OpenMatrix4f dest) {
        Matrix4f r = new Matrix4f(left.m).mul(right.m);
        if (dest == null) return new OpenMatrix4f(r);
        dest.m.set(r);
        return dest;
    }

    /** Transforms the point `v` by `matrix`, into dest (a new vector when dest is null). */
    public static Vec3f transform3v(OpenMatrix4f matrix, Vec3f v, Vec3f dest) {
        Vector3f r = matrix.m.transformPosition(new Vector3f(v.x, v.y, v.z));
        if (dest == null) return new Vec3f(r.x, r.y, r.z);
        dest.x = r.x;
        dest.y = r.y;
        dest.z = r.z;
        return dest;
    }

    /** Normalizes the three basis columns. */
    public OpenMatrix4f removeScale() {
        Vector3f s = m.getScale(new Vector3f());
        if (s.x != 0F && s.y != 0F && s.z != 0F) m.scale(1F / s.x, 1F / s.y, 1F / s.z);
        return this;
    }

    public OpenMatrix4f removeTranslation() {
        m.setTranslation(0F, 0F, 0F);
        return this;
    }

    public OpenMatrix4f invert() {
        m.invert();
        return this;
    }

    public static Matrix4f exportToMojangMatrix(OpenMatrix4f matrix) {
        return new Matrix4f(matrix.m);
    }

    public static OpenMatrix4f importFromMojangMatrix(Matrix4f matrix) {
        return new OpenMatrix4f(new Matrix4f(matrix));
    }

    @Override
    public String toString() {
        return m.toString();
    }
}
