// Stand-in for Epic Fight's PatchedRenderersEvent: only what this mod calls.
package yesman.epicfight.api.client.forgeevent;

import java.util.function.Function;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.EntityType;

import yesman.epicfight.client.ClientEngine;
import yesman.epicfight.client.renderer.patched.entity.PatchedEntityRenderer;

public abstract class PatchedRenderersEvent extends net.minecraftforge.eventbus.api.Event {
    /** Posted on the mod bus (client) to add patched entity renderers. */
    public static class Add extends PatchedRenderersEvent {
        private final EntityRendererProvider.Context context;

        // host: posted on the mod bus at client setup with the entity renderer context
        public Add(EntityRendererProvider.Context context) {
            this.context = context;
        }

        public EntityRendererProvider.Context getContext() {
            return context;
        }

        public void addPatchedEntityRenderer(EntityType<?> entityType, Function<EntityType<?>, PatchedEntityRenderer> provider) {
            ClientEngine.getInstance().renderEngine.registerEntityRenderer(entityType, provider);
        }
    }
}
