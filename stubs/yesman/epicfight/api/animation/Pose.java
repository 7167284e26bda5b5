// Stand-in for Epic Fight's Pose: only what this mod calls.
package yesman.epicfight.api.animation;

import java.util.LinkedHashMap;
import java.util.Map;

/** Joint name -> local transform (relative to the joint's bind transform). */
public class Pose {
    private final Map<String, JointTransform> jointTransformData = new LinkedHashMap<>();

    public Map<String, JointTransform> getJointTransformData() {
        return jointTransformData;
    }

    public boolean hasTransform(String jointName) {
        return jointTransformData.containsKey(jointName);
    }

    /** The joint's transform, adding an identity one first when the pose has none. */
    public JointTransform orElseEmpty(String jointName) {
        return jointTransformData.computeIfAbsent(jointName, n -> JointTransform.empty());
    }
}
