package com.example.epicclassmod.client;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;

/** Projects a world point onto the GUI-scaled screen through the main camera. */
public final class ScreenProjector {
    private ScreenProjector() {}

    /** Closer than this along the view axis counts as behind the camera. */
    private static final double NEAR = 0.05;

    /**
     * Returns the point's GUI-scaled {x, y}, or null when it lies behind the camera. Uses the
     * vertical FOV from the options and the GUI aspect ratio.
     */
    public static float[] project(Vec3 world) {
        Minecraft mc = Minecraft.m_91087_();
        Camera cam = mc.f_91063_.m_109153_();
        Vec3 d = world.m_82546_(cam.m_90583_());
        double yaw = Math.toRadians(cam.m_90590_());
        double pitch = Math.toRadians(cam.m_90589_());
        // Minecraft yaw 0 faces +Z and positive pitch looks down.
        Vec3 forward = new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
        // Right stays horizontal, since it ignores pitch, so the projection never rolls.
        Vec3 right = new Vec3(-Math.cos(yaw), 0, -Math.sin(yaw));
        // Up is right × forward, so it is perpendicular to both.
        Vec3 up = right.m_82537_(forward);
        double z = d.m_82526_(forward);
        // A point at or within NEAR of the camera plane returns null. This also keeps z away from
        // zero in the divisions below.
        if (z <= NEAR) return null;
        int w = mc.m_91268_().m_85445_();
        int h = mc.m_91268_().m_85446_();
        // Tangent of half the vertical FOV, e.g. 70° gives tan 35° ≈ 0.70.
        double tanHalf = Math.tan(Math.toRadians(mc.f_91066_.m_231837_().m_231551_()) / 2.0);
        // The horizontal extent is widened by the aspect ratio w/h.
        double ndcX = d.m_82526_(right) / (z * tanHalf * w / h);
        double ndcY = d.m_82526_(up) / (z * tanHalf);
        // Maps -1..1 onto 0..w and 0..h, flipping y because screen y grows downward. Points
        // outside the view give off-screen coordinates rather than null.
        return new float[] { (float) ((ndcX + 1.0) * 0.5 * w), (float) ((1.0 - ndcY) * 0.5 * h) };
    }
}
