// Stand-in for Epic Fight's QuaternionUtils: only what this mod calls.
package yesman.epicfight.api.utils.math;

import org.joml.Quaternionf;

public class QuaternionUtils {
    /** Positive Y axis. */
    public static final Axis YP = new Axis(0F, 1F, 0F);

    /** A unit axis that makes rotations about itself. */
    public static final class Axis {
        private final float x, y, z;

        private Axis(float x, float y, float z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }

        public Quaternionf rotationDegrees(float degrees) {
            return new Quaternionf().rotationAxis((float) Math.toRadians(degrees), x, y, z);
        }
    }
}
