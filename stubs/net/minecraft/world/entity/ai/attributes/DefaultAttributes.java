// Stand-in for Minecraft's DefaultAttributes: only what this mod calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.AbstractSkeleton;
import net.minecraft.world.entity.monster.Blaze;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;

/** Attribute suppliers per entity type: the vanilla ones, plus what EntityAttributeCreationEvent registered. */
public class DefaultAttributes {
    /** host: EntityAttributeCreationEvent is posted with this map, so the mod's entries land here. */
    public static final Map<EntityType<? extends LivingEntity>, AttributeSupplier> SUPPLIERS = new HashMap<>();

    static {
        SUPPLIERS.put(EntityType.f_20532_, Player.m_36340_().m_22265_());
        SUPPLIERS.put(EntityType.f_20501_, Zombie.m_34328_().m_22265_());
        SUPPLIERS.put(EntityType.f_20524_, AbstractSkeleton.m_32166_().m_22265_());
        SUPPLIERS.put(EntityType.f_20497_, AbstractSkeleton.m_32166_().m_22265_());
        SUPPLIERS.put(EntityType.f_20551_, Blaze.m_32238_().m_22265_());
        SUPPLIERS.put(EntityType.f_20492_, Villager.m_35503_().m_22265_());
        SUPPLIERS.put(EntityType.f_217015_, Warden.m_219463_().m_22265_());
        SUPPLIERS.put(EntityType.f_20496_, WitherBoss.m_31501_().m_22265_());
        SUPPLIERS.put(EntityType.f_20565_, EnderDragon.m_31167_().m_22265_());
    }

    /** getSupplier: the type's supplier, or the plain living set when none was registered. */
    public static AttributeSupplier m_22297_(EntityType<? extends LivingEntity> type) {
        AttributeSupplier s = SUPPLIERS.get(type);
        // An unregistered type gets the plain Mob set here; in the game this lookup gives null.
        return s != null ? s : Mob.m_21552_().m_22265_();
    }
}
