// Stand-in for Minecraft's ItemTransform: only what this mod calls.
package net.minecraft.client.renderer.block.model;

import com.mojang.blaze3d.vertex.PoseStack;
import org.joml.Quaternionf;
import org.joml.Vector3f;

// A display transform of an item model: rotation (degrees), translation (blocks), scale.
public class ItemTransform {
    public static final ItemTransform f_111754_ = new ItemTransform(new Vector3f(), new Vector3f(), new Vector3f(1f, 1f, 1f)); // NO_TRANSFORM
    public final Vector3f f_111755_; // rotation
    public final Vector3f f_111756_; // translation
    public final Vector3f f_111757_; // scale

    public ItemTransform(Vector3f rotation, Vector3f translation, Vector3f scale) {
        this.f_111755_ = new Vector3f(rotation);
        this.f_111756_ = new Vector3f(translation);
        this.f_111757_ = new Vector3f(scale);
    }

    // apply: mirrored across x for the left hand
    public void m_111763_(boolean leftHand, PoseStack pose) {
        if (this == f_111754_) return;
        float side = leftHand ? -1f : 1f;
        pose.m_252880_(side * f_111756_.x(), f_111756_.y(), f_111756_.z());
        pose.m_252781_(new Quaternionf().rotationXYZ(
                (float) Math.toRadians(f_111755_.x()),
                (float) Math.toRadians(side * f_111755_.y()),
                (float) Math.toRadians(side * f_111755_.z())));
        pose.m_85841_(f_111757_.x(), f_111757_.y(), f_111757_.z());
    }
}
