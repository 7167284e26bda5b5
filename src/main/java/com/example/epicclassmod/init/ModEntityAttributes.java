/*
 * Supplies attribute sets for four of the entity types in ModEntities, using the creation event on
 * the mod bus. Each set starts from a base builder (Mob, Zombie, Skeleton or Warden), overrides
 * chosen values and is built before it is handed to put. The light sword, summon circle and heal
 * field get no attributes here.
 */
package com.example.epicclassmod.init;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Bus.MOD means this static handler is registered automatically on the mod event bus, not on the
 * Forge bus.
 */
@Mod.EventBusSubscriber(modid = "epicclassmod", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ModEntityAttributes {
    private ModEntityAttributes() {}

    @SubscribeEvent
    public static void onEntityAttributes(EntityAttributeCreationEvent event) {
        // The raw EntityType cast drops the registry object's type argument before put; get() here
        // needs ModEntities.ENTITIES to have been attached to the bus already, or it throws.
        event.put((EntityType) ModEntities.NPC_QUEST_GIVER.get(), Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 24.0)
                .m_22268_(Attributes.f_22279_, 0.28)
                .m_22268_(Attributes.f_22277_, 24.0)
                .m_22268_(Attributes.f_22281_, 4.0)
                .m_22268_(Attributes.f_22283_, 3.0)
                .m_22268_(Attributes.f_22284_, 4.0)
                .m_22268_(Attributes.f_22278_, 0.15)
                .m_22265_());

        // Summoned knight: melee, moderate HP
        event.put((EntityType) ModEntities.SUMMONED_KNIGHT.get(), Zombie.m_34328_()
                .m_22268_(Attributes.f_22276_, 16.0)
                .m_22268_(Attributes.f_22279_, 0.25)
                .m_22268_(Attributes.f_22277_, 32.0)
                .m_22268_(Attributes.f_22281_, 6.0)
                .m_22268_(Attributes.f_22284_, 8.0)
                .m_22268_(Attributes.f_22278_, 0.1)
                .m_22265_());

        // Summoned archer: skeleton-based attributes
        event.put((EntityType) ModEntities.SUMMONED_ARCHER.get(), Skeleton.m_32166_()
                .m_22268_(Attributes.f_22276_, 16.0)
                .m_22268_(Attributes.f_22279_, 0.25)
                .m_22268_(Attributes.f_22277_, 32.0)
                .m_22268_(Attributes.f_22284_, 8.0)
                .m_22268_(Attributes.f_22278_, 0.1)
                .m_22265_());

        // Summoned warden: tough, fire-immune
        event.put((EntityType) ModEntities.SUMMONED_WARDEN.get(), Warden.m_219463_()
                .m_22268_(Attributes.f_22276_, 250.0)
                .m_22268_(Attributes.f_22277_, 32.0)
                .m_22265_());
    }
}
