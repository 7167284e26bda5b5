// Stand-in for Epic Fight's EntityPatchRegistryEvent: only what this mod calls.
package yesman.epicfight.api.forgeevent;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

import yesman.epicfight.world.capabilities.entitypatch.EntityPatch;

/** Posted on the mod bus at start: entity type -> (entity -> patch supplier). */
public class EntityPatchRegistryEvent extends net.minecraftforge.eventbus.api.Event {
    private static final Map<EntityType<?>, Function<Entity, Supplier<EntityPatch<?>>>> TYPE_ENTRY = new HashMap<>();

    public Map<EntityType<?>, Function<Entity, Supplier<EntityPatch<?>>>> getTypeEntry() {
        return TYPE_ENTRY;
    }

    /** The registered patch provider of an entity type, or null. */
    public static Function<Entity, Supplier<EntityPatch<?>>> getProvider(EntityType<?> type) {
        return TYPE_ENTRY.get(type);
    }
}
