/*
 * Declares seven entity types in one deferred register under the "epicclassmod" namespace, each
 * through a supplier that runs only once ENTITIES is attached to an event bus. Every builder ends
 * by passing a string built from the same namespace and path as its registry name, so the two must
 * change together. ModEntityAttributes later reads four of these types with get().
 */
package com.example.epicclassmod.init;

import com.example.epicclassmod.world.entity.HealFieldEntity;
import com.example.epicclassmod.world.entity.LightSwordEntity;
import com.example.epicclassmod.world.entity.NpcQuestGiverEntity;
import com.example.epicclassmod.world.entity.SummonCircleEntity;
import com.example.epicclassmod.world.entity.SummonedArcherEntity;
import com.example.epicclassmod.world.entity.SummonedKnightEntity;
import com.example.epicclassmod.world.entity.SummonedWardenEntity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModEntities {
    public static final DeferredRegister<EntityType<?>> ENTITIES =
        DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "epicclassmod");

    /**
     * The NPC uses MobCategory.MISC, while the knight, archer and warden use MONSTER.
     */
    public static final RegistryObject<EntityType<NpcQuestGiverEntity>> NPC_QUEST_GIVER =
        ENTITIES.register("npc_quest_giver", () -> EntityType.Builder.m_20704_(NpcQuestGiverEntity::new, MobCategory.MISC)
            .m_20699_(0.6f, 1.8f)
            .m_20712_(ResourceLocation.fromNamespaceAndPath("epicclassmod", "npc_quest_giver").toString()));

    /**
     * The explicit type argument on m_20704_ fixes the builder's type to LightSwordEntity for the
     * chained calls that follow.
     */
    public static final RegistryObject<EntityType<LightSwordEntity>> LIGHT_SWORD =
        ENTITIES.register("light_sword", () -> EntityType.Builder.<LightSwordEntity>m_20704_(LightSwordEntity::new, MobCategory.MISC)
            .m_20699_(0.4f, 0.6f)
            .m_20702_(10)
            .m_20717_(2)
            .setShouldReceiveVelocityUpdates(true)
            .m_20719_()
            .m_20712_(ResourceLocation.fromNamespaceAndPath("epicclassmod", "light_sword").toString()));

    public static final RegistryObject<EntityType<SummonedKnightEntity>> SUMMONED_KNIGHT =
        ENTITIES.register("summoned_knight", () -> EntityType.Builder.m_20704_(SummonedKnightEntity::new, MobCategory.MONSTER)
            .m_20699_(0.6f, 1.95f)
            .m_20702_(10)
            .m_20712_(ResourceLocation.fromNamespaceAndPath("epicclassmod", "summoned_knight").toString()));

    public static final RegistryObject<EntityType<SummonedArcherEntity>> SUMMONED_ARCHER =
        ENTITIES.register("summoned_archer", () -> EntityType.Builder.m_20704_(SummonedArcherEntity::new, MobCategory.MONSTER)
            .m_20699_(0.6f, 1.99f)
            .m_20702_(10)
            .m_20712_(ResourceLocation.fromNamespaceAndPath("epicclassmod", "summoned_archer").toString()));

    public static final RegistryObject<EntityType<SummonedWardenEntity>> SUMMONED_WARDEN =
        ENTITIES.register("summoned_warden", () -> EntityType.Builder.m_20704_(SummonedWardenEntity::new, MobCategory.MONSTER)
            .m_20699_(0.9f, 2.9f)
            .m_20702_(16)
            .m_20719_()
            .m_20712_(ResourceLocation.fromNamespaceAndPath("epicclassmod", "summoned_warden").toString()));

    /**
     * The summon circle and the heal field both pass 20 to m_20717_, against 2 for the light
     * sword.
     */
    public static final RegistryObject<EntityType<SummonCircleEntity>> SUMMON_CIRCLE =
        ENTITIES.register("summon_circle", () -> EntityType.Builder.m_20704_(SummonCircleEntity::new, MobCategory.MISC)
            .m_20699_(1.0f, 0.2f)
            .m_20702_(8)
            .m_20717_(20)
            .m_20712_(ResourceLocation.fromNamespaceAndPath("epicclassmod", "summon_circle").toString()));

    public static final RegistryObject<EntityType<HealFieldEntity>> HEAL_FIELD =
        ENTITIES.register("heal_field", () -> EntityType.Builder.m_20704_(HealFieldEntity::new, MobCategory.MISC)
            .m_20699_(7.0f, 0.2f)
            .m_20702_(10)
            .m_20717_(20)
            .m_20712_(ResourceLocation.fromNamespaceAndPath("epicclassmod", "heal_field").toString()));
}
