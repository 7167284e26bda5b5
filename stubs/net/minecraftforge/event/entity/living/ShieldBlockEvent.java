// Stand-in for Forge's ShieldBlockEvent: only what this mod calls.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

/** Posted when a raised shield blocks a hit; cancelling means no block. */
public class ShieldBlockEvent extends LivingEvent {
    private final DamageSource source;
    private final float originalBlocked;
    private float dmgBlocked;
    private boolean shieldTakesDamage = true;

    public ShieldBlockEvent(LivingEntity blocker, DamageSource source, float blocked) {
        super(blocker);
        this.source = source;
        this.originalBlocked = blocked;
        this.dmgBlocked = blocked;
    }

    public float getBlockedDamage() { return dmgBlocked; }

    public void setShieldTakesDamage(boolean shieldTakesDamage) { this.shieldTakesDamage = shieldTakesDamage; }
}
