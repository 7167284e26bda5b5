// Stand-in for Epic Fight's RenderEngine: only what this mod calls.
package yesman.epicfight.client.renderer;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;

import yesman.epicfight.client.renderer.patched.entity.PatchedEntityRenderer;
import yesman.epicfight.client.renderer.patched.item.RenderItemBase;

/** Patched renderers by entity type and the item renderer (the default one for every item). */
public class RenderEngine {
    private final RenderItemBase defaultItemRenderer = new RenderItemBase();
    private final Map<EntityType<?>, Function<EntityType<?>, PatchedEntityRenderer>> entityRendererProviders = new HashMap<>();
    private final Map<EntityType<?>, PatchedEntityRenderer> entityRenderers = new HashMap<>();

    public RenderItemBase getItemRenderer(ItemStack stack) {
        return defaultItemRenderer;
    }

    public void registerEntityRenderer(EntityType<?> entityType, Function<EntityType<?>, PatchedEntityRenderer> provider) {
        entityRendererProviders.put(entityType, provider);
        entityRenderers.remove(entityType);
    }

    // host: the patched renderer of an entity type (built on first use), or null
    public PatchedEntityRenderer getEntityRenderer(EntityType<?> entityType) {
        Function<EntityType<?>, PatchedEntityRenderer> provider = entityRendererProviders.get(entityType);
        if (provider == null) return null;
        return entityRenderers.computeIfAbsent(entityType, provider);
    }
}
