// Stand-in for Minecraft's Camera: only what this mod calls.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class Camera {
    private Vec3 position = Vec3.f_82478_;
    private float xRot;
    private float yRot;
    private final Quaternionf rotation = new Quaternionf();
    private final Vector3f forwards = new Vector3f(0f, 0f, 1f);
    private final Vector3f up = new Vector3f(0f, 1f, 0f);
    private final Vector3f left = new Vector3f(1f, 0f, 0f);

    // host: places the camera at the entity's eyes, looking where it looks; in third person it
    // backs off 4 blocks behind them, stopping short of a block in the way
    public void setup(Entity entity, float partialTick) {
        this.position = entity.m_20299_(partialTick);
        setRotation(entity.m_5675_(partialTick), entity.m_5686_(partialTick));
        if (Minecraft.m_91087_().f_91066_.m_92176_().m_90612_()) return;
        Vec3 back = position.m_82546_(new Vec3(forwards.x(), forwards.y(), forwards.z()).m_82490_(4.0));
        // One ray, ended 0.1 short of a hit; Minecraft casts eight rays from corners 0.1 apart and
        // keeps the nearest hit.
        BlockHitResult hit = entity.m_9236_().m_45547_(new ClipContext(position, back, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, entity));
        double dist = hit.m_6662_() == HitResult.Type.MISS ? 4.0 : Math.max(0.0, hit.m_82450_().m_82554_(position) - 0.1);
        this.position = position.m_82546_(new Vec3(forwards.x(), forwards.y(), forwards.z()).m_82490_(dist));
    }

    private void setRotation(float yRot, float xRot) {
        this.xRot = xRot;
        this.yRot = yRot;
        rotation.rotationYXZ((float) Math.toRadians(-yRot), (float) Math.toRadians(xRot), 0f);
        forwards.set(0f, 0f, 1f).rotate(rotation);
        up.set(0f, 1f, 0f).rotate(rotation);
        left.set(1f, 0f, 0f).rotate(rotation);
    }

    // getPosition
    public Vec3 m_90583_() { return position; }

    // getXRot
    public float m_90589_() { return xRot; }

    // getYRot
    public float m_90590_() { return yRot; }

    // rotation
    public Quaternionf m_253121_() { return rotation; }

    // getLookVector
    public Vector3f m_253058_() { return forwards; }

    // getUpVector
    public Vector3f m_253028_() { return up; }

    // getLeftVector
    public Vector3f m_252775_() { return left; }
}
