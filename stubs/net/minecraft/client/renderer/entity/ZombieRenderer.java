// Stand-in for Minecraft's ZombieRenderer: only what this mod calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

// Extends the raw humanoid renderer, so subclasses may override render for Mob, LivingEntity and
// Entity alike (the mod's summoned knight renderer does).
@SuppressWarnings({"rawtypes", "unchecked"})
public class ZombieRenderer extends HumanoidMobRenderer {
    private static final ModelLayerLocation ZOMBIE = new ModelLayerLocation(new ResourceLocation("minecraft", "zombie"), "main");
    private static final ResourceLocation TEXTURE = new ResourceLocation("minecraft", "textures/entity/zombie/zombie.png");

    public ZombieRenderer(EntityRendererProvider.Context context) {
        // Plain HumanoidModel with no armor layer; vanilla uses ZombieModel with armor.
        super(context, new HumanoidModel(context.m_174023_(ZOMBIE)), 0.5F);
    }

    @Override
    public ResourceLocation m_5478_(Entity entity) {
        return TEXTURE;
    }
}
