// Stand-in for Minecraft's ProjectileWeaponItem: only what this mod calls.
package net.minecraft.world.item;

/** A ranged weapon. */
public abstract class ProjectileWeaponItem extends Item {
    /**
     * Declares no projectile methods.
     */
    public ProjectileWeaponItem(Properties properties) { super(properties); }
}
