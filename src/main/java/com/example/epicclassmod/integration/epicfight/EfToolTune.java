package com.example.epicclassmod.integration.epicfight;

import org.joml.Quaternionf;

import yesman.epicfight.api.animation.JointTransform;
import yesman.epicfight.api.animation.property.AnimationProperty;

/**
 * Tweak of the Epic Fight "Tool_R" joint: rotates the held item on its
 * local XYZ axes and offsets it.
 *
 * <p>The tune is scaled by a 0→1 factor: during the sorcerer casting clip
 * it ramps up with the clip's progress, on every other clip it applies in
 * full.
 */
public final class EfToolTune {

    /** Pitch in degrees. */
    private static final float DEG_X = -35F;

    /** Yaw in degrees. */
    private static final float DEG_Y = -55F;

    /** Roll in degrees. */
    private static final float DEG_Z = 70F;

    /** Translation on the weapon joint, scaled by the same factor as the
     *  rotation. */
    private static final float POS_X = -0.075F;
    /**
     * Offsets are in the joint's units and scaled by f, so they are all zero at f = 0.
     */
    private static final float POS_Y = -0.050F;
    private static final float POS_Z = -0.375F;

    public static final AnimationProperty.PoseModifier MODIFIER =
        (self, pose, entitypatch, time, partialTicks) -> {
            // Skeletons without a Tool_R joint are left untouched.
            JointTransform jt = pose.getJointTransformData().get("Tool_R");
            if (jt == null) return;
            float f = 1.0F;
            // Ease the tune in over the casting clip.
            if (EfCombat.SORCERER_CASTING != null && self == EfCombat.SORCERER_CASTING.get()) {
                float total = self.getTotalTime();
                // Progress is clamped to 0..1; a clip with zero or negative length gets the full
                // tune.
                f = total > 0F ? Math.max(0F, Math.min(time / total, 1F)) : 1F;
            }
            // At the very start of the casting clip f is 0 and the pose is left as is.
            if (f <= 0F) return;

            // Compose with a quaternion rather than setting Euler angles.
            jt.rotation().mul(new Quaternionf().rotationXYZ(
                (float) Math.toRadians(DEG_X * f),
                (float) Math.toRadians(DEG_Y * f),
                (float) Math.toRadians(DEG_Z * f)));
            // Applied after the rotation change; both use the same factor so they ease in
            // together.
            jt.translation().add(POS_X * f, POS_Y * f, POS_Z * f);
    };

    private EfToolTune() {}
}
