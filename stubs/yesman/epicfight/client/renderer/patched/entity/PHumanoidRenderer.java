// Stand-in for Epic Fight's PHumanoidRenderer: only what this mod calls.
package yesman.epicfight.client.renderer.patched.entity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.EntityType;

import yesman.epicfight.api.client.model.Meshes;

/** Patched renderer of a humanoid with the given mesh. */
public class PHumanoidRenderer extends PatchedEntityRenderer {
    private final Meshes.MeshAccessor mesh;
    private final EntityType<?> entityType;

    public PHumanoidRenderer(Meshes.MeshAccessor mesh, EntityRendererProvider.Context context, EntityType<?> entityType) {
        this.mesh = mesh;
        this.entityType = entityType;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + mesh + "]";
    }
}
