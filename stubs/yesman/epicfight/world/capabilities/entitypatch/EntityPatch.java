// Stand-in for Epic Fight's EntityPatch: only what this mod calls.
package yesman.epicfight.world.capabilities.entitypatch;

import net.minecraftforge.event.entity.EntityJoinLevelEvent;

/** Epic Fight's per-entity state, attached to one entity. */
public abstract class EntityPatch<T extends net.minecraft.world.entity.Entity> {
    protected T original;

    public T getOriginal() {
        return original;
    }

    /** Called once right after the patch is created for its entity. */
    public void onConstructed(T entity) {
        this.original = entity;
    }

    /** Called when the entity joins a level. */
    public void onJoinWorld(T entity, EntityJoinLevelEvent event) {
    }
}
