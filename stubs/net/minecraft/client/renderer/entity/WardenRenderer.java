// Stand-in for Minecraft's WardenRenderer: only what this mod calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.WardenModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.warden.Warden;

public class WardenRenderer extends MobRenderer<Warden, WardenModel<Warden>> {
    private static final ModelLayerLocation WARDEN = new ModelLayerLocation(new ResourceLocation("minecraft", "warden"), "main");
    private static final ResourceLocation TEXTURE = new ResourceLocation("minecraft", "textures/entity/warden/warden.png");

    /**
     * Unlike Minecraft's, this adds no glowing emissive layers, only the base model.
     */
    public WardenRenderer(EntityRendererProvider.Context context) {
        super(context, new WardenModel<>(context.m_174023_(WARDEN)), 0.9F);
    }

    @Override
    public ResourceLocation m_5478_(Warden entity) {
        return TEXTURE;
    }
}
