// Stand-in for Epic Fight's HumanoidArmature: only what this mod calls.
package yesman.epicfight.model.armature;

import yesman.epicfight.api.animation.Joint;
import yesman.epicfight.api.utils.math.OpenMatrix4f;

/** The biped skeleton (Minecraft player proportions, in blocks). */
public class HumanoidArmature extends yesman.epicfight.api.model.Armature {
    public final Joint toolR;
    public final Joint toolL;
    public final Joint kneeL;

    public HumanoidArmature() {
        super("biped", buildBiped());
        this.toolR = searchJointByName("Tool_R");
        this.toolL = searchJointByName("Tool_L");
        this.kneeL = searchJointByName("Knee_L");
    }

    /**
     * Builds a fixed joint tree with offsets set in code, where Epic Fight reads the biped
     * armature's joints and bind transforms from its model asset file.
     */
    private static Joint buildBiped() {
        int[] id = {0};
        Joint root = joint("Root", id, 0F, 0.75F, 0F);
        Joint torso = joint("Torso", id, 0F, 0F, 0F);
        Joint chest = joint("Chest", id, 0F, 0.375F, 0F);
        Joint head = joint("Head", id, 0F, 0.375F, 0F);
        Joint armR = joint("Arm_R", id, -0.3125F, 0.3125F, 0F);
        Joint handR = joint("Hand_R", id, 0F, -0.625F, 0F);
        Joint toolR = joint("Tool_R", id, 0F, -0.0625F, 0F);
        Joint armL = joint("Arm_L", id, 0.3125F, 0.3125F, 0F);
        Joint handL = joint("Hand_L", id, 0F, -0.625F, 0F);
        Joint toolL = joint("Tool_L", id, 0F, -0.0625F, 0F);
        Joint thighR = joint("Thigh_R", id, -0.125F, 0F, 0F);
        Joint kneeR = joint("Knee_R", id, 0F, -0.375F, 0F);
        Joint thighL = joint("Thigh_L", id, 0.125F, 0F, 0F);
        Joint kneeL = joint("Knee_L", id, 0F, -0.375F, 0F);
        root.addSubJoint(torso).addSubJoint(thighR).addSubJoint(thighL);
        torso.addSubJoint(chest);
        chest.addSubJoint(head).addSubJoint(armR).addSubJoint(armL);
        armR.addSubJoint(handR);
        handR.addSubJoint(toolR);
        armL.addSubJoint(handL);
        handL.addSubJoint(toolL);
        thighR.addSubJoint(kneeR);
        thighL.addSubJoint(kneeL);
        return root;
    }

    private static Joint joint(String name, int[] nextId, float x, float y, float z) {
        return new Joint(name, nextId[0]++, OpenMatrix4f.createTranslation(x, y, z));
    }
}
