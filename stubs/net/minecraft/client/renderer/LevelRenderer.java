// Stand-in for Minecraft's LevelRenderer: only what this mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;
import org.joml.Matrix4f;

// Draws the client level: each entity through its renderer (which draw nothing but name tags),
// then Forge's render stages.
public class LevelRenderer {
    private final Minecraft minecraft;
    private int renderTick;

    // host: the renderer of the client's level
    public LevelRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    // host: one frame of the level seen from the player's eyes
    public void renderLevel(PoseStack pose, float partialTick) {
        if (minecraft.f_91073_ == null || minecraft.f_91074_ == null) return;
        Camera camera = minecraft.f_91063_.m_109153_();
        camera.setup(minecraft.f_91074_, partialTick);
        Vec3 cam = camera.m_90583_();
        MultiBufferSource.BufferSource buffers = minecraft.m_91269_().m_110104_();
        // Every entity is lit at full brightness; vanilla looks up each entity's light in the
        // level.
        int light = LightTexture.m_109885_(15, 15);
        for (Entity e : minecraft.f_91073_.m_104735_()) {
            if (e == minecraft.f_91074_ && minecraft.f_91066_.m_92176_().m_90612_()) continue;
            Vec3 p = e.m_20318_(partialTick);
            minecraft.m_91290_().m_114384_(e, p.f_82479_ - cam.f_82479_, p.f_82480_ - cam.f_82480_, p.f_82481_ - cam.f_82481_,
                    e.m_146908_(), partialTick, pose, buffers, light);
        }
        buffers.m_109911_();
        MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_PARTICLES, this, pose,
                new Matrix4f(), renderTick++, partialTick, camera, new Frustum()));
    }
}
