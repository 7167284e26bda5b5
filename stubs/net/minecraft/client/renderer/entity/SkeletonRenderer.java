// Stand-in for Minecraft's SkeletonRenderer: only what this mod calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

// Extends the raw humanoid renderer, so subclasses may override render for Mob, LivingEntity and
// Entity alike (the mod's summoned archer renderer does).
@SuppressWarnings({"rawtypes", "unchecked"})
public class SkeletonRenderer extends HumanoidMobRenderer {
    private static final ModelLayerLocation SKELETON = new ModelLayerLocation(new ResourceLocation("minecraft", "skeleton"), "main");
    private static final ResourceLocation TEXTURE = new ResourceLocation("minecraft", "textures/entity/skeleton/skeleton.png");

    public SkeletonRenderer(EntityRendererProvider.Context context) {
        // Plain HumanoidModel with no armor layer; vanilla uses SkeletonModel plus armor.
        super(context, new HumanoidModel(context.m_174023_(SKELETON)), 0.5F);
    }

    @Override
    public ResourceLocation m_5478_(Entity entity) {
        return TEXTURE;
    }
}
