// Stand-in for Minecraft's EntityRenderDispatcher: only what this mod calls.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.registries.ForgeRegistries;

// Sends each entity to the renderer of its type.
public class EntityRenderDispatcher {
    private Map<EntityType<?>, EntityRenderer<?>> renderers = Map.of();
    private PlayerRenderer playerRenderer;
    // Vanilla's own renderer of each vanilla type, made when first needed (they all draw the same here).
    private final Map<EntityType<?>, EntityRenderer<?>> vanilla = new HashMap<>();
    private EntityRendererProvider.Context context;

    // host: onResourceManagerReload, builds a renderer for every registered type (after
    // EntityRenderersEvent.RegisterRenderers has been posted)
    public void m_6213_(ResourceManager resourceManager) {
        EntityRendererProvider.Context context = new EntityRendererProvider.Context(this, Minecraft.m_91087_().m_167973_());
        this.context = context;
        this.renderers = EntityRenderers.m_174049_(context);
        this.playerRenderer = new PlayerRenderer(context, false);
    }

    // getRenderer: the one registered for its type, else vanilla's
    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> m_114382_(T entity) {
        // Players always get the wide-arm renderer; vanilla picks by skin model.
        if (entity instanceof AbstractClientPlayer) return (EntityRenderer<? super T>) playerRenderer;
        EntityRenderer<?> own = renderers.get(entity.m_6095_());
        if (own != null || context == null) return (EntityRenderer<? super T>) own;
        // Unregistered types get one made here, textured at textures/entity/<path>.png; vanilla
        // registers a renderer for every vanilla type.
        return (EntityRenderer<? super T>) vanilla.computeIfAbsent(entity.m_6095_(), type -> {
            ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(type);
            ResourceLocation tex = new ResourceLocation(id.m_135827_(), "textures/entity/" + id.m_135815_() + ".png");
            if (entity instanceof LivingEntity) return new LivingEntityRenderer<LivingEntity, EntityModel<LivingEntity>>(context, null, 0.5F) {
                @Override public ResourceLocation m_5478_(LivingEntity e) { return tex; }
            };
            return new EntityRenderer<Entity>(context) {
                @Override public ResourceLocation m_5478_(Entity e) { return tex; }
            };
        });
    }

    // render: at (x, y, z) from the camera
    public <E extends Entity> void m_114384_(E entity, double x, double y, double z, float rotationYaw, float partialTick,
                                             PoseStack pose, MultiBufferSource buffer, int packedLight) {
        EntityRenderer<? super E> renderer = m_114382_(entity);
        if (renderer == null) return;
        pose.m_85836_();
        pose.m_85837_(x, y, z);
        renderer.m_7392_(entity, rotationYaw, partialTick, pose, buffer, packedLight);
        pose.m_85849_();
    }
}
