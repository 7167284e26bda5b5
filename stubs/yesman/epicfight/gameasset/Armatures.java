// Stand-in for Epic Fight's Armatures: only what this mod calls.
package yesman.epicfight.gameasset;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;

import yesman.epicfight.api.model.Armature;
import yesman.epicfight.model.armature.HumanoidArmature;

public class Armatures {
    /** Handle to a loaded armature. */
    @FunctionalInterface
    public interface ArmatureAccessor<A extends Armature> extends Supplier<A> {
    }

    private static final HumanoidArmature BIPED_ARMATURE = new HumanoidArmature();
    public static final ArmatureAccessor<HumanoidArmature> BIPED = () -> BIPED_ARMATURE;

    private static final Map<EntityType<?>, ArmatureAccessor<? extends Armature>> ENTITY_TYPE_ARMATURES = new HashMap<>();

    public static void registerEntityTypeArmature(EntityType<?> entityType, ArmatureAccessor<? extends Armature> armature) {
        ENTITY_TYPE_ARMATURES.put(entityType, armature);
    }

    /** The armature of an entity: the one registered for its type, the biped for players, else none. */
    public static Armature getArmatureFor(Entity entity) {
        ArmatureAccessor<? extends Armature> accessor = ENTITY_TYPE_ARMATURES.get(entity.m_6095_());
        if (accessor != null) return accessor.get();
        return entity instanceof Player ? BIPED.get() : null;
    }
}
