// Stand-in for Epic Fight's MathUtils: only what this mod calls.
package yesman.epicfight.api.utils.math;

import com.mojang.blaze3d.vertex.PoseStack;

public class MathUtils {
    /** Multiplies the stack's top pose matrix by the given matrix. */
    public static void mulStack(PoseStack poseStack, OpenMatrix4f matrix) {
        poseStack.m_85850_().m_252922_().mul(OpenMatrix4f.exportToMojangMatrix(matrix));
    }
}
