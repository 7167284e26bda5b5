// Stand-in for Minecraft's DamageSource: only what this mod calls.
package net.minecraft.world.damagesource;

import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** One hit: its damage type, the entity that caused it, the entity that dealt it, and where it came from. */
public class DamageSource {
    // the vanilla tag contents the stand-in needs, by damage type id
    private static final Set<String> FIRE = Set.of("in_fire", "on_fire", "lava", "hot_floor", "fireball", "unattributed_fireball");
    private static final Set<String> EXPLOSION = Set.of("explosion", "player_explosion", "bad_respawn_point");
    private static final Set<String> PROJECTILE = Set.of("arrow", "trident", "mob_projectile", "unattributed_fireball", "fireball", "wither_skull", "thrown");
    private static final Set<String> BYPASS_ARMOR = Set.of("on_fire", "in_wall", "cramming", "drown", "fly_into_wall", "generic",
            "wither", "dragon_breath", "starve", "fall", "freeze", "stalagmite", "magic", "indirect_magic", "out_of_world",
            "generic_kill", "sonic_boom", "outside_border");
    private static final Set<String> BYPASS_INVULNERABILITY = Set.of("out_of_world", "generic_kill");
    private static final Map<TagKey<DamageType>, Set<String>> TAGS = Map.of(DamageTypeTags.f_268745_, FIRE, DamageTypeTags.f_268415_, EXPLOSION);

    private final ResourceKey<DamageType> type;
    private final Entity directEntity;
    private final Entity causingEntity;
    private final Vec3 position;

    public DamageSource(ResourceKey<DamageType> type, Entity directEntity, Entity causingEntity) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
        // Always null here, so m_7270_ falls back to the direct entity, while Minecraft also
        // offers a constructor with a fixed source position.
        this.position = null;
    }

    private String id() { return type.m_135782_().m_135815_(); }

    public boolean m_269533_(TagKey<DamageType> tag) { // is(tag)
        // Only the fire and explosion tags have members in this stub, so any other tag gives
        // false, unlike Minecraft's full tag lookup.
        Set<String> members = TAGS.get(tag);
        return members != null && members.contains(id());
    }
    public boolean m_276093_(ResourceKey<DamageType> key) { return type.equals(key); } // is(key)
    public Entity m_7639_() { return causingEntity; }             // getEntity
    public Entity getEntity() { return m_7639_(); }
    public Entity m_7640_() { return directEntity; }              // getDirectEntity
    public Vec3 m_7270_() {                                       // getSourcePosition
        if (position != null) return position;
        return directEntity != null ? directEntity.m_20182_() : null;
    }

    // tag checks the stand-in's hurt pipeline uses (vanilla reads the same damage type tags)
    public boolean isFire() { return FIRE.contains(id()); }
    public boolean isExplosion() { return EXPLOSION.contains(id()); }
    public boolean isProjectile() { return PROJECTILE.contains(id()); }
    public boolean bypassesArmor() { return BYPASS_ARMOR.contains(id()); }
    public boolean bypassesShield() { return BYPASS_ARMOR.contains(id()) || id().startsWith("falling_"); }
    public boolean bypassesInvulnerability() { return BYPASS_INVULNERABILITY.contains(id()); }

    /**
     * Prints the key's path, such as on_fire, where Minecraft prints the damage type's message id.
     */
    @Override
    public String toString() { return "DamageSource (" + id() + ")"; }
}
