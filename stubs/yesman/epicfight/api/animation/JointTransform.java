// Stand-in for Epic Fight's JointTransform: only what this mod calls.
package yesman.epicfight.api.animation;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.api.utils.math.Vec3f;

/** Translation, rotation and scale of one joint. */
public class JointTransform {
    private final Vec3f translation;
    private final Quaternionf rotation;
    private final Vec3f scale;

    private JointTransform(Vec3f translation, Quaternionf rotation, Vec3f scale) {
        this.translation = translation;
        this.rotation = rotation;
        this.scale = scale;
    }

    static JointTransform empty() {
        return new JointTransform(new Vec3f(0F, 0F, 0F), new Quaternionf(), new Vec3f(1F, 1F, 1F));
    }

    public Vec3f translation() { return translation; }
    public Quaternionf rotation() { return rotation; }

    public static JointTransform fromMatrix(OpenMatrix4f matrix) {
        Matrix4f m = OpenMatrix4f.exportToMojangMatrix(matrix);
        Vector3f t = m.getTranslation(new Vector3f());
        Vector3f s = m.getScale(new Vector3f());
        Quaternionf r = m.getNormalizedRotation(new Quaternionf());
        return new JointTransform(new Vec3f(t.x, t.y, t.z), r, new Vec3f(s.x, s.y, s.z));
    }

    /** translate * rotate * scale. */
    public OpenMatrix4f toMatrix() {
        Matrix4f m = new Matrix4f().translationRotateScale(translation.x, translation.y, translation.z,
                rotation.x, rotation.y, rotation.z, rotation.w, scale.x, scale.y, scale.z);
        return OpenMatrix4f.importFromMojangMatrix(m);
    }

    /** Replaces this transform with op(front, this): `front` is composed in front of it. */
    public void frontResult(JointTransform front, MatrixOperation op) {
        JointTransform r = fromMatrix(op.mul(front.toMatrix(), this.toMatrix(), null));
        translation.set(r.translation);
        rotation.set(r.rotation);
        scale.set(r.scale);
    }

    @FunctionalInterface
    public interface MatrixOperation {
        OpenMatrix4f mul(OpenMatrix4f left, OpenMatrix4f right, OpenMatrix4f dest);
    }
}
