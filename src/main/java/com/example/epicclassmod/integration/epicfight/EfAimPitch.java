package com.example.epicclassmod.integration.epicfight;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

import yesman.epicfight.api.animation.JointTransform;
import yesman.epicfight.api.animation.Pose;
import yesman.epicfight.api.animation.property.AnimationProperty;
import yesman.epicfight.api.model.Armature;
import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.api.utils.math.Vec3f;

/**
 * Applies a slice of the camera pitch to the torso chain so the upper body
 * follows where the player looks.
 *
 * <p>Feeds only Root (while airborne), Torso and Chest; the arms are not
 * touched. Each joint gets {@code -pitch * fraction}, with the pitch clamped
 * to {@code clampDeg}.
 */
public final class EfAimPitch {

    /** Tuning knobs: share of the clamped pitch given to each joint. */
    public static volatile float torsoFrac = 0.25F;
    /**
     * Chest gets a larger share than Torso, so the two spine joints add up to 0.6 of the clamped
     * pitch on the ground.
     */
    public static volatile float chestFrac = 0.35F;
    public static volatile float rootAirFrac = 0.4F;
    /**
     * A 90 degree look clamps to 75, giving Torso -18.75, Chest -26.25 and, in the air, Root -30
     * degrees.
     */
    public static volatile float clampDeg = 75.0F;

    public static final AnimationProperty.PoseModifier MODIFIER =
        (self, pose, entitypatch, time, partialTicks) -> {
            LivingEntity orig = (LivingEntity) entitypatch.getOriginal();
            // Blends previous and current pitch by partialTicks so the lean stays smooth between
            // ticks.
            float pitch = Mth.m_14189_(partialTicks, orig.f_19860_, orig.m_146909_());
            pitch = Mth.m_14036_(pitch, -clampDeg, clampDeg);
            // Exact zero skips all joint work; clamping cannot turn a nonzero pitch into zero.
            if (pitch == 0F) return;

            Armature armature = entitypatch.getArmature();
            // Root only leans while the entity is off the ground.
            if (!orig.m_20096_()) {
                // Root is turned first; every joint is changed in the pose only, so the order does
                // not affect the torso angles.
                rotateAboutBodyX(pose, armature, "Root", -pitch * rootAirFrac);
            }
            rotateAboutBodyX(pose, armature, "Torso", -pitch * torsoFrac);
            rotateAboutBodyX(pose, armature, "Chest", -pitch * chestFrac);
        };

    /**
     * Rotate a joint about the body's X axis rather than the joint's own,
     * by converting body-X into the joint's local frame first.
     */
    private static void rotateAboutBodyX(Pose pose, Armature armature, String jointName, float deg) {
        // Each guard skips a zero angle, or a joint absent from the pose or the armature, so other
        // skeletons pass unchanged.
        if (deg == 0F) return;
        if (!pose.hasTransform(jointName)) return;
        if (!armature.hasJoint(jointName)) return;
        // Scale and translation are removed before inverting so only the orientation maps body X
        // into joint space.
        OpenMatrix4f toJointLocal = new OpenMatrix4f(
            armature.getBoundTransformFor(pose, armature.searchJointByName(jointName)))
            .removeScale().removeTranslation().invert();
        Vec3f xAxis = OpenMatrix4f.transform3v(toJointLocal, Vec3f.X_AXIS, null);
        // frontResult combines the new rotation with the existing joint transform instead of
        // replacing it.
        pose.orElseEmpty(jointName).frontResult(
            JointTransform.fromMatrix(OpenMatrix4f.createRotatorDeg(deg, xAxis)),
            OpenMatrix4f::mul);
    }

    private EfAimPitch() {}
}
