// Stand-in for Epic Fight's Armature: only what this mod calls.
package yesman.epicfight.api.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import yesman.epicfight.api.animation.Joint;
import yesman.epicfight.api.animation.JointTransform;
import yesman.epicfight.api.animation.Pose;
import yesman.epicfight.api.utils.math.OpenMatrix4f;

/** A joint hierarchy with bind transforms, in model space (blocks). */
public class Armature {
    private final String name;
    private final Joint rootJoint;
    private final Map<String, Joint> jointsByName = new LinkedHashMap<>();
    private final List<Joint> jointsById = new ArrayList<>();

    public Armature(String name, Joint rootJoint) {
        this.name = name;
        this.rootJoint = rootJoint;
        collect(rootJoint);
        jointsById.sort((a, b) -> Integer.compare(a.getId(), b.getId()));
    }

    private void collect(Joint joint) {
        jointsByName.put(joint.getName(), joint);
        jointsById.add(joint);
        for (Joint child : joint.getSubJoints()) collect(child);
    }

    public boolean hasJoint(String jointName) {
        return jointsByName.containsKey(jointName);
    }

    public Joint searchJointByName(String jointName) {
        return jointsByName.get(jointName);
    }

    public void forEachJointName(Consumer<String> action) {
        jointsByName.keySet().forEach(action);
    }

    /** Model-space transform of the joint in this pose: parent chain of (bind * pose) products. */
    public OpenMatrix4f getBoundTransformFor(Pose pose, Joint joint) {
        OpenMatrix4f local = OpenMatrix4f.mul(joint.getLocalTransform(), poseLocal(pose, joint), null);
        Joint parent = joint.getParent();
        return parent == null ? local : OpenMatrix4f.mul(getBoundTransformFor(pose, parent), local, null);
    }

    /**
     * One matrix per joint id: its model-space transform in the pose; with applyOriginTransforms,
     * times the inverse bind transform (the skinning matrix).
     */
    public OpenMatrix4f[] getPoseAsTransformMatrix(Pose pose, boolean applyOriginTransforms) {
        OpenMatrix4f[] result = new OpenMatrix4f[jointsById.size()];
        for (Joint joint : jointsById) {
            OpenMatrix4f m = getBoundTransformFor(pose, joint);
            if (applyOriginTransforms) {
                OpenMatrix4f toOrigin = new OpenMatrix4f(getBoundTransformFor(new Pose(), joint)).invert();
                m = OpenMatrix4f.mul(m, toOrigin, null);
            }
            result[joint.getId()] = m;
        }
        return result;
    }

    private static OpenMatrix4f poseLocal(Pose pose, Joint joint) {
        JointTransform jt = pose.getJointTransformData().get(joint.getName());
        return jt == null ? new OpenMatrix4f() : jt.toMatrix();
    }

    @Override
    public String toString() {
        return name;
    }
}
