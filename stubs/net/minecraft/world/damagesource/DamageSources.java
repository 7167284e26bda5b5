// Stand-in for Minecraft's DamageSources: only what this mod calls.
package net.minecraft.world.damagesource;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/** Factory of the damage sources of one level. */
public class DamageSources {
    /**
     * The registry access is ignored: sources carry bare keys, while Minecraft resolves each key
     * to a registry holder here.
     */
    public DamageSources(RegistryAccess registryAccess) {}

    private DamageSource source(ResourceKey<DamageType> type) { return new DamageSource(type, null, null); }

    public DamageSource m_269075_(Player player) { return new DamageSource(DamageTypes.f_268566_, player, player); }           // playerAttack
    public DamageSource m_269333_(LivingEntity mob) { return new DamageSource(DamageTypes.f_268464_, mob, mob); }              // mobAttack
    public DamageSource m_269104_(Entity direct, Entity causing) { return new DamageSource(DamageTypes.f_268530_, direct, causing); } // indirectMagic
    public DamageSource m_269418_(Entity arrow, Entity owner) { return new DamageSource(DamageTypes.f_268739_, arrow, owner); }  // arrow
    public DamageSource m_269425_() { return source(DamageTypes.f_268515_); }   // magic
    public DamageSource m_269251_() { return source(DamageTypes.f_268493_); }   // wither
    public DamageSource m_268989_() { return source(DamageTypes.f_268671_); }   // fall
    public DamageSource m_269387_() { return source(DamageTypes.f_268468_); }   // onFire
    public DamageSource m_269341_() { return source(DamageTypes.f_268724_); }   // fellOutOfWorld
}
