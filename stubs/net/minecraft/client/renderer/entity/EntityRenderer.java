// Stand-in for Minecraft's EntityRenderer: only what this mod calls.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.client.event.RenderNameTagEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.Event;

// Draws nothing but the name tag, whose text goes to the font's record.
public abstract class EntityRenderer<T extends Entity> {
    protected final EntityRenderDispatcher f_114476_; // entityRenderDispatcher

    protected EntityRenderer(EntityRendererProvider.Context context) {
        this.f_114476_ = context.m_174022_();
    }

    // render: Forge's RenderNameTagEvent decides whether the name tag shows, and its text
    public void m_7392_(T entity, float entityYaw, float partialTick, PoseStack pose, MultiBufferSource buffer, int packedLight) {
        RenderNameTagEvent event = new RenderNameTagEvent(entity, entity.m_5446_(), this, pose, buffer, packedLight, partialTick);
        MinecraftForge.EVENT_BUS.post(event);
        if (event.getResult() != Event.Result.DENY && (event.getResult() == Event.Result.ALLOW || m_6512_(entity))) {
            m_7649_(entity, event.getContent(), pose, buffer, packedLight);
        }
    }

    // shouldShowName
    protected boolean m_6512_(T entity) {
        return entity.m_6052_();
    }

    // renderNameTag
    protected void m_7649_(T entity, Component name, PoseStack pose, MultiBufferSource buffer, int packedLight) {
        // The text is drawn once at the entity's origin, with no lift, camera facing, scaling or
        // distance limit, unlike Minecraft, which adds these and draws it twice when not sneaking.
        Font font = Minecraft.m_91087_().f_91062_;
        float x = -font.m_92852_(name) / 2f;
        font.m_272077_(name, x, 0f, 0x20FFFFFF, false, pose.m_85850_().m_252922_(), buffer,
                Font.DisplayMode.SEE_THROUGH, 0x40000000, packedLight);
    }

    // getTextureLocation
    public abstract ResourceLocation m_5478_(T entity);
}
