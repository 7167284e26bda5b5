// Stand-in for Epic Fight's JointMaskEntry: only what this mod calls.
package yesman.epicfight.api.client.animation.property;

import java.util.Set;

/** Joints a layer leaves to the layers below it. */
public class JointMaskEntry {
    /** Masks the legs and root, so an attack layer drives only the upper body. */
    public static final JointMaskEntry BASIC_ATTACK_MASK =
            new JointMaskEntry(Set.of("Root", "Thigh_R", "Knee_R", "Thigh_L", "Knee_L"));

    private final Set<String> maskedJoints;

    private JointMaskEntry(Set<String> maskedJoints) {
        this.maskedJoints = maskedJoints;
    }

    @Override
    public String toString() {
        return "JointMaskEntry" + maskedJoints;
    }
}
