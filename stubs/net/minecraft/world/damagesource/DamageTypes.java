// Stand-in for Minecraft's DamageTypes: only what this mod calls.
package net.minecraft.world.damagesource;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** Keys of the vanilla damage types. */
public interface DamageTypes {
    ResourceKey<DamageType> f_268493_ = key("wither");          // WITHER
    ResourceKey<DamageType> f_268515_ = key("magic");           // MAGIC
    ResourceKey<DamageType> f_268530_ = key("indirect_magic");  // INDIRECT_MAGIC
    ResourceKey<DamageType> f_268671_ = key("fall");            // FALL
    ResourceKey<DamageType> f_268468_ = key("on_fire");         // ON_FIRE
    ResourceKey<DamageType> f_268566_ = key("player_attack");   // PLAYER_ATTACK
    ResourceKey<DamageType> f_268464_ = key("mob_attack");      // MOB_ATTACK
    ResourceKey<DamageType> f_268739_ = key("arrow");           // ARROW
    ResourceKey<DamageType> f_268724_ = key("out_of_world");    // FELL_OUT_OF_WORLD

    private static ResourceKey<DamageType> key(String id) {
        return ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("minecraft", id));
    }
}
